/*
 * Holds a member's identity, login token, names, avatar fields, profile text and counters. Only
 * uid and is_follow can be changed after the object is read, so a screen can update the follow
 * state it shows without fetching a fresh copy.
 */
package cn.norbedor.npk.entity;

import java.io.Serializable;

/**
 * A member. Read from the server's JSON, passed between screens, and the logged-in one is stored by Db.
 */
public class User implements Serializable {

	/**
	 * Kept at 1 so serialized copies stay readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String token;
	private String user_name;
	private String nick_name;
	private String avatarAdd;
	private String user_avatar;
	private String gender;
	private String introduce;
	/**
	 * The counts are strings and must be parsed before any arithmetic.
	 */
	private String follows;
	private String fans;
	private String favs;
	private int is_follow;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getAvatarAdd() {
		return avatarAdd;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getGender() {
		return gender;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getFollows() {
		return follows;
	}

	public String getFans() {
		return fans;
	}

	public String getFavs() {
		return favs;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}

}
