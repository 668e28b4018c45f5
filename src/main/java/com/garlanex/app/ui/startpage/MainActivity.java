/*
 * Splash screen that reads the install channel, shows a matching channel logo, and enables push
 * and analytics. After a 4 second delay it sends the user either to the store guide, while the
 * IS_FIRST_GUIDE preference is unset or true, or to HomeActivity. On a pending first launch it
 * also copies bundled images from assets into the image file cache on a background thread. An
 * update path (updateApp and upDate) can fetch version bounds and show an update dialog.
 * startActivity is synchronized and clears the shared mIsStart flag before going home, and the
 * update path clears that flag to hold back the timed start while its dialog is shown.
 */
package com.garlanex.app.ui.startpage;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.collection.GrowingIO;
import com.garlanex.app.R;
import com.garlanex.app.account.ConfigLoader;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.io.AssetsReader;
import com.garlanex.app.util.myproject.BitmapDealManager;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.PreferenceHelper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MakaCommonActivity{
    public static final String CHANNEL_FILE = "channels/channel";
    private static final String KEY_IS_FIRST_GUIDE = "IS_FIRST_GUIDE";
    /**
     * True until the timed start goes home or an update dialog is shown; once false, startActivity
     * no longer launches home.
     */
    private boolean mIsStart = true;
    /**
     * Stored when the update dialog is shown and handed to startDownload when the remind box's
     * left button is pressed.
     */
    private UpdateResponse mUpdateResponse;
    /**
     * Kept as a field so onDestroy can cancel the delayed start.
     */
    private Handler mStartHandler;
    /**
     * Maps channel names to splash logos; a channel missing from the map gets no logo.
     */
    private static final HashMap<String, Integer> CHANNEL_LOGOS = new HashMap<>();
    static {
        CHANNEL_LOGOS.put("_360",R.drawable.maka_start_360_assistant);
        CHANNEL_LOGOS.put("pp",R.drawable.maka_start_pp_assistant_new);
        CHANNEL_LOGOS.put("tengxunyingyongbao",R.drawable.maka_start_tencent);
    }
    private int minVersionf;
    private int maxVersionf;
    private int currentVersionf;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The channel is passed to both analytics SDKs before the base class onCreate runs, then
        // the config load starts.
        String channel = AssetsReader.getChannel();
        AnalyticsConfig.setChannel(channel);
        GrowingIO.getInstance().setChannel(channel);
        super.onCreate(savedInstanceState, R.layout.activity_main);
        ConfigLoader.loadConfig();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mStartHandler != null) {
            // Drops the pending 4 second start so it cannot open the guide or home after this
            // activity is destroyed.
            mStartHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void initIntentSave(Bundle intent) {
        super.initIntentSave(intent);
        // Push is enabled each time this method runs, independent of the guide or update flow.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //开启推送
        mPushAgent.enable();
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView logo = (ImageView)findViewById(R.id.qudaolog);
        // -1 marks "no logo". A null channel or one absent from CHANNEL_LOGOS keeps it, which
        // hides the image. "pp", for example, finds its drawable and shows it.
        int channelLogoId = -1;
        String channel = AssetsReader.getChannel();
        if (channel != null && CHANNEL_LOGOS.containsKey(channel)){
            channelLogoId = CHANNEL_LOGOS.get(channel);
        }
        if (channelLogoId <= 0){
            logo.setVisibility(View.GONE);
        }else {
            logo.setImageResource(channelLogoId);
        }
    }

    @Override
    protected void initData() {
        super.initData();

            mStartHandler = new Handler();
            // Main screen navigation waits 4000 ms here, giving the splash and logo that long on
            // screen. Update callbacks can clear mIsStart before the delay runs out.
            mStartHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity();
                }
            }, 4000);
            setUmengStatistical();
            AppStateManager appStateManager = new AppStateManager(MainActivity.this);
            // When checkAndMarkFirstStartApp1 returns false, the new guide is marked as seen.
            if (!appStateManager.checkAndMarkFirstStartApp1()) {
                appStateManager.markNewGuideSeen();
            }
            if (appStateManager.isFirstLaunchPending()) {
                // Asset copying runs off the main thread so reading and writing several images
                // does not block the splash.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        moveImageToCache();
                    }
                }).start();
            }
    }

    private void moveImageToCache() {
        String[] images = {"S9T072NJOZ6JS5NZX6NZ.jpg","EESGN1OTDRNNBKYO6UPL.png",
                "FRG8LAKTBOIL5C1YHLUW.png","0PWUD2F0JWUAK8KTMN8Z.png",
                "40NWDLPEARNZLMNDN6TV.png","UIUNRWEWNJ9517L9ME1M.png",
                "VBZLFM32NEJMQZ0OSNDE.png",
        };
        // Each image is cached under the image host URL joined with its asset name. An IOException
        // on one file is printed and the loop moves on to the next.
        for (int i =0; i< images.length;i++){
            try {
                InputStream is = getAssets().open(images[i]);
                BitmapDealManager.saveImageToFileCache(is, ApiUrls.imageHost + images[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Synchronized because both the delayed Runnable and the update listener's retry call it. The
     * guide check comes first, so the guide preference takes priority over mIsStart.
     */
    private synchronized void startActivity() {
        if (PreferenceHelper.getBoolean(this, KEY_IS_FIRST_GUIDE, true)) {
            initGuide();
        } else if(mIsStart){
            // Cleared before any launch, so a second call that gets past the guide check does
            // nothing.
            mIsStart = false;
            AppStateManager appStateManager = new AppStateManager(MainActivity.this);
            // When onLoading reports true, onFailed is recorded and a launcher shortcut is
            // requested before home opens.
            if (appStateManager.onLoading()){
                appStateManager.onFailed();
                createShortcut();
            }
            startHome();
        }
    }


    private void initGuide() {
        // The flag is written false before launching, so later starts skip the guide. Note that
        // the target is the store package's GuidePageActivity.
        PreferenceHelper.putBoolean(this, KEY_IS_FIRST_GUIDE, false);
        startActivity(new Intent(this, com.garlanex.app.store.ui.activity.GuidePageActivity.class));
        finish();
    }

    private void startHome() {
        if (UserSession.isLoggedIn()) {
                HomeActivity.open(this, 0);
        }else {
            HomeActivity.open(this, 0);
        }
        finish();
    }


    private void createShortcut() {
            // Builds the launcher's install-shortcut broadcast. The shortcut uses the app name and
            // launcher icon and opens this activity with ACTION_MAIN.
            Intent shortcutintent = new Intent( "com.android.launcher.action.INSTALL_SHORTCUT");
            // 不允许重复创建
            shortcutintent.putExtra("duplicate", false);
            // 应该和你的应用名字一致
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
            // 获取当前应用的图标
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher);
            // 图标
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // 设置该快捷方式启动的Intent(一般为开启当前应用)
            ComponentName cn = new ComponentName(this, getClass());
            Intent launchintent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchintent);
            sendBroadcast(shortcutintent);
    }

    private void setUmengStatistical() {
        // Turns on analytics encryption and switches off automatic activity duration tracking
        // before the update check.
        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.openActivityDurationTrack(false);
        checkUpdate();
    }

    private void checkUpdate(){
    }

    private void updateApp(){
        UpdateConfig.setDebug(true);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Fetches the config JSON. The data.min_version and data.max_version strings are parsed as
        // floats and truncated to ints, so "3.9" becomes 3.
        OkHttpUtil.getInstance().getString(ApiUrls.configUrl, new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                if (result != null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("data") != null){
                            JSONObject json = jsonObject.optJSONObject("data");
                            String min = json.getString("min_version");
                            String max = json.getString("max_version");
                            minVersionf = (int) Float.parseFloat(min);
                            maxVersionf = (int) Float.parseFloat(max);
                            // Posted to the main looper so the update agent and its dialogs are
                            // set up on the UI thread, and skipped if the activity is already
                            // finishing.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()){
                                        upDate();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void upDate(){


        // Both listeners are registered before update(this), so the result of that check reaches
        // them.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        // Status 0 clears mIsStart so the pending timed start will not leave this
                        // screen while the dialog is up. The response is kept for a later
                        // download.
                        mIsStart = false;
                        mUpdateResponse = updateInfo;
                            UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
                        break;
                    case 1:
                    case 3:
                        // Statuses 1 and 3 retry the normal start after one second; other statuses
                        // leave the timed start alone.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity();
                            }
                        },1000);
                        break;
                }
            }
        });
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 6:
                        // Dialog status 6 with a forced update shows a remind box, whose left
                        // button downloads and right button finishes. Without a forced update it
                        // goes straight home.
                        if (isForcedUpdate()){
                            showRemindBox(new int[]{R.string.maka_update, R.string.maka_cancel}, R.string.maka_must_update, R.string.maka_toast);
                        }else {
                            startHome();
                        }
                        break;
                }
            }
        });
        UmengUpdateAgent.update(this);




    }


    @Override
    protected void onRemindBoxLeftButtonClick(int requestCode) {
        super.onRemindBoxLeftButtonClick(requestCode);
        UmengUpdateAgent.startDownload(this, mUpdateResponse);
    }

    @Override
    protected void onRemindBoxRightButtonClick(int requestCode) {
        super.onRemindBoxRightButtonClick(requestCode);
        finish();
    }

    /**
     * Forced only when the configured minimum exceeds the installed version code. With min 5 and
     * current 4 it returns true; equal values return false. If no config was parsed, minVersionf
     * stays 0, so any positive version code returns false.
     */
    private boolean isForcedUpdate(){
        currentVersionf = KeyboardUtil.getVersionCode();
        return minVersionf > currentVersionf;

    }

}
