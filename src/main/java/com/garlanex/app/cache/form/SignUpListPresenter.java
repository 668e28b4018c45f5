/*
 * Loads a paged list of sign-up records for one form and turns each reply into rows plus form
 * details. loadSignUpList stores the form id, type and filter key in fields, and loadPage reads
 * them on every request, so they must be set before paging starts. parseData builds the rows and
 * their column titles, and hands the form details to listActivity.
 */
package com.garlanex.app.cache.form;

import com.google.gson.Gson;
import com.garlanex.app.callback.request.TemplateListLoader;
import com.garlanex.app.model.homepage.form.FormDetailedModel;
import com.garlanex.app.model.homepage.form.FormItemSignUpListModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.json.JsonFieldReader;
import com.garlanex.app.util.view.MakaOperationListView;

import java.util.ArrayList;
import java.util.List;

public class SignUpListPresenter extends BaseListPresenter {

    private String formId;
    private String formType;
    private String filterKey;

    public SignUpListPresenter(MakaCommonActivity activity, MakaOperationListView listView) {
        super(activity, listView);
    }

    /**
     * Shows a progress dialog and asks for the first page at offset 0 with load type 1, a type
     * that parseData gives a header row.
     */
    public void loadSignUpList(String id, String type, String key) {
        formId = id;
        formType = type;
        filterKey = key;
        activity.showProgressDialog();
        loadPage(0, listView.getPageNumber(), 1);
    }

    @Override
    protected void loadPage(int offset, int length, int method) {
        super.loadPage(offset, length, method);
        // The request size comes from listView.getPageNumber() rather than the length argument,
        // and the stored id, type and filter key go along with each page.
        new TemplateListLoader(this).loadTemplates(formId, offset, listView
                .getPageNumber(), formType, filterKey, method);
    }

    @Override
    public Object parseData(Object data, DataTask task) {
        super.parseData(data, task);

        // 表单数据列表
        JsonFieldReader reader = new JsonFieldReader(data.toString());
        List<FormItemSignUpListModel> formList = new ArrayList<FormItemSignUpListModel>();
        String dataList = reader.getString("dataList");
        int fieldCount = reader.getInt("fieldCount");
        reader = new JsonFieldReader(dataList);
        while (reader.next()) {
            FormItemSignUpListModel model = new FormItemSignUpListModel();
            model.setId(reader.getString("id"));
            model.setForm_id(reader.getString("form_id"));
            model.setTag(reader.getString("tag"));
            model.setTime(reader.getString("datetime"));
            // Columns are named f1 to fN; with fieldCount 3 each record yields f1, f2 and f3 in
            // that order, matching the titles built below.
            for (int i = 1; i <= fieldCount; i++) {
                String info = reader.getString("f" + i);
                model.getUserInfo().add(info);
            }
            formList.add(model);
        }

        // 表单详情
        Gson gson = new Gson();
        FormDetailedModel mForm = gson.fromJson(data.toString(), FormDetailedModel.class);
        List<String> title = new ArrayList<String>();
        // The title list is attached while still empty; because the same list object is filled
        // below, mForm ends up holding every title.
        mForm.setTitle(title);
        reader = new JsonFieldReader(data.toString());
        reader = new JsonFieldReader(reader.getString("fieldSetting"));// 标题数据(尊姓大名、手机号码...)
        for (int i = 1; i <= fieldCount; i++) {
            String info = reader.getString("f" + i);
            title.add(info);
        }

        // 添加header
        if (formList.size() != 0) {
            // The null at index 0 stands for the header row; it is added only when records came
            // back, so an empty result stays empty.
            if (task.type == 1 || task.type == 2) {
                formList.add(0, null);
            }
        }

        if(null != listActivity) {
            listActivity.setData(mForm);
        }

        return formList;

    }

    @Override
    public void onDataFailed(Object data, DataTask task) {
        super.onDataFailed(data, task);
    }

    @Override
    public boolean refreshPage() {
        // Drops the filters before refreshing; formType becomes null while filterKey becomes an
        // empty string.
        formType = null;
        filterKey = "";
        invokeMethod("onRefresh");
        return super.refreshPage();
    }
}
