package cn.norbedor.thirdparty.model;

/**
 * Taobao's token reply; expires_in is a number of seconds.
 */
public class TaoBaoToken {

	private String access_token;
	private long expires_in;
	private String refresh_token;

	public String getAccess_token() {
		return access_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

}
