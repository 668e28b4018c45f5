/*
 * Hosts a form for written feedback with a choosable contact type. It also offers a static entry
 * point that sends the user to the FeedbackAPI SDK's own feedback screen instead of this one. The
 * lifecycle hooks look up the views, register this activity as the click listener, build a
 * FeedbackPresenter and load the open and close animations of the contact-type list. A click picks
 * a type, which updates mSelected and mCurrentType and closes the list. A click can also toggle
 * the list, or send both texts and the type through the presenter, with clearMessage resetting the
 * form afterwards.
 */
package com.garlanex.app.ui.own;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.garlanex.app.R;
import com.garlanex.app.adapter.AnimationEndListener;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.presenter2.FeedbackPresenter;
import com.garlanex.app.presenter2.FeedbackView;
import com.garlanex.app.util.activity.MakaCommonActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFeedbackActivity extends MakaCommonActivity implements FeedbackView{

    private TextView mSend;
    private TextView mQQ;
    private TextView mEmail;
    private TextView mWeiChat;
    private EditText mFeedback;
    private EditText mContact;
    private TextView mSelected;
    private LinearLayout mSelectedGroup;

    private FeedbackPresenter mPresenter;

    /**
     * Contact-type codes passed as the second argument of submitFeedback; mCurrentType is only
     * ever assigned one of these three.
     */
    public static final String TYPE_EMAIL = "sina";
    public static final String TYPE_QQ = "qq";
    public static final String TYPE_WEI_CHAT = "weixin";

    /**
     * Starts as QQ, so a send without picking a type still carries one of the three codes.
     */
    private String  mCurrentType   = SettingFeedbackActivity.TYPE_QQ;

    private Animation mAnimationOpen;
    private Animation mAnimationClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the layout and title string resource to the base class instead of calling
        // setContentView here.
        super.onCreate(savedInstanceState, R.layout.activity_feedback, R.string.maka_feedback);

    }

    /**
     * Does not start this activity: it attaches the user id as extra info to the SDK and then
     * opens the SDK's feedback screen.
     */
    public static void open(Context context) {
        UserSession userSession = UserSession.getInstance();
        Log.d("Feedback", "config=" + FeedbackAPI.mFeedbackCustomInfoMap);

        // Falls back to "0" when there is no session object, so a uid value is still put.
        String uid = "0";
        if(userSession != null){
            uid = userSession.getUid();
        }
        JSONObject appExtObj = new JSONObject();
        try {
            appExtObj.put("uid", uid);
            appExtObj.put("s",R.drawable.yw_1222);
            appExtObj.remove("s");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before openFeedbackActivity so the extra info is already in place when the SDK
        // screen opens.
        FeedbackAPI.setAppExtInfo(appExtObj);
        FeedbackAPI.openFeedbackActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        mSend      = (TextView) findViewById(R.id.send);
        mQQ        = (TextView) findViewById(R.id.qq);
        mEmail     = (TextView) findViewById(R.id.email);
        mWeiChat   = (TextView) findViewById(R.id.wei_chat);
        
        mFeedback  = (EditText) findViewById(R.id.editText_feedback);
        mContact   = (EditText) findViewById(R.id.editText_contact);
        mSelected  = (TextView) findViewById(R.id.selected);
        mSelectedGroup = (LinearLayout) findViewById(R.id.contact_group);
       
        
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mSend.setOnClickListener(this);
        mQQ.setOnClickListener(this);
        mWeiChat.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mSelected.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // This activity is passed for both constructor arguments; it is the FeedbackView whose
        // clearMessage resets the form.
        mPresenter = new FeedbackPresenter(this, this);

        mAnimationOpen = AnimationUtils.loadAnimation(this, R.anim.select_contact_open);
        mAnimationOpen.setAnimationListener(new AnimationEndListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                // VISIBLE is set only once the open animation ends; until then the group stays
                // INVISIBLE and is drawn only by the running animation.
                mSelectedGroup.setVisibility(View.VISIBLE);
            }
        });

        mAnimationClose = AnimationUtils.loadAnimation(this, R.anim.select_contact_close);
        mAnimationClose.setAnimationListener(new AnimationEndListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE after the close animation frees the group's layout space, and the selected
                // case tests for GONE to decide whether to open.
                mSelectedGroup.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String content;
        String contact;
        switch (v.getId()) {
            case R.id.send:
                content = mFeedback.getText().toString();
                contact = mContact.getText().toString();
                // Both texts are passed as typed, even when empty; mCurrentType is QQ unless
                // another type was tapped.
                mPresenter.submitFeedback(content, mCurrentType, contact);
                break;
            case R.id.qq:
                // Each type case sets the code and the matching label on mSelected, then runs the
                // close animation on the list.
                mCurrentType = SettingFeedbackActivity.TYPE_QQ;
                mSelected.setText(R.string.maka_feedback_QQ);
                mSelectedGroup.startAnimation(mAnimationClose);
                break;
            case R.id.wei_chat:
                mSelected.setText(R.string.maka_feedback_weichat);
                mCurrentType = SettingFeedbackActivity.TYPE_WEI_CHAT;
                mSelectedGroup.startAnimation(mAnimationClose);
                break;
            case R.id.email:
                mSelected.setText(R.string.maka_email);
                mCurrentType = SettingFeedbackActivity.TYPE_EMAIL;
                mSelectedGroup.startAnimation(mAnimationClose);
                break;
            case R.id.selected:
                // Any state other than GONE, including INVISIBLE while the open animation runs,
                // takes the close branch.
                if (mSelectedGroup.getVisibility() == View.GONE){
                    // INVISIBLE makes the group take its layout space, so the open animation plays
                    // in place before onAnimationEnd makes it VISIBLE.
                    mSelectedGroup.setVisibility(View.INVISIBLE);
                    mSelectedGroup.startAnimation(mAnimationOpen);
                }else {
                    mSelectedGroup.startAnimation(mAnimationClose);
                }
            default:
                break;
        }
    }

    @Override
    public void clearMessage() {
        // FeedbackView callback; the progress dialog is closed before the keyboard and text are
        // reset.
        closeProgressDialog();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            // Focus moves to the feedback field so its window token can be used to hide the soft
            // keyboard.
            mFeedback.requestFocus();
            inputManager.hideSoftInputFromWindow(mFeedback.getWindowToken(), 0);
        }

        // Only the feedback text is cleared; the contact text and chosen type stay for the next
        // send.
        mFeedback.setText("");
    }
}
