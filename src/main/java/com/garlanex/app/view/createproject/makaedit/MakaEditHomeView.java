/*
 * Main editor toolbar with background, pages, music and add buttons; add opens a floating panel
 * offering text, image and button choices. Every click goes through onClick, which does nothing
 * until an OnEditHomeListener is set. It then forwards to the matching callback and records a stat
 * event, and adding text or a button first records an undo step with the activity. The panel is
 * created with the view, but its three choices get click listeners only when it is first shown.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.toast.FloatingPanel;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.view.RelativeLayoutwhitTriangleIcon;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：首页操作界面
 */
public class MakaEditHomeView extends MakaAnimation {
    private FloatingPanel mFloatWindow;
    private OnEditHomeListener mOnEditHomeListerner;
    private View mView;
    private RelativeLayoutwhitTriangleIcon mTriangleIcon;
    private TextView mTextViewNum = null;

    public MakaEditHomeView(Context context) {
        super(context);
        initView();
    }

    public MakaEditHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_home, this);
        setOnClickListener(R.id.edit_bg);
        setOnClickListener(R.id.edit_page_parent);
        setOnClickListener(R.id.edit_music);
        setOnClickListener(R.id.add_view);
        mTextViewNum = (TextView) findViewById(R.id.textViewNum);
        if (getContext() instanceof EditProjectActivity) {
            // In the new-user guide the pages button is hidden.
            if (((EditProjectActivity) getContext()).getIsNewGuide()) {
                findViewById(R.id.edit_page_parent).setVisibility(View.GONE);
            }
        }
        // Integer maths on the screen width: 1080 px gives 1080 / 8 = 135, then 135 * 3 * 2 = 810
        // px; the height is fixed at 51 dp.
        int width = KeyboardUtil.getScreenSize(getContext())[0] / 8 * 3 * 2;
        int height = KeyboardUtil.dpToPx(51);
        mFloatWindow = new FloatingPanel(R.layout.view_add_view_control, getContext(), width, height);
    }

    public void setPagesNum(int num) {
        mTextViewNum.setText(num + "");
    }

    private void setOnClickListener(int id) {
        findViewById(id).setOnClickListener(this);
    }

    public void setBgButtonClick(boolean isClick) {
        setTextNotClick((TextView) findViewById(R.id.edit_bg), isClick);
    }

    public void setAddButtonClick(boolean isClick) {
        setTextNotClick((TextView) findViewById(R.id.add_view), isClick);
    }

    private void setTextNotClick(TextView textView, boolean isClick) {
        // A disabled button drops to 70% alpha and stops taking clicks; enabling it restores full
        // alpha.
        if (!isClick) {
            textView.setAlpha(0.7f);
        } else {
            textView.setAlpha(1.0f);
        }
        textView.setClickable(isClick);
    }

    @Override
    public void onClick(View v) {
        if (mOnEditHomeListerner != null) {
            // Panel choices share this handler with the toolbar buttons, so their ids sit in the
            // same switch; each panel choice dismisses the panel after notifying the listener.
            switch (v.getId()) {
                case R.id.addTextView:
                	Map<String, String> map = new HashMap<>();
		            	// Text, image and background clicks send a stat event with one fixed key
		            	// mapped to "H5"; the other buttons record a plain click.
		            	map.put("\u4f4d\u7f6e", "H5");
		            	StatUtil.recordClickWithParams("NEW_EDITOR_TEXT_CLICK", map);
                    newStep();
                    mOnEditHomeListerner.onAddTextViewClick();
                    mFloatWindow.dismiss();
                    break;
                case R.id.addImageView:
                	Map<String, String> map1 = new HashMap<>();
		            	map1.put("\u4f4d\u7f6e", "H5");
		            	StatUtil.recordClickWithParams("NEW_EDITOR_IMAGES_CLICK", map1);
                    // Adding an image records no undo step here, unlike adding text or a button.
                    mOnEditHomeListerner.onAddImageViewClick();
                    mFloatWindow.dismiss();
                    break;
                case R.id.addButtonView:
                    newStep();
                    mOnEditHomeListerner.onAddButtonClick();
                    mFloatWindow.dismiss();
                    StatUtil.recordClick("Editor_AddBtn_ClickKey");
                    break;
                case R.id.edit_page_parent:
                    mOnEditHomeListerner.onPageClick();
                    StatUtil.recordClick("Editor_Page_ClickKey");
                    break;
                case R.id.edit_bg:
                	Map<String, String> map2 = new HashMap<>();
		            map2.put("\u4f4d\u7f6e", "H5");
		            StatUtil.recordClickWithParams("NEW_EDITOR_BACKGROUND_CLICK", map2);
                    mOnEditHomeListerner.onBgClick();
                    break;
                case R.id.add_view:
                    showFloatWindow(v);
                    StatUtil.recordClick("Editor_Add_ClickKey");
                    break;
                case R.id.edit_music:
                    mOnEditHomeListerner.onMusicClick();
                    StatUtil.recordClick("Editor_Music_ClickKey");
                    break;
                default:
                    break;
            }
        }
    }

    private void newStep() {
        if (mActivity instanceof EditProjectActivity) {
            ((EditProjectActivity) mActivity).newStep();
        }
    }

    private void showFloatWindow(View v) {
        // The panel drops below the add button with a vertical offset of 10. Listeners are
        // attached through its content view after it is shown, and only once, because mView is
        // kept afterwards.
        mFloatWindow.showAsDropDownAt(v, 0, 10, true);
        if (null == mView) {
            mView = mFloatWindow.getContentView();
			mView.findViewById(R.id.addTextView).setOnClickListener(MakaEditHomeView.this);
			mView.findViewById(R.id.addImageView).setOnClickListener(MakaEditHomeView.this);
			mView.findViewById(R.id.addButtonView).setOnClickListener(MakaEditHomeView.this);
        }
    }

    public void setOnEditHomeLister(OnEditHomeListener onEditHomeLister) {
        mOnEditHomeListerner = onEditHomeLister;
    }

    /**
     * Implemented by the host to act on toolbar and panel choices.
     */
    public interface OnEditHomeListener {
        void onPageClick();

        void onAddButtonClick();//添加按钮

        void onMusicClick();//编辑音乐

        void onBgClick();//编辑背景

        void onAddTextViewClick();//添加文字

        void onAddImageViewClick();//添加图片
    }
}
