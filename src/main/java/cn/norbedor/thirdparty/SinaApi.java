/*
 * Signs in to Sina Weibo and posts weibos on top of OtherApi's flow, using the base POST token
 * exchange with JSON replies. decodeTokenResult keeps the uid as openid. getPublicParams sends it
 * back as uid, together with the token, on the user and friend calls. All of these need oauth2 to
 * have been set up by getOauth2 first.
 */
package cn.norbedor.thirdparty;

import android.content.Context;

import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.net.http.AjaxParams;
import cn.norbedor.thirdparty.model.User;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Sina Weibo client (OAuth2, JSON replies); the user id comes with the token and is kept as
 * openid.
 */
public class SinaApi extends OtherApi {

	private final String appKey = "YOUR_SINA_APP_KEY";
	private final String appSecret = "YOUR_SINA_APP_SECRET";

	private final String authorization_url = "https://api.weibo.com/oauth2/";

	private final static String QUERYUSEINFO_URL = "https://api.weibo.com/2/users/show.json";// 用户信息
	private final static String SEND_MSG_URL = "https://api.weibo.com/2/statuses/update.json";// 发文字微博
	private final static String SEND_IMG_MSG_URL = "https://upload.api.weibo.com/2/statuses/upload.json";// 发带图片的微博
	private final static String FRIENDS_URL = "https://api.weibo.com/2/friendships/friends/bilateral.json";// 互粉列表

	public SinaApi(Context mContext, String type) {
		super(mContext, type);
	}

	@Override
	protected void initOauth2() {
		oauth2 = new Oauth2();
		oauth2.setClient_id(appKey);
		oauth2.setClient_secret(appSecret);
		oauth2.setAuthorization_url(authorization_url + "authorize");
		oauth2.setAccesstoken_url(authorization_url + "access_token");
		oauth2.setRedirect_uri(getRedirect_uri());
		oauth2.setResponse_type(getResponse_type());
		oauth2.setGrant_type(getGrantType());
		oauth2.setState(getState());
		// Unlike the QQ and WeChat setups, forcelogin is set here, so getAuthorizationUrl adds
		// forcelogin=true.
		oauth2.setForcelogin(getForcelogin());
	}

	private AjaxParams getPublicParams() {
		AjaxParams params = new AjaxParams();
		params.put("access_token", oauth2.getAccess_token());
		params.put("uid", oauth2.getOpenid());
		return params;
	}

	@Override
	public void decodeTokenResult(String info) {
		// A numeric uid comes back as whole-number text, for example 12345 rather than 12345.0.
		// refresh_token is not touched, so it keeps whatever getOauth2 loaded.
		oauth2.setAccess_token(getJsonValue(info, "access_token"));
		oauth2.setExpires_in(getJsonValue(info, "expires_in"));
		oauth2.setOpenid(getJsonValue(info, "uid"));
	}

	@Override
	public void getUserInfo(IUser user) {
		http.get(QUERYUSEINFO_URL, getPublicParams(), infoCallBack(user));
	}

	@Override
	public User convert2User(String info) {
		User user = new User();
		user.setNick(getJsonValue(info, "screen_name"));
		user.setHead(getJsonValue(info, "avatar_large"));
		return user;
	}

	/**
	 * A weibo of the text, with the picture when there is one. A refused post is handed on as its
	 * error text.
	 */
	@Override
	public void sendMsgAndImage(String content, File file, IMessage message) {
		// Only the token is sent here, not the uid.
		AjaxParams params = new AjaxParams();
		params.put("access_token", oauth2.getAccess_token());
		params.put("status", content);
		String url = SEND_MSG_URL;
		if (file != null) {
			try {
				params.put("pic", file);
				// Set after the file is added, so a file that cannot be opened keeps the text-only
				// url.
				url = SEND_IMG_MSG_URL;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		http.post(url, params, messageCallBack(message));
	}

	/** A posted weibo comes back with its id; a refusal has an error_code. */
	@Override
	public boolean sendSuccess(String response) {
		// Example: a reply {"id":5} counts as sent, while {"error_code":1} does not.
		return getJsonValue(response, "id") != null
				&& getJsonValue(response, "error_code") == null;
	}

	@Override
	public void getFriendList(final GetFriendsList list) {
		AjaxParams params = getPublicParams();
		// Asks for one page of up to 200 mutual followers. Only onSuccess is handled, so list is
		// called only when a reply comes.
		params.put("count", "200");
		http.get(FRIENDS_URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				list.getFriendsList(t.toString());
			}

		});
	}

}
