/*
 * Signs in to WeChat through its web OAuth2 and shares through the WeChat app. The authorize url
 * and the token request use WeChat's own parameter names (appid, secret) and a GET. The JSON token
 * reply fills in the token and openid that getUserInfo sends back. Sharing skips the IMessage path
 * and builds an ACTION_SEND intent aimed at a WeChat share screen.
 */
package cn.norbedor.thirdparty;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.net.http.AjaxParams;
import cn.norbedor.thirdparty.model.User;
import cn.norbedor.utils.L;

/**
 * WeChat: web sign-in (OAuth2 with appid/secret, JSON replies), and sharing handed to the WeChat
 * app's own share screens (chat or timeline).
 */
public class WeiXinApi extends OtherApi {

	private final String appKey = "YOUR_WECHAT_APP_ID";
	private final String appSecret = "YOUR_WECHAT_APP_SECRET";

	private final static String WX_PACKAGE = "com.tencent.mm";
	private final static String QUERYUSEINFO_URL = "https://api.weixin.qq.com/sns/userinfo";// 用户信息

	public WeiXinApi(Context mContext, String type) {
		super(mContext, type);
	}

	@Override
	protected void initOauth2() {
		oauth2 = new Oauth2();
		oauth2.setClient_id(appKey);
		oauth2.setClient_secret(appSecret);
		oauth2.setAuthorization_url("https://open.weixin.qq.com/connect/oauth2/authorize");
		oauth2.setAccesstoken_url("https://api.weixin.qq.com/sns/oauth2/access_token");
		oauth2.setRedirect_uri(getRedirect_uri());
		oauth2.setResponse_type(getResponse_type());
		oauth2.setGrant_type(getGrantType());
		oauth2.setState(getState());
	}

	@Override
	public String getAuthorizationUrl() {
		Oauth2 o = getOauth2();
		StringBuilder url = new StringBuilder(o.getAuthorization_url());
		// Unlike the base url, appid is appended without URL encoding, and a fixed scope and the
		// #wechat_redirect fragment are added. view, wap and forcelogin are never sent.
		url.append("?appid=").append(o.getClient_id());
		appendParam(url, "redirect_uri", o.getRedirect_uri());
		appendParam(url, "response_type", o.getResponse_type());
		appendParam(url, "scope", "snsapi_userinfo");
		appendParam(url, "state", o.getState());
		return url.append("#wechat_redirect").toString();
	}

	@Override
	protected void requestToken(AjaxCallBack<Object> callBack) {
		AjaxParams params = new AjaxParams();
		params.put("appid", oauth2.getClient_id());
		params.put("secret", oauth2.getClient_secret());
		params.put("code", oauth2.getCode());
		params.put("grant_type", oauth2.getGrant_type());
		// A GET with the code, unlike the base POST; no redirect_uri is sent.
		http.get(oauth2.getAccesstoken_url(), params, callBack);
	}

	@Override
	public void decodeTokenResult(String info) {
		oauth2.setAccess_token(getJsonValue(info, "access_token"));
		oauth2.setExpires_in(getJsonValue(info, "expires_in"));
		oauth2.setRefresh_token(getJsonValue(info, "refresh_token"));
		oauth2.setOpenid(getJsonValue(info, "openid"));
	}

	@Override
	public void getUserInfo(IUser user) {
		AjaxParams params = new AjaxParams();
		params.put("access_token", oauth2.getAccess_token());
		params.put("openid", oauth2.getOpenid());
		http.get(QUERYUSEINFO_URL, params, infoCallBack(user));
	}

	@Override
	public User convert2User(String info) {
		User user = new User();
		user.setNick(getJsonValue(info, "nickname"));
		user.setHead(getJsonValue(info, "headimgurl"));
		return user;
	}

	public boolean hasInstallWX() {
		try {
			// Only whether the lookup succeeds matters; the package info is discarded.
			mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands content and url (one text) and the picture, if any, to WeChat's share screen: scene 0
	 * a chat, 1 the timeline.
	 */
	public void sendMsgAndImage(String content, String url, Bitmap bitmap, int scene) {
		String text = content + url;
		// This form is an overload, not an override: the base File form still answers WeChat
		// callers with an empty reply.
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Only scene 1 opens the timeline screen; any other value opens the chat screen.
		intent.setComponent(new ComponentName(WX_PACKAGE, scene == 1
				? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
				: "com.tencent.mm.ui.tools.ShareImgUI"));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra("Kdescription", text);
		// The picture is first saved to the device's media store, titled npk with content as its
		// description. A null bitmap or a failed save leaves image null, and the share goes out as
		// plain text.
		String image = bitmap == null ? null : MediaStore.Images.Media.insertImage(
				mContext.getContentResolver(), bitmap, "npk", content);
		if (image != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
		} else {
			intent.setType("text/plain");
		}
		// Needed because mContext need not be an Activity, and starting an activity from another
		// kind of context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			L.w(WeiXinApi.class + " " + e);
			// The toast tells the user that WeChat is not installed.
			Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT).show();
		}
	}

}
