/*
 * Keeps a context and a FloatingPanel built from the alter-dialog layout, sized 270 by 180 dp
 * converted to pixels when the helper is constructed.
 */
package com.garlanex.app.util.toast;

import android.content.Context;

import com.garlanex.app.R;
import com.garlanex.app.util.system.ScreenUtils;

/**
 * Alter Dialog
 * 
 */
public class AlterDialogHelper {
    private FloatingPanel panel;
    private Context context;

    public AlterDialogHelper(Context context){
        this.context = context;
        panel = new FloatingPanel(R.layout.view_alter_dialog, context,ScreenUtils.dpToPx(270),ScreenUtils.dpToPx(180));

    }
}
