/*
 * Shows a full-screen floating panel that offers three ways to start a design, drawn over a
 * caller-supplied background bitmap. show attaches click handlers once and replaces the background
 * on every call. Any tap on the panel's buttons, including close, dismisses it before acting. Free
 * creation opens the design screen directly, while the two template choices record a stat and
 * switch tabs only when the hosting activity is the home screen.
 */
package com.garlanex.app.util.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.ui.homepage.DesignNormalActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.FloatingPanel;

public class CreateDialog implements View.OnClickListener{
    private FloatingPanel mFloatWindow;
    private ImageView mBgImage;
    private MakaCommonActivity mContext;

    public CreateDialog(MakaCommonActivity context){
        this.mContext = context;
        int width = ScreenUtils.getScreenWidth();
        // Height leaves out the status bar so the panel fits the area below it.
        int hight = ScreenUtils.getScreenHeight()-ScreenUtils.getStatusBarHeight(mContext.getResources());
        mFloatWindow = new FloatingPanel(R.layout.view_create_dialog, mContext,width,hight);
    }

    public void show(final Bitmap bitmap){
        mFloatWindow.show();
        if(mBgImage == null){
            mBgImage = (ImageView)mFloatWindow.getContentView().findViewById(R.id.bg);
            mFloatWindow.getContentView().findViewById(R.id.free_create).setOnClickListener(this);
            mFloatWindow.getContentView().findViewById(R.id.mine_template).setOnClickListener(this);
            mFloatWindow.getContentView().findViewById(R.id.template_store).setOnClickListener(this);
            mFloatWindow.getContentView().findViewById(R.id.close).setOnClickListener(this);
        }
        // Runs on every show, so each call can present a different background.
        mBgImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the switch, so the close button needs no case of its own.
        mFloatWindow.dismiss();
        switch (v.getId()){
            case R.id.free_create:
                DesignNormalActivity.open(mContext,true);
                StatUtil.recordClick("Freelance_Creation_ClickKey");
                break;
            case R.id.mine_template:
                StatUtil.recordClick("Click_AddButton_Template_ClickKey");
                // The stat is recorded even when the context is not a HomeActivity; in that case
                // nothing else happens.
                if(mContext instanceof HomeActivity){
                    ((HomeActivity)mContext).showMineTemplate();
                }
                break;
            case R.id.template_store:
                StatUtil.recordClick("Click_AddButton_Store_ClickKey");
                if(mContext instanceof HomeActivity){
                    ((HomeActivity)mContext).showTemplateStore();
                }
                break;
        }
    }
}
