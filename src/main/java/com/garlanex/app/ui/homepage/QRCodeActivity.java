/*
 * Turns a URL from the launch intent into a QR code bitmap, shows it, and saves it on request.
 * initData builds the bitmap with ImageResizer.createQrCode, or toasts and finishes when the url
 * extra is missing or empty. onDownLoadNative writes the bitmap on a worker thread and reports
 * back through mHandler, which shows the outcome toast.
 */
package com.garlanex.app.ui.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.ActivityLauncher;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.ImageResizer;
import com.garlanex.app.util.io.FileUtil;
import com.garlanex.app.util.myproject.ImageViewNetwork;
import com.garlanex.app.util.toast.ToastUtil;

public class QRCodeActivity extends MakaCommonActivity {
    public ImageViewNetwork mImageView;
    private Bitmap mBitmap;
    public static final String KEY_URL = "url";
    private boolean mIsDownLoad;

    public QRCodeActivity() {
        this.mImageView = null;
        this.mBitmap = null;
        this.mIsDownLoad = false;
    }

    @SuppressLint({ "MissingSuperCall" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_qr_code, R.string.maka_two_ma);
    }

    @Override
    protected void initView() {
        super.initView();
        this.mImageView = (ImageViewNetwork) this.findViewById(R.id.qrcodeImage);
    }

    @Override
    protected void initData() {
        super.initData();
        String url = this.getQrCodeUrl();
        if (url != null && url.length() != 0) {
            this.mBitmap = ImageResizer.createQrCode(url);
            this.mImageView.setImageBitmap(this.mBitmap);
        } else {
            ToastUtil.showToast(R.string.maka_exception_data_please_try);
            this.finish();
        }
    }

    /**
     * Only the first tap starts a save. mIsDownLoad is set as soon as the thread starts, so any
     * later tap only shows the already-saved toast, whatever the outcome of the save. The worker
     * sends what 0 for success and 1 for failure.
     */
    public void onDownLoadNative(View view) {
        if (!this.mIsDownLoad) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    boolean saveSuccess = FileUtil.saveBitmap(QRCodeActivity.this, QRCodeActivity.this.mBitmap);
                    QRCodeActivity.this.addUmengClickStatistics("ShareProject_QRCodeDown_ClickKey");
                    Message msg = new Message();
                    msg.what = saveSuccess ? 0 : 1;
                    QRCodeActivity.this.mHandler.sendMessage(msg);
                }
            }.start();
            this.mIsDownLoad = true;
        } else {
            ToastUtil.makeToast(R.string.maka_qr_code_have_save);

        }
    }

    /**
     * Created without a looper argument, so it is bound to the thread that builds the activity and
     * its toasts run there; any code other than 0 counts as failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ToastUtil.makeToast(R.string.maka_save_success);
            } else {
                ToastUtil.makeToast(R.string.maka_save_fail_try_again);
            }


        }
    };

    public String getQrCodeUrl() {
        // Reads the same "url" key that KEY_URL names and that open stores.
        return this.getIntent().getStringExtra("url");
    }

    public static void open(Activity activity, String url) {
        ActivityLauncher.start(activity, QRCodeActivity.class, KEY_URL, url);
    }
}
