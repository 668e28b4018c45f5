/*
 * Shows a bottom-anchored dialog that offers share platforms parsed from a comma-separated key
 * string, or shares straight away when exactly one known platform is given. newInstance stores the
 * link, thumbnail, title, description and platform string as arguments, and onCreate reads them
 * back. onViewCreated then builds three parallel lists of labels, icons and SHARE_MEDIA values,
 * which the grid and its click handler index by the same position. A SharePresenter sends the
 * share and calls back through the ShareView methods to show or hide a loading dialog and to
 * report success or failure. The presenter is released in onStop and detached in onDestroy.
 */
package com.garlanex.app.store.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.garlanex.app.R;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.store.view.ShareView;
import com.garlanex.app.store.base.fragment.BaseDialogFragment;
import com.garlanex.app.store.presenter.SharePresenter;
import com.garlanex.app.store.ui.adapter.ShareAdapter;
import com.garlanex.app.util.system.ScreenUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用分享模块
 */
public class CommonShareFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener, ShareView {

    private static final String TAG = "CommonShareFragment";

    /**
     * Argument keys that newInstance writes and onCreate reads; both sides must use the same
     * constants.
     */
    private static final String KEY_URL = "EXTRA_URL";
    private static final String KEY_THUMB_URL = "EXTRA_THUMB_URL";
    private static final String KEY_TITLE = "EXTRA_TITLE";
    private static final String KEY_DES = "EXTRA_DES";
    private static final String KEY_PLATFORMS = "EXTRA_PLATFORMS";

    /**
     * Accepted keys in the comma-separated platform string. A key is matched exactly, so one with
     * extra spaces or different case is ignored.
     */
    private static final String PLATFORM_WEIXIN = "weixin";
    private static final String PLATFORM_WEIXIN_CIRCLE = "weixin_circle";
    private static final String PLATFORM_QQ = "qq";
    private static final String PLATFORM_QZONE = "qzone";
    private static final String PLATFORM_SINA = "sina";

    /**
     * Upper bound on grid columns; platforms beyond this count wrap onto extra rows.
     */
    private static final int MAX_GRID_COLUMNS = 4;

    @BindView(R.id.gv_share_list)
    GridView mGridView;

    private View rootView;

    private String shareUrl;
    private String thumbUrl;
    private String shareTitle;
    private String shareDes;
    private String platforms;

    /**
     * platformKeys holds the raw keys. The three lists below only get entries for recognised keys
     * and always grow together, so one index refers to the same platform in all three.
     */
    private String[] platformKeys;
    private List<String> platformNames;
    private List<Integer> platformIcons;

    private SharePresenter sharePresenter;
    private List<SHARE_MEDIA> shareMedias;
    /**
     * Created lazily by showDialog and reused afterwards.
     */
    private LoadingDialog loadingDialog;

    Unbinder unbinder;

    /**
     * @param url       链接
     * @param thumbUrl  缩略图
     * @param title     标题
     * @param des       描述
     * @param platforms 分享平台, 以逗号分隔
     * @return Fragment
     */
    public static CommonShareFragment newInstance(String url, String thumbUrl, String title, String des, String platforms) {
        // The values travel as arguments rather than fields so they survive the system recreating
        // the fragment.
        CommonShareFragment fragment = new CommonShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_THUMB_URL, thumbUrl);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DES, des);
        bundle.putString(KEY_PLATFORMS, platforms);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments every field stays null, and a null platforms string later yields no
        // platforms.
        if (bundle != null) {
            shareUrl = bundle.getString(KEY_URL);
            thumbUrl = bundle.getString(KEY_THUMB_URL);
            shareTitle = bundle.getString(KEY_TITLE);
            shareDes = bundle.getString(KEY_DES);
            platforms = bundle.getString(KEY_PLATFORMS);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        Window window = dialog.getWindow();
        // When the dialog has no window, the open animation and bottom gravity are not applied.
        if (window != null) {
            window.setWindowAnimations(R.style.maka_share_open);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_share, container, false);
        // Binding fills mGridView and wires the cancel click; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs after binding because setupGrid needs mGridView to be set.
        initShare();
    }

    private void initShare() {
        // The presenter reports share results and loading state back through this fragment's
        // ShareView callbacks.
        sharePresenter = new SharePresenter(getActivity(), this);
        sharePresenter.initShare();
        platformNames = new ArrayList<>();
        platformIcons = new ArrayList<>();
        shareMedias = new ArrayList<>();

        // A null or empty platforms string gives an empty key array, so the loop adds nothing and
        // the grid path is taken.
        if(!TextUtils.isEmpty(platforms)){
            platformKeys = platforms.split(",");
        } else {
            platformKeys = new String[0];
        }

        // An unrecognised key matches no case and adds nothing, while a duplicate key adds a
        // duplicate entry. For example, "weixin,qq" gives two labels, two icons, and WEIXIN then
        // QQ.
        for (String key : platformKeys) {
            switch (key) {
                case PLATFORM_WEIXIN:
                    platformNames.add(getString(R.string.text_share_wechat));
                    platformIcons.add(R.drawable.icon_weixin);
                    shareMedias.add(SHARE_MEDIA.WEIXIN);
                    break;
                case PLATFORM_WEIXIN_CIRCLE:
                    platformNames.add(getString(R.string.text_share_friend_circle));
                    platformIcons.add(R.drawable.icon_pyq);
                    shareMedias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case PLATFORM_QQ:
                    platformNames.add(getString(R.string.text_share_qq));
                    platformIcons.add(R.drawable.icon_qq);
                    shareMedias.add(SHARE_MEDIA.QQ);
                    break;
                case PLATFORM_QZONE:
                    platformNames.add(getString(R.string.text_share_qq_zone));
                    platformIcons.add(R.drawable.icon_qq_zone);
                    shareMedias.add(SHARE_MEDIA.QZONE);
                    break;
                case PLATFORM_SINA:
                    platformNames.add(getString(R.string.text_share_sina));
                    platformIcons.add(R.drawable.icon_weibo);
                    shareMedias.add(SHARE_MEDIA.SINA);
                    break;
            }
        }

        // 当列表长度为 1时直接调用三方
        if (platformKeys.length == 1 && shareMedias.size() == 1) {
            sharePresenter.shareToMedia(shareMedias.get(0), shareUrl, shareTitle, shareDes, thumbUrl);
        } else {
            setupGrid();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter is released every time the fragment stops, before onDestroy detaches the
        // view from it.
        sharePresenter.release();
    }

    private void setupGrid() {
        // Five platforms give four columns, with 10 dp between the two rows; three platforms give
        // three columns in a single row.
        if (shareMedias.size() > MAX_GRID_COLUMNS) {
            mGridView.setNumColumns(MAX_GRID_COLUMNS);
            mGridView.setVerticalSpacing(ScreenUtils.dpToPx(10.0F));
        } else {
            mGridView.setNumColumns(shareMedias.size());
        }
        // The adapter gets names and icons in the same order as shareMedias, which keeps
        // onItemClick's position aligned with the right platform.
        ShareAdapter shareAdapter = new ShareAdapter(getContext(), platformNames, platformIcons);
        mGridView.setAdapter(shareAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes shareMedias directly and relies on the parallel list order built in
        // initShare.
        sharePresenter.shareToMedia(shareMedias.get(position), shareUrl, shareTitle, shareDes, thumbUrl);
    }

    @OnClick(R.id.tv_share_cancel)
    public void onClick() {
        getDialog().dismiss();
    }

    @Override
    public void onShareSuccess() {
        Log.i(TAG, "share success");
        // A successful share closes the sheet; onShareFail below only logs and leaves it open.
        getDialog().dismiss();
    }

    @Override
    public void onShareFail() {
        Log.i(TAG, "share fail");
    }

    @Override
    public void showDialog(DialogInterface.OnCancelListener listener) {
        // The loading dialog is built on the first call only. The cancel listener passed then
        // stays in effect, and listeners passed on later calls are not applied.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(listener);
        }
        // The isShowing check keeps repeated calls from showing the dialog twice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideDialog() {
        // Does nothing if showDialog has never run or the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mGridView and the cancel listener; the binding cannot be used again after this.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // detachView runs here, after onStop has already released the presenter.
        sharePresenter.detachView();
    }
}
