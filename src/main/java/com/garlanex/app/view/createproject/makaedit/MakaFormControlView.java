/*
 * Shows a two-button bar for a form element, inflated from its own layout: one button asks to edit
 * the form's text, the other its style. Each click goes first to the base class handler. If a
 * FormControlLister is set, the matching listener method is called next.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.view.createproject.animation.MakaAnimation;

public class MakaFormControlView extends MakaAnimation {
    private FormControlLister mFormControlLister ;
    private TextView mEditText, mEditStyle;
    
    public MakaFormControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public MakaFormControlView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the buttons directly to this view, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_editor_form_control, this);

        mEditText = (TextView) findViewById(R.id.edit_form_text);
        mEditStyle = (TextView) findViewById(R.id.edit_form_style);

        mEditText.setOnClickListener(this);
        mEditStyle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Without a listener the base handler has still run, but nothing further happens.
        if (mFormControlLister == null)
            return;
        switch (v.getId()) {
            case R.id.edit_form_text:
                mFormControlLister.onClickShowFormText();
                break;
            case R.id.edit_form_style:
                mFormControlLister.onClickShowFormStyle();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the button taps: onClickShowFormText for the text button and onClickShowFormStyle
     * for the style button.
     */
    public interface FormControlLister {
        void onClickShowFormText();

        void onClickShowFormStyle();
    }

    public FormControlLister getmFormControlLister() {
        return mFormControlLister;
    }

    public void setmFormControlLister(FormControlLister mFormControlLister) {
        this.mFormControlLister = mFormControlLister;
    }
}
