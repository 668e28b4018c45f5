/*
 * Lets the user type plain text, form text or a link into one of two input fields inside an
 * animated editor panel, and hands the entry to a registered listener when the OK view is tapped.
 * show, setData and setType each pick a field by type, fill it, select its contents and raise the
 * keyboard after a short delay. Only one field is visible at a time, and mShowEditText tracks
 * which one. mType remembers the pending type between filling and submitting. It returns to -1
 * when getText accepts a value or when OK delivers one to the listener.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.MakaViewModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.animation.MakaAnimation;

public class MakaEditTextView extends MakaAnimation {
    /**
     * Selector values for getEditText: TEXT picks the main input and URL the button-style input.
     * show also treats them as model types 0 and 1.
     */
    private static final int TEXT = 0;
    private static final int URL = 1;

    private EditText mEditView;
    private EditText mButtonEditView;
    private String mHttp = "";
    private TextView mOkTextView;

    private String mText = "";
    private String mForm = "";
    /**
     * -1 means no pending edit. The other values are model types (0, 1, 5, 6, 9 and 11 appear
     * here), and they decide validation and whether OK delivers text or a URL.
     */
    private int mType = -1;

    private OnMakaTextClickListener mOnMakaClickListener;

    /**
     * The single input that is currently visible; null until getEditText first runs.
     */
    private EditText mShowEditText = null;

    public EditText getShowEditText() {
        // Before any field has been shown, this falls back to the main input, so callers still get
        // a view.
        if (mShowEditText == null)
            return getEditView();
        return mShowEditText;
    }

    public String getText() {
        if (mShowEditText == null)
            return "";
        String textString = mShowEditText.getText().toString();
        // For these types an empty entry is refused: a toast is shown, null is returned and mType
        // is kept, so the edit stays pending. Any other type, or non-empty text, clears mType.
        if (mType == 9 || mType == 11 || mType == 0 || mType == 5 || mType == 6) {
            if (textString.length() == 0) {
                ToastUtil.makeToast(R.string.maka_please_input);
                return null;
            } else {
                mType = -1;
            }
        } else {
            mType = -1;
        }
        return textString;
    }

    public String getFormTextString() {
        return mShowEditText.getText().toString();
    }

    /**
     * Registers this view as its own click listener. onClick ignores every click that is not on
     * the OK view.
     */
    public MakaEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public MakaEditTextView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void setOnMakaTextClickListener(OnMakaTextClickListener l) {
        mOnMakaClickListener = l;
    }

    public interface OnMakaTextClickListener {
        void onMakaClick(View view, String toText, String url);

        void onTextStyle();

        void onFormSet();
    }

    public TextView getOkTextView() {
        mOkTextView = mOkTextView != null ? mOkTextView : (TextView) findViewById(R.id.ok);
        return mOkTextView;
    }

    public void show(String text, int type) {

        // Clears the stored text and link first. A type other than 0, 1 or 9 leaves the fields
        // untouched but still records mType.
        init();
        if (type == TEXT) {
            mText = text;
            textStyle();
        } else if (type == URL) {
            mHttp = text;
            textLink();
        } else if (type == 9) {
            mForm = text;
            textform();
        }
        mType = type;
    }

    @Override
    public void close() {
        KeyboardUtil.hideKeyboard(mShowEditText);
        super.close();
    }

    private void init() {
        mText = "";
        mHttp = "";
        getOkTextView().setOnClickListener(this);
    }

    @Override
    public void setData(MakaViewModel model) {
        super.setData(model);
        show(model.getText(), model.getType());
    }

    private void textStyle() {
        setEditText(mText, R.string.maka_please_input, TEXT);
    }

    private void textform() {
        setEditText(mForm, R.string.maka_please_input, TEXT);
    }

    private void textLink() {
        setEditText(mHttp, R.string.maka_http, URL);
    }

    public EditText getEditView() {
        mEditView = mEditView != null ? mEditView : (EditText) findViewById(R.id.editText);
        return mEditView;
    }

    public EditText getButtonEditView() {
        mButtonEditView = mButtonEditView != null ? mButtonEditView : (EditText) findViewById(R.id.editbutton);
        return mButtonEditView;
    }

    /**
     * A null text leaves visibility, contents and keyboard unchanged. An id of -1 keeps the
     * current hint. All text is selected so that typing replaces it.
     */
    private void setEditText(String text, int id, final int where) {
        if (text != null) {
            final EditText editText = getEditText(where);
            if (id != -1)
                editText.setHint(id);
            editText.setText(text);
            editText.setSelection(0, editText.getText().length());
            // The keyboard is raised 350 ms later on the thread that called this, so that thread
            // must have a Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(editText, 0L, null);
                }
            }, 350);
        }
    }

    private EditText getEditText(int where) {
        EditText editText = null;
        switch (where) {
            case TEXT:
                editText = getEditView();
                break;
            case URL:
                editText = getButtonEditView();
                break;
            default:
                editText = getEditView();
                break;
        }
        {
            if (editText == mShowEditText) {
                editText = mShowEditText;
            } else {
                if (mShowEditText != null)
                    mShowEditText.setVisibility(GONE);
                editText.setVisibility(VISIBLE);
                mShowEditText = editText;
            }
            return editText;
        }
    }

    private void onOkTextView(String str) {
        String text = "", url = "";
        // Empty input is accepted only for type 0. For an empty entry, type 5 prompts for a URL
        // and every other type prompts for text.
        if (str.length() == 0 && mType != 0) {

            ToastUtil.makeToast(mType == 5 ? R.string.maka_please_url : R.string.maka_please_input);
        } else {
            // Type 5 sends the entry as the url argument with empty text. Every other type sends
            // it as text with an empty url.
            if (mType == 5) {
                url = str;
            } else {
                text = str;
            }
            // Without a listener the entry is dropped, and neither the field nor mType is reset.
            if (mOnMakaClickListener != null) {

                mOnMakaClickListener.onMakaClick(this, text, url);
                mShowEditText.setText("");
                mType = -1;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (mShowEditText != null && mShowEditText.getText() != null) {
            String str = mShowEditText.getText().toString();
            // mOkTextView is set only once getOkTextView has run, which init does on each show.
            // Before that, no click matches.
            if (v == mOkTextView)
                onOkTextView(str);
        }
    }

    public void setType(int type) {

        // Each branch reads the model held by the base class. Type 6 loads its text and type 5
        // loads its URL into the link input. Type 11 loads its form push-back value and keeps the
        // hint. Any other type only updates mType.
        if (6 == type) {
            setEditText(mModels.getText(), R.string.maka_please_input, TEXT);
        } else if (type == 5) {
            setEditText(mModels.getUrl(), R.string.maka_http_hint, URL);
        } else if (type == 11) {
            // newStep runs before the field is filled, and only when the host is an
            // EditProjectActivity.
            if (mActivity instanceof EditProjectActivity)
                ((EditProjectActivity) mActivity).newStep();
            setEditText(mModels.getFormPushBackValus(), -1, TEXT);
        }
        mType = type;

    }
}
