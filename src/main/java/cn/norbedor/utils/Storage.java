/*
 * Saves and reads strings in the private SharedPreferences file "data", and keeps a single Bitmap
 * in a static field shared across the process.
 */
package cn.norbedor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class Storage {

	public static void save(Context context, String key, String val) {
		SharedPreferences sp = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.putString(key, val);
		// commit writes to disk synchronously before returning.
		sharedata.commit();
	}
	
	public static String get(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Returns null when the key has never been saved.
		return sp.getString(key, null);
	}
	
	private static Bitmap bitmap;
	public static void setBitmap(Bitmap bitmap_) {
		bitmap=bitmap_;
	}
	public static Bitmap getBitmap() {
		return bitmap;
	}

}
