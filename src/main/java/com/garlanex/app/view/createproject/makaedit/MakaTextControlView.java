/*
 * Shows a button bar for a selected text element with content edit, style edit and delete. Each
 * tap passes through the base class handler and then goes to the TextControlLister if one is set.
 * When the operated view is attached, the delete button and its divider are hidden for a
 * MakaGalleryImageView and shown for any other view.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.makaview.MakaGalleryImageView;

public class MakaTextControlView extends MakaAnimation {
    private TextControlLister mTextControlLister;
    private TextView mEditText, mEditStyle, mEditDelete;

    public MakaTextControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MakaTextControlView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_editor_text_control, this);
        mEditText = (TextView) findViewById(R.id.edit_text);
        mEditStyle = (TextView) findViewById(R.id.edit_style);
        mEditDelete = (TextView) findViewById(R.id.edit_delete);
        mEditText.setOnClickListener(this);
        mEditDelete.setOnClickListener(this);
        mEditStyle.setOnClickListener(this);
    }

    @Override
    public void setMakaOperateView(MakaOperateView view) {
        super.setMakaOperateView(view);
        // The initial GONE is always overwritten below; only the instanceof check decides the
        // value.
        int visibility = GONE;
        if(view instanceof MakaGalleryImageView){
            visibility = GONE;
        }else {
            visibility = VISIBLE;
        }
        mEditDelete.setVisibility(visibility);
        // The divider line is toggled together with delete, so no separator is left behind when
        // delete is hidden.
        findViewById(R.id.line).setVisibility(visibility);
    }

    public TextControlLister getmTextControlLister() {
        return mTextControlLister;
    }

    public void setmTextControlLister(TextControlLister mTextControlLister) {
        this.mTextControlLister = mTextControlLister;
    }

    public interface TextControlLister {
        void onClickShowTextContent();

        void onClickShowTextStyle();

        void onClickDeleteText();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base handling above has already run, even when no listener is set.
        if (mTextControlLister == null)
            return;
        switch (v.getId()) {
            case R.id.edit_text:
                mTextControlLister.onClickShowTextContent();
                break;
            case R.id.edit_style:
                mTextControlLister.onClickShowTextStyle();
                break;
            case R.id.edit_delete:
                mTextControlLister.onClickDeleteText();
                break;
            default:
                break;
        }
    }
}
