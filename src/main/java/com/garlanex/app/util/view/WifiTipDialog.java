/*
 * Shows a 270x180 dp floating tip with a checkbox and a confirm button. The checkbox state and the
 * confirm date are stored in the "setting" preferences file. noShowTip returns true only when the
 * box is checked and the stored date equals the current date, letting a caller skip the tip for
 * the rest of that day.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.data.PrefsUtil;
import com.garlanex.app.util.toast.FloatingPanel;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.ScreenUtils;
import com.rey.material.widget.CheckBox;

public class WifiTipDialog{
    /**
     * Shared by the PrefsUtil writes and the direct SharedPreferences read in noShowTip, so both
     * sides must use this same name.
     */
    private static final String FILE = "setting";
    private static final String KEY_SHOW_FLOW = "show_flow";
    private static final String KEY_WIFI_DATE = "wifi_date";
    private static final String KEY_WIFI_TIP = "wifi_tip";
    private View mView;
    private TextView mEnsure;
    private CheckBox mCheckBox;
    private Context mContext;
    private FloatingPanel mFloatWindow;

    public WifiTipDialog(Context context) {
        this.mContext = context;
        mFloatWindow = new FloatingPanel(R.layout.view_wifi_tip, context, ScreenUtils.dpToPx(270.0F), ScreenUtils.dpToPx(180.0F));
    }

    public void show() {
        mFloatWindow.show();

        // Finds the views and attaches the listeners only on the first show; later shows reuse
        // them.
        if (mView == null) {
            mView = mFloatWindow.getContentView();

            mCheckBox = (CheckBox) mView.findViewById(R.id.switch_closed);
            mEnsure = (TextView) mView.findViewById(R.id.ensure);
            // Every toggle is saved at once, even without confirming; unchecking stores false.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        //记录勾选信息
                        saveChecked();
                }
            });

            mEnsure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录确认日期
                    saveTime();
                    // Dismisses only after the date has been written.
                    mFloatWindow.dismiss();
                }
            });
        }
    }

    private void saveTime() {
        // Stores the current date as a string; noShowTip compares it by exact equality, so both
        // sides must use StringUtil's format.
        PrefsUtil.putString(KEY_SHOW_FLOW, StringUtil.getCurrentDate(),FILE);
    }

    private void saveChecked() {
        PrefsUtil.putBoolean(KEY_WIFI_TIP, mCheckBox.isChecked(),FILE);
    }

    /**
     * Both conditions are required. For example, checked and confirmed on a previous day gives a
     * stored date that differs from the current date, so the result is false. A date that was
     * never saved reads back empty and fails the length check.
     */
    public static boolean noShowTip() {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(FILE,Context.MODE_PRIVATE);
        String time = preferences.getString(KEY_SHOW_FLOW,"");
        boolean isCheck = preferences.getBoolean(KEY_WIFI_TIP,false);

        if (isCheck && time.length() != 0 && StringUtil.getCurrentDate().equals(time)) {
            return true;
        }else {
            return false;
        }
    }
}
