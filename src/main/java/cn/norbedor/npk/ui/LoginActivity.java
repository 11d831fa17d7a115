/*
 * Signs the user in, either with account and password or through a third-party OAuth flow run in
 * OauthActivity. Every OAuth button stores an OtherApi in the api field and starts OauthActivity
 * with request code 0. onActivityResult copies the returned token fields into that api. Its
 * access-token step then calls callBack, whose info request calls user, whose JSON is extended
 * with the openid and sent to the server. Both server logins use request code LOGINTYPE, and
 * loadData saves the returned user, marks the app logged in and closes the screen.
 */
package cn.norbedor.npk.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.LoginResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.thirdparty.ApiFactory;
import cn.norbedor.thirdparty.ApiFactory.Type;
import cn.norbedor.thirdparty.OauthActivity;
import cn.norbedor.thirdparty.OtherApi;
import cn.norbedor.thirdparty.OtherApi.IOauthCallBack;
import cn.norbedor.thirdparty.OtherApi.IUser;
import cn.norbedor.utils.Captcha;
import cn.norbedor.utils.CharTools;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.utils.L;

public class LoginActivity extends BaseActivity {
	public final static String TAG = "LoginActivity";
	private final String EMAIL = "email";
	private final String USERNAME = "user_name";
	/**
	 * Request code passed to both login calls and matched in loadData to recognise the login
	 * response.
	 */
	private int LOGINTYPE = 1;
	private EditText accountText, passwordtText;
	private String account, password;

	private Button loginBtn;

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.main_title_left_btn:
				LoginActivity.this.finish();
				break;
			case R.id.main_title_right_btn:
				IntentUtil.start_activity(LoginActivity.this,
						RegisterActivity.class);
				break;
			case R.id.login_btn:
				// login() runs only after isValid has filled account and password from the fields.
				if (isValid())
					login();
				break;
			case R.id.login_other_layout1:
				// Phone login replaces this screen rather than stacking on it.
				IntentUtil.start_activity(LoginActivity.this,
						MobileLoginActivity.class);
				finish();
				break;
			case R.id.login_other_layout2:
				oauth(Type.TAOBAO, "淘宝登录");
				break;
			case R.id.login_other_layout4:
				oauth(Type.SINA, "新浪微博");
				break;
			case R.id.login_other_layout3:
				oauth(Type.QQ, "QQ登录");
				break;
			case R.id.login_other_layout5:
				/**
				 * https://open.weixin.qq.com/connect/oauth2/authorize?appid=
				 * APPID
				 * &redirect_uri=REDIRECT_URI&response_type=code&scope=SCOPE&
				 * state=STATE#wechat_redirect
				 */

				api = ApiFactory.create(getApplicationContext(), Type.WEIXIN);
				Intent intent = new Intent();
				String redirectUri = CharTools.Utf8URLdecode("http://www.shop.example");

				String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri="
						+ redirectUri
						+ "&response_type=code&scope=snsapi_userinfo&state=123#wechat_redirect";
				intent.putExtra("url", url);
				intent.putExtra("title", "微信登录");
				intent.setClass(LoginActivity.this, OauthActivity.class);
				LoginActivity.this.startActivityForResult(intent, 0);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set before each OAuth activity starts and read again when its result returns, so it must
	 * still hold the provider that was chosen.
	 */
	private OtherApi api;
	private IOauthCallBack callBack = new IOauthCallBack() {
		@Override
		public void dowithToken() {
			L.w(LoginActivity.class + "有去获取淘宝的信息吗?");
			api.getUserInfo(user);
		}
	};
	private IUser user = new IUser() {
		@Override
		public void dowithInfo(String resultInfo) {
			// Splices the openid into the provider's JSON: after newlines are removed, everything
			// from the last '}' on is cut and ,"openid":"X"} appended, so {"nick":"a"} with openid
			// X becomes {"nick":"a","openid":"X"}. resultInfo must contain a closing brace.
			String openidString = ",\"openid\":\"" + api.getOauth2().getOpenid()
					+ "\"}";
			String info = resultInfo.replaceAll("\n", "");
			String params = info.substring(0, info
					.lastIndexOf("}"))
					+ openidString;
			loginByOther(params);
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.login_layout);
		ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.denglu_zi);
		titleView.setVisibility(View.GONE);
		TextView main_title_tv = (TextView) findViewById(R.id.main_title_tv);
		main_title_tv.setText("登录");
		main_title_tv.setVisibility(View.VISIBLE);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);
		Button regBtn = (Button) findViewById(R.id.main_title_right_btn);
		regBtn.setBackgroundResource(R.drawable.zhuce_btn);
		regBtn.setVisibility(View.VISIBLE);
		regBtn.setOnClickListener(listener);
		loginBtn = (Button) findViewById(R.id.login_btn);
		accountText = (EditText) findViewById(R.id.login_account_ev);
		passwordtText = (EditText) findViewById(R.id.login_password_ev);
		loginBtn.setOnClickListener(listener);
		findViewById(R.id.login_other_layout1).setOnClickListener(listener);
		findViewById(R.id.login_other_layout2).setOnClickListener(listener);
		findViewById(R.id.login_other_layout3).setOnClickListener(listener);
		findViewById(R.id.login_other_layout4).setOnClickListener(listener);
		findViewById(R.id.login_other_layout5).setOnClickListener(listener);
	}

	@Override
	protected void resume() {
		getApp().isLogin();
	}

	@Override
	public void destroy() {

	}

	/**
	 * Checks the account first, so only one toast appears; values are trimmed, so whitespace-only
	 * input counts as empty.
	 */
	private boolean isValid() {
		boolean isValid = false;
		account = accountText.getText().toString().trim();
		password = passwordtText.getText().toString().trim();
		if (TextUtils.isEmpty(account))
			showToast("请输入用户账号");
		else if (TextUtils.isEmpty(password))
			showToast("请输入密码");
		else
			isValid = true;
		return isValid;
	}

	private void login() {
		// Sends "email" as the login type when Captcha.isEmail accepts the account, otherwise
		// "user_name".
		String type = USERNAME;
		if (Captcha.isEmail(account))
			type = EMAIL;
		Api.create().login(this, account, password, type, LOGINTYPE);
		showMLoadingDialog();
	}

	private void oauth(Type type, String title) {
		api = ApiFactory.create(getApplicationContext(), type);
		String url = api.getAuthorizationUrl();
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.setClass(LoginActivity.this, OauthActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void loadData(int what, Response data) {
		super.loadData(what, data);
		if (what == LOGINTYPE) {
			LoginResponse response = (LoginResponse) data;
			DataCenter.getInstance().saveUserInfo(this, response.getData());
			getApp().login(response.getData());
			showToast(response.getMsg());
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from a request-0 activity is handled; other results and null data are
		// ignored without touching api.
		if (requestCode == 0 && resultCode == 1) {
			// Copies only the extras that are present, so fields a provider does not return keep
			// their earlier values in api's OAuth2 object.
			if (data != null) {
				if (data.getStringExtra("code") != null) {
					api.getOauth2().setCode(data.getStringExtra("code"));
				}
				if (data.getStringExtra("openid") != null) {
					api.getOauth2().setOpenid(data.getStringExtra("openid"));
				}
				if (data.getStringExtra("openkey") != null) {
					api.getOauth2().setOpenkey(data.getStringExtra("openkey"));
				}
				if (data.getStringExtra("access_token") != null) {
					api.getOauth2().setAccess_token(data.getStringExtra("access_token"));
				}
				if (data.getStringExtra("expires_in") != null) {
					String expires_in = data.getStringExtra("expires_in");
					api.getOauth2().setExpires_in(expires_in);
				}
				api.dowithAccessToken(callBack);
				showLoadingDialog();
			}
		}
	}

	private void loginByOther(String params) {
		// The provider name comes from ApiFactory.CurrentTypeString(), not from the api field.
		Api.create().loginByOther(this, params, ApiFactory.CurrentTypeString(), LOGINTYPE);
	}
}
