/*
 * Lets the user edit one profile field and save it through ModifyUserPresenter. Extras from open()
 * fill mTitle and mValue. initView then shows an area wheel, an industry wheel or plain keyboard
 * input, depending on mTitle. On save, unchanged input closes the screen at once. Other input goes
 * to the presenter, which reports back through refresh(status).
 */
package com.garlanex.app.ui.own;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.net.PhoneValidator;
import com.garlanex.app.presenter2.IndustryView;
import com.garlanex.app.presenter2.ModifyUserPresenter;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.view.MakaInputFilter;
import com.garlanex.app.util.view.wheelview.AreasWheel;
import com.garlanex.app.util.view.wheelview.IndustryWheel;
import com.garlanex.app.util.view.wheelview.OnWheelChangedListener;
import com.garlanex.app.util.view.wheelview.WheelView;

/**
 * Edits one profile field. mTitle is a string resource id that is used as the screen title and
 * also picks the field, both here and in ModifyUserPresenter.modifyUser.
 */
public class ModifyUserMessageActivity extends MakaCommonActivity implements IndustryView {


    private static final String KEY_TITLE = "title";
    private static final String KEY_VALUE = "value";
    /**
     * The original field value. It is compared against the edited text on save to skip the network
     * call.
     */
    private String mValue;
    private int mTitle;
    private EditText mEdit;
    private ImageView mClear;
    private ModifyUserPresenter mModifyUserPresenter;
    private AreasWheel mAreas;
    private IndustryWheel mIndustry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so they are set before any view setup reads
        // them. A missing title yields 0, which matches no field case.
        mTitle = getIntent().getIntExtra(KEY_TITLE, 0);
        mValue = getIntent().getStringExtra(KEY_VALUE);
        super.onCreate(savedInstanceState, R.layout.activity_modify, R.string.maka_cut);
        mBarView.getTitle().setText(mTitle);
        mBarView.getRightTextView().setVisibility(View.VISIBLE);
        mBarView.getRightTextView().setText(R.string.maka_save);
    }


    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);

        KeyboardUtil.hideKeyboard(mEdit);
        showProgressDialog();

        // For the city field, the wheel's area is copied into the edit box and used in place of
        // the typed text.
        if (mTitle == R.string.maka_city) {
            mEdit.setText(mAreas.getArea());

            if (mAreas.getArea().toString().trim().equals(mValue.trim())) {
                finishSuccess();
            } else {
                mModifyUserPresenter.modifyUser(mTitle, mAreas.getArea());
            }

        } else {
            // Both sides are trimmed, so a change in surrounding spaces alone counts as unchanged.
            // When the value has changed, the untrimmed text is what gets sent.
            if (mEdit.getText().toString().trim().equals(mValue.trim())) {
                finishSuccess();
            } else if (mTitle == R.string.maka_mobile && !PhoneValidator.isValid(mEdit.getText().toString().trim())) {
                ToastUtil.showToast(R.string.maka_mobile_error);
                closeProgressDialog();
            } else {
                mModifyUserPresenter.modifyUser(mTitle, mEdit.getText().toString());
            }
        }


    }

    /**
     * Shows the same success toast as refresh, but without a presenter call.
     */
    private void finishSuccess() {
        finish();
        ToastUtil.showToast(R.string.maka_modify_success);
    }

    @Override
    protected void initView() {
        super.initView();
        mEdit = (EditText) findViewById(R.id.edit);
        mEdit.setText(mValue);
        mClear = (ImageView) findViewById(R.id.clear);
        mClear.setOnClickListener(this);
        // Picker fields disable the edit box and hide the clear button, so the wheel is the only
        // input.
        if (mTitle == R.string.maka_city) {
            KeyboardUtil.hideKeyboard(mEdit);
            mAreas = (AreasWheel) findViewById(R.id.areas);
            mClear.setVisibility(View.GONE);
            mEdit.setEnabled(false);
            mAreas.setVisibility(View.VISIBLE);
            mAreas.setmOnCityChangeListener(new AreasWheel.OnCityChangeListener() {
                @Override
                public void onChange(String item) {
                    mEdit.setText(item);
                }
            });
            // Splits on "-" and uses the first two pieces as province and city, so "A - B" gives
            // setArea("A", "B"). A value without "-" is treated as a province only, and an empty
            // value leaves the wheel's default.
            if (mValue.contains("-")) {
                mAreas.setArea(mValue.split("-")[0].trim(), mValue.split("-")[1].trim());
            }else if (mValue.length() > 0){
                mAreas.setArea(mValue, "");
            }

        } else if (mTitle == R.string.maka_industry ) {
            KeyboardUtil.hideKeyboard(mEdit);
            mIndustry = (IndustryWheel) findViewById(R.id.industry);
            mIndustry.setmIndustryChangedListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mEdit.setText(wheel.getCurrentItemValue());
                }
            });
            if (mValue != null) {
                mIndustry.setCurrentValue(mValue);
            }
            mClear.setVisibility(View.GONE);
            mEdit.setEnabled(false);
            mIndustry.setVisibility(View.VISIBLE);
        } else {
            // For free-text fields, the keyboard opens and the cursor is moved to the end of the
            // existing text.
            KeyboardUtil.showKeyboard(mEdit);
            CharSequence text = mEdit.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }

    }

    @Override
    protected void setViewData() {
        super.setViewData();
        InputFilter.LengthFilter lengthFilter;
        mModifyUserPresenter = new ModifyUserPresenter(this);
        // Name, nickname and company are capped at 20 characters, with MakaInputFilter applied as
        // well. Other fields get no filters.
        switch (mTitle) {
            case R.string.maka_name:
                lengthFilter = new InputFilter.LengthFilter(20);
                mEdit.setFilters(new InputFilter[]{new MakaInputFilter(), lengthFilter});
                break;
            case R.string.maka_nick_name:
                lengthFilter = new InputFilter.LengthFilter(20);
                mEdit.setFilters(new InputFilter[]{new MakaInputFilter(), lengthFilter});
                break;
            case R.string.maka_company:
                lengthFilter = new InputFilter.LengthFilter(20);
                mEdit.setFilters(new InputFilter[]{new MakaInputFilter(), lengthFilter});
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.clear://清空
                mEdit.setText("");
                break;

        }
    }

    /**
     * title must be one of the field string ids checked in this class, because it drives both the
     * layout mode and the field saved.
     */
    public static void open(Context context, int title, String value) {
        Intent intent = new Intent(context, ModifyUserMessageActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_VALUE, value);
        context.startActivity(intent);
    }

    /**
     * A status of -1 only closes the progress dialog and keeps the screen open for retry. Any
     * other status sets SettingDetailActivity.refresh, shows the success toast and closes the
     * screen.
     */
    @Override
    public void refresh(int status) {
        closeProgressDialog();

        if (status != -1) {
            SettingDetailActivity.refresh = true;
            ToastUtil.showToast(R.string.maka_modify_success);
            finish();
        }
    }
}
