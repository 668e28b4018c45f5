/*
 * Profile editing screen: shows the logged-in user's details and routes each field to its editor.
 * initData starts the UserDetailPresenter load, and the details fill the text fields through
 * setUserInfo, with a placeholder for empty values. Changing the avatar is a round trip: tapping
 * the avatar opens the picture picker, the cropped result comes back through onNewIntent into
 * model, and onResume runs postAvatar. postAvatar renders the image, uploads the bitmap, posts the
 * resulting URL to the user endpoint and reports through mHandler. The static refresh flag makes
 * the next onResume reload the fields from the session.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.presenter2.SettingView;
import com.garlanex.app.presenter2.UserDetailPresenter;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.login.UserDetailModel;
import com.garlanex.app.ui.createproject.CutImageActivity;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.ImageUpload;
import com.garlanex.app.util.network.UploadClient;
import com.garlanex.app.util.imagecache.ImageLoadCallbacks;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.url.UrlUtil;
import com.garlanex.app.util.view.ModifyDialog;
import com.garlanex.app.view.createproject.view.MakaBgImage;

import java.util.HashMap;
import java.util.Map;

public class SettingDetailActivity extends MakaCommonActivity implements SettingView {


    private UserDetailPresenter mUserSettingPresenter;
    private LoadingDialog mProgressDialog;
    private RelativeLayout mNickNameBox, mCompanyBox, mNameBox, mMobileBox, mCityBox, mIndustryBox;
    private TextView mNickName, mCompany, mName, mMobile, mCity, mIndustry, mLogout;
    private MakaBgImage mAvatar;
    /**
     * The "what" codes that the avatar upload sends to mHandler.
     */
    private static final int POST_AVATAR_SUCCESS = 10, POST_AVATAR_FAIL = 11;
    /**
     * The pending cropped avatar. onNewIntent sets it, and postAvatar uses it once and then clears
     * it.
     */
    private ToCutModel model;
    /**
     * Public and static so it can be set from outside this instance; onResume reloads the fields
     * from the session when it is true and then resets it.
     */
    public static boolean refresh = false;
    private static final String TAG = "SettingDetailActivity";
    private ModifyDialog mModifyDialog;
    private NetworkImageLoader mImageLoader;
    private FrameLayout mBack;
    private TextView mTitle;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting_detail);
    }

    public static void open(Context context) {
        // Logged-out callers are sent to the login screen, and this screen is not opened.
        if (!UserSession.isLoggedIn()) {
            LoginActivity.open(context);
            return;
        }
        Intent intent = new Intent(context, SettingDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A single cropped image takes priority; otherwise the first entry of the returned list is
        // used.
        if(CutImageActivity.getData(intent) != null){
            Log.i("SettingDetailActivity","model" + CutImageActivity.getData(intent));
            model = CutImageActivity.getData(intent);
        }else if(CutImageActivity.getListData(intent) != null){
            Log.i("SettingDetailActivity","model.size()" + CutImageActivity.getListData(intent).size());
            model = CutImageActivity.getListData(intent).get(0);
        }
    }
    /**
     * Runs only when a cropped image is pending. It shows the progress dialog, draws the image
     * into the avatar view, and in that view's load callback uploads the bitmap under "avatar".
     * The uploaded path is then sent as the "thumb" field of a signed JSON post to the user's
     * endpoint, and the outcome is handed to mHandler.
     */
    private void postAvatar(){
        if (model != null) {
            showProgressDialog();
            mAvatar.setImageView(model, new ImageLoadCallbacks.ImageLoadListener() {
                @Override
                public void onLoadImageOver(Bitmap bitmap) {
                    if(bitmap != null){
                        Log.i(TAG,"bitmap.getwidth" + bitmap.getWidth());
                        Log.i(TAG,"bitmap.getHeight" + bitmap.getHeight());
                    }
                    //上传头像
                    UploadClient.getOssClient().uploadBitmap("avatar", bitmap, new ImageUpload.UploadListener() {
                        @Override
                        public void onUpLoadOver(String path, int width, int height, int progress) {
                            Map<String, String> params = new HashMap<>();
                            // The default server uses imageHost as the prefix and any other server
                            // uses imageHostPath, the same rule setAvatar applies when it displays
                            // the image.
                            String URL = ApiUrls.imageHost + path;
                            if(!ApiUrls.isDefaultServer()){
                                URL = ApiUrls.imageHostPath + path;
                            }
                            params.put("thumb", URL);
                            // A final copy so the anonymous callback can store the same URL in the
                            // session.
                            final String finalURL = URL;
                            OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.userUrl + UserSession.getInstance().getUid(), params, new DataCallback() {
                                @Override
                                public void onLoadSuccess(BaseDataModel baseDataModel) {
                                    // Only a non-null reply with code 200 counts as success;
                                    // anything else posts POST_AVATAR_FAIL.
                                    if(baseDataModel != null && baseDataModel.getmCode() == 200){
                                        model = null;
                                        // The session avatar is updated before the success
                                        // message, because setAvatar in the handler reads it from
                                        // the session.
                                        UserSession.getInstance().setAvatar(finalURL);
                                        model = null;
                                        mHandler.sendEmptyMessage(POST_AVATAR_SUCCESS);
                                    }else{
                                        mHandler.sendEmptyMessage(POST_AVATAR_FAIL);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onUploadError() {
                            // Upload failures close the dialog here directly; they do not go
                            // through mHandler.
                            closeProgressDialog();
                            ToastUtil.showToast(R.string.maka_image_upload_fail);
                        }

                        @Override
                        public void onKeyError() {
                            closeProgressDialog();
                            ToastUtil.showToast(R.string.maka_image_upload_fail);
                        }

                        @Override
                        public void onDataError() {
                            // A data error closes the dialog without a toast.
                            closeProgressDialog();
                        }
                    });
                }
            });
            // Cleared right after the load starts, so a later onResume does not upload the same
            // image again; the callbacks do not read model.
            model = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the fields from the session copy, not from the network, when a refresh was
        // requested.
        if (refresh) {
            setUserInfo(UserSession.getInstance().getUserDetail());
            refresh = false;
        }
        Log.i(TAG,"on resume");
        // Called on every resume and does nothing when no crop is pending. Android delivers
        // onNewIntent before onResume, so a crop result is picked up here.
        postAvatar();
    }

    /**
     * Created on the main thread with the activity, so the toasts and the avatar redraw run there.
     * Every message, whatever its code, ends by closing the progress dialog.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case POST_AVATAR_SUCCESS:
                    ToastUtil.showToast(AppContext.getContext().getString(R.string.maka_modify_success));
                    setAvatar();
                    break;
                case POST_AVATAR_FAIL:
                    ToastUtil.showToast(AppContext.getContext().getString(R.string.maka_modify_fail));
                    break;
            }
            closeProgressDialog();
        }
    };
    @Override
    protected void initView() {
        super.initView();
        initImageLoader();
        mNickNameBox = (RelativeLayout) findViewById(R.id.nick_name_box);
        mCompanyBox = (RelativeLayout) findViewById(R.id.company_box);
        mNameBox = (RelativeLayout) findViewById(R.id.name_box);
        mMobileBox = (RelativeLayout) findViewById(R.id.mobile_box);
        mCityBox = (RelativeLayout) findViewById(R.id.city_box);
        mIndustryBox = (RelativeLayout) findViewById(R.id.industry_box);
        mNickName = (TextView) findViewById(R.id.nick_name);
        mCompany = (TextView) findViewById(R.id.company);
        mName = (TextView) findViewById(R.id.name);
        mMobile = (TextView) findViewById(R.id.mobile);
        mCity = (TextView) findViewById(R.id.city);
        mIndustry = (TextView) findViewById(R.id.industry);
        mAvatar = (MakaBgImage) findViewById(R.id.avatar);
        mLogout = (TextView) findViewById(R.id.logout);
        mBack = (FrameLayout) findViewById(R.id.fl_detail_back);
        mTitle = (TextView) findViewById(R.id.tv_detail_title);
    }

    private void initImageLoader(){
        mImageLoader = new NetworkImageLoader();
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter must exist before onLoading asks it for the details.
        mUserSettingPresenter = new UserDetailPresenter(this, this);
        mNickNameBox.setOnClickListener(this);
        mCompanyBox.setOnClickListener(this);
        mNameBox.setOnClickListener(this);
        mMobileBox.setOnClickListener(this);
        mCityBox.setOnClickListener(this);
        mIndustryBox.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mUserSettingPresenter.onLoading();
        mTitle.setText(getString(R.string.maka_setting_detail));
    }

    /**
     * City text: province "A" and city "B" show "A-B", province only shows "A", and no province
     * shows the placeholder even if a city is set. A null model leaves the fields unchanged, but
     * the avatar is still redrawn.
     */
    @Override
    public void setUserInfo(UserDetailModel model) {
        if (model != null){
            if(!TextUtils.isEmpty(model.getProvince())){
                if(!TextUtils.isEmpty(model.getCity())){
                    mCity.setText(model.getProvince() + "-" + model.getCity());
                }else{
                    mCity.setText(model.getProvince());
                }
            }else{
                mCity.setText(R.string.maka_setting_tips);
            }
            setTextWithDefault(mNickName, model.getNickname());
            setTextWithDefault(mCompany, model.getCompany());
            setTextWithDefault(mName, model.getTrueName());
            setTextWithDefault(mIndustry, model.getIndustry());
            setTextWithDefault(mMobile, model.getMobile());
        }
        setAvatar();
    }

    /**
     * Null or empty text is replaced by the shared placeholder string.
     */
    private static void setTextWithDefault(TextView textView, CharSequence cs) {
        if (TextUtils.isEmpty(cs)) {
            textView.setText(R.string.maka_setting_tips);
        } else {
            textView.setText(cs);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The edit dialog is created once, on the first click made while logged in, and reused for
        // every text field.
        if (null == mModifyDialog && UserSession.isLoggedIn()) {
            mModifyDialog = new ModifyDialog(this);
        }
        switch (v.getId()) {
            case R.id.logout:
                showRemindBox(new int[]{R.string.maka_no_logout, R.string.maka_logout}, R.string.maka_logout_message, -1);
                break;
            case R.id.fl_detail_back:
                finish();    //关闭当前activity
                break;
            case R.id.avatar:
                // Asks the picker for a crop of 70dp by 70dp, the same size setAvatar uses for
                // display.
                SelectPictureActivity.open(this,0,true,1,ScreenUtils.dpToPx(70.0F),ScreenUtils.dpToPx(70.0F));
                break;
            case R.id.nick_name_box:
                // Each editor branch is skipped when the session holds no user detail; the editors
                // are seeded with the session values, not with the displayed text.
                if (UserSession.getInstance().getUserDetail() != null){
                    mModifyDialog.show(R.string.maka_nick_name, UserSession.getInstance().getUserDetail().getNickname());
                }
                break;
            case R.id.company_box:
                if (UserSession.getInstance().getUserDetail()!= null) {
                    mModifyDialog.show(R.string.maka_company, UserSession.getInstance().getUserDetail().getCompany());
                }
                break;
            case R.id.name_box:
                if (UserSession.getInstance().getUserDetail()!= null) {
                    mModifyDialog.show(R.string.maka_name, UserSession.getInstance().getUserDetail().getTrueName());
                }
                break;
            case R.id.mobile_box:
                if (UserSession.getInstance().getUserDetail()!= null) {
                    mModifyDialog.show(R.string.maka_mobile, UserSession.getInstance().getUserDetail().getMobile());
                }
                break;
            case R.id.city_box:
                if (UserSession.getInstance().getUserDetail()!= null) {
                    // The city picker receives the displayed text, which may be the placeholder.
                    CityChooseActivity.open(this,mCity.getText().toString());
                }
                break;
            case R.id.industry_box:
                if (UserSession.getInstance().getUserDetail()!= null) {
                    SettingIndustryActivity.open(this, UserSession.getInstance().getUserDetail().getIndustry());
                }
                break;
        }
    }


    @Override
    protected void onRemindBoxRightButtonClick(int remindBoxType) {
        // Same logout order as the settings hub (push id removed first, then logout), but the home
        // screen opens with index 3.
        removePushId(UserSession.getInstance().getUid());
        UserSession.logout();
        HomeActivity.open(this, 3);
    }

    /**
     * Blank or null avatar URLs leave the current image in place. A relative URL gets the server's
     * image host prefix and a 70dp thumbnail size; an absolute URL is used as it is. The image is
     * then loaded into the avatar view resized to 70dp square.
     */
    private void setAvatar(){
        String avatarUrl = UserSession.getInstance().getUserDetail().getmAvatar();
        AppStateManager loadModel = new AppStateManager(this);
        final boolean isLoadTypeTwo = loadModel.isLoadTypeTwo();
        if(avatarUrl != null && avatarUrl.trim().length() != 0){
            // relative paths get the image host prefix and a thumbnail size
            if(!UrlUtil.isAbsoluteUrl(avatarUrl)){
                if(ApiUrls.isDefaultServer()){
                    avatarUrl = OkHttpUtil.buildThumbnailUrl(ApiUrls.imageHost+avatarUrl, ScreenUtils.dpToPx(70.0F),ScreenUtils.dpToPx(70.0F));
                }else{
                    avatarUrl = OkHttpUtil.buildThumbnailUrl(ApiUrls.imageHostPath+avatarUrl, ScreenUtils.dpToPx(70.0F),ScreenUtils.dpToPx(70.0F));
                }
            }
            ImageLoaders.getActivityLoader(this).displayImageResized(avatarUrl,mAvatar,ScreenUtils.dpToPx(70.0F),ScreenUtils.dpToPx(70.0F));
        }
    }

    @Override
    public void showDialog(DialogInterface.OnCancelListener cancelListener) {
        // The cancel listener is set only when the dialog is first created; later calls keep that
        // first listener, and the dialog is always cancelable.
        if (null == mProgressDialog) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(cancelListener);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideDialog() {
        if (null != mProgressDialog) {
            if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter's onFailed is called before super.onDestroy.
        mUserSettingPresenter.onFailed();
        super.onDestroy();
    }
}
