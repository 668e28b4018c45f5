/*
 * Shows a form's list of sign-up entries, with daily, total and tagged counters, a slide-out
 * keyword search, a popup tag filter and a new-message marker. Every load goes through
 * SignUpListPresenter.loadSignUpList(formId, tag, keyword), and the presenter is given this
 * fragment and the list view. setData and notifyDataSetChanged are the callback side: they refresh
 * the counters, the header and the list. The form id, search state and popup are held in fields
 * and shared by the listeners. initView must run before initData, and both run only once per
 * cached view.
 */
package com.garlanex.app.ui.homepage.form;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.cache.form.SignUpListPresenter;
import com.garlanex.app.model.homepage.form.FormDetailedModel;
import com.garlanex.app.model.homepage.form.FormItemSignUpListModel;
import com.garlanex.app.ui.own.SettingActivity;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.DataCallback;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.anim.AnimationUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.SettingHelper;
import com.garlanex.app.util.toast.FloatingPanel;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.garlanex.app.view.homepage.form.FormDetailedListView;
import com.garlanex.app.view.homepage.form.FormItemSignUpView;
import com.garlanex.app.view.homepage.form.SignUpMoveLinearLayout;
import com.umeng.socialize.utils.Log;

import java.util.List;

/**
 * Acts as click handler, data callback, row-tag listener and sign-up-tag listener, so the popups
 * and the presenter all report back to this one object.
 */
public class FormDetailFragment extends BaseFragment implements View.OnClickListener, DataCallback<FormDetailedModel>,
        FormDetailedListView.FormItemClickListener, FormItemSignUpView.SignUpTagListener {

    private final static String TAG = "FormDetailFragment";
    /**
     * Argument key written by newInstance and read back in initData when mFormId is still null.
     */
    private static String FORM_ID = "form_id";
    private static String HAS_RED = "has_red";
    private SignUpListPresenter mFormDetailListPresenter;
    /** 数据对象 */
    private FormDetailedModel mFormDetailModel;
    private String mFormId;
    private String mTag = "star";
    private  FloatingPanel mFloatWindow = null;
    /**
     * True after a query from the search button; lets clearing the text reload the unfiltered list
     * exactly once.
     */
    private  boolean mIsFind = false;
    /**
     * The id is kept in this field and in the fragment arguments, so a recreated fragment can read
     * it back. When it is null or empty, initData shows an error toast and loads nothing.
     */
    public static FormDetailFragment newInstance(String formId) {
        FormDetailFragment detailFragment = new FormDetailFragment();
        Bundle args = new Bundle();
        args.putString(FORM_ID, formId);
        detailFragment.setArguments(args);
        detailFragment.mFormId = formId;
        return detailFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in mView, so initView and initData run only for the first
        // view. Later calls detach the same view from its old parent before returning it, since a
        // view can have only one parent.
        View view = mView;
        if (view == null) {
            mView = view = View.inflate(getActivity(), R.layout.activity_for_detailed_list, null);
            initView();
            initData();
        }else {
            removeParent(view);
        }
        return view;
    }

    /** 初始化布局 */
    private void initView() {
        // These lookups fill the fields that initData and every listener use, so this must run
        // first.
        mListView = (FormDetailedListView) mView.findViewById(R.id.forDetailListView);
        mSignUpMoveLinearLayout = (SignUpMoveLinearLayout) mView.findViewById(R.id.signUpMoveLinearLayout);
        mTitleLayout = mView.findViewById(R.id.titleLayout);
        mTodayNumView = (TextView) mView.findViewById(R.id.todayNum);
        mTotalNumView = (TextView) mView.findViewById(R.id.totalNum);
        mTagNumView = (TextView) mView.findViewById(R.id.tagNum);
        mEditText = (EditText) mView.findViewById(R.id.editFind);
        // The user-info popup is the screen width minus 80dp wide, 360dp tall and centered; at
        // 1080px and density 3 that is 1080 - 240 = 840px wide.
        mSignUpUserInfoFloatWindow = new FormItemSignUpView(R.layout.view_sign_up_user_info, getActivity(),
                ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(80.0F), ScreenUtils.dpToPx(360.0F),
                Gravity.CENTER);
        mFindView = mView.findViewById(R.id.serach);
        mTagView = mView.findViewById(R.id.tag);
        mTagTextView = (TextView) mView.findViewById(R.id.tagText);
        mTagImageView = (ImageView) mView.findViewById(R.id.tagImage);
        mNewMessageShowView =  mView.findViewById(R.id.newMessageShow);
    }

    private void initData() {
        // Distance the search view slides: half of (screen width - 100dp); at 1080px and density 3
        // that is (1080 - 300) / 2 = 390px.
        mWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(100.0F)) / 2;
        mListView.setHighlightView(mTitleLayout);
        mView.findViewById(R.id.haveTagLayout).setVisibility(View.VISIBLE);
        //动画滑动
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event starts the slide; returning false lets the EditText
                // still take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    moveRight();
                }
                return false;
            }
        });

        /*
        * 输入监听
        * */
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reloads with no tag and an empty keyword only when the box becomes empty after a
                // search. Emptying it without a prior search, as onRefresh does, loads nothing.
                if (s.length() == 0 && mIsFind) {
                    mFormDetailListPresenter.loadSignUpList(mFormId,null,"");
                    mIsFind = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not treated as an entry row and only shows the retry toast.
                if (position == 0  ){
                    ToastUtil.showToast(R.string.maka_exception_data_please_try);
                    return;
                }

                List<FormItemSignUpListModel> list = mListView.getList();

                // Bounds check against the adapter list; the tapped entry and the model's title
                // list go to the info popup.
                if (position<list.size()&&mFormDetailListPresenter!=null){
                    mSignUpUserInfoFloatWindow.showUserInfo(list.get(position),mFormDetailModel.getTitle(), FormDetailFragment.this);
                }  else {
                    ToastUtil.showToast(R.string.maka_exception_data_please_try);
                }
            }
        });

        mTitleLayout.setOnClickListener(this);

        mTagView.setOnClickListener(this);

        mView.findViewById(R.id.nowOpen).setOnClickListener(this);

        mListView.setOnItemListener(this);

        // The host activity is cast to MakaCommonActivity, so this fragment can only live in such
        // an activity.
        mFormDetailListPresenter = new SignUpListPresenter((MakaCommonActivity) getActivity(), mListView);
        mFormDetailListPresenter.setListActivity(this);
        mSignUpMoveLinearLayout.setupListeners();

        // A fragment built by newInstance already has the id in the field. Otherwise it is read
        // from the arguments.
        if (mFormId == null && getArguments() != null) {
            mFormId = getArguments().getString(FORM_ID);
        }
        // A null or empty id shows the toast and starts no load.
        if (mFormId == null || mFormId.length() == 0) {
            ToastUtil.showToast(R.string.maka_exception_data_please_try);
        } else {
            // 加载数据
            mFormDetailListPresenter.loadSignUpList(mFormId,null, "");//都搜
        }

    }

    private float mWidth;

    /**
     * The slide runs for 500ms and only while mIsMovedRight is false. The flag is set in
     * onAnimationEnd, so it is still false while the slide is running.
     */
    private void moveRight() {
        if (!mIsMovedRight) {
            AnimationUtil.moveView(mFindView, mWidth, 500, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsMovedRight = true;
                    // The search view gets its click listener only after it has slid out, so
                    // searching is not possible before that.
                    mView.findViewById(R.id.serach).setOnClickListener(FormDetailFragment.this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

    }

    /**
     * Set only in onAnimationEnd and never cleared, so the search view slides out at most once per
     * cached view.
     */
    private boolean mIsMovedRight = false;

    @Override
    public void onResume() {

        super.onResume();

        //  刷新通知开关是否打开的状态
        if (!SettingHelper.isFlagEmpty()) {
            mView.findViewById(R.id.openToastLayout).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.openToastLayout).setVisibility(View.GONE);
        }

    }

    public void onRefresh() {
        // Setting empty text fires onTextChanged, so after a search this also reloads the full
        // list.
        mEditText.setText("");
        mTagTextView.setText(R.string.maka_all);
    }

    public void nowOpenMessagePush() {
        SettingActivity.open(getActivity());
    }

    @Override
    public void onItemClick(int position) {
        // Same bounds check as the row click; the entry is bound to the tag view with this
        // fragment as listener.
        List<FormItemSignUpListModel> list = mListView.getList();

        if (position<list.size()){
            mSignUpUserInfoFloatWindow.bindTagModel(list.get(position), this);
        } else {
            ToastUtil.showToast(R.string.maka_exception_data_please_try);
        }

    }

    private TextView mTodayNumView;
    private TextView mTotalNumView;
    private TextView mTagNumView;
    private SignUpMoveLinearLayout mSignUpMoveLinearLayout;
    private FormDetailedListView mListView;
    private View mView;
    private View mTitleLayout;
    private EditText mEditText;
    private View mFindView;
    private View mTagView;
    private TextView mTagTextView;
    private ImageView mTagImageView;
    private FormItemSignUpView mSignUpUserInfoFloatWindow;
    private View mNewMessageShowView;
    private boolean mIsClickTag;

    @Override
    public void setData(FormDetailedModel formDetailedModel) {
        Log.i(TAG, "----set data");
        mFormDetailModel = formDetailedModel;
        /** 新增，总共，效力 */
        mTodayNumView.setText(formDetailedModel.getTodayNum() != null && formDetailedModel.getTodayNum().length() != 0 ? formDetailedModel.getTodayNum() : "0");
        mTagNumView.setText(formDetailedModel.getTagStar() != null && formDetailedModel.getTagStar().length() != 0 ? formDetailedModel.getTagStar() : "0");
        mTotalNumView.setText(formDetailedModel.getTotalNum() != null && formDetailedModel.getTotalNum().length() != 0 ? formDetailedModel.getTotalNum() : "0");
        /** 标签项名称填充 */
        if (formDetailedModel.getTitle().size() > 1) {

            ((TextView) mTitleLayout.findViewById(R.id.item1)).setText(formDetailedModel.getTitle().get(0).trim());
            ((TextView) mTitleLayout.findViewById(R.id.item2)).setText(formDetailedModel.getTitle().get(1).trim());
        }

        if (mIsClickTag) {

            if (mTag.equals("star")) {
                mTag = "";
            } else {
                mTag = "star";
            }
            mIsClickTag = false;

        }

        // The marker is toggled and animated only when its visibility actually changes, so
        // repeated loads with the same flag do not replay the fade.
        if ("1".equals(formDetailedModel.getRed())) {
            if (mNewMessageShowView.getVisibility() != View.VISIBLE) {
                mNewMessageShowView.setVisibility(View.VISIBLE);
                AnimationUtil.playAnim(mNewMessageShowView, R.anim.maka_alpha);
            }

        } else {
            if (mNewMessageShowView.getVisibility() == View.VISIBLE) {
                mNewMessageShowView.setVisibility(View.GONE);
                AnimationUtil.playAnim(mNewMessageShowView, R.anim.maka_close_alpha);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The list view can still be null if a callback arrives before initView has run.
        if (mListView != null) {
            mListView.notifyDataSetChanged();
        }
    }

    @Override
    public void addTag() {
        // Reads the counter shown on screen and writes it back plus one, e.g. "5" becomes "6"; the
        // displayed text is the only store of this count.
        int num = MakaUtil.getInteger(mTagNumView.getText().toString().trim());
        mTagNumView.setText((num + 1) + "");
    }

    @Override
    public void minusTag() {
        // Same as addTag but subtracts one, e.g. "5" becomes "4".
        int num = MakaUtil.getInteger(mTagNumView.getText().toString().trim());
        mTagNumView.setText((num - 1) + "");
    }


    @Override
    public void onClick(View v) {
        // The keyword is read once here so that a search and each tag option all use the current
        // text.
        String s = mEditText.getText().toString();
        switch (v.getId()) {
            case R.id.nowOpen:
                nowOpenMessagePush();
                break;
            case R.id.serach:
                // Search keeps the tag null. mIsFind marks that a filtered list is showing, and
                // the keyboard is then hidden.
                mFormDetailListPresenter.loadSignUpList(mFormId,null, s);
                mIsFind = true;
                KeyboardUtil.hideKeyboard(mEditText);

                break;
            case R.id.tag:
                showWindow();
                break;
            // The three tag options pass "star", "" and null as the tag, each with the current
            // keyword and a matching label.
            case R.id.haveTag:

                sendMessage("star", s, getString(R.string.maka_haves_tag));

                break;
            case R.id.nohaveTag:

                sendMessage("", s, getString(R.string.maka_not_tag));
                break;
            case R.id.haveAllTag:
                sendMessage(null, s, getString(R.string.maka_all));
                break;

        }
    }

    private void showWindow() {

        // The popup is built on first use and then reused; first records whether its buttons and
        // dismiss listener still need to be attached.
        boolean first = false;
        if (mFloatWindow == null) {
            mFloatWindow = new FloatingPanel(R.layout.view_float_tag, getActivity(), KeyboardUtil.dpToPx(115.0F), KeyboardUtil.dpToPx(122.0F));
            first = true;
        }

        // The arrow points up while the popup is open and is turned back in the dismiss listener
        // below.
        mTagImageView.setRotation(180.0F);

        // Dropped below the tag view, shifted 12dp right and 10px up.
        mFloatWindow.showAsDropDownAt(mTagView, KeyboardUtil.dpToPx(12.0F), -10, false);



        // Listeners are attached only once because the same content view is kept for the popup's
        // whole life.
        if (first) {
            View view = mFloatWindow.getContentView();
            view.findViewById(R.id.haveAllTag).setOnClickListener(this);
            view.findViewById(R.id.nohaveTag).setOnClickListener(this);
            view.findViewById(R.id.haveTag).setOnClickListener(this);

            mFloatWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    mTagImageView.setRotation(0.0F);

                }
            });
        }
    }

    private void sendMessage(String tag, String keyword, String text) {
        // Called only from the popup's buttons, so mFloatWindow is already built; it reloads with
        // tag and keyword, updates the label, then closes the popup.
        mFormDetailListPresenter.loadSignUpList(mFormId, tag, keyword);
        mTagTextView.setText(text);
        mFloatWindow.dismiss();
    }

}
