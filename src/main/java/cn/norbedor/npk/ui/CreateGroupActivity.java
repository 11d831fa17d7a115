/*
 * Provides a form for creating a group. The back button finishes the activity, and the right
 * button validates the name and description and sends createGroup with the user's token and uid
 * under request id 0. When loadData receives code 1 for that id, it clears stored group info for
 * this uid, shows the server message and closes.
 */
package cn.norbedor.npk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;

public class CreateGroupActivity extends BaseActivity{
	@SuppressWarnings("unused")
	public final static String TAG = "CreateGroupActivity";
	
	private EditText nameText;
	private EditText descText;

	@Override
	protected void initView() {
		setContentView(R.layout.create_group_layout);
		
    	((ImageView) findViewById(R.id.main_title_iv)).setBackgroundResource(R.drawable.chuangjian_zi);
    	TextView main_title_tv = (TextView) findViewById(R.id.main_title_tv);
    	main_title_tv.setText("创建圈子");
    	main_title_tv.setVisibility(View.VISIBLE);

    	Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
    	backBtn.setBackgroundResource(R.drawable.main_back_btn);
    	backBtn.setVisibility(View.VISIBLE);
    	backBtn.setOnClickListener(listener);
    	
    	Button postBtn = (Button) findViewById(R.id.main_title_right_btn);
    	postBtn.setBackgroundResource(R.drawable.add_btn);
    	postBtn.setVisibility(View.VISIBLE);
    	postBtn.setOnClickListener(listener);
    	
    	nameText = (EditText) findViewById(R.id.create_group_title_ev);
    	descText = (EditText) findViewById(R.id.create_group_info_ev);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				finish();
				break;
			case R.id.main_title_right_btn:
				createGroup();
				break;
			}
		}
	};


	/**
	 * 创建圈子
	 */
	private void createGroup(){
		// Both fields are trimmed, so text made only of spaces counts as empty and triggers the
		// prompt.
		String name = nameText.getText().toString().trim();
		String desc = descText.getText().toString().trim();
		if (TextUtils.isEmpty(name)){
			showToast("请输入圈子名称");
		}else if(TextUtils.isEmpty(desc)){
			showToast("请输入圈子简介");
		}else{
			// Request id 0 is the one loadData reacts to.
			Api.create().createGroup(this, getApp().getUserInfo().getToken(), getApp().getUserInfo().getUid(), name, desc, 0);
		}
	}
	
	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		// A null result returns early, before the request id is checked.
		if(result == null){
			return;
		}
		if (what == 0) {
			// Only code 1 counts as success; any other code leaves the form open with its input
			// kept.
			if (result.getCode() == 1) {
				// Stored group info for this uid is deleted before the screen closes.
				DataCenter.getInstance().deleteAllGroupInfo(this, getApp().getUserInfo().getUid());
				showToast(result.getMsg());
				finish();
			}
		}
	}

	@Override
	protected void resume() {
		
	}

	@Override
	public void destroy() {
		
		
	}
}
