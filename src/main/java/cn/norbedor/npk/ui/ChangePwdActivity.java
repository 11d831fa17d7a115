/*
 * Lets the signed-in user change their password. The title bar's right button validates the three
 * fields and, if they pass, sends the change request with request code 0 and shows a loading
 * dialog. The reply comes back through loadData, which shows the server's message for that code.
 */
package cn.norbedor.npk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;

public class ChangePwdActivity extends BaseActivity {

	private EditText oldPwdText, newPwdText, confirmPwdText;
	/**
	 * Trimmed field values that isValid fills and submit reads.
	 */
	private String oldPwd, newPwd, confirmPwd;

	@Override
	protected void initView() {
		setContentView(R.layout.updatepwd_layout);
		oldPwdText = (EditText) findViewById(R.id.setting_pwd_ev1);
		newPwdText = (EditText) findViewById(R.id.setting_pwd_ev2);
		confirmPwdText = (EditText) findViewById(R.id.setting_pwd_ev3);
		Button submitBtn = (Button) findViewById(R.id.main_title_right_btn);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		TextView titleView = (TextView) findViewById(R.id.main_title_tv);

		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		submitBtn.setBackgroundResource(R.drawable.queding_btn);

		backBtn.setOnClickListener(l);
		submitBtn.setOnClickListener(l);
		titleView.setText("修改密码");

		backBtn.setVisibility(View.VISIBLE);
		submitBtn.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void resume() {
	}

	@Override
	public void destroy() {

	}

	@Override
	public void loadData(int what, Response response) {
		super.loadData(what, response);
		// 0 is the request code that submit passes to changePwd.
		if (what == 0) {
			showToast(response.getMsg());
		}
	}

	private View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				finish();
				break;
			case R.id.main_title_right_btn:
				submit();
				break;
			}
		}
	};

	private void submit() {
		if (isValid()) {
			// The request carries the current user's uid and token taken from the application
			// object.
			User user = getApp().getUserInfo();
			// oldPwd, newPwd and confirmPwd are the values isValid just stored, so isValid must run first.
			Api.create().changePwd(this, user.getUid(), user.getToken(), oldPwd, newPwd, confirmPwd, 0);
			showLoadingDialog();
		}
	}

	private boolean isValid() {

		boolean valid = false;

		// The old password is trimmed and sent but not checked here; only the new and confirmation
		// values are validated.
		oldPwd = oldPwdText.getText().toString().trim();
		newPwd = newPwdText.getText().toString().trim();
		confirmPwd = confirmPwdText.getText().toString().trim();

		if (TextUtils.isEmpty(newPwd)) {
			showToast("请输入新密码");
		} else if (newPwd.length() < 6 || newPwd.length() > 32) {
			showToast("输入密码需在6位到32位之间");
		} else if (TextUtils.isEmpty(confirmPwd)) {
			showToast("请输入确认新密码");
		} else if (!newPwd.equals(confirmPwd)) {
			showToast("两次输入的密码不一致");
		} else {
			valid = true;
		}
		return valid;
	}

}
