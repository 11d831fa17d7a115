package cn.norbedor.thirdparty.model;

/**
 * Taobao's buyer (the user of taobao.user.buyer.get).
 */
public class TaoBaoUser {

	private String nick;
	private String avatar;

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

}
