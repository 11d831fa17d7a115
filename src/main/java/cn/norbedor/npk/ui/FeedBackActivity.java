/*
 * Collects a contact entry and feedback text, sends them through Api.feedback, and closes the
 * screen once the server reports success. The left title-bar button finishes the activity and the
 * right one calls submit. The request is answered in loadData under result code 0.
 */
package cn.norbedor.npk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseActivity {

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
			default:
				break;
			}
		}
	};
	
	private EditText contentText;
	private EditText titleEditText;

	@Override
	protected void initView() {
		setContentView(R.layout.feedback_layout);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		Button submitBtn = (Button) findViewById(R.id.main_title_right_btn);
		ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.feedback_zi);
		titleView.setVisibility(View.GONE);
		TextView main_title_tv = (TextView) findViewById(R.id.main_title_tv);
		main_title_tv.setVisibility(View.VISIBLE);
		main_title_tv.setText("意见反馈");
		backBtn.setOnClickListener(l);
		submitBtn.setOnClickListener(l);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		submitBtn.setBackgroundResource(R.drawable.post_form_btn);
		backBtn.setVisibility(View.VISIBLE);
		submitBtn.setVisibility(View.VISIBLE);
		titleEditText = (EditText) findViewById(R.id.feedback_title_ev);
		contentText = (EditText) findViewById(R.id.feedback_content_ev);
	}

	@Override
	protected void resume() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		switch (what) {
		// Code 0 is the one submit passes to feedback. The loading dialog opened there is closed
		// here and the server message is shown. Only response code 1 closes the page; any other
		// code leaves the form as filled in.
		case 0:
			dimissLoadingDialog();
			showToast(result.getMsg());
			if (result.getCode() == 1) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交反馈信息
	 */
	private void submit() {
		// "0" is sent as the uid when nobody is logged in.
		String uid = "0";
		String content = contentText.getText().toString();
		String title = titleEditText.getText().toString();
		// The title field holds the contact information and is checked before the content. Either
		// empty field stops the submission with its own prompt, and no request is sent.
		if (TextUtils.isEmpty(title)) {
			showToast("请输入你的联系方式");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			showToast("请输入反馈内容");
			return;
		}
		if (getApp().isLogin()) {
			uid = getApp().getUserInfo().getUid();
		}
		// The dialog opens after the request is sent and is dismissed in loadData when the
		// response arrives.
		Api.create().feedback(this, uid, title, content, 0);
		showLoadingDialog();

	}
}
