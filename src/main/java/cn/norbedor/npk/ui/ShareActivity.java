/*
 * Shows a share screen filled from the intent, with a title, text, a link, an image link and a
 * "type" that names the target, plus a bitmap read from Storage. For "tqq", "sina" and "weixin",
 * oauth builds an OtherApi through ApiFactory. If that api has no access token, OauthActivity is
 * started for a result, and onActivityResult copies the returned fields into the api's Oauth2 and
 * runs dowithAccessToken on a background task. The send button routes "qq" to the Tencent SDK's
 * Qzone share with url and urlimg. Every other type calls sendMsgAndImage with the bitmap saved to
 * a file, and its callback posts to the handler, which shows the outcome dialog. The api field is
 * assigned only in oauth, so sending to those targets relies on initValues having run first.
 */
package cn.norbedor.npk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.thirdparty.ApiFactory;
import cn.norbedor.thirdparty.OauthActivity;
import cn.norbedor.thirdparty.OtherApi;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.L;
import cn.norbedor.utils.Storage;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity {
	private OtherApi api;
	private Product product;
	private String url;
	
	private EditText conText;
	private Bitmap bitmap;
	private ImageView imageView;
	private String content;
	
	private String urlimg;
	private Tencent mTencent;
	

	@Override
	protected void initView() {
		setContentView(R.layout.share_msg_layout);
		// The Tencent instance is used both for the Qzone share and for forwarding activity
		// results to the SDK.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		Button sendBtn = (Button) findViewById(R.id.main_title_right_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		sendBtn.setBackgroundResource(R.drawable.queding_btn);
		backBtn.setVisibility(View.VISIBLE);
		sendBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(titleButtonListener);
		sendBtn.setOnClickListener(titleButtonListener);
		conText=(EditText) findViewById(R.id.share_msg_ev);
		imageView=(ImageView) findViewById(R.id.share_image_iv);
		initValues();
	}

	private View.OnClickListener titleButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				finish();
				break;
			case R.id.main_title_right_btn:
				share(v);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 分享
	 */
	public void share(View view){
		
		if (TextUtils.isEmpty(conText.getText().toString())) {
			content=conText.getText().toString();
		}else {
			content=conText.getText().toString();
		}
		// For targets other than "qq", the loading dialog is shown right after the send call
		// starts; it is dismissed in the callback and again in the handler.
		if (getIntent().getStringExtra("type").equals("qq")) {
			shareQQ(content, url);
		}else {
			// getFile returns null when no bitmap was passed in.
			api.sendMsgAndImage(content, getFile(), message);
			showLoadingDialog();
		}
		
	}
	

	/**
	 * 初始化值 
	 */
	private void initValues() {
		if (getIntent()!=null ) {
			if (getIntent().getStringExtra("title")!=null) {
				String title= getIntent().getStringExtra("title");//传递过来的标题
				TextView titleView=(TextView) findViewById(R.id.main_title_tv);
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
			
			L.w(ShareActivity.class+"传过来的,content"+ getIntent().getStringExtra("content"));
			if (getIntent().getStringExtra("content")!=null) {//传递过来的内容
				conText.setText(getIntent().getStringExtra("content"));
			}
			
				// The image does not come from the intent; it is read from Storage, and the view
				// is left empty when that returns null.
				bitmap=Storage.getBitmap();//传递过来的图片
				if (bitmap!=null) {
					imageView.setImageBitmap(bitmap);
				}
			
			if (getIntent().getStringExtra("url")!=null) {//传递过来的第三方链接
				url=getIntent().getStringExtra("url");
			}
			if (getIntent().getStringExtra("urlimg")!=null) {//传递过来的图片链接
				urlimg=getIntent().getStringExtra("urlimg");
			}
			
			
		}
		
		// The "type" check sits outside the intent null check, so it runs even when the block
		// above was skipped.
		if (getIntent().getStringExtra("type")!=null) {//第三方分享授权
			oauth(getIntent().getStringExtra("type"));
		}
		
	}
	
	/**
	 *	授权操作 
	 */
	private void oauth(String type) {
		String title="";
		if (type.equals("tqq")) {
			title="腾讯微博";
			api = ApiFactory.create(this, ApiFactory.Type.TENCENT);
		}else if (type.equals("sina")) {
			title="新浪微博";
			api = ApiFactory.create(this, ApiFactory.Type.SINA);
		}else if (type.equals("qq")) {
			title="QQ空间";
		}else if (type.equals("weixin")) {
			api=ApiFactory.create(this, ApiFactory.Type.WEIXIN);
		}
		//qq因为调用sdk不需要授权
		if (!type.equals("qq")) {
			// With a stored token the api carries on with it directly; an empty token sends the
			// user to the authorization page first.
			if (!TextUtils.isEmpty(api.getOauth2().getAccess_token())) {
				api.dowithAccessToken(null);
			}else {
				go2Oauth(title);
			}
		}
		
		
	}
	
	/**
	 * IUiListener 用來註冊事件
	 */
	class BaseUiListener implements IUiListener {
	    @Override
	    public void onComplete(Object response) {
		   
	    }
	    @Override
	    public void onCancel() {
	    	
	    }
	    @Override
	    public void onError(UiError e) {
	    
	    }
	};
	
	/**
	 * qq空间分享 
	 */
	private void shareQQ(String title,String url){
		 Bundle params = new Bundle();
		    // Builds the Qzone bundle, where the title is the user's text, targetUrl is the shared
		    // link and imageUrl is a one-item list holding urlimg.
		    params .putInt("req_type", 1);
		   params .putString("title", title);
		    params .putString("targetUrl", url);
		    ArrayList<String> list = new ArrayList<String>();
		    list.add(urlimg);
		    params .putStringArrayList("imageUrl", list);

		   mTencent.shareToQzone(ShareActivity.this, params, new BaseUiListener());
	}
	
	/**
	 * 分享消息后 
	 */
	private OtherApi.IMessage message=new OtherApi.IMessage() {
		@Override
		public void sendCallBack(String response) {
			dimissLoadingDialog();
			if (api.sendSuccess(response)) {
				handler.sendEmptyMessage(1);
			}else {
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			switch (msg.what) {
			case 0:
				showMsgDialog("提示", "分享失败！", "确定", null, null, null);
				break;
			case 1:
				// Only the success dialog closes the screen, and it does so when the user
				// confirms.
				showMsgDialog("提示", "分享成功！", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, null, null);
					
				break;
				
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Left empty without calling super, so the base class's resume work does not run here.
	 */
	@Override
	protected void resume() {
	}
	
	/**
	 * Also left empty without calling super.
	 */
	@Override
	public void destroy() {
	}
	
	
	
	private void go2Oauth(String title){
		// Request code 0 matches the check in onActivityResult, which reads the authorization
		// fields sent back.
		String urlString=api.getAuthorizationUrl();
		  Intent intent=new Intent();
		  intent.putExtra("url", urlString);
		  intent.putExtra("title", title);
		  intent.setClass(this, OauthActivity.class);
		  startActivityForResult(intent, 0);
	}
	
	/**
	 * 获取文件 
	 */
	private File getFile(){
		File file = null;
		if (bitmap!=null) {//图片分享	    
			// The bitmap is written to images/npk.jpg under the disk cache directory, and each
			// share overwrites that same file.
			String sdCardPath = BitmapCommonUtils.getDiskCacheDir(ShareActivity.this, "")+"/images/";
			String fileName = "npk.jpg";
			file = BitmapUtils.saveBitmap2File(bitmap, sdCardPath+fileName);
		}
		return file;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		  // Results go to the Tencent SDK before the authorization result is checked.
		  mTencent.onActivityResult(requestCode, resultCode, data);
		  // Only request code 0 with result code 1 is handled, and any other result leaves the
		  // screen unchanged.
		  if (requestCode==0&&resultCode==1) {
			    String code="",access_token="";
				if (data!=null) {
					if (data.getStringExtra("code")!=null) {
						code=data.getStringExtra("code");
						api.getOauth2().setCode(code);
					}
					if (data.getStringExtra("openid")!=null) {
						api.getOauth2().setOpenid(data.getStringExtra("openid"));
					}
					if (data.getStringExtra("openkey")!=null) {
						api.getOauth2().setOpenkey(data.getStringExtra("openkey"));
					}
					if (data.getStringExtra("access_token")!=null) {
						access_token=data.getStringExtra("access_token");
						api.getOauth2().setAccess_token(access_token);
					}
					if (data.getStringExtra("expires_in")!=null) {
						api.getOauth2().setExpires_in(data.getStringExtra("expires_in"));
					}
					
					
					// Either a code or an access token is enough to go on; for example, a returned
					// code with no token still runs dowithAccessToken.
					if (TextUtils.isEmpty(code)&&TextUtils.isEmpty(access_token)) {
						showToast("授权失败");
					}else {
						// dowithAccessToken runs off the main thread, and nothing is done once it
						// completes.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								api.dowithAccessToken(null);
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
							}
						}.execute((Void)null);
					}
					
				}else {
					// When no data comes back, a failed authorization also closes the share
					// screen.
					showToast("授权失败");
					finish();
				}
		  }
		  
	}
}
