package cn.norbedor.thirdparty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.norbedor.db.Db;
import cn.norbedor.net.HttpManager;
import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.net.http.AjaxParams;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.thirdparty.model.User;
import cn.norbedor.utils.CharTools;
import cn.norbedor.utils.JsonUtil;
import cn.norbedor.utils.L;

import java.io.File;

/**
 * A sign-in and share provider reached through OAuth2: the authorize url for OauthActivity, the
 * code-for-token exchange, the token kept as a ThirdData under the provider's name, and the
 * provider's user, message and friend calls. Every callback comes on the UI thread.
 */
public abstract class OtherApi {

	/** Where every provider sends the user back; OauthActivity stops the page there. */
	private static final String REDIRECT_URI = "http://www.shop.example/oauth/callback";

	public interface IOauthCallBack {
		void dowithToken();
	}

	public interface IUser {
		void dowithInfo(String resultInfo);
	}

	public interface IMessage {
		void sendCallBack(String response);
	}

	public interface GetFriendsList {
		void getFriendsList(String json);
	}

	protected Context mContext;
	/** The provider's name: the ThirdData name and the SNSName the backend is told. */
	protected String type;
	protected Oauth2 oauth2;
	protected HttpManager http = HttpManager.getInstance();
	private Handler handler = new Handler(Looper.getMainLooper());

	public OtherApi(Context mContext, String type) {
		this.mContext = mContext;
		this.type = type;
	}

	/** Sets oauth2 up; run on first use, when a subclass's own fields are set. */
	protected abstract void initOauth2();

	public abstract void getUserInfo(IUser user);

	public abstract User convert2User(String info);

	/** Reads the provider's token reply into oauth2. */
	public abstract void decodeTokenResult(String info);

	/**
	 * The provider's settings, holding the token stored for this provider if there is one.
	 */
	public Oauth2 getOauth2() {
		if (oauth2 == null) {
			initOauth2();
			ThirdData data = DataCenter.getInstance().getOauthDataByName(mContext, type);
			if (data != null) {
				oauth2.setAccess_token(data.getAccess_token());
				oauth2.setExpires_in(data.getExpires_in());
				oauth2.setRefresh_token(data.getRefresh_token());
				oauth2.setOpenid(data.getOpenid());
				oauth2.setOpenkey(data.getOpenkey());
			}
		}
		return oauth2;
	}

	public String getAuthorizationUrl() {
		Oauth2 o = getOauth2();
		StringBuilder url = new StringBuilder(o.getAuthorization_url());
		url.append("?client_id=").append(CharTools.Utf8URLencode(o.getClient_id()));
		appendParam(url, "response_type", o.getResponse_type());
		appendParam(url, "redirect_uri", o.getRedirect_uri());
		appendParam(url, "state", o.getState());
		appendParam(url, "view", o.getView());
		appendParam(url, "wap", o.getWap());
		appendParam(url, "forcelogin", o.getForcelogin());
		return url.toString();
	}

	protected void appendParam(StringBuilder url, String key, String value) {
		if (value != null) {
			url.append('&').append(key).append('=').append(CharTools.Utf8URLencode(value));
		}
	}

	/**
	 * Exchanges the code for a token unless a token is held already, stores the token as this
	 * provider's ThirdData, then calls cb (which may be null). A failed exchange calls nothing.
	 */
	public void dowithAccessToken(final IOauthCallBack cb) {
		final Oauth2 o = getOauth2();
		if (TextUtils.isEmpty(o.getAccess_token()) && !TextUtils.isEmpty(o.getCode())) {
			requestToken(new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					decodeTokenResult(t.toString());
					if (TextUtils.isEmpty(o.getAccess_token())) {
						L.w(OtherApi.class + " " + type + " gave no token: " + t);
						return;
					}
					tokenDone(cb);
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					L.w(OtherApi.class + " " + type + " token exchange failed: " + strMsg);
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					tokenDone(cb);
				}
			});
		}
	}

	private void tokenDone(IOauthCallBack cb) {
		saveToken();
		if (cb != null) {
			cb.dowithToken();
		}
	}

	/** Keeps the token as this provider's ThirdData, unless that one is stored already. */
	private void saveToken() {
		if (TextUtils.isEmpty(oauth2.getAccess_token())) {
			return;
		}
		ThirdData old = DataCenter.getInstance().getOauthDataByName(mContext, type);
		if (old != null && oauth2.getAccess_token().equals(old.getAccess_token())) {
			return;
		}
		ThirdData data = new ThirdData();
		data.setName(type);
		data.setAccess_token(oauth2.getAccess_token());
		data.setExpires_in(oauth2.getExpires_in());
		data.setRefresh_token(oauth2.getRefresh_token());
		data.setOpenid(oauth2.getOpenid());
		data.setOpenkey(oauth2.getOpenkey());
		Db.create(mContext).save(data);
	}

	/** Posts the code to the token url; the reply goes to callBack. */
	protected void requestToken(AjaxCallBack<Object> callBack) {
		AjaxParams params = new AjaxParams();
		params.put("client_id", oauth2.getClient_id());
		params.put("client_secret", oauth2.getClient_secret());
		params.put("grant_type", oauth2.getGrant_type());
		params.put("code", oauth2.getCode());
		params.put("redirect_uri", oauth2.getRedirect_uri());
		http.post(oauth2.getAccesstoken_url(), params, callBack);
	}

	public void sendMsg(String msg, IMessage message) {
		sendMsgAndImage(msg, (File) null, message);
	}

	public void sendMsgAndImage(String content, IMessage message) {
		sendMsg(content, message);
	}

	/**
	 * A provider without a message API sends nothing; message hears an empty reply, which
	 * sendSuccess does not count as sent.
	 */
	public void sendMsgAndImage(String content, File file, final IMessage message) {
		L.w(OtherApi.class + " " + type + " has no message API");
		handler.post(new Runnable() {
			@Override
			public void run() {
				message.sendCallBack("");
			}
		});
	}

	public boolean sendSuccess(String response) {
		return false;
	}

	/** Only a provider with a friend list answers; the others call nothing. */
	public void getFriendList(GetFriendsList list) {
		L.w(OtherApi.class + " " + type + " has no friend list");
	}

	/** Hands the reply to user. */
	protected AjaxCallBack<Object> infoCallBack(final IUser user) {
		return new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				user.dowithInfo(t.toString());
			}

		};
	}

	/** Hands the reply, or the failure's text, to message. */
	protected AjaxCallBack<Object> messageCallBack(final IMessage message) {
		return new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				message.sendCallBack(t.toString());
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				message.sendCallBack(strMsg);
			}

		};
	}

	/** The value of key in a "k=v&k2=v2" reply, or null. */
	protected String getValue(String info, String key) {
		for (String pair : info.trim().split("&")) {
			int i = pair.indexOf('=');
			if (i > 0 && pair.substring(0, i).equals(key)) {
				return CharTools.Utf8URLdecode(pair.substring(i + 1));
			}
		}
		return null;
	}

	/** The value of key in a JSON object reply as text (a number without ".0"), or null. */
	protected String getJsonValue(String info, String key) {
		Object v = JsonUtil.read2Maps(info).get(key);
		if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
		}
		return v == null ? null : v.toString();
	}

	protected String getRedirect_uri() {
		return REDIRECT_URI;
	}

	protected String getResponse_type() {
		return "code";
	}

	protected String getGrantType() {
		return "authorization_code";
	}

	protected String getState() {
		return type;
	}

	protected String getForcelogin() {
		return "true";
	}

	public String getType() {
		return type;
	}

}
