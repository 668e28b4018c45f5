/*
 * Shows a fixed-size floating tip panel and records, in the private "setting" preferences, that
 * its ensure button was pressed, so callers can check noPcTip() before showing it again. The
 * ensure view is looked up only after the panel is shown, because it comes from the panel's
 * content view.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.FloatingPanel;

public class PcTipDialog {
    private Context mContext;
    private FloatingPanel mFloatWindow;
    private View mView;
    private View mEnsure;
    private static final String FILE = "setting";
    private static final String KEY_PC_TIP = "pc_tip";

    public PcTipDialog(Context context) {
        this.mContext = context;
        // The panel is built once here at 310 by 342.5 dp, but show() looks up the content and
        // attaches the click listener again on every call.
        mFloatWindow = new FloatingPanel(R.layout.view_pc_tip, context, ScreenUtils.dpToPx(310), ScreenUtils.dpToPx(342.5f));
    }

    public void show() {
    	mFloatWindow.show();
    	mView=mFloatWindow.getContentView();
    	mEnsure=mView.findViewById(R.id.ensure);
    	mEnsure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The flag is saved before the dismiss, so a later noPcTip() check sees it even if
				// dismissing fails.
				saveState();
				mFloatWindow.dismiss();
			}
		});
    }
    
    /**
     * commit() writes synchronously, so the value is on disk before the panel closes.
     */
    private void saveState(){
    	SharedPreferences preferences = mContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_PC_TIP, true);
        editor.commit();
    }
    /**
     * Returns false until the ensure button has been pressed at least once. It reads through the
     * application context, so no instance is needed.
     */
    public static boolean noPcTip(){
    	 SharedPreferences preferences = AppContext.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
         return preferences.getBoolean(KEY_PC_TIP, false);
    }
}
