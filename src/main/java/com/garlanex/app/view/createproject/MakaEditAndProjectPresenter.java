/*
 * Connects the editor's bottom panels to the element being edited on the page preview. The
 * constructor takes each panel from MakaEditView and registers this presenter as the listener on
 * all of them. show(MakaOperateView) records the selected element, and show(int) maps a numeric
 * type code to one panel, fills that panel from a converted view model, swaps the panel animation
 * only when the code changes, and moves the preview up or down. Edits coming back from the panels
 * are written to the current element. backEditView then either chains to a control panel or
 * returns to the home panel. The presenter also handles page add, move and delete, background
 * image routing, music, purchase, and serializing every page to JSON in getPageInfo.
 */
package com.garlanex.app.view.createproject;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.BasePageDataModel;
import com.garlanex.app.model.createproject.MakaViewModel;
import com.garlanex.app.model.createproject.MusicModel;
import com.garlanex.app.model.createproject.SpecialModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.createproject.pdata.JsonModel;
import com.garlanex.app.model.createproject.pdata.ShapeViewDataModel;
import com.garlanex.app.presenter.createproject.MakaViewConverter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.createproject.AddPageActivity;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.createproject.SelectMusicActivity;
import com.garlanex.app.ui.homepage.DesignNormalActivity;
import com.garlanex.app.ui.homepage.store.StoreDetailActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.makaedit.MakaButtonControlView;
import com.garlanex.app.view.createproject.makaedit.MakaEditAllPageView;
import com.garlanex.app.view.createproject.makaedit.MakaEditBackgroundColorView;
import com.garlanex.app.view.createproject.makaedit.MakaEditBackgroundView;
import com.garlanex.app.view.createproject.makaedit.MakaEditButtonView;
import com.garlanex.app.view.createproject.makaedit.MakaEditChooseImageView;
import com.garlanex.app.view.createproject.makaedit.MakaEditHomeView;
import com.garlanex.app.view.createproject.makaedit.MakaEditTextView;
import com.garlanex.app.view.createproject.makaedit.MakaFormControlView;
import com.garlanex.app.view.createproject.makaedit.MakaPictureControlView;
import com.garlanex.app.view.createproject.makaedit.MakaTextControlView;
import com.garlanex.app.view.createproject.makaedit.MakaTextStyleView;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.makaview.MakaImageView;
import com.umeng.socialize.utils.Log;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MakaEditAndProjectPresenter implements View.OnClickListener, RemindDialog.OnRemindItemClickListener, MakaLastPageView.OnLastPageClick, MakaButtonControlView.ButtonControlLister, MakaEditAllPageView.OnAllPageClickListener, MakaEditBackgroundColorView.OnAddBackgroundImageListener, MakaEditBackgroundView.OnEditBackgroundListener, MakaEditChooseImageView.OnChoseCutImageListener, MakaEditHomeView.OnEditHomeListener, MakaEditTextView.OnMakaTextClickListener, MakaFormControlView.FormControlLister, MakaPictureControlView.PictureControlLister, MakaTextControlView.TextControlLister, MakaTextStyleView.onTextStyleListener {

    private static final String TAG = "MakaEditAndProjectPresenter";
    private MakaEditTextView mMakaEditTextView = null;
    private MakaEditChooseImageView mMakaEditChooseImageView = null;
    private MakaTextStyleView mMakaTextStyleView = null;
    private MakaEditHomeView mMakaEditHomeView = null;
    private MakaEditAllPageView mMakaEditAllPage = null;
    private MakaEditButtonView mMakaEditButtonView = null;//按钮编辑
    private MakaEditBackgroundView mMakaEditBackgroundView = null;
    private MakaEditBackgroundColorView mMakaEditBackgroundColorView = null;
    private MakaTextControlView mMakaTextControlView = null;
    private MakaPictureControlView mMakaPictureControlView = null;
    private MakaButtonControlView mMakaButtonControlView = null;
    private MakaFormControlView mMakaFormControlView = null;
    /**
     * Panel currently on screen. show(int) replaces it, close() resets it to the home panel, and
     * onIsKeyBack and onDealNumberClickView compare against it.
     */
    private MakaAnimation mMakaAnimation;
    /**
     * Element under edit. All style and text callbacks write to it and do nothing while it is
     * null. It is set to null after a deletion.
     */
    private MakaOperateView mMakaOperateView;
    /**
     * Overlay view. It is made clickable while a non-home panel is open, so that a tap on it goes
     * back through backEditView. close() makes it unclickable again.
     */
    private View mView = null;
    /**
     * Type code last passed to show(int), starting at 0. okText, onJumpToTextValues and
     * isJumpTpOtherEdit all branch on it.
     */
    private int mType = 0;
    private EditProjectActivity mActivity = null;
    private MakaEditView mMakaEditView = null;
    private MakaProjectShowView mShowView = null;
    private OnClickEditListener mOnClickEditListener;
    /**
     * When true, the next picked image goes to the page background rather than to the selected
     * element. onBgClick sets it; case 7 of show(int) and setBgColorCancel clear it.
     */
    private boolean mIsBackGround = false;
    private RemindDialog mRemindAlertDialog;

    /**
     * initView reads every panel from makaEditView straight away, so the edit view must already
     * hold its panels when this constructor runs.
     */
    public MakaEditAndProjectPresenter(EditProjectActivity activity, MakaEditView makaEditView, MakaProjectShowView showView) {
        mActivity = activity;
        mMakaEditView = makaEditView;
        mShowView = showView;
        initView();
    }


    /**
     * Caches each panel returned by the edit view, then registers this presenter on twelve of
     * them. After this, every panel action comes back through the interface methods below.
     */
    private void initView() {
        mMakaEditChooseImageView = mMakaEditView.getMakaEditChooseImageView();
        mMakaTextStyleView = mMakaEditView.getMakaTextStyleView();
        mMakaEditTextView = mMakaEditView.getMakaEditTextView();
        mMakaEditHomeView = mMakaEditView.getMakaEditHomeView();
        mMakaEditAllPage = mMakaEditView.getMakaEditAllPage();
        mMakaEditButtonView = mMakaEditView.getMakaEditButtonView();
        mMakaEditBackgroundView = mMakaEditView.getMakaEditBackground();
        mMakaEditBackgroundColorView = mMakaEditView.getMakaEditBackgroundColorView();
        mMakaTextControlView = mMakaEditView.getmMakaTextControlView();
        mMakaPictureControlView = mMakaEditView.getmMakaPictureControlView();
        mMakaButtonControlView = mMakaEditView.getmMakaButtonControlView();
        mMakaFormControlView = mMakaEditView.getmMakaFormControlView();
        mMakaEditTextView.setOnMakaTextClickListener(this);
        mMakaTextStyleView.setOnstyleListener(this);
        mMakaEditHomeView.setOnEditHomeLister(this);
        mMakaEditAllPage.setOnAllPageClickListener(this);
        mMakaEditButtonView.setOnstyleListener(this);
        mMakaEditChooseImageView.setOnChoseCutImageListener(this);
        mMakaEditBackgroundColorView.setOnAddBackgroundImageListener(this);
        mMakaEditBackgroundView.setOnEditBackgroundListener(this);
        mMakaTextControlView.setmTextControlLister(this);
        mMakaPictureControlView.setmPictureControlLister(this);
        mMakaButtonControlView.setmButtonControlLister(this);
        mMakaFormControlView.setmFormControlLister(this);

    }

    /**
     * The overlay starts unclickable. It only accepts taps once show(MakaOperateView), onPageClick
     * or a chained edit opens a panel.
     */
    public void setView(View view) {
        mView = view;
        mView.setOnClickListener(this);
        mView.setClickable(false);
    }

    /**
     * Must be set before any panel is shown. show(int), close() and setEditAllPageHome call this
     * listener without checking it for null.
     */
    public void setOnClickOkListener(OnClickEditListener dialogLister) {
        mOnClickEditListener = dialogLister;
    }

    /**
     * The previous element is kept so onDealNumberClickView can tell a repeat tap on the same
     * element from a new selection. The panel is opened only when that check returns true.
     */
    public void show(MakaOperateView makaOperateView) {
        MakaOperateView tempMakaOperateView = mMakaOperateView;
        mMakaOperateView = makaOperateView;
        int type = makaOperateView.getType();
        MakaAnimation makaAnimation = mMakaAnimation;
        // For example, with the text control panel (type 14) open, tapping the same text element
        // again gives a matching view and a matching panel. onClickShowTextContent then opens
        // show(0), false is returned, and the outer show(int) is skipped.
        if (onDealNumberClickView(type, makaAnimation, tempMakaOperateView)) {//和上一个控件比较类型
            if (mMakaOperateView != null) {
                mView.setClickable(true);
                show(makaOperateView.getType());
            }
        }
    }

    public void setPageIndex(int select) {
        mMakaEditAllPage.setSelectIndex(select);
    }


    /**
     * Maps a type code to a panel. Codes 0 and 9 are text, 1 and 10 are the button panel, 2 is
     * style, 3 is home, 4 is all pages, 5, 6 and 11 use the text panel in another mode, 7 and 8
     * choose images, and 12 to 17 are the background, colour and control panels. Any other code
     * keeps the current panel but still updates mType.
     */
    public void show(int type) {
        // The outgoing panel is captured before the switch replaces mMakaAnimation, so it can be
        // closed after the new one is chosen.
        MakaAnimation makaAnimation = mMakaAnimation;
        switch (type) {
            case 0:
            case 9://文本编辑View
                mMakaAnimation = setEditTextView(mMakaOperateView);
                break;
            case 1:
            case 10://按钮编辑View
                mMakaAnimation = setEditButtonView(mMakaOperateView);
                break;
            case 2://文本字体编辑和弹出选色板
                mMakaAnimation = setEditStyleView(mMakaOperateView);
                break;
            case 3:
                mMakaAnimation = setEditHomeView(mMakaOperateView);
                break;
            case 4://全部页面
                mMakaAnimation = setEditAllPageHome();
                break;
            case 5://按钮连接
            case 6://按钮文字
            case 11: //推图文
                mMakaAnimation = setEditUrlOrTextTextView(mMakaOperateView, type);
                break;
            case 7://切图
                // Type 7 clears the background flag, so an image picked from this panel goes to
                // the element. Type 8 opens the same panel but leaves the flag as it was.
                mIsBackGround = false;
                mMakaAnimation = setEditChooseImageView(mMakaOperateView);
                break;
            case 8:
                mMakaAnimation = setEditChooseImageView(mMakaOperateView);
                break;
            case 12://背景编辑
                mMakaAnimation = mMakaEditBackgroundView;
                break;
            case 13://编辑背景的颜色
                mMakaAnimation = mMakaEditBackgroundColorView;
                break;
            case 14://文本控制View
                mMakaAnimation = mMakaTextControlView;
                break;
            case 15://图片控制View
                mMakaAnimation = mMakaPictureControlView;
                break;
            case 16://按钮控制View
                mMakaAnimation = mMakaButtonControlView;
                break;
            case 17://表单控制View
                mMakaAnimation = mMakaFormControlView;
                break;
            default:
                break;
        }
        // The element is passed on every call. The close and show animation runs only when the
        // code differs from mType, so calling show again with the same code refreshes data without
        // re-animating. For example, going from mType 2 to type 14 closes the style panel, shows
        // the text control panel and moves the preview up.
        if (mMakaAnimation != null) {
            mMakaAnimation.setMakaOperateView(mMakaOperateView);
            if (mType != type) {
                if (makaAnimation != null) {
                    makaAnimation.close();
                }
                mMakaAnimation.show();
            }
            if (!isShowViewMoveTop(type)) {
                mShowView.moveToDown(mOnClickEditListener.getTop());
            } else {
                mShowView.moveTopUp(mOnClickEditListener.getTop());
            }
        }
        // Recorded even when no panel was resolved, because later dispatch in okText and
        // isJumpTpOtherEdit reads this value.
        mType = type;
    }

    //处理和上边切换编辑功能一样
    private boolean onDealNumberClickView(int type, MakaAnimation lastMakaAnimation, MakaOperateView makaOperateView) {
        // With no previous panel, or with the home panel showing, a tap always opens the element's
        // own panel.
        if (lastMakaAnimation != null && lastMakaAnimation != mMakaEditHomeView) {//首页
            if (makaOperateView == mMakaOperateView) {
                if (lastMakaAnimation == mMakaFormControlView && type == 17) {
                    onClickShowFormText();
                    return false;
                } else if (lastMakaAnimation == mMakaTextControlView && type == 14) {
                    onClickShowTextContent();
                    return false;
                } else if (lastMakaAnimation == mMakaButtonControlView && type == 16) {
                    onClickButtonText();
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Resets only the stored code to the home value and leaves the panels untouched. The next
     * show(int) with any code other than 3 therefore runs the close and show animation.
     */
    public void clearCloseEditView() {
        mType = 3;
    }

    /**
     * Control panels 14, 16 and 17 and image panels 7 and 8 push the preview up. show(int) moves
     * it down for every other code.
     */
    public static boolean isShowViewMoveTop(int type) {
        return type == 14 || type == 7 || type == 8 || type == 16 || type == 17;
    }

    private MakaAnimation setEditStyleView(MakaOperateView makaOperateView) {
        mMakaTextStyleView.setData(MakaViewConverter.toViewModel(makaOperateView));
        return mMakaTextStyleView;
    }

    /**
     * Remaps the model's type before handing it to the panel. A model of type 17 becomes 9 and any
     * other type becomes 1, so the button panel gets one of these two codes.
     */
    private MakaEditButtonView setEditButtonView(MakaOperateView makaOperateView) {
        Log.i("MakaEditPresenter", "--view--" + makaOperateView);
        MakaViewModel makaViewModel = MakaViewConverter.toBackgroundModel(makaOperateView);
        if (17 == makaViewModel.getType()) {
            makaViewModel.setType(9);
        } else {
            makaViewModel.setType(1);
        }
        mMakaEditButtonView.setData(makaViewModel);
        return mMakaEditButtonView;
    }

    /**
     * A model of type 14 becomes 0 and 17 becomes 9. Other types pass through unchanged.
     */
    private MakaAnimation setEditTextView(MakaOperateView makaOperateView) {
        MakaViewModel makaViewModel = MakaViewConverter.toTextModel(makaOperateView);
        if (14 == makaViewModel.getType()) {
            makaViewModel.setType(0);
        } else if (17 == makaViewModel.getType()) {
            makaViewModel.setType(9);
        }
        mMakaEditTextView.setData(makaViewModel);
        return mMakaEditTextView;
    }

    /**
     * Reuses the text panel and then sets the requested code 5, 6 or 11 after setData, so the
     * panel works as a link, button text or push-back editor.
     */
    private MakaAnimation setEditUrlOrTextTextView(MakaOperateView makaOperateView, int type) {
        setEditTextView(makaOperateView);
        mMakaEditTextView.setType(type);
        return mMakaEditTextView;
    }

    //最底部的功能选项
    private MakaAnimation setEditHomeView(MakaOperateView makaOperateView) {
        mMakaEditHomeView.setData(null);
        return mMakaEditHomeView;
    }

    private MakaAnimation setEditChooseImageView(MakaOperateView makaOperateView) {
        mMakaEditChooseImageView.setData(MakaViewConverter.toImageModel(makaOperateView));
        return mMakaEditChooseImageView;
    }

    /**
     * The all-pages panel is built from the page count reported by the listener, and it is given
     * the preview so it can act on pages there.
     */
    private MakaAnimation setEditAllPageHome() {
        mMakaEditAllPage.setData(MakaViewConverter.toSizeModel(mOnClickEditListener.pageSize()));
        mMakaEditAllPage.setMakaProjectShowView(mShowView);
        return mMakaEditAllPage;
    }

    private MakaAnimation setEditBackground(MakaOperateView makaOperateView) {
        mMakaEditBackgroundView.setMakaOperateView(makaOperateView);
        return mMakaEditBackgroundView;
    }

    private MakaAnimation setEditBackgroundColor(MakaOperateView makaOperateView) {
        return mMakaEditBackgroundColorView;
    }

    /**
     * This callback and the colour callbacks below apply a value to the selected element and do
     * nothing when no element is selected.
     */
    @Override
    public void onGravity(int id) {
        if (mMakaOperateView != null) {
            mMakaOperateView.setViewGravity(id);
        }
    }

    @Override
    public void onTextColor(int color) {
        if (mMakaOperateView != null) {
            mMakaOperateView.setTextColor(color);
        }
    }

    @Override
    public void onBorderColor(int color) {
        if (mMakaOperateView != null) {
            mMakaOperateView.setBorderColor(color);
        }
    }

    @Override
    public void onBackGroundColor(int color) {
        if (mMakaOperateView != null) {
            mMakaOperateView.setViewBackgroundColor(color);
        }
    }


    /**
     * The element is also marked selected after the size change.
     */
    @Override
    public void onTextSize(int id) {
        if (mMakaOperateView != null) {
            mMakaOperateView.setTextSize(id);
            mMakaOperateView.setSelect(true);
        }
    }

    /**
     * Commits the entered value first. backEditView may then chain to a control panel instead of
     * going home.
     */
    @Override
    public void onMakaClick(View view, String text, String fontPath) {
        if (mMakaOperateView != null) {
            okText(text, fontPath);
            backEditView();
        }
    }


    /**
     * Decides by the current code what the entered value sets. Codes 0, 6 and 9 set text, 5 sets
     * the URL from the second argument, and 11 sets push-back values. Any other code, such as 2 or
     * 14, changes nothing.
     */
    private void okText(String text, String fontPath) {
        switch (mType) {
            case 0://文本框编辑
            case 9:
                setText(text);
                break;
            case 5://按钮连接
                setButtonUrl(fontPath);
                break;
            case 6://按钮文字
                setText(text);
                break;
            case 11: //推图文
                setPushBackValues(text);
                break;
            default:
                break;
        }
    }


    /**
     * Text is written with an empty second argument, and the element is reselected afterwards.
     */
    private void setText(String text) {
        mMakaOperateView.setText(text, "");
        mMakaOperateView.setSelect(true);
    }

    private void setButtonUrl(String url) {
        mMakaOperateView.setButtonUrl(url);
    }

    private void setPushBackValues(String str) {
        mMakaOperateView.setPushBackValues(str);
    }

    /**
     * Saves the typed text before switching to the style panel. If the panel returns null text,
     * nothing is saved and the panel stays.
     */
    @Override
    public void onTextStyle() {
        String text = mMakaEditTextView.getText();
        if (text != null) {
            setText(text);
            show(2);
        }
    }

    /**
     * Same as onTextStyle, but it reads the form text and opens the form style panel (10).
     */
    @Override
    public void onFormSet() {
        String text = mMakaEditTextView.getFormTextString();
        if (text != null) {
            setText(text);
            show(10);
        }
    }

    /**
     * From button style (1) this goes to button text (6). From form style (10) nothing happens.
     * Every other code opens plain text editing (0).
     */
    @Override
    public void onJumpToTextValues() {
        if (1 == mType) {
            show(6);
        } else if (10 != mType) {
            show(0);
        }
    }

    @Override
    public void OnJumpToLink() {
        show(5);
    }

    @Override
    public void onJumpToPushBackValues() {
        show(11);
    }

    /**
     * The editor closes only when onOk reports success. The title bar has been updated either way.
     */
    public boolean onClickBarRightOk() {
        if (onOk()) {
            close();
            return true;
        }
        return false;
    }

    /**
     * Image elements skip the text commit. Otherwise the text panel's text is passed as both value
     * and URL, so under mType 5 it becomes the link. A null text makes the result false, but the
     * title bar is still updated.
     */
    private boolean onOk() {
        boolean result = true;
        if (mMakaOperateView != null && !(mMakaOperateView instanceof MakaImageView)) {
            String text = mMakaEditTextView.getText();
            if (text != null) {
                okText(text, text);
            } else
                result = false;
        }
        changeTitleBar();
        return result;
    }

    private void changeTitleBar() {
        if (mOnClickEditListener != null) {
            mOnClickEditListener.onOkClick(null);
        }
    }

    /**
     * Only taps on the overlay count. They step back exactly like finishing an edit.
     */
    @Override
    public void onClick(View v) {
        if (v == mView) {
            backEditView();
        }
    }

    @Deprecated
    private boolean dealEditText() {
        if (mType == 0 || mType == 5 || mType == 11 || mType == 6
                || mType == 9) {
            MakaEditTextView fontMakaEditTextView = (MakaEditTextView) mMakaAnimation;
            String newText = fontMakaEditTextView.getShowEditText().getText().toString();
            if (mType == 5) {
                if (mMakaOperateView.getButtonUrl().equals(newText)) {
                    backEditView();
                } else {
                    ToastUtil.makeToast(R.string.maka_text_you_have_edit);
                }
            } else if (mType == 11) {
                if (mMakaOperateView.getPushBackValues().equals(newText)) {
                    backEditView();
                } else {
                    ToastUtil.makeToast(R.string.maka_text_you_have_edit);
                }
            } else {
                if (mMakaOperateView.getText().equals(newText)) {
                    backEditView();
                } else {
                    ToastUtil.makeToast(R.string.maka_text_you_have_edit);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A back press while a non-home panel is open is consumed by stepping back, and false is
     * returned. With no panel or the home panel showing, true tells the caller to handle the press
     * itself.
     */
    public boolean onIsKeyBack() {
        if (mMakaAnimation != null && mMakaAnimation != mMakaEditHomeView) {
            onClick(mView);
            return false;
        }
        return true;
    }

    /**
     * If the current code chains to another panel, that panel opens and the editor stays open.
     * Only when there is no chain is the title bar notified and the home panel restored.
     */
    public void backEditView() {
        if (!isJumpTpOtherEdit()) {
            changeTitleBar();
            close();
        }
    }

    /**
     * Does nothing more than disable the overlay when home is already showing. Otherwise it closes
     * the current panel, deselects the element's border, shows home and moves the preview up.
     */
    public void close() {
        mView.setClickable(false);
        if (mMakaEditHomeView != mMakaAnimation) {
            if (mMakaAnimation != null) {
                mMakaAnimation.close();
            }
            closeBorderView();
            mMakaAnimation = mMakaEditHomeView;
            mMakaAnimation.show();
            mShowView.moveTopUp(mOnClickEditListener.getTop());
        }
    }

    //跳转到其他的编辑
    private boolean isJumpTpOtherEdit() {
        int nextEdit = -1;
        switch (mType) {
            case 0:
            case 2:
                nextEdit = 14;
                break;
            case 1:
            case 5:
            case 6:
                nextEdit = 16;
                break;
            case 9:
            case 10:
                nextEdit = 17;
                break;
            case 11: //推图文
                nextEdit = 10;
                break;
        }
        if (nextEdit != -1) {
            mView.setClickable(true);
            show(nextEdit);
            return true;
        }
        return false;
    }

    //选择背景
    @Override
    public void onBgClick() {
        mIsBackGround = true;
        mOnClickEditListener.onBgImage();
        StatUtil.recordClick("Editor_Bg_ClickKey");
    }


    public void setBgButtClick(boolean isClick) {
        mMakaEditHomeView.setBgButtonClick(isClick);
    }

    public void setAddViewClick(boolean isClick) {
        mMakaEditHomeView.setAddButtonClick(isClick);
    }

    public void setPageNum(int num) {
        mMakaEditHomeView.setPagesNum(num);
    }

    public boolean isBackgroundImage() {
        return mIsBackGround;
    }

    public void setBgColorCancel() {
        mIsBackGround = false;
    }

    private MusicModel getTemplateMusic() {
        return mActivity.getPresenterView().getTemplateMusic();
    }
    //选择音乐
    @Override
    public void onMusicClick() {
        String musicId = "";
        if (mOnClickEditListener.getBgMusicUrl() != null) {
            musicId = (mOnClickEditListener.getBgMusicUrl().getId());
        }
        SelectMusicActivity.open(mActivity, musicId, getTemplateMusic());
        mActivity.overridePendingTransition(R.anim.maka_activity_in, R.anim.maka_activity_no_doing);
    }
    //全部页面
    @Override
    public void onPageClick() {
        // The current page is saved, and the list selection is synced to the page shown in the
        // preview, before the all-pages panel (4) opens.
        mView.setClickable(true);
        mShowView.saveNowPagePhoto();
        mMakaEditAllPage.setSelectIndex(mShowView.getPageIndex());
        show(4);
    }

    @Override
    public void onAddTextViewClick() {
        mShowView.addMakaView("text");
        StatUtil.recordClick("Editor_AddText_ClickKey");
    }

    @Override
    public void onAddImageViewClick() {
        if (mActivity != null) {
            mActivity.addImageView();
        }
        StatUtil.recordClick("Editor_AddPic_ClickKey");
    }

    @Override
    public void onAddButtonClick() {
        mShowView.addMakaView("btn");
    }

    @Override
    public void onAllPageMoveClick(int index) {
        mOnClickEditListener.movePositionPage(index);
    }

    @Override
    public void onAllPageAddClick(int id) {
        addPage();
        StatUtil.recordClick("Editor_AddPage_ClickKey");
    }

    @Override
    public void onAllPageDeleteClick(int id) {
        mOnClickEditListener.deleteOnePage(id);
    }

    @Override
    public void addPage() {
        mActivity.showProgressDialog();
        if (mActivity == null) {
            ToastUtil.showToast(R.string.maka_add_one_page_fail);
            mActivity.closeProgressDialog();
        } else {
            String categoryId = mActivity.getCategoryId();
            Log.i(TAG, "----categoryId-->" + mActivity.getCategoryId());
            String temlateId = mActivity.getTemplateId();
            if (!TextUtils.isEmpty(temlateId) && !temlateId.startsWith("@")) {//选择的模板
                DesignNormalActivity.open(mActivity, temlateId);
            } else if (categoryId != null && categoryId.length() != 0 || temlateId != null && temlateId.startsWith("@")) {
                DesignNormalActivity.open(mActivity, false);
            } else {
                DesignNormalActivity.open(mActivity, temlateId);
            }
            // After the design screen is launched, the host is told that a page is being added
            // from the all-pages panel.
            if (mOnClickEditListener != null) {
                mOnClickEditListener.onAllPageClickAddPage();
            }
        }
    }

    @Override
    public void addTable() {
        // Opens the add-page screen with a fixed argument and then tells the host, in the same way
        // as addPage.
        AddPageActivity.open(mActivity, "6");
        if (mOnClickEditListener != null) {
            mOnClickEditListener.onAllPageClickAddPage();
        }
    }

    @Override
    public void buy() {
        new DailyClickStats().recordClick("TemplatePurchase_EditorLastPage_ClickKey", mActivity);
        // A logged-in user goes straight to the store detail for the current template. Otherwise
        // the host is notified first and the login screen opens.
        if (UserSession.isLoggedIn()) {
            StoreDetailActivity.open(mActivity, mActivity.getTemplateModel().getTemplateId(), "editor");
        } else {
            mOnClickEditListener.onClickBuy();
            LoginActivity.open(mActivity,2);
        }
    }


    /**
     * Applies a list of cut images to the current element. The call is skipped when either the
     * list or the element is missing.
     */
    public void setFileModels(List<ToCutModel> fileModels) {
        if (fileModels != null && mMakaOperateView != null) {
            mMakaOperateView.setImageFileNames(fileModels);
        }
    }

    /**
     * The background flag decides the target. Without it, the image goes to the element held by
     * the image panel. With it, the image becomes the page background, and after 500 ms on the
     * main looper the background panel (12) opens unless it is already showing.
     */
    public void setFileModels(ToCutModel fileModel) {
        if (fileModel != null) {
            if (!isBackgroundImage()) {
                MakaOperateView makaOperateView = mMakaEditChooseImageView.getMakaOperateView();
                if (makaOperateView != null)
                    makaOperateView.setImageFileName(fileModel);
            } else {
                mShowView.setNowBgImage(fileModel);
                if (mMakaAnimation != null && !(mMakaAnimation instanceof MakaEditBackgroundView)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mView.setClickable(true);
                            show(12);
                        }
                    }, 500L);
                }
            }
        }
    }

    /**
     * getPageInfo runs on the main thread before the task starts, and onSeeProject receives the
     * result back on the main thread.
     */
    public void getData() {
        // The JSON is built on the main thread in onPreExecute. The pool thread only hands that
        // string back.
        Asy asy = new Asy();
        asy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Carries the string built by getPageInfo from onPreExecute to onPostExecute, which gives it
     * to the listener's onSeeProject.
     */
    class Asy extends AsyncTask<Void, Integer, String> {

        private String mData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mData = getPageInfo();
        }

        @Override
        protected String doInBackground(Void... params) {
            return mData;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            mOnClickEditListener.onSeeProject(data);
        }


    }

    @Override
    public void onAddBackgroundImage() {
        onChangeBackgroundImage();
    }

    @Override
    public void onChangeBackgroundImage() {
        onBgClick();
    }

    @Override
    public void moveBackgroundImage() {
        // Opens the background colour panel (13).
        show(13);
    }

    @Override
    public void onClickShowTextContent() {
        show(0);
        StatUtil.recordClick("Editor_TextContent_ClickKey");
    }

    @Override
    public void onClickShowTextStyle() {
        // Opens the style panel (2) and records a click with source and position parameters, plus
        // a plain click key.
        show(2);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("来源", "H5");
        paramMap.put("位置", "样式");
        StatUtil.recordClickWithParams("NEW_EDITOR_TEXT_PANNEL_ACTIVE", paramMap);
        StatUtil.recordClick("Editor_TextStyle_ClickKey");
    }

    @Override
    public void onClickDeleteText() {
        showDeleteViewRemindBox(R.string.maka_ok_delete_text);
        StatUtil.recordClick("Editor_DeleteText_ClickKey");
    }

    @Override
    public void onClickChangePicture() {

    }

    @Override
    public void onClickCutPicture() {

    }

    @Override
    public void onClickDeletePicture() {
        showDeleteViewRemindBox(R.string.maka_ok_delete_image);
    }

    @Override
    public void onClickButtonText() {
        show(6);
    }

    @Override
    public void onClickEditButtonLink() {
        show(5);
    }

    @Override
    public void onClickEditButtonStyle() {
        show(1);
    }

    @Override
    public void onClickButtonDelete() {
        showDeleteViewRemindBox(R.string.maka_ok_delete_button);
    }

    @Override

    public void onClickShowFormText() {
        show(9);
    }

    @Override
    public void onClickShowFormStyle() {
        show(10);
    }

    public void showDeleteViewRemindBox(int messageId) {
        // Removes the selected element straight away. backEditView runs while the element is still
        // set, so close() can deselect its border. The reference is then cleared so later
        // callbacks do nothing.
        mActivity.newStep();
        backEditView();
        mShowView.deleteMakaView(mMakaOperateView);
        mMakaOperateView = null;
    }

    @Override
    public void onRemindItemClick(int id, int position) {
        // Only item id 2 deletes, in the same order as showDeleteViewRemindBox but without
        // newStep.
        if (id == 2) {
            backEditView();
            mShowView.deleteMakaView(mMakaOperateView);
            mMakaOperateView = null;
        }
    }

    /**
     * Clears the selection border of the current element, if there is one.
     */
    public void closeBorderView() {
        if (mMakaOperateView != null) {
            mMakaOperateView.setSelect(false);
        }
    }

    //转换数据json
    public String getPageInfo() {
        mActivity.getPresenterView().resetForms();
        mShowView.getData();
        List<BasePageDataModel> datas = mActivity.getPresenterView().getPageList();
        String data = "";
        if (datas == null || datas.size() == 0) {
            return data;
        }
        // The root object starts from the Gson form of a model holding the music and the forms.
        // The pages are added under the "json" key.
        JsonModel jsonModel = new JsonModel();
        jsonModel.setMusic(mActivity.getBgMusicUrl());
        jsonModel.setForm(mActivity.getPresenterView().getForms());
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JSONObject  jsonObject=new JSONObject(gson.toJson(jsonModel, JsonModel.class));
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                BasePageDataModel pageDataModel = datas.get(i);
                // Each page is serialized with Gson. Its "content" is then replaced with an array
                // rebuilt item by item below.
                JSONObject object  = new JSONObject(gson.toJson(pageDataModel, BasePageDataModel.class));
                JSONArray contentArray = new JSONArray();
                // Null items are skipped. SpecialModel is parsed from its stored JSON string,
                // ShapeViewDataModel from toJsonString, and every other item uses its own
                // toJSONObject.
                for (int j = 0; j < pageDataModel.getContent().size(); j++) {
                    BaseItemDataModel item = pageDataModel.getContent().get(j);
                    if (item != null) {
                        JSONObject itemObj;
                        if(item instanceof SpecialModel){
                            SpecialModel specialModel = (SpecialModel)item;
                            itemObj = new JSONObject(specialModel.getJson());
                        } else if(item instanceof ShapeViewDataModel){
                            ShapeViewDataModel shapeModel = (ShapeViewDataModel)item;
                            itemObj = new JSONObject(shapeModel.toJsonString());
                        } else {
                            itemObj = item.toJSONObject();
                        }
                        contentArray.put(itemObj);
                    }
                }
                object.put("content",contentArray);
                jsonArray.put(object);
            }
            jsonObject.put("json",jsonArray);
            data = jsonObject.toString();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            data = "";
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        Log.i(TAG, "data=" + data);
        return data;
    }

    @Override
    public void onDeleteImageView() {
        showDeleteViewRemindBox(R.string.maka_ok_delete_image);
    }

    /**
     * Implemented by the host screen. getTop supplies the offset used for every preview move, and
     * pageSize, getBgMusicUrl and onSeeProject supply or receive project data.
     */
    public interface OnClickEditListener {
        void onOkClick(View v);

        void onBgImage();

        void deleteOnePage(int id);

        void movePositionPage(int index);

        void addOnePage(BasePageDataModel pageDataModel);

        void onAllPageClickAddPage();

        float getTop();

        int pageSize();

        void onSeeProject(String data);

        String getTemplateId();

        MusicModel getBgMusicUrl();

        void onClickBuy();

        void onClickSave();
    }
}
