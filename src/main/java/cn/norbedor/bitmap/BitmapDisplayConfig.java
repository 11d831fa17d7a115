package cn.norbedor.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * How BitmapManager shows an image: the largest size, in pixels, a bitmap is decoded to. The
 * default is the screen size.
 */
public class BitmapDisplayConfig {

	private int bitmapMaxWidth;
	private int bitmapMaxHeight;

	public BitmapDisplayConfig(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		bitmapMaxWidth = dm.widthPixels;
		bitmapMaxHeight = dm.heightPixels;
	}

	public int getBitmapMaxWidth() {
		return bitmapMaxWidth;
	}

	public void setBitmapMaxWidth(int bitmapMaxWidth) {
		this.bitmapMaxWidth = bitmapMaxWidth;
	}

	public int getBitmapMaxHeight() {
		return bitmapMaxHeight;
	}

	public void setBitmapMaxHeight(int bitmapMaxHeight) {
		this.bitmapMaxHeight = bitmapMaxHeight;
	}
}
