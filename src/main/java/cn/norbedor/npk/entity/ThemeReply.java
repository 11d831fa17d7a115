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

	public void setUser(User user) {
		this.user = user;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public List<ThemeImage> getImgs() {
		return imgs;
	}

	public void setImgs(List<ThemeImage> imgs) {
		this.imgs = imgs;
	}

}
