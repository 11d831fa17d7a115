/*
 * A read-only Serializable bean. Serializing it also serializes its User, which must then be
 * Serializable too.
 */
package cn.norbedor.npk.entity;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private User user;
	private String content;
	private String time;

	public User getUser() {
		return user;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

}
