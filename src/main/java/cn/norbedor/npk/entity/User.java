package cn.norbedor.npk.entity;

import java.io.Serializable;

/**
 * A member. Read from the server's JSON, passed between screens, and the logged-in one is stored by Db (id is its key).
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String uid;
	private String token;
	private String user_name;
	private String nick_name;
	private String avatarAdd;
	private String user_avatar;
	private String gender;
	private String introduce;
	private String follows;
	private String fans;
	private String favs;
	private int is_follow;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAvatarAdd() {
		return avatarAdd;
	}

	public void setAvatarAdd(String avatarAdd) {
		this.avatarAdd = avatarAdd;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getFollows() {
		return follows;
	}

	public void setFollows(String follows) {
		this.follows = follows;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getFavs() {
		return favs;
	}

	public void setFavs(String favs) {
		this.favs = favs;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}

}
