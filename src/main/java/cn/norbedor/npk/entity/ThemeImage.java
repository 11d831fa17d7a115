/*
 * One image of a Theme or ThemeReply, with its size given as two strings.
 */
package cn.norbedor.npk.entity;

public class ThemeImage {

	private String img;
	private String img_width;
	private String img_height;

	public String getImg() {
		return img;
	}

	public String getImg_width() {
		return img_width;
	}

	public String getImg_height() {
		return img_height;
	}

}
