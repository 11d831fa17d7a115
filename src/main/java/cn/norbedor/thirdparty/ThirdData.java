/*
 * Holds one provider's token fields as strings. OtherApi copies them to and from Oauth2 and saves
 * them through Db.
 */
package cn.norbedor.thirdparty;

/**
 * A provider's stored token (name is the provider), stored by Db.
 */
public class ThirdData {

	/**
	 * The provider's type. OtherApi looks a stored record up by this name and skips saving when
	 * its access_token is unchanged.
	 */
	private String name;
	private String access_token;
	/**
	 * Kept as the text the provider gave, not converted to a number.
	 */
	private String expires_in;
	private String refresh_token;
	private String openid;
	private String openkey;

	public void setName(String name) {
		this.name = name;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenkey() {
		return openkey;
	}

	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}

}
