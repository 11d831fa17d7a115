/*
 * Lets the user bind or unbind three third-party accounts, stored in DataCenter under the names
 * "sina", "tqq" and "qq", each controlled by a slide switch. Turning a switch on builds an
 * OtherApi for that type and opens OauthActivity with its authorization URL. onActivityResult then
 * copies the returned fields into the api's Oauth2 and calls dowithAccessToken, whose callback
 * redraws the switches. Turning a switch off asks for confirmation: confirming removes the stored
 * data, and cancelling resets the switches. The api field is set in oauth and read in
 * onActivityResult, so a result applies to the provider most recently started.
 */
package cn.norbedor.npk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.thirdparty.ApiFactory;
import cn.norbedor.thirdparty.OauthActivity;
import cn.norbedor.thirdparty.OtherApi;
import cn.norbedor.thirdparty.ThirdData;
import cn.norbedor.view.SlideButton;

public class BindingActivity extends BaseActivity {

	private SlideButton sinaBtn;
	private SlideButton tencentBtn;
	private SlideButton qqBtn;
	/**
	 * Client for the provider started most recently; oauth must set it before onActivityResult
	 * reads it.
	 */
	private OtherApi api;
	private OtherApi.IOauthCallBack callBack = new OtherApi.IOauthCallBack() {

		// Runs after the token is handled; resetData re-reads the stored data so each switch shows
		// the actual outcome.
		@Override
		public void dowithToken() {
			resetData();
		}
	};
	
	private SlideButton.OnChangedListener bindSinaListener = new SlideButton.OnChangedListener() {

		@Override
		public void OnChanged(boolean CheckState) {
			// false means the user slid the switch off; the listeners only start a flow, and the
			// shown state is later corrected by resetData.
			if (!CheckState) {
				clean("新浪微博","sina");
			} else {
				oauth(ApiFactory.Type.SINA, "新浪微博");
			}
		}
	};
	private SlideButton.OnChangedListener bindTencentListener = new SlideButton.OnChangedListener() {

		@Override
		public void OnChanged(boolean CheckState) {
			if (!CheckState) {
				clean("腾讯微博","tqq");
			} else {
				oauth(ApiFactory.Type.TENCENT, "腾讯微博");
			}
		}
	};
	
	private SlideButton.OnChangedListener bindQqListener = new SlideButton.OnChangedListener() {
		
		@Override
		public void OnChanged(boolean CheckState) {
			if (!CheckState) {
				clean("QQ空间","qq");
			} else { 
				oauth(ApiFactory.Type.QQ, "绑定QQ空间");
			}
		}
	};
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				finish();
				break;
			}

		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.binding_layout);
		sinaBtn = (SlideButton) findViewById(R.id.setting_slide_btn1);
		tencentBtn = (SlideButton) findViewById(R.id.setting_slide_btn2);
		qqBtn = (SlideButton) findViewById(R.id.setting_slide_btn3);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		TextView titleView = (TextView) findViewById(R.id.main_title_tv);

		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setOnClickListener(backClickListener);
		titleView.setText("绑定设置");
		backBtn.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		sinaBtn.setOnChangedListener(bindSinaListener);
		tencentBtn.setOnChangedListener(bindTencentListener);
		qqBtn.setOnChangedListener(bindQqListener);
	}

	/**
	 * 解绑
	 * 
	 * @param title
	 */
	private void clean(String title,final String name) {
		// Confirming deletes the stored data for name, matching the switch already slid off;
		// cancelling calls resetData so the still-bound switch moves back on.
		showAlertDialog("提示", "当前已绑定"+title+"，是否解除帐号绑定？", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DataCenter.getInstance().removeOauthDataByName(BindingActivity.this, name);
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				resetData();
			}
		}, null);
	}

	private void oauth(ApiFactory.Type type, String title) {
		api = ApiFactory.create(getApplicationContext(), type);
		// The URL and title are passed to OauthActivity; request code 0 is what onActivityResult
		// checks for.
		String authUrl = api.getAuthorizationUrl();
		Intent intent = new Intent();
		intent.putExtra("url", authUrl);
		intent.putExtra("title", title);
		intent.setClass(this, OauthActivity.class);
		startActivityForResult(intent, 0);
	}

	private void resetData() {
		// Every switch is cleared first and then only bound ones are set on, so a provider with no
		// stored token always shows off; invalidate then redraws all three.
		sinaBtn.setState(false);
		tencentBtn.setState(false);
		qqBtn.setState(false);

		if (isBanding("sina")) {
			sinaBtn.setState(true);
		}

		if (isBanding("tqq")) {
			tencentBtn.setState(true);
		}
		
		if (isBanding("qq")) {
			qqBtn.setState(true);
		}

		sinaBtn.invalidate();
		tencentBtn.invalidate();
		qqBtn.invalidate();
	}

	private boolean isBanding(String name) {
		ThirdData thirdData = DataCenter.getInstance().getOauthDataByName(this, name);
		// Bound means a stored entry exists and its access token is non-null; an empty-string
		// token still counts as bound.
		if (thirdData != null && thirdData.getAccess_token() != null) { 
			return true;
		}
		return false;
	}

	@Override
	protected void resume() {
		// Refreshes the switches each time the screen returns, including after OauthActivity
		// closes.
		resetData();
	}

	@Override
	public void destroy() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is accepted; a cancelled result (0) changes nothing, and the next
		// resume restores the switch from stored data.
		if (requestCode == 0 && resultCode == 1) {
			if (data != null) {
				// Each field is copied only when the extra is present, so absent extras leave the
				// Oauth2 value as it was.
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
					api.getOauth2().setExpires_in(data.getStringExtra("expires_in"));
				}

				// dowithAccessToken receives callBack, which triggers resetData once it finishes.
				api.dowithAccessToken(callBack);
			}
		}
	}
}
