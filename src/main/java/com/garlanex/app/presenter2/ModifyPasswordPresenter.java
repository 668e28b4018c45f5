package com.garlanex.app.presenter2;

import com.garlanex.app.R;
import com.garlanex.app.account.PasswordChangeRequest;
import com.garlanex.app.net.PhoneValidator;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.crypto.EncryptUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.toast.ToastUtil;

/**
 * Checks the three password fields and sends the change. On success the activity's
 * resetPassword(Boolean) is called, which logs the user out.
 */
public class ModifyPasswordPresenter extends BaseListPresenter {

    public ModifyPasswordPresenter(MakaCommonActivity activity) {
        super(activity);
    }

    public void modifyPassword(String oldPassword, String newPassword, String confirmPassword) {
        if (StringUtil.isEmpty(oldPassword) || StringUtil.isEmpty(newPassword) || StringUtil.isEmpty(confirmPassword)) {
            ToastUtil.showToast(R.string.maka_password_empty);
        } else if (!PhoneValidator.isPasswordValid(newPassword)) {
            ToastUtil.showToast(R.string.maka_password_length);
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtil.showToast(R.string.maka_password_different);
        } else {
            // The new password is stored encrypted, as on register and reset; the old one is
            // checked as typed, as on login.
            new PasswordChangeRequest(this, DataTask.create(MODE_FIRST_LOAD, "resetPassword"))
                    .changePassword(oldPassword, EncryptUtil.encrypt(newPassword, ""));
        }
    }

    @Override
    public Object parseData(Object obj, DataTask task) {
        return Boolean.TRUE;
    }
}
