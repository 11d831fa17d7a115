package cn.norbedor.npk.entity;

import java.util.List;

public class Collocation {

	private String id;
	private String title;
	private String username;
	private User userInfo;
	private List<Product> sharelist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}

	public List<Product> getSharelist() {
		return sharelist;
	}

	public void setSharelist(List<Product> sharelist) {
		this.sharelist = sharelist;
	}

}
