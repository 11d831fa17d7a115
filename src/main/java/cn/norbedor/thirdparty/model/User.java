package cn.norbedor.thirdparty.model;

/**
 * A provider's user as convert2User gives it: nickname and head image url.
 */
public class User {

	private String nick;
	private String head;

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setHead(String head) {
		this.head = head;
	}

}
