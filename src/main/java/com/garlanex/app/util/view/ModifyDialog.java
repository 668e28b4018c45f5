/*
 * Floating edit dialog for changing one user field, chosen by a string resource id that also
 * serves as the title. show() fills the box with the old value and, for name, nickname and
 * company, strips emoji and caps input at 20 chars. Ensure closes at once when the trimmed text
 * equals the old value, rejects an invalid mobile number, or else sends the change through
 * ModifyUserPresenter. The presenter answers through refresh, which hides the progress dialog and
 * closes the panel only on success.
 */
package com.garlanex.app.util.view;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.PhoneValidator;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.presenter2.IndustryView;
import com.garlanex.app.presenter2.ModifyUserPresenter;
import com.garlanex.app.ui.own.SettingDetailActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.FloatingPanel;
import com.garlanex.app.util.toast.ToastUtil;

public class ModifyDialog implements View.OnClickListener, IndustryView {

    private MakaCommonActivity mContext;
    private View mView;
    private FloatingPanel mFloatWindow;
    private TextView mTitle;
    private TextView mCancel;
    private TextView mEnsure;
    private EditText mEdit;
    private int mKey;
    private String oldValue;
    /**
     * The presenter gets this dialog as its view, so save results arrive in refresh.
     */
    private ModifyUserPresenter mModifyUserPresenter = new ModifyUserPresenter(this);


    public ModifyDialog(MakaCommonActivity context) {
        mContext = context;
        mFloatWindow = new FloatingPanel(R.layout.view_modify, context, ScreenUtils.dpToPx(270.0F), ScreenUtils.dpToPx(140.0F));
    }

    @Override
    public void refresh(int saveBase) {
        mContext.closeProgressDialog();
        // -1 marks a failed save: the panel stays open with the entered text.
        if (saveBase == -1) {
            return;
        }
        mFloatWindow.dismiss();
        if (mContext instanceof SettingDetailActivity) {
            ((SettingDetailActivity) mContext).setUserInfo(UserSession.getInstance().getUserDetail());
        }
        ToastUtil.showToast(R.string.maka_modify_success);
    }

    public void show(int res, String old) {
        mFloatWindow.show();
        // Views are looked up and listeners set on the first show only; later shows reuse them.
        if (mView == null) {
            mView = mFloatWindow.getContentView();
            mTitle = (TextView) mView.findViewById(R.id.title);
            mEdit = (EditText) mView.findViewById(R.id.edit);
            mCancel = (TextView) mView.findViewById(R.id.cancel);
            mEnsure = (TextView) mView.findViewById(R.id.ensure);
            mCancel.setOnClickListener(this);
            mEnsure.setOnClickListener(this);
        }
        mTitle.setText(res);
        switch (res) {
            case R.string.maka_name:
                InputFilter lengthFilter = new InputFilter.LengthFilter(20);// 用户最长20个字符
                // MakaInputFilter runs before the length filter, so emoji are stripped before the
                // 20-char limit is counted.
                mEdit.setFilters(new InputFilter[]{new MakaInputFilter(), lengthFilter});
                break;
            case R.string.maka_nick_name:
                InputFilter lengthFilter2 = new InputFilter.LengthFilter(20);// 用户最长20个字符
                mEdit.setFilters(new InputFilter[]{new MakaInputFilter(), lengthFilter2});
                break;
            case R.string.maka_company:
                InputFilter lengthFilter3 = new InputFilter.LengthFilter(20);// 用户最长20个字符
                mEdit.setFilters(new InputFilter[]{new MakaInputFilter(), lengthFilter3});
                break;
        }

        mKey = res;
        oldValue = old;
        if (old != null && !"".equals(old)) {
            mEdit.setText(old);
        } else {
            mEdit.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                mFloatWindow.dismiss();
                break;
            case R.id.ensure:
                // The trimmed text is compared, so "Tom " against old "Tom" counts as unchanged
                // and shows success without a request.
                if (mEdit.getText().toString().trim().equals(oldValue)) {
                    mFloatWindow.dismiss();
                    ToastUtil.showToast(R.string.maka_modify_success);
                } else if (mKey == R.string.maka_mobile && !PhoneValidator.isValidMobile(mEdit.getText().toString().trim())) {
                    ToastUtil.showToast(R.string.maka_mobile_error);
                } else {
                    // The progress dialog opened here is closed in refresh, on success or failure.
                    mContext.showProgressDialog();
                    mModifyUserPresenter.modifyUser(mKey, mEdit.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }
}
