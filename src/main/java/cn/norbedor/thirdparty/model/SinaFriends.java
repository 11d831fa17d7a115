package cn.norbedor.thirdparty.model;

/**
 * A Sina Weibo user of the mutual-follow list; isChack is the local tick ("c" = ticked), not in the reply.
 */
public class SinaFriends {

	private String name;
	private String avatar_hd;
	private String friends_count;
	private String followers_count;
	private String isChack;

	public String getName() {
		return name;
	}

	public String getAvatar_hd() {
		return avatar_hd;
	}

	public String getFriends_count() {
		return friends_count;
	}

	public String getFollowers_count() {
		return followers_count;
	}

	public String getIsChack() {
		return isChack;
	}

	public void setIsChack(String isChack) {
		this.isChack = isChack;
	}

}
