/*
 * Carries one shared item in the DetailsResponse, ProductsResponse and ShareImgResponse replies
 * and inside Style.sharelist, with its poster as a User and its comments. It is Serializable, so
 * the whole item, including those nested objects, goes through Java serialization in one piece.
 * Only share_id and price have setters; every other field can be filled only by reflection.
 */
package cn.norbedor.npk.entity;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {

	/**
	 * Fixed at 1, so serialized copies still read back as compatible after fields are added; the
	 * new fields then come back null or 0.
	 */
	private static final long serialVersionUID = 1L;

	private String share_id;
	private String img;
	private String img1;
	/**
	 * Image sizes are strings and must be parsed before any layout arithmetic.
	 */
	private String img_width;
	private String img_height;
	private String price;
	private String collect_count;
	private String comment_count;
	private String content;
	private String ymd;
	private String weekdate;
	private String hour;
	private String url;
	private String taoke_url;
	/**
	 * An int rather than a boolean; this class sets no particular values for it.
	 */
	private int isfav;
	private User userInfo;
	private List<Comment> comments;

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public String getImg() {
		return img;
	}

	public String getImg1() {
		return img1;
	}

	public String getImg_width() {
		return img_width;
	}

	public String getImg_height() {
		return img_height;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCollect_count() {
		return collect_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public String getContent() {
		return content;
	}

	public String getYmd() {
		return ymd;
	}

	public String getWeekdate() {
		return weekdate;
	}

	public String getHour() {
		return hour;
	}

	public String getUrl() {
		return url;
	}

	public String getTaoke_url() {
		return taoke_url;
	}

	public int getIsfav() {
		return isfav;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public List<Comment> getComments() {
		return comments;
	}

}
