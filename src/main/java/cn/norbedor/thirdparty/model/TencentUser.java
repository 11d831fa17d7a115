package cn.norbedor.thirdparty.model;

/**
 * Tencent Weibo's user (the data of user/info).
 */
public class TencentUser {

	private String nick;
	private String head;

	public String getNick() {
		return nick;
	}

	public String getHead() {
		return head;
	}

}
