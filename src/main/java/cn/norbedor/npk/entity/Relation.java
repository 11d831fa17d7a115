package cn.norbedor.npk.entity;

/**
 * A follow: login_uid follows uid. Stored by Db (id is its key).
 */
public class Relation {

	private int id;
	private String login_uid;
	private String uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogin_uid() {
		return login_uid;
	}

	public void setLogin_uid(String login_uid) {
		this.login_uid = login_uid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
