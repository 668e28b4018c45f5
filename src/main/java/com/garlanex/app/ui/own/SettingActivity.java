/*
 * Settings screen that places a MineInfoFragment in the R.id.fragment container and owns the
 * NetworkImageLoader handed to it.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;

public class SettingActivity extends MakaCommonActivity {
    private NetworkImageLoader mImageLoader;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting, R.string.maka_setting);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        // The loader must exist before the fragment is created, because newInstance receives it.
        initImageLoader();
        // replace swaps out anything already in the container, so each initView call leaves a
        // single MineInfoFragment there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, MineInfoFragment.newInstance(mImageLoader))
                .commit();
    }

    private void initImageLoader() {
        mImageLoader = new NetworkImageLoader();
    }

    /**
     * Creates a loader on demand when none exists, so this getter never returns null.
     */
    public NetworkImageLoader getmImageLoader() {
        if (mImageLoader == null) {
            initImageLoader();
        }
        return mImageLoader;
    }

    /**
     * Replaces the loader that later getmImageLoader calls return.
     */
    public void setmImageLoader(NetworkImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
    }
}
