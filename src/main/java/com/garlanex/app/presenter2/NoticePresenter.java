/*
 * loadNoticeSetting shows the setting stored in UserSession's user detail without a network call,
 * and does nothing when there is no user detail. setNotice shows a wait dialog, posts the notice
 * and type as signed JSON, and hides the dialog when the answer arrives. On a non-null model it
 * saves the pair to UserSession and shows it. show picks one of three views. detach drops the view
 * and activity, so a later answer still updates the session but touches no screen.
 */
package com.garlanex.app.presenter2;

import com.garlanex.app.R;
import com.garlanex.app.model.login.UserDetailModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.view.NoticeView;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows and changes the push notice setting: "open" or "close", and the mode "0" (merged) or
 * "1" (real time). The server keeps the setting; UserSession keeps the local copy shown on open.
 */
public class NoticePresenter {

    private static final String CLOSE = "close";
    private static final String REAL_TIME = "1";

    private MakaCommonActivity activity;
    private NoticeView view;

    public NoticePresenter(MakaCommonActivity activity, NoticeView view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadNoticeSetting() {
        UserDetailModel user = UserSession.getInstance() != null ? UserSession.getInstance().getUserDetail() : null;
        if (user != null) {
            show(user.getmNoticeOpen(), user.getmType());
        }
    }

    public void setNotice(final String open, final String type) {
        if (view != null) {
            view.showDialog(null);
        }
        Map<String, String> params = new HashMap<>();
        params.put("notice", open);
        params.put("type", type);
        OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.umengNoticeUrl, params, new DataCallback() {
            @Override
            public void onLoadSuccess(BaseDataModel model) {
                if (view != null) {
                    view.hideDialog();
                }
                if (model != null) {
                    UserSession.getInstance().setNoticeOpen(open, type);
                    show(open, type);
                } else if (view != null) {
                    ToastUtil.showToast(R.string.maka_modify_fail);
                }
            }
        });
    }

    private void show(String open, String type) {
        if (view == null) {
            return;
        }
        // The closed state wins over the mode, and any type other than "1" counts as merged. For
        // example, ("close", "1") shows closed, ("open", "1") shows real time, and ("open", null)
        // shows merged.
        if (CLOSE.equals(open)) {
            view.showNotifyClose();
        } else if (REAL_TIME.equals(type)) {
            view.showRealTimePush();
        } else {
            view.showMergePush();
        }
    }

    public void detach() {
        view = null;
        activity = null;
    }
}
