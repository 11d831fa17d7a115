package cn.norbedor.npk.entity;

/**
 * A follow: login_uid follows uid. Stored by Db.
 */
public class Relation {

	private String login_uid;
	private String uid;

	public void setLogin_uid(String login_uid) {
		this.login_uid = login_uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
