/*
 * Bottom-anchored dialog that hosts a ShareView for editing a project's cover, title, description
 * and labels, and then saving or sharing it. ShareView reports user actions through the listener
 * interfaces implemented here. Label pickers are filled from LabelCache, or from a network fetch
 * when the cache is empty, and the fetched results are handed to the main thread. Saving and
 * sharing both go through SharePresenter, and its onUpdateSuccess or onUpdateFail callback decides
 * whether to go home, share through ShareView, or reopen the dialog. The context is cast to
 * MakaCommonActivity in several places, so it must be one.
 */
package com.garlanex.app.util.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.permission.helper.PermissionCallback;
import com.permission.helper.PermissionManager;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.homepage.GetLableResult;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.presenter.LabelCache;
import com.garlanex.app.presenter.LabelCacheImpl;
import com.garlanex.app.presenter.SharePresenter;
import com.garlanex.app.presenter.UpdateCallback;
import com.garlanex.app.presenter.createproject.ProjectEditPresenter;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.QRCodeActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.share.ShareLoginHelper;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.view.LabelDialog;

import java.lang.reflect.Type;
import java.util.List;

public class ShareDialog extends Dialog implements UpdateCallback,ShareView.OnShareListener,LabelDialog.OnSelectLabel{
    private ShareView mShareView;
    private Context mContext;
    private boolean mIsEdit;
    private int mHeight;
    private LabelDialog mLabelDialog;
    private List<LabelModel> mFunctionLabels;
    private List<LabelModel> mIndustryLabels;
    /**
     * Tell getLabels which list to display once the fetch finishes.
     */
    private final int FUNTION = 0;
    private final int INDUSTRY = 1;
    private SharePresenter mSharePresenterView = null;
    /**
     * Set by onSaveOrShareProject. The initial -1 makes onUpdateSuccess take the plain save path
     * instead of sharing.
     */
    private int mIndex = -1;
    private LabelCache mILabelModel;
    private NetworkImageLoader mImageLoader;
    public boolean mEdited = false;
    /**
     * These public flags are set from outside and only read in dismiss(), where they decide which
     * click statistics are recorded.
     */
    public boolean mTitleEdited;
    public boolean mDescEdited;
    private MyProjectModel mMyProjectModel = null;
    public ShareDialog(Context context, boolean isEdit) {
        super(context, R.style.maka_share_dialog_style);
        mContext = context;
        mIsEdit = isEdit;
        mILabelModel = new LabelCacheImpl();
        mContext = context;
        // The presenter reports back through onUpdateSuccess and onUpdateFail on this object.
        mSharePresenterView = new SharePresenter((MakaCommonActivity)mContext);
        mSharePresenterView.setListener(this);
        initView();

        String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_LOGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SET_DEBUG_APP,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.GET_ACCOUNTS
        };
        if(context instanceof Activity) {
            PermissionManager.getInstance().requestPermissions((Activity) context, permissions, new PermissionCallback() {
                @Override
                public void onGranted() {

                }
                @Override
                public void onDenied(String permission) {

                }
            });
        }
    }
    /**
     * Width always spans the screen. Edit mode takes the full height minus the status bar and
     * ignores outside touches. Otherwise the sheet is 260 dp tall and closes on an outside touch.
     */
    private void initView(){
        mShareView = new ShareView(mContext);
        mShareView.setOnChangeImageListener(this);
        mShareView.setmPop(this);
        setContentView(mShareView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.getScreenWidth();
        dialogWindow.setBackgroundDrawableResource(R.drawable.maka_classify_bg);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.maka_share_open);
        if (mIsEdit){
            mHeight = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight(mContext.getResources());
            mShareView.showEdit();
            setCanceledOnTouchOutside(false);
        }else {
            mHeight = ScreenUtils.dpToPx(260);
            setCanceledOnTouchOutside(true);
        }
        lp.height = mHeight;
        dialogWindow.setAttributes(lp);
    }

    public void setShareData(ShareView.Share shareData){
        // ShareView is reset before new data is applied, so values from a previous project do not
        // carry over.
        mShareView.initData();
        mShareView.setShareInfo(shareData);
    }

    /**
     * Keeps the model and copies its thumb, text, labels, ids, QR code and promote flag into a
     * ShareView.Info for display.
     */
    public void setShareMyProjectInfo(MyProjectModel model) {
        mShareView.initData();
        mMyProjectModel = model;
        final ShareView.Info info = new ShareView.Info();
        info.imageUrl = model.getThumb();
        info.text = model.getDescription();
        info.title = model.getName();
        info.funtion = model.getFunctionTag();
        info.industry = model.getIndustryTag();
        info.funtionId = model.getFunctionId();
        info.industryId = model.getIndustryId();
        info.projectid = model.getId();
        info.qrCodeUrl = model.getQRcodeImg();
        info.isOpen = model.getPromote();
        mShareView.setInfo(info);
    }
    private void getMyProject(ShareView.Info info) {
        mMyProjectModel.setThumb(info.imageUrl);
        mMyProjectModel.setDescription(info.text);
        mMyProjectModel.setName(info.title);
        mMyProjectModel.setFunctionTag(info.funtion);
        mMyProjectModel.setFunctionId(info.funtionId);
        mMyProjectModel.setIndustryTag(info.industry);
        mMyProjectModel.setIndustryId(info.industryId);
        mMyProjectModel.setId(info.projectid);
        mMyProjectModel.setQRcodeImg(info.qrCodeUrl);
    }
    public void onDestory(){
        if(mShareView != null){
            mShareView.onDestory();
        }
    }
    private View mParentView;
    /**
     * Only the first view passed in is remembered. Later calls keep the original parent.
     */
    public void show(View v){
        if (mParentView == null)
            mParentView = v;
        show();
    }
    @Override
    public void selectLabel(LabelModel model) {
        mEdited = true;
        if (mFunctionLabels == null) {
            mFunctionLabels = mILabelModel.getLabels();
            LabelModel.removeAllItem(mFunctionLabels);
        }

        if (mFunctionLabels.contains(model)) {
            mShareView.setFunctionLabel(model);
        } else {
            mShareView.setIndustryLabel(model);
        }
    }

    /**
     * Uses the cached function labels when present, and otherwise fetches both lists from the
     * server before showing the picker.
     */
    public void showFunction(String select) {
        mEdited = true;
        if (mFunctionLabels == null) {
            mFunctionLabels = mILabelModel.getLabels();
        }
        if (mFunctionLabels == null || mFunctionLabels.size() == 0) {
            getLabels(select, FUNTION);
        } else {
            showLabel(mFunctionLabels, select);
        }
    }

    /**
     * Like showFunction, but for industry labels. The list passes through LabelModel.removeAllItem
     * before it is shown, and mEdited is left unchanged.
     */
    public void showIndustry(String select) {
        if (mIndustryLabels == null) {
            mIndustryLabels = mILabelModel.getSecondaryLabels();
        }

        if (mIndustryLabels == null || mIndustryLabels.size() == 0) {
            getLabels(select, INDUSTRY);
        } else {
            LabelModel.removeAllItem(mIndustryLabels);
            showLabel(mIndustryLabels, select);
        }
    }

    /**
     * An empty or null list produces an error toast instead of an empty picker. The picker is not
     * shown while the activity is finishing, which avoids showing a window on a dying activity.
     */
    private void showLabel(List<LabelModel> labelModels, String select) {
        if (labelModels == null || labelModels.size() == 0) {
            ToastUtil.showToast(R.string.maka_exception_data_please_try);
        } else {
            initLabelPop(labelModels, select);
            if (!((MakaCommonActivity) mContext).isFinishing()) {
                mLabelDialog.show();
            }
        }
    }

    @Override
    public void show() {
       if(!((MakaCommonActivity)mContext).isFinishing()) {
           super.show();
           mShareView.reSetImage();
       }
    }

    /**
     * Shows a progress dialog, then fetches both label lists from tagCategoriesUrl. Only the
     * success callback is overridden here.
     */
    public void getLabels(final String select, final int label) {
        ((MakaCommonActivity) mContext).showProgressDialog();
        Type type = new TypeToken<BaseDataModel<GetLableResult>>() {
        }.getType();
        OkHttpUtil.getInstance().getJson(type, ApiUrls.tagCategoriesUrl, new DataCallback<GetLableResult>() {
            @Override
            public void onLoadSuccess(final BaseDataModel<GetLableResult> result) {
                // The callback may run off the main thread, so closing the progress dialog is
                // posted to the main looper.
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        ((MakaCommonActivity) mContext).closeProgressDialog();
                    }
                };
                handler.sendEmptyMessage(0);
                // Fresh data is used only when both lists are present and non-empty. Otherwise
                // both lists fall back to whatever LabelCache holds, which may itself be empty or
                // null.
                if (result != null && result.getData() != null && result.getData().getFunctionLabels() != null && result.getData().getFunctionLabels().size() > 0
                        && result.getData().getIndustryLabels() != null && result.getData().getIndustryLabels().size() > 0) {
                    mFunctionLabels = result.getData().getFunctionLabels();
                    mIndustryLabels = result.getData().getIndustryLabels();
                    // An extra industry entry with id "0" and the "all" label text is placed
                    // first, and it is cached along with the fetched lists.
                    LabelModel model=new LabelModel();
                    model.setId("0");
                    model.setName(getContext().getResources().getString(R.string.maka_home_all_clasify));
                    mIndustryLabels.add(0, model);
                    mILabelModel.setLabels(mFunctionLabels);
                    mILabelModel.setSecondaryLabels(mIndustryLabels);
                } else {
                    mFunctionLabels = mILabelModel.getLabels();
                    mIndustryLabels = mILabelModel.getSecondaryLabels();
                }
                Message msg = new Message();
                // The industry list goes through LabelModel.removeAllItem before display, the same
                // as in showIndustry.
                if (label == INDUSTRY) {
                    LabelModel.removeAllItem(mIndustryLabels);
                    msg.obj = mIndustryLabels;
                } else {
                    msg.obj = mFunctionLabels;
                }
                // showLabel touches views, so it is posted to the main looper together with the
                // chosen list.
                Handler handler1 = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        showLabel((List<LabelModel>)msg.obj, select);
                    }
                };
                handler1.sendMessage(msg);
            }
        });
    }

    private void initLabelPop(List<LabelModel> arrayIds, String select) {
        // The label dialog is created once with this class as its selection listener, and later
        // calls only swap its data.
        if (mLabelDialog == null) {
            mLabelDialog = new LabelDialog(mContext, arrayIds, select);
            mLabelDialog.setmSelectLabel(this);
        } else {
            mLabelDialog.setListData(arrayIds, select);
        }
    }

    @Override
    public void onChangeImage(String iamgeUrl) {
        // The picture picker is opened with a different mode argument for each host activity: 3
        // from HomeActivity and 2 from WebViewMyProjectActivity. Any other host does nothing.
        if(mContext instanceof  HomeActivity){
            SelectPictureActivity.open(mContext, 0, true, 3, ScreenUtils.dpToPx(100), ScreenUtils.dpToPx(100));
        }else if(mContext instanceof WebViewMyProjectActivity){
            SelectPictureActivity.open(mContext, 0, true, 2, ScreenUtils.dpToPx(100), ScreenUtils.dpToPx(100));
        }
    }

    @Override
    public void OnJumpQrCode(String url) {
        // The context is cast to Activity here.
        QRCodeActivity.open((Activity) mContext,url);
    }

    @Override
    public void onSaveOrShareProject(int flag,ShareView.Info info) {
        mIndex = flag;
        mSharePresenterView.share(info);
    }

    @Override
    public void onUpdateSuccess(){
        ((MakaCommonActivity)mContext).closeProgressDialog();
        // On the save path, when ShareView.startNewGuideShare() returns false, the exception cache
        // is cleared, HomeActivity is opened with argument 2, and a success toast is shown. When
        // it returns true, none of these steps run.
        if(mIndex == -1) {
            if (!mShareView.startNewGuideShare()){
                ProjectEditPresenter.clearExceptionCache();
                HomeActivity.open(mContext, 2);
                ToastUtil.makeToast(R.string.maka_save_success);
            }
        }else{
            mShareView.shareProject(mIndex);
        }
        // The dialog is dismissed on every success path.
        dismiss();
    }
    @Override
    public void onUpdateFail(){
        ToastUtil.makeToast(R.string.maka_save_fail);
        // The dialog is shown again so the user can retry without losing their edits.
        show();
    }

    /**
     * Forwards an activity result to ShareView's share helper when one exists. The host must call
     * this, because the dialog does not receive results by itself.
     */
    public void startActivityForResult(int requestCode, int resultCode, Intent intent) {
        if(mShareView != null){
            if(mShareView.mShareOrLoad != null){
                mShareView.mShareOrLoad.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    public void setShareImage(ToCutModel toCutModel) {
        mShareView.setCoverImage(toCutModel);
    }
    public void setImageLoader(NetworkImageLoader imageloader){
        this.mImageLoader = imageloader;
    }

    /**
     * The host must forward permission results here so that PermissionManager can complete the
     * request made in the constructor.
     */
    public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onPermissionResult(permissions, grantResults);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mShareView.hideDialog();
        if(mTitleEdited) {
            StatUtil.recordClick("Project_ModifyTitle_ClickKey");
        }
        if(mDescEdited) {
            StatUtil.recordClick("Project_ModifyDesc_ClickKey");
        }
    }
    public ShareLoginHelper getShare(){
        return mShareView.getShare();
    }

}
