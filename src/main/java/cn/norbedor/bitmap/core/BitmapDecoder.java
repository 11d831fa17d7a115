package cn.norbedor.bitmap.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

import cn.norbedor.utils.FileOperator;

public class BitmapDecoder {

	/**
	 * Decodes a file no larger than the screen needs; null for a null path or an unreadable file.
	 */
	public static Bitmap decodeFile(String path) {
		if (path == null) {
			return null;
		}
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return decodeFile(path, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Decodes with the largest power-of-two sample size that still leaves the image at least
	 * maxWidth wide and maxHeight high (no sampling when a bound is 0 or less).
	 */
	public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		try {
			// The file is read here and decoded from memory, which leaves the file handling to
			// java.io alone.
			byte[] data = FileOperator.getBytesFromFile(new File(path));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		int sample = 1;
		if (maxWidth <= 0 || maxHeight <= 0) {
			return sample;
		}
		int width = options.outWidth;
		int height = options.outHeight;
		while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		return sample;
	}
}
