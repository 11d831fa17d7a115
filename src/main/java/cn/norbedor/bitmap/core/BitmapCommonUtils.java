package cn.norbedor.bitmap.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BitmapCommonUtils {

	/**
	 * The app's cache folder (on external storage when it is mounted) joined with dirName by "/".
	 * The folder is created if missing; with an empty dirName the result ends with "/".
	 */
	public static String getDiskCacheDir(Context context, String dirName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		String path = cacheDir.getPath() + "/" + dirName;
		new File(path).mkdirs();
		return path;
	}
}
