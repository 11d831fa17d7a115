/*
 * Shows a sign-up form with email, account, password and confirm fields, an agreement link and a
 * submit button, and sends one shared click listener every tap, routed by view id. Submitting
 * validates the fields, then calls Api.reg with request code 0 and shows a loading dialog. The
 * reply comes back through loadData, which on code 0 saves the returned user, logs them into the
 * app, shows the server message and closes the screen.
 */
package cn.norbedor.npk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.LoginResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.Captcha;
import cn.norbedor.utils.IntentUtil;

public class RegisterActivity extends BaseActivity {
	
	/**
	 * Input views found in initView; isValide reads them to check, and register reads them again
	 * to build the request.
	 */
	private TextView mobileView,accountView,passView,rePassView;
	
	@Override
	protected void initView() {
		setContentView(R.layout.register_layout);
		
		ImageView titleView = (ImageView)findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.zhuce_zi);
		titleView.setVisibility(View.GONE);
		
		TextView main_title_tv = (TextView) findViewById(R.id.main_title_tv);
		main_title_tv.setText("注册");
		main_title_tv.setVisibility(View.VISIBLE);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);
		
		mobileView = (TextView) findViewById(R.id.reg_mobile_ev);
		accountView = (TextView) findViewById(R.id.reg_account_ev);
		passView = (TextView) findViewById(R.id.reg_password_ev);
		rePassView = (TextView) findViewById(R.id.reg_re_password_ev);
		
		findViewById(R.id.register_xieyi_tv).setOnClickListener(listener);
		findViewById(R.id.reg_btn).setOnClickListener(listener);
		
		// The title's right button is shown and wired only when the launching intent carries a
		// non-null "show" extra, whatever its value.
		if(getIntent() != null && getIntent().getStringExtra("show") != null){
			Button regBtn = (Button)findViewById(R.id.main_title_right_btn);
			regBtn.setBackgroundResource(R.drawable.denglv_btn);
			regBtn.setVisibility(View.VISIBLE);
			regBtn.setOnClickListener(listener);
		}
	}

	@Override
	protected void resume() {
		
	}

	@Override
	public void destroy() {
		
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				RegisterActivity.this.finish();
				break;
			case R.id.main_title_right_btn:
				// Finishing after starting the login screen keeps this screen off the back stack.
				IntentUtil.start_activity(RegisterActivity.this,LoginActivity.class);
				finish();
				break;
			case R.id.reg_btn:
				register();
				break;
			case R.id.register_xieyi_tv:
				openActivity(XieYiActivity.class);
				break;
			}
		}
	};
	
	/**
	 * Checks run in a fixed order (email, account, password, confirm) and stop at the first
	 * failure with a single toast. For example, a valid email with an empty account shows only the
	 * empty-account message and returns false.
	 */
	private boolean isValide(){
		boolean flag = false;
		String mobile = mobileView.getText().toString();
		
		if(TextUtils.isEmpty(mobile)){
			showToast("请输入电子邮件"); 
			return flag;
		}else if(!Captcha.isEmail(mobile)){  
			showToast("电子邮件格式错误"); 
			return flag;
		}
		
		String account = accountView.getText().toString();
		if(TextUtils.isEmpty(account)){
			showToast("账号不能为空");
			return flag;
		}
		
		String pass = passView.getText().toString();
		if(TextUtils.isEmpty(pass)){
			showToast("密码不能为空");
			return flag;
		}
		
		String rePass = rePassView.getText().toString();
		// An empty confirm field and one that differs from the password both fall into this one
		// mismatch message.
		if(TextUtils.isEmpty(rePass)||!rePass.equals(pass)){
			showToast("密码与确认密码不一致");
			return flag;
		}
		flag = true;
		return flag;
	}
	
	private void register(){
		if(isValide()){
			// Request code 0 is the value loadData tests for before reading the result as a
			// LoginResponse.
			Api.create().reg(this,
					mobileView.getText().toString(),
					accountView.getText().toString(),
					passView.getText().toString(),
					rePassView.getText().toString(),0);
			showMLoadingDialog();
		}
	}
	
	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		// The dialog is dismissed for every response code, before the code-0 branch runs.
		dimissLoadingDialog();
		if(what == 0){
			LoginResponse response = (LoginResponse) result;
			//保存登录信息
			DataCenter.getInstance().saveUserInfo(RegisterActivity.this, response.getData());
			//登录
			getApp().login(response.getData());
			showToast(response.getMsg());
			finish();
		}
	}

}
