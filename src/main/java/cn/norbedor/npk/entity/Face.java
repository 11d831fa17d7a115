package cn.norbedor.npk.entity;

import android.graphics.Bitmap;

/**
 * One smiley: its asset file name, the sign that stands for it in text, and its image.
 */
public class Face {

	private String fileName;
	private String sign;
	private Bitmap bitmap;

	public Face(String fileName, String sign, Bitmap bitmap) {
		this.fileName = fileName;
		this.sign = sign;
		this.bitmap = bitmap;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSign() {
		return sign;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
