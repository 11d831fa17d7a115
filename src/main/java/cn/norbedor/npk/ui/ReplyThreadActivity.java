/*
 * Provides a reply composer for a thread whose id comes from the "tid" intent extra; a "name"
 * extra pre-fills the text as "@name ". A face popup inserts face signs at the cursor. The base
 * class's image picker hands back a path through doWithPath, which stores it and shows it on the
 * image button. Sending needs a logged-in user, otherwise LoginActivity opens. send shrinks the
 * chosen image into a cache file and calls replyThread with code 0. loadData on code 0 shows the
 * message and returns a result carrying a "success" extra.
 */
package cn.norbedor.npk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.npk.Api;
import cn.norbedor.npk.FaceWindows;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseTokePhotosActivity;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.adapter.FaceAdapter;

import java.io.File;

public class ReplyThreadActivity extends BaseTokePhotosActivity{

	private Button closeBtn;
	private Button sendBtn;
	private Button smileBtn;
	private String tid;
	private ImageView imageBtn;
	private EditText contentText;
	private FaceWindows windows;
	/**
	 * Stays null until doWithPath runs, and send treats a null or empty value as no attachment.
	 */
	private String fileName;

	@Override
	protected void initView() {
		setContentView(R.layout.write_info_layout);
		closeBtn = (Button) findViewById(R.id.commnet_close_btn);
		sendBtn = (Button) findViewById(R.id.commnet_yes_btn);
		smileBtn = (Button) findViewById(R.id.commment_btn1);
		imageBtn = (ImageView) findViewById(R.id.commment_btn2);
		contentText = (EditText) findViewById(R.id.comment_content_tv);
		smileBtn.setOnClickListener(listener);
		imageBtn.setOnClickListener(listener);
		sendBtn.setOnClickListener(listener);
		closeBtn.setOnClickListener(listener);
		// The popup reports picks through itemClickListener, which feeds insertFace.
		windows = new FaceWindows(this,itemClickListener);
		
	    TextView main_title_tv = (TextView) findViewById(R.id.main_title_tv);
		main_title_tv.setText("评论");
		main_title_tv.setVisibility(View.VISIBLE);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);
		Button postBtn = (Button) findViewById(R.id.main_title_right_btn);
		postBtn.setBackgroundResource(R.drawable.post_thread_btn);
		postBtn.setVisibility(View.VISIBLE);
		postBtn.setOnClickListener(listener);
		
		
		if(getIntent() != null){
			// If the extra is missing, tid stays null and is passed to replyThread as is.
			if(getIntent().getStringExtra("tid") != null) {
				this.tid = getIntent().getStringExtra("tid");
			}
			if(getIntent().getStringExtra("name") != null) {
				contentText.setText("@"+getIntent().getStringExtra("name")+" ");
			}
			
		}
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
		if(what == 0){
			dimissLoadingDialog();
			// The loading dialog is closed for any code-0 reply, but the toast and the return to
			// the caller happen only when a result object arrived.
			if(result != null) {
				showToast(result.getMsg());
				goBack(true);
			}
		}
	}

	/**
	 * Reuses the launching intent as the result data, adding the "success" flag under result code
	 * 1 so the caller can tell a posted reply apart.
	 */
	private void goBack(boolean success){
		Intent intent = getIntent();
		intent.putExtra("success", success);
		setResult(1,intent);
		defaultFinish(); 
	}
	
	private void login() {
		IntentUtil.go2Activity(this, LoginActivity.class, null);
	}
	
	/**
	 * Empty text stops the send before any image work. An image file is built only when a path was
	 * picked.
	 */
	private void send(String filePath){
		String content = contentText.getText().toString();
		if(TextUtils.isEmpty(content)){
			showToast("请输入回复内容");
			return;
		}
		
		File file = null;
		// Only called from the click handler after isLogin() is true, so a user is expected here.
		User u = getApp().getUserInfo();
		
		if(!TextUtils.isEmpty(filePath)){
			Bitmap bitmap = BitmapUtils.getSmallBitmap(filePath);
			// A fixed name in the "images" disk cache dir means every send overwrites the same
			// temp.jpg.
			String path = BitmapCommonUtils.getDiskCacheDir(this,"images")+"/temp.jpg";
			file = BitmapUtils.saveBitmap2File(bitmap, path);
		}
		
		Api.create().replyThread(this, u.getToken(),u.getUid(),tid, content,file,0);
		showLoadingDialog();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
			// Both close buttons finish without going through goBack, so no "success" extra is
			// set.
			case R.id.commnet_close_btn:
				finish(); 
				break;
			case R.id.main_title_right_btn:
			case R.id.commnet_yes_btn:
				if (getApp().isLogin()) {
					send(fileName);
				} else {
					login();
				}
				break;
			case R.id.commment_btn2:
				showSelectImageDialog("上传图片");
				break;
			case R.id.commment_btn1:
				showSmile();
				break;
			}
		}
	};
	
	
	private void showSmile(){
		windows.show(sendBtn, Gravity.BOTTOM, 0, 0);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			FaceAdapter adapter = (FaceAdapter)parent.getAdapter();
			String face = adapter.getFaceSign(position);
			
			insertFace(face);
		}
	};
	
	/**
	 * Inserts the sign at the selection start, then reruns strToSmiley over the whole text and
	 * replaces it, leaving the cursor at the end. For example, with "ab" and the cursor at 1, the
	 * sign lands between a and b, but the cursor ends after b.
	 */
	private void insertFace(String face){
		int index = contentText.getSelectionStart();
		Editable editable = contentText.getText();
		editable.insert(index, face);
		CharSequence text = getApp().strToSmiley(contentText.getText());
		contentText.setText(text);
		contentText.setSelection(text.length());
	}

	@Override
	protected boolean isZoomPhoto() {
		return false;
	}

	@Override
	public void doWithPath(String path) {
		fileName = path;
		// The full-size file is decoded for the preview; shrinking happens only later in send.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		imageBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
	
}
