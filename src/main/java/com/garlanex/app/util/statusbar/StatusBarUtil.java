package com.garlanex.app.util.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar height, colour and icon mode. Colours need Android 5, dark icons Android 6; older
 * systems are left as they are.
 */
public class StatusBarUtil {

	/**
	 * Height of the system status bar in pixels, 0 if the system does not say.
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * Colours the status bar; alpha (0..255) darkens the colour, 0 keeps it. The icons turn light.
	 */
	public static void setColor(Activity activity, int color, int alpha) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float keep = 1 - alpha / 255f;
			window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * keep),
					(int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
			setDarkIcons(activity, false);
		}
	}

	/**
	 * dark: a white status bar with dark icons; otherwise light icons.
	 */
	public static void setStatusBarMode(Activity activity, boolean dark) {
		if (dark) {
			setColor(activity, Color.WHITE, 0);
		}
		setDarkIcons(activity, dark);
	}

	public static void setLightMode(Activity activity, boolean light) {
		setStatusBarMode(activity, light);
	}

	private static void setDarkIcons(Activity activity, boolean dark) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			if (dark) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}
}
