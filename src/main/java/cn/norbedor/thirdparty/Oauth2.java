/*
 * A plain holder with a getter and a setter for each field and no logic of its own. Nothing checks
 * the values or the order in which they are set, so each field is null until a caller stores a
 * value and then holds whatever was stored last. One object serves both the fixed settings and the
 * grant state, so the same instance has to be kept from the authorize step through to the token
 * exchange.
 */
package cn.norbedor.thirdparty;

/**
 * One provider's OAuth2 settings (its app key, URLs, the authorize parameters) and the state of
 * the grant: the code that came back, then the token.
 */
public class Oauth2 {

	private String client_id;
	/**
	 * client_id and client_secret identify the app to the provider in the OAuth2 exchange.
	 */
	private String client_secret;
	private String authorization_url;
	private String accesstoken_url;
	/**
	 * The address the provider sends the user back to with the authorization code.
	 */
	private String redirect_uri;
	/**
	 * In OAuth2, "code" asks for an authorization code rather than a token.
	 */
	private String response_type;
	/**
	 * In OAuth2, "authorization_code" trades a code for a token, and "refresh_token" trades a
	 * refresh token for a new one.
	 */
	private String grant_type;
	/**
	 * In OAuth2, the provider returns state unchanged, so it can be compared with the value that
	 * was sent.
	 */
	private String state;
	private String view;
	private String wap;
	private String forcelogin;
	/**
	 * The authorization code that came back on the redirect; it is exchanged at accesstoken_url.
	 */
	private String code;
	private String access_token;
	/**
	 * In OAuth2 this is the token's lifetime in seconds, kept here as a string.
	 */
	private String expires_in;
	/**
	 * In OAuth2, a refresh token gets a new access token without sending the user through the
	 * authorize step again.
	 */
	private String refresh_token;
	private String openid;
	private String openkey;

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getClient_secret() {
		return client_secret;
	}

	public void setClient_secret(String client_secret) {
		this.client_secret = client_secret;
	}

	public String getAuthorization_url() {
		return authorization_url;
	}

	public void setAuthorization_url(String authorization_url) {
		this.authorization_url = authorization_url;
	}

	public String getAccesstoken_url() {
		return accesstoken_url;
	}

	public void setAccesstoken_url(String accesstoken_url) {
		this.accesstoken_url = accesstoken_url;
	}

	public String getRedirect_uri() {
		return redirect_uri;
	}

	public void setRedirect_uri(String redirect_uri) {
		this.redirect_uri = redirect_uri;
	}

	public String getResponse_type() {
		return response_type;
	}

	public void setResponse_type(String response_type) {
		this.response_type = response_type;
	}

	public String getGrant_type() {
		return grant_type;
	}

	public void setGrant_type(String grant_type) {
		this.grant_type = grant_type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getWap() {
		return wap;
	}

	public void setWap(String wap) {
		this.wap = wap;
	}

	public String getForcelogin() {
		return forcelogin;
	}

	public void setForcelogin(String forcelogin) {
		this.forcelogin = forcelogin;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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
