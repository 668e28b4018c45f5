/*
 * Shows a grid of device photos with a camera entry, then uploads the chosen or newly captured
 * photo and returns its URL. start passes the photo list through a static field, which initData
 * copies and clears before filling the adapter. A grid item whose string form is "camera" opens
 * the camera, asking for the permission first on Android M and later. Any other item, and a
 * finished capture, goes to uploadPhoto. The upload callback puts the resulting URL into the
 * result under ImageEditorActivity's source-URI key.
 */
package com.garlanex.app.postereditor.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.permission.manager.PermissionManager;
import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.common.platform.images.UserImageManager;
import com.garlanex.app.postereditor.ui.adapter.PhotoListAdapter;
import com.garlanex.app.postereditor.utils.PhotoReader;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class PhotoListActivity extends MakaCommonActivity implements AdapterView.OnItemClickListener {

    public static final int REQUEST_CAMERA_PERMISSION = 10001;
    /**
     * Request code for the camera capture, checked in onActivityResult.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 0x03;
    public static final String EXTRA_SOURCE_URI = "sourceUri";
    public static final String EXTRA_PHOTO_LIST = "photoList";


    private static final String TAG = "PhotoListActivity";
    private MakaSwipeRefreshLayout refreshLayout;
    private MakaGridView gridView;
    private PhotoListAdapter<PhotoReader.ImageFile> adapter;
    private List<PhotoReader.ImageFile> photos;
    /**
     * File URI the camera writes to; it is set in openCamera and read when the capture returns.
     */
    private Uri captureUri;
    /**
     * Carries the photo list from start to initData without putting it in the intent; it is
     * static, so it holds only one pending list at a time.
     */
    private static Collection<PhotoReader.ImageFile> pendingPhotos;


    public static void start(Activity activity, Collection<PhotoReader.ImageFile> photos) {
        Intent intent = new Intent(activity, PhotoListActivity.class);
        // Copies the collection, so later changes to the caller's collection don't reach the grid.
        pendingPhotos = new ArrayList<>(photos);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_photo_list);
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_photo_list_back).setOnClickListener(this);
        refreshLayout = (MakaSwipeRefreshLayout) findViewById(R.id.photo_refresh_layout);
        gridView = (MakaGridView) findViewById(R.id.photo_grid_view);
        //禁止下拉刷新
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A list in the intent extras is used only when no static pending list exists, because
            // the block below overwrites it.
            photos = extras.getParcelableArrayList(EXTRA_PHOTO_LIST);
        }
        if (pendingPhotos != null) {
            photos = new ArrayList<>(pendingPhotos);
            // Cleared after the copy, so a later instance does not pick up the same list again.
            pendingPhotos = null;
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int gridWidth = (screenWidth - gridView.getPaddingLeft() - gridView.getPaddingRight()) / 3;
        // Each cell width is one third of the grid's inner width minus two thirds of the left
        // padding. For example, with 1080px and 12px padding on each side: (1080 - 24) / 3 = 352,
        // then 352 - 8 = 344.
        adapter = new PhotoListAdapter<>(this, gridWidth - gridView.getPaddingLeft() * 2 / 3);
        adapter.setItems(photos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        String url = item.toString();
        // The camera tile is recognised only by its string form being exactly "camera"; every
        // other item is treated as a file path.
        if ("camera".equals(url)) {
            openCamera();
        } else {
            uploadPhoto(position, url);
        }
    }

    private void openCamera() {
        // Asks for the permission and returns; onRequestPermissionsResult calls openCamera again
        // once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            try {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cameraDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
            // Gives up quietly if the app's DCIM directory is unavailable or can't be created.
            if (cameraDir == null || (!cameraDir.exists() && !cameraDir.mkdirs())) {
                return;
            }

            // Names the file IMG_ followed by the current date and time to the second, e.g.
            // IMG_<yyyyMMdd>_<HHmmss>.jpg.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String time = dateFormat.format(new Date());
            File cameraFile = new File(cameraDir, "IMG_" + time + ".jpg");
            captureUri = Uri.fromFile(cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            try {
                startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        } else {
            // Any other request code goes to the shared permission manager.
            PermissionManager.getInstance().handleResult(permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            if (captureUri != null) {
                // Uploads the local path of the file the camera was told to write to.
                uploadPhoto(0, captureUri.getPath());
            } else {
                ToastUtil.showToast(R.string.msg_failed_get_image);
            }
        }
    }

    protected void uploadPhoto(int position, String path) {
        // Nothing happens when there is no current user id: no dialog, no upload, no result.
        if (UserSession.getCurrentUid() != null) {
            showProgressDialog();
            UserImageManager.getInstance().addImageAsync(path, 0L, new UserImageManager.ResultCallback() {
                @Override
                public void onResult(Object ret) {
                    UserImageManager.UserImage img = (UserImageManager.UserImage) ret;
                    handleUploadResult(img);
                }

                public void handleUploadResult(UserImageManager.UserImage img) {
                    closeProgressDialog();
                    if (img == null || img.url == null) {
                        ToastUtil.showToast(R.string.maka_upload_file_error);
                    } else {
                        // 用户图片url
                        if (!img.url.startsWith("http")) {
                            img.url = ApiUrls.imageHost + img.url;
                        }

                        // 返回图片地址
                        Uri uri = Uri.parse(img.url);
                        Intent intent = new Intent();
                        intent.putExtra(ImageEditorActivity.EXTRA_SOURCE_URI, uri);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_photo_list_back:
                finish();
                break;
        }
    }
}
