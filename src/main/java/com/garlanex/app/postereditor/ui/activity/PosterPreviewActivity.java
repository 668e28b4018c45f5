/*
 * Previews either a poster template passed under the "project" extra or one of the user's projects
 * passed under MY_PROJECT_EXTRA. The poster or project is shown in the web view, except that a
 * poster with no share URL is shown as a still image. Share and edit clicks load the project
 * through a MyProjectDataMission and then open the share or editor screen. A share also subscribes
 * to ProjectEntry events on the event bus, so a renamed project updates the title here. The image
 * download, the mission callbacks and the bus subscription are kept in fields so onDestroy and
 * cancelProgress can stop them, and finish returns the poster's current title as the activity
 * result.
 */
package com.garlanex.app.postereditor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.drawable.CircleProgressDrawable;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.core.PosterStorage;
import com.garlanex.app.postereditor.mission.MyProjectDataMission;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.utils.AsyncLoader;
import com.garlanex.app.store.holder.ProjectEntry;
import com.garlanex.app.store.ui.activity.AbsWebViewActivity;
import com.garlanex.app.store.ui.activity.PosterShareActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.file.FileNameUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.util.toast.ToastUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterPreviewActivity extends AbsWebViewActivity {
    /**
     * Intent extra key for a MyProjectModel; startFromPoster passes its PosterModel under the
     * literal key "project" instead.
     */
    public static final String MY_PROJECT_EXTRA = "my_project";
    private ImageView imageView;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Screen width in pixels, read in initData and used by decodeBitmap to choose a sample size.
     */
    private int screenWidth;
    private PosterModel posterModel;
    /**
     * Either this or posterModel may be null; onShareClick replaces it with the loaded project so
     * later shares skip the load.
     */
    private MyProjectModel myProject;

    private FrameLayout useLayout;

    /**
     * Running image download; onResult sets it back to null, so onDestroy only cancels a download
     * that has not finished.
     */
    private AsyncLoader<Bitmap> loadTask;
    private MyProjectDataMission dataMission;
    /**
     * The callbacks are kept so that a repeated click can remove the previous callback from
     * dataMission before it registers a new one.
     */
    private DataLoader.LoadCallback shareCallback;
    private DataLoader.LoadCallback<MyProjectModel> editCallback;
    /**
     * Bus subscription made by the last share; each share replaces it, and onDestroy ends it.
     */
    private Subscription rxSubscription;

    /**
     * The layout is handed to the base class through its two-argument onCreate, so the
     * one-argument super.onCreate is not called directly here.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_poster_preview);
    }

    @Override
    protected void initView() {
        super.initView();
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        useLayout = (FrameLayout) findViewById(R.id.use);

        // Replaces the bar's drawable with a green circular one, which onProgressUpdate then fills
        // from 0 to 100.
        CircleProgressDrawable drawable = new CircleProgressDrawable(this);
        drawable.setProgressColor(getResources().getColor(R.color.maka_color_green));
        progressBar.setProgressDrawable(drawable);
    }

    @Override
    protected void initData() {
        super.initData();
        screenWidth = getResources().getDisplayMetrics().widthPixels;


        posterModel = getIntent().getParcelableExtra("project");
        myProject = getIntent().getParcelableExtra(MY_PROJECT_EXTRA);

        // A poster with an empty share URL is shown in the image view and the web view is hidden;
        // otherwise the share URL is opened in the web view.
        if (posterModel != null) {
            if (TextUtils.isEmpty(posterModel.getShareUrl())) {
                webView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                String shareUrl = posterModel.getShareImage();
                // A share image goes straight to the image loader; without one, the original image
                // URL is downloaded and decoded by onPurchaseError, which also shows the progress
                // bar.
                if (shareUrl != null) {//分享图不为空，直接加载分享图
                    ImageLoaders.getActivityLoader(this).load(shareUrl, imageView);
                } else {//分享图为空，从原始URL下载加载
                    String url = posterModel.getImageUrl();
                    onPurchaseError(url);
                }
            } else {
                webView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                openUrl(posterModel.getShareUrl());
            }

            // The use layout is always hidden in poster mode.
            useLayout.setVisibility(View.GONE);
            titleView.setText(posterModel.getTitle());
        }

        // This runs after the poster branch, so when both extras are present the project's view
        // state and title win. Editing is enabled only when getEnable_edit() returns 1; otherwise
        // the layout is made unclickable and gets the no-edit background.
        if (myProject != null) {
            webView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            titleView.setText(myProject.getName());
            boolean enable = myProject.getEnable_edit() == 1;
            useLayout.setClickable(enable);
            useLayout.setBackgroundResource(enable ? R.drawable.maka_click_green : R.drawable.ic_no_edit);
            openUrl(myProject.getViewerUrl());
        }
    }

    /**
     * Downloads the image at url into the poster storage "image" directory, under a file name
     * encoded from the URL, decodes it, and puts the bitmap into imageView while the circular bar
     * shows progress.
     */
    private void onPurchaseError(String url) {
        progressBar.setVisibility(View.VISIBLE);

        loadTask = new AsyncLoader<Bitmap>(ImageUrls.resizeImageUrl(url, -1)) {

            @Override
            protected File getTargetFile(String url, int size) {
                File cacheDir = PosterStorage.getInstance().getSubDir("image");
                return new File(cacheDir, FileNameUtil.encodeFileName(url));
            }

            @Override
            protected Bitmap processFile(File file, int inSampleSize) {
                return decodeBitmap(file, inSampleSize);
            }

            @Override
            public boolean shouldCache() {
                return true;
            }

            // Decodes the file in two passes: the first reads only the bounds, and the second
            // samples the image down when it is at least twice the screen width. For example, a
            // 2500 px image on a 1080 px screen passes 2500 >= 2160 and gets ceil(2500/1080) = 3,
            // while a 2000 px image is decoded at full size. An OutOfMemoryError leaves the result
            // null.
            protected Bitmap decodeBitmap(File file, int inSampleSize) {
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                options.inJustDecodeBounds = false;

                int imageWidth = options.outWidth;
                if (imageWidth >= screenWidth * 2) {
                    int sampleSize = (int) Math.ceil((float) imageWidth / screenWidth);
                    options.inSampleSize = sampleSize;
                }

                try {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                } catch (OutOfMemoryError e) {
                }
                return bitmap;
            }

            @Override
            protected void onProgressUpdate(float progress, String stage) {
                super.onProgressUpdate(progress, stage);
                progressBar.setIndeterminate(false);
                // progress is a fraction that is scaled to percent, so 0.42 sets 42.
                progressBar.setProgress((int) (progress * 100));
            }

            @Override
            protected void onResult(HashMap<String, Bitmap> images) {
                super.onResult(images);
                progressBar.setVisibility(View.GONE);
                // Shows whichever bitmap the map yields first; a null or empty result leaves the
                // image view unchanged but still hides the bar.
                if (images != null && images.size() > 0) {
                    List<Bitmap> values = new ArrayList<>(images.values());
                    imageView.setImageBitmap(values.get(0));
                }
                loadTask = null;
            }
        };
        loadTask.execute();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * With a known project the share starts at once; otherwise the project is first loaded for the
     * poster's uid and event id, with a progress dialog shown during the load.
     */
    public void onShareClick(final View view) {
        pauseWebAudio();

        if (myProject != null) {
            shareProject(myProject);
        } else {
            showProgressDialog();
            if (dataMission == null) {
                dataMission = new MyProjectDataMission(posterModel.getUid(), posterModel.getEventId());
            }
            // Removing the previous callback first means several taps lead to a single share
            // rather than one share per tap.
            dataMission.removeCallback(shareCallback);
            dataMission.load(shareCallback = new DataLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(Object content) {
                    onProjectLoaded((MyProjectModel) content);
                }

                // Stores the loaded project and removes this callback, so the next share goes
                // straight to shareProject.
                public void onProjectLoaded(MyProjectModel myProject) {
                    closeProgressDialog();
                    PosterPreviewActivity.this.myProject = myProject;
                    dataMission.removeCallback(this);
                    shareProject(myProject);
                }

                @Override
                public void onLoadError(int code, String message) {
                    closeProgressDialog();
                    dataMission.removeCallback(this);
                    if (message != null) {
                        ToastUtil.showToastOnMainThread(message);
                    }
                }
            });
        }
    }

    /**
     * Records the share click as a statistic with a source parameter.
     */
    private void pauseWebAudio() {
        Map<String, String> map = new HashMap<>();
        map.put("来源", "海报");
        StatUtil.recordClickWithParams("NEW_EDITOR_PREVIEW_SHARE_CLICK", map);
    }

    private void shareProject(MyProjectModel myProject) {
        // Uses the poster's share image when opened from a poster that has one, and the project
        // thumb otherwise.
        String thumb = posterModel != null && posterModel.getShareImage() != null
                ? posterModel.getShareImage()
                : myProject.getThumb();
        PosterShareActivity.startWithImage(this, myProject, false, Uri.parse(thumb));

        // Ending the previous subscription first keeps at most one listener alive however many
        // times the user shares.
        SubscriptionUtil.unsubscribe(rxSubscription);
        rxSubscription = EventBus.getInstance()
                .subscribe(ProjectEntry.class, new Action1<ProjectEntry>() {
                    @Override
                    public void call(ProjectEntry projectEntry) {
                        onWorkEvent(projectEntry);
                    }

                    // Updates both the title view and the poster's title, so finish reports the
                    // new name to the caller.
                    public void onWorkEvent(ProjectEntry event) {
                        Logger.info("MakaCommonActivity", "Poster PreView Activity accept work event from RxBus");
                        MyProjectModel project = event.getProject();
                        if (project != null) {
                            if (posterModel != null) {
                                posterModel.setTitle(project.getName());
                            }
                            titleView.setText(project.getName());
                        }
                    }
                }, AndroidSchedulers.mainThread());
    }

    @Override
    public void cancelProgress() {
        super.cancelProgress();
        if (dataMission != null) {
            dataMission.cancel();
        }
    }

    /**
     * Builds the mission from myProject's uid and id, so myProject must already be set: in poster
     * mode that happens only after a share has loaded it.
     */
    public void onEditClick(View view) {
        if (dataMission == null) {
            dataMission = new MyProjectDataMission(myProject.getUid(), myProject.getId());
        }
        // Any load in progress, including one started by a share, is cancelled before the edit
        // load begins.
        dataMission.cancel();
        dataMission.removeCallback(editCallback);
        showProgressDialog();
        dataMission.load(editCallback = new DataLoader.LoadCallback<MyProjectModel>() {
            @Override
            public void onLoadSuccess(MyProjectModel myProject) {
                onProjectLoaded(myProject);
            }

            public void onProjectLoaded(MyProjectModel myProject) {
                closeProgressDialog();
                PosterPreviewActivity.this.myProject = myProject;
                PosterEditorActivity.startFromMyProject(PosterPreviewActivity.this, PosterPreviewActivity.this.myProject);
            }

            @Override
            public void onLoadError(int code, String message) {
                closeProgressDialog();
                dataMission.removeCallback(this);
                if (message != null) {
                    ToastUtil.showToastOnMainThread(message);
                }
            }
        });
    }

    public static void startFromMyProject(Context context, MyProjectModel project) {
        Intent intent = new Intent(context, PosterPreviewActivity.class);
        intent.putExtra(MY_PROJECT_EXTRA, project);
        // A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFromPoster(Activity activity, PosterModel poster) {
        Intent intent = new Intent(activity, PosterPreviewActivity.class);
        intent.putExtra("project", poster);
        // Started for a result; finish sends back the poster's title.
        activity.startActivityForResult(intent, 3000);
    }

    @Override
    public void finish() {
        // A result is set only in poster mode; project mode finishes without one.
        if (posterModel != null) {
            Intent intent = new Intent();
            intent.putExtra("title", posterModel.getTitle());
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels a download that is still running so its callbacks do not touch the views of a
        // destroyed activity.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        SubscriptionUtil.unsubscribe(rxSubscription);
        super.onDestroy();
    }

    @Override
    protected int getWebViewId() {
        return R.id.webview;
    }
}
