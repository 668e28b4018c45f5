package com.garlanex.app.presenter2;

import android.content.DialogInterface;

import com.garlanex.app.model.login.UserDetailModel;

/**
 * A screen that shows the user's details loaded by UserDetailPresenter.
 */
public interface SettingView {
    void showDialog(DialogInterface.OnCancelListener cancelListener);

    void hideDialog();

    void setUserInfo(UserDetailModel model);
}
