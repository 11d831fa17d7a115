/*
 * One discussion thread: title, author name, time, reply count and text, the author as a User, its
 * images as ThemeImage entries and its replies in post as ThemeReply entries. All fields are
 * read-only. post_count is a separate string, and nothing here keeps it equal to post's size.
 */
package cn.norbedor.npk.entity;

import java.util.List;

public class Theme {

	private String tid;
	private String title;
	private String user_name;
	private String create_time;
	private String post_count;
	private String content;
	private User user;
	private List<ThemeImage> imgs;
	private List<ThemeReply> post;

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPost_count() {
		return post_count;
	}

	public String getContent() {
		return content;
	}

	public User getUser() {
		return user;
	}

	public List<ThemeImage> getImgs() {
		return imgs;
	}

	public List<ThemeReply> getPost() {
		return post;
	}

}
