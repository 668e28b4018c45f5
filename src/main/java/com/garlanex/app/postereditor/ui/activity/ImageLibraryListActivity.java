/*
 * Shows the pictures of one image library and returns the chosen picture's URI to the caller.
 * start passes the library id and title as extras with request code 1101, and onCreate reads both
 * before the base setup. initView sets the title and embeds a PicturesFragment for that library.
 * That fragment calls onPictureChosen when a picture is picked.
 */
package com.garlanex.app.postereditor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.createproject.PictureModel;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.ui.createproject.PicturesFragment;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.text.StringUtil;

/**
 * 图片库详情类
 */
public class ImageLibraryListActivity extends MakaCommonActivity {
    private static final String TAG = "ImageLibraryListActivity";

    private NetworkImageLoader imageLoader;

    private String libraryId;
    /**
     * Both fields are read from the intent in onCreate, before super.onCreate, so they are ready
     * when the toolbar and fragment are set up.
     */
    private String libraryTitle;
    /**
     * 打开图片库操作的入口
     *
     * @param activity 打开的页面
     * @param id 图片库的id
     * @param title 图片库的名称，作为标题需要显示
     */
    public static void start(Activity activity, String id, String title) {
        Intent intent = new Intent(activity, ImageLibraryListActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("title",title);
        activity.startActivityForResult(intent, 1101);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        libraryId = getIntent().getStringExtra("id");
        libraryTitle = getIntent().getStringExtra("title");
        super.onCreate(savedInstanceState, R.layout.activity_image_library_list);
    }

    @Override
    protected void initView() {
        StoreToolBar toolBar = (StoreToolBar) findViewById(R.id.tb_library_list_title);
        toolBar.attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView centerTitle, ImageView centerLogo, TextView rightTitle) {
                centerTitle.setText(libraryTitle);
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                // Returning null leaves the right toolbar action without a click handler.
                return null;
            }
        });
        imageLoader = new NetworkImageLoader();

        // insert pictures fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The shared loader and the library id go to the fragment, which lists the library's
        // pictures.
        PicturesFragment picFrag = PicturesFragment.newInstance(imageLoader , libraryId,null, "poster");
        fragmentTransaction.replace(R.id.fl_image_fragment_container, picFrag);
        fragmentTransaction.commit();
    }

    /**
     * Sends a logged-out user to login when the model has no name but has a thumbnail. Otherwise
     * it returns a result only for models with an empty name. A logged-in choice with a non-empty
     * name does nothing.
     */
    public void onPictureChosen(PictureModel model) {
        // 未登录时跳转登录页
        if (!UserSession.isLoggedIn() && model.getmName() == null && (model.getmThumbNail() != null || model.getmThumb() != null)) {
            LoginActivity.open(this, 2);
        } else {
            if (TextUtils.isEmpty(model.getmName())) {
                // A model id that already is a URL is used as it is; any other id is treated as a
                // path under ApiUrls.imageHost.
                String uri = StringUtil.isUrl(model.getmId()) ? model.getmId() : ApiUrls.imageHost + model.getmId();
                Intent intent = new Intent();
                intent.putExtra(ImageEditorActivity.EXTRA_SOURCE_URI, Uri.parse(uri));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
