/*
 * A read-only bean with no setters, filled by reflection. Saved by Db, userInfo and sharelist
 * would each become one JSON text column.
 */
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

	public String getTitle() {
		return title;
	}

	public String getUsername() {
		return username;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public List<Product> getSharelist() {
		return sharelist;
	}

}
