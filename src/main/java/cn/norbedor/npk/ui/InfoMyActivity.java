/*
 * Profile screen that shows back and register buttons in the shared title bar and puts the
 * logged-in user's name in the title. Both buttons use a listener whose handler is empty, so
 * clicking them does nothing.
 */
package cn.norbedor.npk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity;

/**
 * <ul>
 * <li>个人资料</li>
 * </ul>
 */
public class InfoMyActivity extends BaseScrollViewActivity {

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.infomy_layout);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);
		Button regBtn = (Button) findViewById(R.id.main_title_right_btn);
		regBtn.setBackgroundResource(R.drawable.zhuce_btn);
		regBtn.setVisibility(View.VISIBLE);
		regBtn.setOnClickListener(listener);
		TextView titleView = (TextView) findViewById(R.id.main_title_tv);
		titleView.setVisibility(View.VISIBLE);
		// If no user is logged in, or the user info is null, the title keeps whatever text the
		// layout gives it.
		if (getApp().isLogin() && getApp().getUserInfo() != null) {
			String name = getApp().getUserInfo().getUser_name();
			titleView.setText(name);
		}
	}

	@Override
	protected void resume() {
		super.resume();
	}

}
