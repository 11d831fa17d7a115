/*
 * One reply in a Theme's post list: the author both as a User and by name, the text, the creation
 * time and its own images, all read-only.
 */
package cn.norbedor.npk.entity;

import java.util.List;

public class ThemeReply {

	private User user;
	private String user_name;
	private String content;
	private String create_time;
	private List<ThemeImage> imgs;

	public User getUser() {
		return user;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public List<ThemeImage> getImgs() {
		return imgs;
	}

}
