package cn.norbedor.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp to pixels.
 */
public class DensityUtil {

	public static float dp2Px(Activity activity, float dp) {
		return dp * activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * The screen's {width, height} in pixels.
	 */
	public static int[] getScreenWH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

}
