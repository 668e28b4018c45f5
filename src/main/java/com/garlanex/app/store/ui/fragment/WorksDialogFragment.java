/*
 * Bottom-sheet dialog of actions for a single project, opened from the works list with the tab,
 * project type, list position and the project itself as arguments. Share-platform buttons go to
 * SharePresenter, and the other actions (copy link, QR code, preview, edit, save poster, data,
 * settings, copy, delete) go to WorksDialogPresenter. Every click also records a stat event tagged
 * with the project type and source tab. As a ShareDialogView, the fragment lets the presenters
 * show or hide a loading dialog and close the sheet.
 */
package com.garlanex.app.store.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.store.view.ShareDialogView;
import com.garlanex.app.store.base.fragment.BaseDialogFragment;
import com.garlanex.app.store.presenter.SharePresenter;
import com.garlanex.app.store.presenter.WorksDialogPresenter;
import com.garlanex.app.store.ui.activity.CommonWebViewActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.network.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public class WorksDialogFragment extends BaseDialogFragment implements View.OnClickListener, ShareDialogView {
    private static final String TAG = "WorksDialogFragment";
    private View rootView;
    private RelativeLayout memberLayout;
    private LinearLayout savePosterLayout, editLayout, checkDataLayout, settingLayout, copyLayout;
    private TextView feeMemberText, cancelText;
    private ImageView editImage, settingImage, copyImage;
    private LoadingDialog loadingDialog;

    /**
     * tab and projectType come from the arguments. position is the item's index in the list and is
     * passed on to the settings, copy and delete actions.
     */
    private String tab, projectType;
    /**
     * Both presenters are created in initShareActions during onCreateView and are released in the
     * teardown callbacks below.
     */
    private WorksDialogPresenter shareActions;
    private SharePresenter platformShare;
    private MyProjectModel project;
    private int position;

    /**
     * The keys "tab", "type", "position" and "data" must match the reads in onCreate. The project
     * travels as a Parcelable.
     */
    public static WorksDialogFragment newInstance (String tab,String type, int position, MyProjectModel project){
        WorksDialogFragment fragment = new WorksDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab", tab);
        bundle.putString("type", type);
        bundle.putInt("position", position);
        bundle.putParcelable("data", project);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            tab = bundle.getString("tab");
            projectType = bundle.getString("type");
            // getInt yields 0 when the key is absent.
            position = bundle.getInt("position");
            project = bundle.getParcelable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated fresh on each view creation; initViews then finds the rows and wires the
        // listeners.
        rootView = inflater.inflate(R.layout.fragment_works_dialog, container, false);
        initViews();
        return rootView;
    }

    private void initViews(){
        savePosterLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_save_poster);
        editLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_edit);
        editImage = (ImageView) rootView.findViewById(R.id.iv_share_edit_image);
        checkDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_check_data);
        settingLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_setting);
        settingImage = (ImageView) rootView.findViewById(R.id.iv_share_setting_image);
        copyLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_copy);
        copyImage = (ImageView) rootView.findViewById(R.id.iv_share_copy_image);
        memberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_dialog_member_layout);
        feeMemberText = (TextView) rootView.findViewById(R.id.tv_dialog_fee_member);
        cancelText = (TextView) rootView.findViewById(R.id.tv_dialog_cancel);
        feeMemberText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        initShareActions();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the fragment's theme and sets the open animation and bottom gravity on the window
        // attributes before the dialog is shown, so the panel sits at the screen bottom.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        Window win = dialog.getWindow();
        if(win!=null) {
            win.setWindowAnimations(R.style.maka_share_open);
            win.getAttributes().gravity = Gravity.BOTTOM;
        }
        return dialog;
    }

    private void initShareActions(){
        // initShare runs before any row can be tapped, so shareProject and shareLink always act on
        // an initialised presenter.
        shareActions = new WorksDialogPresenter(getActivity(), this);
        platformShare = new SharePresenter(getActivity(),this);
        platformShare.initShare();
        rootView.findViewById(R.id.ll_share_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_friend_circle).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_qq).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_qq_zone).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_weibo).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_copy_link).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_qr_code).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_other_first).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_preview).setOnClickListener(this);
        // setOnClickListener makes these rows clickable, so updateEditState must run afterwards
        // for its setClickable(false) to take effect.
        rootView.findViewById(R.id.ll_share_setting).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_copy).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_delete).setOnClickListener(this);
        // Poster projects hide copy-link, QR code and data and show save-poster. Every other type
        // shows copy-link, QR code, edit and data, and hides save-poster.
        if ("poster".equals(projectType)){
            //海报 操作栏显示 保存图
            rootView.findViewById(R.id.ll_share_copy_link).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_share_qr_code).setVisibility(View.GONE);
            checkDataLayout.setVisibility(View.GONE);
            savePosterLayout.setVisibility(View.VISIBLE);
            savePosterLayout.setOnClickListener(this);
        }else{
            //H5 操作栏显示 复制链接,生成二维码,编辑,查看数据
            rootView.findViewById(R.id.ll_share_copy_link).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_share_qr_code).setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            checkDataLayout.setVisibility(View.VISIBLE);
            checkDataLayout.setOnClickListener(this);
            savePosterLayout.setVisibility(View.GONE);
        }
        updateEditState();
    }

    /**
     * An enable_edit of 0 shows the member badge, greys the icons and disables settings and copy.
     * Edit gets no listener, so tapping it does nothing. Any other value enables all three.
     */
    private void updateEditState() {
        //会员标签显示为会员，菜单“编辑”、“复制”、“设置”不可点击
        if ( project.getEnable_edit() == 0){
            memberLayout.setVisibility(View.VISIBLE);
            settingLayout.setClickable(false);
            settingImage.setImageResource(R.drawable.icon_setting_unselected);
            copyLayout.setClickable(false);
            copyImage.setImageResource(R.drawable.icon_copy_unselected);
            editImage.setImageResource(R.drawable.icon_edit_unselected);
        }else{
            memberLayout.setVisibility(View.GONE);
            settingLayout.setClickable(true);
            settingImage.setImageResource(R.drawable.icon_share_setting);
            copyLayout.setClickable(true);
            copyImage.setImageResource(R.drawable.icon_copy);
            editImage.setImageResource(R.drawable.icon_edit);
            editLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The category holds the raw projectType. The event is recorded for every click, including
        // rows that add no type entry, such as copy-link, QR code, data, membership and cancel.
        Map<String, String> map = new HashMap<>();
        map.put("类别",projectType);
        if ("all".equals(tab)){
            map.put("来源选项卡","全部");
        }else if ("maka".equals(tab)){
            map.put("来源选项卡","H5");
        }else if ("poster".equals(tab)) {
            map.put("来源选项卡", "海报");
        }
        switch (v.getId()) {
            case R.id.ll_share_wechat:
                map.put("类型","微信好友");
                // The five platform rows pass indices 0 to 4 in the order WeChat friend, moments,
                // QQ, QQ zone and Weibo. The "other" row calls shareLink with the project name.
                platformShare.shareProject(0, project);
                break;
            case R.id.ll_share_friend_circle:
                map.put("类型","微信朋友圈");
                platformShare.shareProject(1, project);
                break;
            case R.id.ll_share_qq:
                map.put("类型","QQ好友");
                platformShare.shareProject(2, project);
                break;
            case R.id.ll_share_qq_zone:
                map.put("类型","QQ空间");
                platformShare.shareProject(3, project);
                break;
            case R.id.ll_share_weibo:
                map.put("类型","新浪微博");
                platformShare.shareProject(4, project);
                break;
            case R.id.ll_share_copy_link:
                shareActions.copyLink(project);
                break;
            case R.id.ll_share_qr_code:
                shareActions.showQrCode(project);
                break;
            case R.id.ll_share_other_first:
                map.put("类型","其他");
                platformShare.shareLink(project.getName(),project);
                break;
            case R.id.ll_share_preview:
                map.put("类型","预览");
                shareActions.openProject(project);
                break;
            case R.id.ll_share_edit:
                if ("poster".equals(projectType)) {
                    map.put("类型", "编辑");
                }else {
                    map.put("类型","编辑");
                }
                shareActions.openEditor(projectType, project);
                break;
            case R.id.ll_share_save_poster:
                map.put("类型","保存");
                Logger.log(TAG, "save poster");
                shareActions.sharePosterImage(project);
                break;
            case R.id.ll_share_check_data:
                Logger.log(TAG, "check maka data");
                shareActions.reportIfMaka(projectType, project);
                break;
            case R.id.ll_share_setting:
                map.put("类型","设置");
                shareActions.openShareSettings(project, position);
                break;
            case R.id.ll_share_copy:
                map.put("类型","复制");
                shareActions.copyProject(project, projectType, position);
                break;
            case R.id.ll_share_delete:
                map.put("类型","删除");
                shareActions.deleteProject(project, projectType, position);
                break;
            case R.id.tv_dialog_fee_member:
                // Builds the membership purchase page from ApiUrls.baseUrl plus a fixed path and
                // opens it in the web view with the join-membership title.
                String url = ApiUrls.baseUrl + "appfs/member/buy?isandroid=true";
                CommonWebViewActivity.start(getContext(), url, getString(R.string.text_join_membership));
                break;
            case R.id.tv_dialog_cancel:
                getDialog().dismiss();
                break;
        }
        StatUtil.recordClickWithParams("NEW_PROJECT_ITEM_PANEL_CLICK", map);
    }

    @Override
    public void onDetach() {
        // Disposes the project-action presenter on both detach and destroy. The share presenter's
        // view is detached only in onDestroy.
        shareActions.dispose();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        shareActions.dispose();
        platformShare.detachView();
        super.onDestroy();
    }

    @Override
    public void closeDialog() {
        platformShare.release();
        hideDialog();
        if (getDialog() != null){
            getDialog().dismiss();
        }
    }

    @Override
    public void showDialog(DialogInterface.OnCancelListener mOnCancelListener) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
        loadingDialog.setCancelable(null != mOnCancelListener);
        loadingDialog.setOnCancelListener(mOnCancelListener);
    }

    @Override
    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancelled() {
        platformShare.release();
        hideDialog();
    }

    @Override
    public void onError() {
        platformShare.release();
        hideDialog();
    }
}
