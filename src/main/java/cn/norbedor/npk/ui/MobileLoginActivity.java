/*
 * Both buttons first run getNum, which checks the trimmed number with Captcha.isMobileNum and
 * returns null after a toast when the check fails. Each button then sends its request through Api
 * and shows the spinner dialog. Replies come back to loadData, which tells them apart by the what
 * value passed with the request. Nothing ties the two steps together, so a login can be tried with
 * any code the user types.
 */
package cn.norbedor.npk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.LoginResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.Captcha;

/**
 * 手机号登录: what 0 asks for the verification code, what 1 logs in with it and, as
 * LoginActivity does, saves the user and closes.
 */
public class MobileLoginActivity extends BaseActivity {
	private EditText numText, codeText;

	/**
	 * One listener serves the three buttons by switching on the view id; any other id does
	 * nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				finish();
				break;
			case R.id.mobile_getcode_btn:
				getCode();
				break;
			case R.id.mobile_login_btn:
				login();
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.mobile_login_layout);
		TextView titleView = (TextView) findViewById(R.id.main_title_tv);
		titleView.setText(R.string.setting_mobile_login);
		titleView.setVisibility(View.VISIBLE);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);
		numText = (EditText) findViewById(R.id.valide_mobile_num_ev);
		codeText = (EditText) findViewById(R.id.valide_code_ev);
		findViewById(R.id.mobile_getcode_btn).setOnClickListener(listener);
		findViewById(R.id.mobile_login_btn).setOnClickListener(listener);
	}

	/**
	 * Nothing to do on resume or on destroy; BaseActivity closes the dialogs on its own.
	 */
	@Override
	protected void resume() {
	}

	@Override
	public void destroy() {
	}

	/**
	 * Returns the trimmed number, or null once the toast has been shown; both callers stop on
	 * null.
	 */
	private String getNum() {
		String num = numText.getText().toString().trim();
		if (!Captcha.isMobileNum(num)) {
			showToast("请输入正确的手机号");
			return null;
		}
		return num;
	}

	private void getCode() {
		String num = getNum();
		if (num != null) {
			// what 0 tags this request, so loadData only shows the message that comes back.
			Api.create().getVerificationCode(this, num, 0);
			showMLoadingDialog();
		}
	}

	private void login() {
		String num = getNum();
		if (num == null)
			return;
		// Only checks that the code is not empty; its format is left to the server.
		String code = codeText.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
			return;
		}
		// what 1 sends the reply to the login branch of loadData; the null argument is passed as
		// it is.
		Api.create().loginByPhoneNum(this, num, code, null, 1);
		showMLoadingDialog();
	}

	@Override
	public void loadData(int what, Response result) {
		// BaseActivity.loadData has an empty body.
		super.loadData(what, result);
		if (what == 0) {
			// Whatever the server says about the code request is shown as it is.
			showToast(result.getMsg());
		} else if (what == 1) {
			LoginResponse response = (LoginResponse) result;
			// Expects getData() to hold the user; it is stored through DataCenter before the app
			// is marked as logged in.
			DataCenter.getInstance().saveUserInfo(this, response.getData());
			getApp().login(response.getData());
			showToast(response.getMsg());
			// finish() leads to BaseActivity.onDestroy, which dismisses the spinner dialog.
			finish();
		}
	}
}
