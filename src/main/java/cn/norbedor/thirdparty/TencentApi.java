/*
 * Talks to Tencent's open weibo API through OtherApi's OAuth2 flow. initOauth2 builds the
 * authorize and token endpoints from one base path and stores credentials and flags in the shared
 * oauth2 object. decodeTokenResult fills that object with token, expiry, refresh token and openid.
 * getPublicParams reads the token and openid from it, so user-info and posting calls need the
 * token step first. Replies are passed raw to IUser or IMessage callbacks; convert2User and
 * sendSuccess then read the ret code, where 0 counts as success.
 */
package cn.norbedor.thirdparty;

import android.content.Context;

import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.net.http.AjaxParams;
import cn.norbedor.thirdparty.model.Tencent;
import cn.norbedor.thirdparty.model.TencentResponse;
import cn.norbedor.thirdparty.model.User;
import cn.norbedor.utils.CharTools;
import cn.norbedor.utils.JsonUtil;
import cn.norbedor.utils.NetUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLDecoder;

public class TencentApi extends OtherApi {

	private final String appKey = "YOUR_TENCENT_APP_KEY";
	private final String appSecret = "YOUR_TENCENT_APP_SECRET";

	protected final String authorization_url = "https://open.t.qq.com/cgi-bin/";

	public final static String QUERYUSEINFO_URL = "https://open.t.qq.com/api/user/info";// 获取qq用户信息URL

	public final static String SEND_MSG_URL = "https://open.t.qq.com/api/t/add";// 发送微博信息

	public final static String SEND_IMG_MSG_URL = "https://open.t.qq.com/api/t/add_pic";// 发送带图片的微博信息

	private String wap = "2";

	public String getAccessToken() {
		return null;
	}

	public TencentApi(Context mContext, String type) {
		super(mContext, type);
	}

	@Override
	protected void initOauth2() {
		oauth2 = new Oauth2();
		oauth2.setClient_id(appKey);
		oauth2.setClient_secret(appSecret);
		// Both endpoints share the base path, e.g. base plus oauth2/authorize and base plus
		// oauth2/access_token.
		oauth2.setAuthorization_url(authorization_url
				+ "oauth2/authorize");
		oauth2.setAccesstoken_url(authorization_url
				+ "oauth2/access_token");
		oauth2.setRedirect_uri(getRedirect_uri());
		oauth2.setResponse_type(getResponse_type());
		oauth2.setGrant_type(getGrantType());
		oauth2.setWap(wap);
		oauth2.setState(getState());
		oauth2.setForcelogin(getForcelogin());
	}

	@Override
	public void getUserInfo(final IUser user) {
		AjaxParams params = this.getPublicParams();
		params.put("format", CharTools.Utf8URLencode("json"));
		http.get(QUERYUSEINFO_URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				user.dowithInfo(t.toString());
			}

		});
	}

	/**
	 * 得到资源请求的基础参数
	 */
	private AjaxParams getPublicParams() {
		// Identifies the app, token, user and device on every resource call; openid and
		// access_token come from decodeTokenResult, and the client IP is looked up each time.
		AjaxParams params = new AjaxParams();
		params.put("oauth_consumer_key", CharTools.Utf8URLencode(appKey));
		params.put("access_token",
				CharTools.Utf8URLencode(this.oauth2.getAccess_token()));
		params.put("openid", CharTools.Utf8URLencode(this.oauth2.getOpenid()));
		params.put("clientip",
				CharTools.Utf8URLencode(NetUtil.getLocalIpAddress())); // ip地址
		params.put("oauth_version", CharTools.Utf8URLencode("2.a")); // 2.a
		params.put("scope", CharTools.Utf8URLencode("all")); // all
		return params;
	}

	@Override
	public void sendMsg(String msg, final IMessage message) {
		AjaxParams params = getPublicParams();
		params.put("format", CharTools.Utf8URLencode("json"));
		params.put("content", msg);
		params.put("longitude", CharTools.Utf8URLencode(""));
		params.put("latitude", CharTools.Utf8URLencode(""));
		params.put("content", msg);
		// Posted as a form; the raw reply goes to IMessage.sendCallBack, and sendSuccess can judge
		// it.
		http.post(SEND_MSG_URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				message.sendCallBack(t.toString());
			}

		});
	}

	@Override
	public void sendMsgAndImage(String content, File file,
			final IMessage message) {
		// Without a picture the text goes as a plain weibo.
		if (file == null) {
			sendMsg(content, message);
			return;
		}
		// With a picture, the same identity parameters go with the file under pic to the image
		// endpoint.
		AjaxParams params = getPublicParams();
		params.put("format", URLDecoder.decode("json"));
		params.put("content", content);
		// If the file cannot be opened, the trace is printed and the post is still sent.
		try {
			params.put("pic", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		http.post(SEND_IMG_MSG_URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				message.sendCallBack(t.toString());
			}

		});
	}

	@Override
	public void decodeTokenResult(String info) {
		// The token reply is read field by field with the inherited getValue, each key looked up
		// by name, rather than parsed as JSON.
		oauth2.setAccess_token(getValue(info, "access_token"));
		oauth2.setExpires_in(getValue(info, "expires_in"));
		oauth2.setRefresh_token(getValue(info, "refresh_token"));
		oauth2.setOpenid(getValue(info, "openid"));
	}

	@Override
	public User convert2User(String info) {
		User user = new User();
		TencentResponse tencent = JsonUtil.read2Object(info,
				TencentResponse.class);
		// Fields are copied only when ret is 0 and data is present; otherwise an empty User is
		// returned.
		if (tencent != null && tencent.getRet() == 0 && tencent.getData() != null) {
			user.setNick(tencent.getData().getNick());
			user.setHead(tencent.getData().getHead());
		}
		return user;
	}

	/**
	 * 判断发送微博是否成功
	 * 
	 * @param response
	 */
	@Override
	public boolean sendSuccess(String response) {
		Tencent tencent = JsonUtil.read2Object(response,
				Tencent.class);
		// Unparsable text counts as failure, as does any nonzero ret.
		return tencent != null && tencent.getRet() == 0;
	}

}
