/*
 * Shows a 300 by 300 dp floating panel of upload-music tips that closes when its ensure button is
 * tapped. The click listener is attached in show(), after the panel is shown.
 */
package com.garlanex.app.util.view;

import android.app.Activity;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.FloatingPanel;

public class MakaUploadMusicDialog implements View.OnClickListener {
    private FloatingPanel mFloatWindow;

    public MakaUploadMusicDialog(final Activity activity) {
        mFloatWindow = new FloatingPanel(R.layout.upload_music_tips, activity, ScreenUtils.dpToPx(300.0F), ScreenUtils.dpToPx(300.0F));
    }


    @Override
    public void onClick(final View view) {
        mFloatWindow.dismiss();
    }

    public void show() {
        mFloatWindow.show();
        mFloatWindow.getContentView().findViewById(R.id.ensure).setOnClickListener(this);
    }
}
