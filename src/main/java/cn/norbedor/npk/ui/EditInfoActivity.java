/*
 * Lets the logged-in user edit their nickname, introduction and gender, prefilled from the user
 * held by the app. The radio group's listener keeps sex in step with the checked button. submit
 * validates the fields and sends updateInfo with request code 0. loadData then replaces both the
 * stored user and the app's logged-in user with the one returned.
 */
package cn.norbedor.npk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.LoginResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;

/**
 * 修改个人资料
 */
public class EditInfoActivity extends BaseActivity
{
	/**
	 * Set only by the checked-change listener. That listener is registered before initView checks
	 * a button, so the prefill already assigns sex.
	 */
	private String sex ;
	private EditText nickNameText;
	private EditText desText;
	private RadioGroup group;
	private String nick;
	private String des;

	private User user;
	@Override
	protected void initView()
	{
		setContentView(R.layout.edit_info_layout);
		Button submitBtn = (Button) findViewById(R.id.main_title_right_btn);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		TextView titleView = (TextView) findViewById(R.id.main_title_tv);

		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		submitBtn.setBackgroundResource(R.drawable.queding_btn);
		backBtn.setOnClickListener(l);
		submitBtn.setOnClickListener(l);
		titleView.setText("修改个人资料");

		backBtn.setVisibility(View.VISIBLE);
		submitBtn.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		group = (RadioGroup) findViewById(R.id.setting_sex);
		group.setOnCheckedChangeListener(onCheckedChangeListener);
		nickNameText = (EditText) findViewById(R.id.setting_nickname_ev);
		desText = (EditText) findViewById(R.id.setting_info_iv);
		user = getApp().getUserInfo();//用户对象
		nickNameText.setText(user.getNick_name());//昵称
		desText.setText(user.getIntroduce());//简介
		// Gender "0" checks the female button; any other value checks male.
		if (user.getGender().equals("0"))
		{
			((RadioButton) findViewById(R.id.setting_female)).setChecked(true);
		} else
		{
			((RadioButton) findViewById(R.id.setting_male)).setChecked(true);
		}
	}

	@Override
	protected void resume()
	{

	}

	@Override
	public void destroy()
	{

	}

	private View.OnClickListener l = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.main_title_right_btn:
				submit();
				break;
			case R.id.main_title_left_btn:
				finish();
				break;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Female maps to "0" and any other checked id to "1", matching the prefill rule.
			if (checkedId == R.id.setting_female)
			{
				sex = "0";
			} else
			{
				sex = "1";
			}
		}
	};

	private void submit()
	{
		// isValid also copies the fields into nick and des: the nickname untrimmed and the
		// introduction trimmed. Only an empty nickname blocks the update.
		if (isValid())
		{
			
			Api.create().updateInfo(this, nick, user.getUid(), user.getToken(), sex, des, 0);
			showMLoadingDialog();
		}
	}
	

	@Override
	public void loadData(int what, Response result)
	{
		super.loadData(what, result);
		// Every response is treated as a LoginResponse; only one carrying the updated user replaces the stored one.
		LoginResponse response = (LoginResponse)result;
		if (response.getData() == null)
		{
			showToast(result.getMsg());
			return;
		}
		this.user = response.getData();
		// Deleting before saving leaves one stored user. login then updates the in-memory copy
		// used by other screens.
		DataCenter.getInstance().deleteUserInfo(this);
	    DataCenter.getInstance().saveUserInfo(this, this.user);
	    getApp().login(user);
		showToast(result.getMsg());
	}

	private boolean isValid()
	{
		boolean flag = true;
		nick = nickNameText.getText().toString();
		des = desText.getText().toString().trim();
		if (TextUtils.isEmpty(nick))
		{
			flag = false;
			showToast("昵称不能为空");
		} 
		return flag;
	}

}
