/*
 * Background-music picker that lists tracks through a MusicSelectPresenter, previews the chosen
 * track and returns the choice to the caller. The open methods start it for a result with request
 * code 273, storing the caller's string under the extra named by key. initData reads that string
 * back as the current music url and may pair it with a template MusicModel. The list reports picks
 * through onMusicListener, which updates the name label and plays or pauses the preview. Leaving
 * by the right button or the back key packs the selection as JSON into the same intent, under the
 * same extra, and finishes with RESULT_OK.
 */
package com.garlanex.app.ui.createproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.MusicModel;
import com.garlanex.app.presenter.createproject.MusicSelectPresenter;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.ActivityLauncher;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.json.JsonFieldReader;
import com.garlanex.app.util.view.ListViewWhitSelect;
import com.garlanex.app.util.view.MakaUploadMusicDialog;

import java.util.Map;

public class SelectMusicActivity extends MakaCommonActivity implements ListViewWhitSelect.OnItemMusicListener{


    private static final String KEY_TEMPLATE_MUSIC = "templateMusic";

    /**
     * This is the extra name both for the value passed in by open and for the JSON result, so the
     * result overwrites the incoming value in the returned intent.
     */
    private static String key = "";
    private ListViewWhitSelect mListView = null;
    private TextView mSelectMusicName;
    private TextView mSelectBottomTip;
    private MusicSelectPresenter mPresenterMusicSelect = null;
    private String mMusicUrl = "";
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private MakaUploadMusicDialog mMakaUploadMusicDialog;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_music_select, R.string.maka_bg_music, R.string.maka_ok);
    }

    @Override
    protected void initView() {
        mListView = (ListViewWhitSelect) findViewById(R.id.listselect);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
        mSelectMusicName = (TextView) findViewById(R.id.select_music_name);
        mSelectBottomTip = (TextView) findViewById(R.id.select_music_bottom);
        mSelectBottomTip.setOnClickListener(this);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mListView.setOnItemMusicListener(this);
        // Pull-to-refresh is turned off, and the list is loaded from initData instead.
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void initData() {
        mMusicUrl = getSelectMusicUrl(getIntent());
        mPresenterMusicSelect = new MusicSelectPresenter(SelectMusicActivity.this, mListView, mMusicUrl);
        MusicModel musicModel = getIntent().getParcelableExtra(KEY_TEMPLATE_MUSIC);
        if (musicModel != null) {
            mPresenterMusicSelect.setSelectedMusic(musicModel);
        }
        mPresenterMusicSelect.reloadMusic(0);
    }

    public void startPlayMusic(final String url, final String name) {
        // onMusicListener runs on this worker thread, which is why it posts its label update to
        // the main looper.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                onMusicListener(url, name);
            }
        };
        thread.start();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release and routed to onRightButtonClick. It therefore also
        // returns RESULT_OK with the current selection rather than a plain cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onRightButtonClick(null);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRightButtonClick(View view) {
        Intent intent = getIntent();
        Map<String, Object> selectMap = mListView.getSelectMap();

        if (selectMap != null) {
            // This local array shadows the static key field, which is why this.key is used below
            // as the extra name.
            String[] key = new String[]{"name", "url", "id", "version"};

            // Map entries 1, 5 and 6 supply name, url and id, and version is fixed at 1. The two
            // arrays are handed to JsonFieldReader as parallel key and value lists.
            String[] value = new String[]{(String)selectMap.get("1"), (String)selectMap.get("5"),
                    (String)selectMap.get("6"), "1"};

            JsonFieldReader jsonFieldReader = new JsonFieldReader(key, value);
            intent.putExtra(this.key, jsonFieldReader.toString());
        }else {
            // With nothing selected, an empty string is returned, replacing the value the caller
            // passed in.
            intent.putExtra(this.key, "");
        }
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.maka_activity_no_doing, R.anim.maka_activity_out);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.select_music_bottom:
                if (mMakaUploadMusicDialog == null) {
                    mMakaUploadMusicDialog = new MakaUploadMusicDialog(this);
                }
                mMakaUploadMusicDialog.show();
                StatUtil.recordClick("Editor_HowUploadMusic_ClickKey");
                break;
        }
    }

    @Override
    public void onMusicListener(final String url, final String name) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mSelectMusicName.setText(name);
            }
        });
        // Only a url whose trimmed text starts with http is played. A null, blank or any other
        // value pauses the preview instead, while the name label is updated in every case.
        if (url != null && url.trim().length() != 0 && url.trim().startsWith("http")) {

            mPresenterMusicSelect.playUrl(url);
        } else {
            mPresenterMusicSelect.pausePlayer();
        }
    }

    @Override
    protected void onPause() {
        addUmengPageOnPause("MusicView_ViewKey");
        super.onPause();
        // Presenter calls are null-checked in onPause, onResume and onDestroy because the
        // presenter is only created in initData.
        if (mPresenterMusicSelect != null) {
            mPresenterMusicSelect.pausePlayer();
        }
    }

    @Override
    protected void onResume() {
        addUmengPageOnResume("MusicView_ViewKey");
        super.onResume();
        if (mPresenterMusicSelect != null) {
            mPresenterMusicSelect.resumePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenterMusicSelect != null) {
            mPresenterMusicSelect.pausePlayer();
        }
    }

    public static String getSelectMusicUrl(Intent intent) {
        if (intent == null) {
            return "";
        }
        // Returns null, not an empty string, when the intent lacks the extra.
        return intent.getStringExtra(key);
    }

    public static void open(Activity activity, String key) {
        ActivityLauncher.launch(activity, SelectMusicActivity.class, SelectMusicActivity.key, key,
                273);
    }

    public static void open(Activity activity, String key, MusicModel targetMusicModel) {
        Intent intent = new Intent(activity, SelectMusicActivity.class);
        intent.putExtra(SelectMusicActivity.key, key);
        intent.putExtra(KEY_TEMPLATE_MUSIC, targetMusicModel);
        activity.startActivityForResult(
                intent,
                273
        );
    }
}
