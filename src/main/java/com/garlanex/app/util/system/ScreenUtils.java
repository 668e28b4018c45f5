/*
 * Reads screen size, density and dp/px conversions from the display of the Context held in
 * AppContext, so they need MakaApplication.onCreate to have run first. getStatusBarHeight instead
 * uses the Resources it is given.
 */
package com.garlanex.app.util.system;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

	public static int getScreenHeight() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getDisplay().getMetrics(outMetrics);

		return outMetrics.heightPixels;
	}

	public static int getScreenWidth() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getDisplay().getMetrics(outMetrics);

		return outMetrics.widthPixels;
	}

	private static Display getDisplay() {
		WindowManager manager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
		return manager.getDefaultDisplay();
	}

	/**
	 * 获取屏幕密度
	 *
	 * @return
	 */
	public static float getScreenDensity() {
		return AppContext.getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * dp转化px
	 *
	 * @param dp
	 * @return
	 */
	public static int dpToPx(float dp) {
		float density = AppContext.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
		// plus 0.5 gives 28px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * px转dp
	 *
	 * @param px
	 * @return
	 */
	public static int pxToDp(float px) {
		float density = AppContext.getContext().getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 100px at density 3 is 33.33, plus 0.5 truncates to 33dp.
		return (int) (px / density + 0.5f);
	}

	/**
	 * 获取Statusbar的高度
	 *
	 * @param resources
	 * @return 高度(单位:像素)
	 */
	public static int getStatusBarHeight(Resources resources) {
		int height = 0;

		try {
			// Reads the status_bar_height id from the platform's internal R.dimen class by
			// reflection; any failure leaves height at 0.
			Class clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int size = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			height = resources.getDimensionPixelSize(size);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return height;
	}
}
