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

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getPost_count() {
		return post_count;
	}

	public void setPost_count(String post_count) {
		this.post_count = post_count;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<ThemeImage> getImgs() {
		return imgs;
	}

	public void setImgs(List<ThemeImage> imgs) {
		this.imgs = imgs;
	}

	public List<ThemeReply> getPost() {
		return post;
	}

	public void setPost(List<ThemeReply> post) {
		this.post = post;
	}

}
