package cn.norbedor.thirdparty.model;

/**
 * Tencent Weibo's user (the data of user/info).
 */
public class TencentUser {

	private String name;
	private String nick;
	private String head;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

}
