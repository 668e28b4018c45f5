/*
 * Searches sign-up forms by keyword and deletes them by id, both through FormRequest. parseData
 * sorts replies by load type: types 1 and 2 become a list of displayed entries that is also pushed
 * to dataView, and the delete type returns an empty string. dataView and listActivity are taken
 * from the activity or fragment passed in.
 */
package com.garlanex.app.cache.form;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.callback.request.FormRequest;
import com.garlanex.app.model.homepage.form.SeeSignUpModel;
import com.garlanex.app.util.activity.DataCallback;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseMessageModel;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.json.JsonFieldReader;
import com.garlanex.app.util.view.MakaOperationListView;

import java.lang.reflect.Type;
import java.util.List;

public class SignUpSearchPresenter extends BaseListPresenter {

    private String         keyword;
    private SignUpDataView dataView;
    /**
     * Load type for delete requests, matched against task.type in parseData and onMessageResult.
     */
    private int            DELETE_OP = 4;

    public SignUpSearchPresenter(MakaCommonActivity activity, Fragment fragment, MakaOperationListView listView) {
        super(activity, listView);

        if (activity instanceof SignUpDataView) {
            dataView = (SignUpDataView) activity;
            this.listActivity = (DataCallback) activity;
        }

        // Checked after the activity, so a fragment implementing SignUpDataView replaces the
        // activity; whatever implements SignUpDataView must also implement DataCallback, or the
        // cast throws.
        if (fragment != null && fragment instanceof SignUpDataView) {
            dataView = (SignUpDataView) fragment;
            this.listActivity = (DataCallback) fragment;
        }
    }

    //*****************************************************************
    // 搜索列表
    //*****************************************************************
    public void search(String text) {
        keyword = text;
        // Always starts at offset 0 with length 20; fetchForm itself gets only the keyword and
        // load type.
        loadPage(0, 20, 1);
    }

    @Override
    protected void loadPage(int offset, int length, int method) {
        super.loadPage(offset, length, method);
        new FormRequest(this).fetchForm(keyword, method);
    }

    //*****************************************************************
    // 删除表单
    //*****************************************************************
    public void delete(String id) {
        new FormRequest(this).submitForm(id, DELETE_OP, "setData");
    }

    @Override
    public Object parseData(Object data, DataTask task) {
        super.parseData(data, task);

        Object model = null;
        if (task.type == 1 || task.type == 2) {
            Type listType = new TypeToken<List<SeeSignUpModel>>() {
            }.getType();
            JsonFieldReader reader = new JsonFieldReader(data.toString());
            List<SeeSignUpModel> formList = new Gson().fromJson(reader.getString("dataList"), listType);
            for (int i = 0; i < formList.size(); i++) {
                SeeSignUpModel temp = formList.get(i);
                // Keeps an entry only when display holds something other than "false"; for "true",
                // "", "false" and "x" only "true" and "x" remain. Stepping i back keeps the next
                // entry from being skipped.
                if (temp.getDisplay() == null || temp.getDisplay().length() == 0
                        || temp.getDisplay().equals("false")) {
                    formList.remove(i);
                    i--;
                }
            }
            model = formList;

            if (dataView != null) {
                dataView.setData(formList);
            }
        } else if (DELETE_OP == task.type) {
            // A delete reply carries no list, so an empty string is returned; any other load type
            // returns null.
            model = "";
        }
        return model;
    }

    @Override
    public void onMessageResult(BaseMessageModel message, DataTask task) {
        super.onMessageResult(message, task);
        // A message reply for a delete request shows the delete-failed text.
        if (DELETE_OP == task.type) {
            ToastUtil.showToast(R.string.maka_delete_fail);
        }
    }

    public interface SignUpDataView {
        void setData(List<SeeSignUpModel> data);
    }
}
