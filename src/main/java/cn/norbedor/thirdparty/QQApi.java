/*
 * Signs in to QQ and posts to Qzone on top of OtherApi's flow. The token exchange is chained:
 * first the base POST to the token url, then a GET to oauth2.0/me with the new token. The openid
 * from that reply is appended to the form-encoded token reply, so decodeTokenResult can read every
 * field with getValue. The user and post calls then reuse the token, appKey and openid through
 * getPublicParams, so they need oauth2 to have been set up by getOauth2 first.
 */
package cn.norbedor.thirdparty;

import android.content.Context;

import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.net.http.AjaxParams;
import cn.norbedor.thirdparty.model.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * QQ (Qzone) client. The token reply is form-encoded and holds no openid: it is asked for at
 * oauth2.0/me right after the token, and added to the reply before it is read.
 */
public class QQApi extends OtherApi {

	private final String appKey = "YOUR_QQ_APP_ID";
	private final String appSecret = "YOUR_QQ_APP_KEY";

	/**
	 * Shared base of the authorize, token and me endpoints.
	 */
	private final String authorization_url = "https://graph.qq.com/oauth2.0/";

	private final static String QUERYUSEINFO_URL = "https://graph.qq.com/user/get_user_info";// 用户信息
	private final static String SEND_MSG_URL = "https://graph.qq.com/shuoshuo/add_topic";// 发表说说

	public QQApi(Context mContext, String type) {
		super(mContext, type);
	}

	@Override
	protected void initOauth2() {
		oauth2 = new Oauth2();
		oauth2.setClient_id(appKey);
		oauth2.setClient_secret(appSecret);
		oauth2.setAuthorization_url(authorization_url + "authorize");
		oauth2.setAccesstoken_url(authorization_url + "token");
		oauth2.setRedirect_uri(getRedirect_uri());
		oauth2.setResponse_type(getResponse_type());
		oauth2.setGrant_type(getGrantType());
		oauth2.setState(getState());
	}

	@Override
	protected void requestToken(final AjaxCallBack<Object> callBack) {
		// The caller's callBack hears success only after both requests succeed; a failure in
		// either one is passed on unchanged.
		super.requestToken(new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(final Object token) {
				AjaxParams params = new AjaxParams();
				params.put("access_token", getValue(token.toString(), "access_token"));
				http.get(authorization_url + "me", params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object me) {
						// me answers: callback( {"client_id":"...","openid":"..."} );
						Matcher m = Pattern.compile("\"openid\"\\s*:\\s*\"([^\"]+)\"").matcher(me.toString());
						// Example: a token reply access_token=A&expires_in=60 and an openid of X
						// give access_token=A&expires_in=60&openid=X. With no match the reply goes
						// on unchanged and openid is read as null.
						callBack.onSuccess(m.find() ? token + "&openid=" + m.group(1) : token);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						callBack.onFailure(t, strMsg);
					}
				});
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				callBack.onFailure(t, strMsg);
			}
		});
	}

	@Override
	public void decodeTokenResult(String info) {
		// Each key absent from the reply sets its field to null, replacing whatever getOauth2
		// loaded from the stored ThirdData.
		oauth2.setAccess_token(getValue(info, "access_token"));
		oauth2.setExpires_in(getValue(info, "expires_in"));
		oauth2.setRefresh_token(getValue(info, "refresh_token"));
		oauth2.setOpenid(getValue(info, "openid"));
	}

	private AjaxParams getPublicParams() {
		AjaxParams params = new AjaxParams();
		params.put("access_token", oauth2.getAccess_token());
		params.put("oauth_consumer_key", appKey);
		params.put("openid", oauth2.getOpenid());
		params.put("format", "json");
		return params;
	}

	@Override
	public void getUserInfo(IUser user) {
		http.get(QUERYUSEINFO_URL, getPublicParams(), infoCallBack(user));
	}

	@Override
	public User convert2User(String info) {
		User user = new User();
		user.setNick(getJsonValue(info, "nickname"));
		user.setHead(getJsonValue(info, "figureurl_qq_2"));
		return user;
	}

	/** A Qzone post of the text, with the picture when there is one. */
	@Override
	public void sendMsgAndImage(String content, File file, IMessage message) {
		// If the file cannot be opened, the post goes out with the text alone.
		AjaxParams params = getPublicParams();
		params.put("con", content);
		if (file != null) {
			try {
				params.put("pic", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		http.post(SEND_MSG_URL, params, messageCallBack(message));
	}

	/** ret 0 means posted, as in Tencent's other APIs. */
	@Override
	public boolean sendSuccess(String response) {
		// getJsonValue turns a numeric ret of 0 into "0" with no ".0", so either a number or a
		// string 0 counts as posted.
		return "0".equals(getJsonValue(response, "ret"));
	}

}
