/*
 * Logs warnings under one fixed tag; a null message logs as "null".
 */
package cn.norbedor.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class L {

	private static final String TAG = "npk";

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

}
