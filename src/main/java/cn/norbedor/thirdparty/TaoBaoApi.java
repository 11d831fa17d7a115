/*
 * Configures and calls Taobao's OAuth2 REST service on top of OtherApi. initOauth2 fills the
 * shared oauth2 object with client credentials, the authorize and token endpoints, and the
 * redirect, response type, grant type and state from inherited getters. decodeTokenResult parses
 * the token JSON back into that object, and it must run before getUserInfo, whose request reads
 * the stored access token. getUserInfo hands the raw reply to the caller's IUser, which can pass
 * it to convert2User to get a User with nick and avatar.
 */
package cn.norbedor.thirdparty;

import android.content.Context;

import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.net.http.AjaxParams;
import cn.norbedor.thirdparty.model.TaoBao;
import cn.norbedor.thirdparty.model.TaoBaoToken;
import cn.norbedor.thirdparty.model.User;
import cn.norbedor.utils.CharTools;
import cn.norbedor.utils.JsonUtil;
import cn.norbedor.utils.L;

public class TaoBaoApi extends OtherApi {

	private final String appKey = "YOUR_TAOBAO_APP_KEY";
	private final String appSecret = "YOUR_TAOBAO_APP_SECRET";

	public final static String QUERYUSEINFO_URL = "https://eco.taobao.com/router/rest";// 获取淘宝用户信息URL
	protected final String authorization_url = "https://oauth.taobao.com/authorize";

	public TaoBaoApi(Context mContext, String type) {
		super(mContext, type);
	}

	@Override
	protected void initOauth2() {
		oauth2 = new Oauth2();
		oauth2.setClient_id(appKey);
		oauth2.setClient_secret(appSecret);
		oauth2.setAuthorization_url(authorization_url);
		oauth2.setAccesstoken_url("https://oauth.taobao.com/token");
		oauth2.setRedirect_uri(getRedirect_uri());
		oauth2.setResponse_type(getResponse_type());
		oauth2.setGrant_type(getGrantType());
		oauth2.setState(getState());
		oauth2.setView("wap");
	}

	/**
	 * Parameters every router call shares: the stored token, JSON format and API version 2.0;
	 * callers add method and fields.
	 */
	private AjaxParams getPublicParams() {
		AjaxParams params = new AjaxParams();
		params.put("access_token",
				CharTools.Utf8URLencode(this.oauth2.getAccess_token()));
		params.put("format", CharTools.Utf8URLencode("json"));
		params.put("v", "2.0");
		return params;
	}

	@Override
	public void getUserInfo(final IUser user) {
		AjaxParams params = this.getPublicParams();
		params.put("method", "taobao.user.buyer.get");
		params.put("fields", "user_id,nick,sex,buyer_credit,avatar,has_shop,vip_info");
		// Only success is forwarded; the raw body goes to IUser.dowithInfo as a string.
		http.get(QUERYUSEINFO_URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				L.w(TaoBaoApi.class + "获取淘宝用户信息,," + t.toString());
				user.dowithInfo(t.toString());
			}

		});
	}

	@Override
	public User convert2User(String info) {
		User user = new User();
		TaoBao taobao = JsonUtil.read2Object(info,
				TaoBao.class);
		// Each level of the nested reply is checked, so a missing part yields an empty User rather
		// than an exception.
		if (taobao != null && taobao.getUser_buyer_get_response() != null
				&& taobao.getUser_buyer_get_response().getUser() != null) {
			user.setNick(taobao.getUser_buyer_get_response().getUser().getNick());
			user.setHead(taobao.getUser_buyer_get_response().getUser().getAvatar());
		}
		return user;
	}

	@Override
	public void decodeTokenResult(String info) {
		TaoBaoToken token = JsonUtil.read2Object(info,
				TaoBaoToken.class);
		// An unparsable reply leaves the earlier token values in place.
		if (token != null) {
			this.oauth2.setAccess_token(token.getAccess_token());
			this.oauth2.setExpires_in(token.getExpires_in() + "");
			this.oauth2.setRefresh_token(token.getRefresh_token());
		}
	}

}
