/*
 * Shares a typed message and the app icon to the platform named by the intent's "type" extra.
 * initView saves the icon as a JPEG in the disk cache and reads the title, content and url extras;
 * oauth then creates the api that every later call uses. Without a stored access token it opens
 * OauthActivity, and onActivityResult copies the returned credentials into the api. For sina the
 * mutual-friends list is loaded and up to six friends can be ticked into chackFriends. send posts
 * the text with @mentions and the cached image in the background, and the message callback passes
 * the outcome through handler to a dialog.
 */
package cn.norbedor.npk.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.npk.R;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.thirdparty.ApiFactory;
import cn.norbedor.thirdparty.OauthActivity;
import cn.norbedor.thirdparty.OtherApi;
import cn.norbedor.thirdparty.model.SinaFriends;
import cn.norbedor.thirdparty.model.SinaFriendsResponse;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.L;
import cn.norbedor.view.adapter.SinaFriendAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ShareSianActivity extends BaseActivity {

	private ImageView imageView;
	private EditText conText;
	/**
	 * Filled from the parsed friends response; an entry's isChack is "c" while it is ticked.
	 */
	private List<SinaFriends> userFriends;
	private SinaFriendAdapter adapter;
	private ListView sinafriends_listview;
	/**
	 * Public and static, so every instance shares it and other classes can read it; initView
	 * replaces it with an empty list each time the screen is built.
	 */
	public static List<SinaFriends> chackFriends;
	private TextView titiel;
	/**
	 * The app icon, converted in initView; getFile writes it out again on each send.
	 */
	private Bitmap bitmap;
	private String url;
	/**
	 * Null until oauth picks a platform; the callbacks, send and onActivityResult all call it.
	 */
	private OtherApi api;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The cap is checked before ticking. Once six are selected (size 6 > 5), a tap on an
			// unticked friend only shows the toast; a ticked one can still be unticked.
			if (chackFriends.size() > 5 && !"c".equals(userFriends.get(position).getIsChack())) {
				showToast("最多只能选择六人进行分享");
			}else {
				ImageView sina_friends_off=(ImageView) view.findViewById(R.id.sina_friends_ooo);
				// The "c" marker decides the toggle: unticking clears it to "" and removes the
				// entry from chackFriends, ticking sets it and appends the entry.
				if (userFriends.get(position).getIsChack() != null && userFriends.get(position).getIsChack().equals("c")) {
					userFriends.get(position).setIsChack("");
					sina_friends_off.setBackgroundResource(R.drawable.huifeng_off);
					chackFriends.remove(userFriends.get(position));
				} else {
					userFriends.get(position).setIsChack("c");
					sina_friends_off.setBackgroundResource(R.drawable.huifeng_on);
					chackFriends.add(userFriends.get(position));
				}
				// Redraws the rows so every visible row follows the changed marks.
				adapter.notifyDataSetChanged();
			}
		}
	};

	private OtherApi.GetFriendsList getFriends = new OtherApi.GetFriendsList() {

		@Override
		public void getFriendsList(String json) {
			// Parses the friends JSON with Gson and replaces the list's adapter with one built on
			// the returned users.
			SinaFriendsResponse response = new Gson().fromJson(json,
							new TypeToken<SinaFriendsResponse>() {
							}.getType());
			userFriends = response.getUsers();
			setAdapter(userFriends);
		}
	};

	private OtherApi.IMessage message = new OtherApi.IMessage() {

		@Override
		public void sendCallBack(String response) {
			dimissLoadingDialog();
			// api.sendSuccess judges the raw response; 1 marks success and 0 failure for handler.
			if (api.sendSuccess(response)) {
				handler.sendEmptyMessage(1);
			} else {
				// 发送失败
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so its dialogs are shown on
	 * that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed again here, on the main thread, as well as in sendCallBack.
			dimissLoadingDialog();
			switch (msg.what) {
			case 0:
				showMsgDialog("提示", "分享失败！", "确定", null, null, null);
				break;
			case 1:
				// Confirming the success dialog closes this screen; the failure dialog leaves it
				// open.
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
	 * Runs after dowithAccessToken completes in onActivityResult; it sets the friend-list title
	 * and starts loading friends.
	 */
	private OtherApi.IOauthCallBack oauthCallBack = new OtherApi.IOauthCallBack() {

		@Override
		public void dowithToken() {
			titiel.setText("新浪微博互粉列表");
			titiel.setVisibility(View.VISIBLE);
			getSinaFriendsList();
		}
	};
	private View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_right_btn:
				send();
				break;
			case R.id.main_title_left_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.share_sina_layout);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		titiel=(TextView) findViewById(R.id.main_title_tv);
		sinafriends_listview=(ListView) findViewById(R.id.sinafriends_listview);
		Button sendBtn = (Button) findViewById(R.id.main_title_right_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		sendBtn.setBackgroundResource(R.drawable.queding_btn);
		// Reset before initValues can start a friends load, so each build of the screen begins
		// with no ticks.
		chackFriends = new ArrayList<SinaFriends>();
		backBtn.setVisibility(View.VISIBLE);
		sendBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(titleClickListener);
		sendBtn.setOnClickListener(titleClickListener);
		conText = (EditText) findViewById(R.id.share_msg_ev);
		imageView = (ImageView) findViewById(R.id.share_image_iv);
		// The icon is saved to the cache file at once, so the file exists before anything is sent.
		bitmap = BitmapUtils.drawable2Bitmap(getResources().getDrawable(
				R.drawable.icon));
		saveBitmap2file(bitmap);
		initValues();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 初始化数据
	 */
	private void initValues() {
		if (getIntent() != null) {
			if (getIntent().getStringExtra("title") != null) {
				String title = getIntent().getStringExtra("title");
				TextView titleView = (TextView) findViewById(R.id.main_title_tv);
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
			if (getIntent().getStringExtra("content") != null) {
				conText.setText(getIntent().getStringExtra("content"));
			}
			if (getIntent().getStringExtra("url") != null) {
				url = getIntent().getStringExtra("url");
			}
		}
		// Without a type extra no api is created.
		if (getIntent().getStringExtra("type") != null) {
			String type = getIntent().getStringExtra("type");
			// 授权
			oauth(type);
		}
	}

	/**
	 * Each call builds a new adapter over the list and attaches the tick listener again.
	 */
	private void setAdapter(List<SinaFriends> list) {
		adapter = new SinaFriendAdapter(getApp().getBitmapManager(this), this, list);
		sinafriends_listview.setAdapter(adapter);
		sinafriends_listview.setOnItemClickListener(onItemClickListener);
	}

	private void getSinaFriendsList() {
		// Runs api.getFriendList off the main thread; the friends arrive through getFriends, not
		// through onPostExecute.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				api.getFriendList(getFriends);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.execute((Void) null);
	}
	/**
	 * type picks the platform: "tqq", "sina" or "qq" each create an api and a title for the auth
	 * screen; any other type (such as "weixin") closes this screen.
	 */
	private void oauth(String type) {
		String title = "";
		if (type.equals("tqq")) { // 腾讯
			title = "腾讯微博";
			api = ApiFactory.create(this, ApiFactory.Type.TENCENT);
		} else if (type.equals("sina")) { // 新浪
			title = "新浪好友";
			api = ApiFactory.create(this, ApiFactory.Type.SINA);
		} else if (type.equals("qq")) { // QQ
			title = "绑定QQ空间";
			api = ApiFactory.create(this, ApiFactory.Type.QQ);
		} else {
			// 微信不在此处理
			finish();
			return;
		}
		// A non-empty stored token counts as already authorized. dowithAccessToken gets no
		// callback, so each platform continues below: sina loads friends, qq posts at once, and
		// tqq does nothing more here.
		if (!TextUtils.isEmpty(api.getOauth2().getAccess_token())) {// 已经授权
			// 直接获取存在本地的accessToken
			api.dowithAccessToken(null);
			if (type.equals("sina")) {
				titiel.setText("新浪微博互粉列表");
				titiel.setVisibility(View.VISIBLE);
				getSinaFriendsList();
			}
			if (type.equals("qq")) {
				titiel.setText("分享到QQ空间");
				titiel.setVisibility(View.VISIBLE);
				// For qq a fixed text is posted without waiting for send; its outcome reaches
				// handler through message.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						api.sendMsgAndImage("分享个东西,,", message);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
					}
				}.execute((Void) null);
			}
		} else {
			// 未授权
			go2Oauth(title);
		}
	}
	/**
	 * call oath activity
	 * 
	 * @param title
	 */
	private void go2Oauth(String title) {
		// Request code 0 pairs with onActivityResult, which handles only request 0 with result
		// code 1.
		String urlString = api.getAuthorizationUrl();

		Intent intent = new Intent();
		intent.putExtra("url", urlString);
		intent.putExtra("title", title);
		intent.setClass(this, OauthActivity.class);
		startActivityForResult(intent, 0);
	}
	private File getFile() {
		File file = null;
		if (bitmap != null) {
			// Writes the same icon to the same cache path as saveBitmap2file; returns null when
			// bitmap is null.
			file = BitmapUtils.saveBitmap2File(bitmap, BitmapCommonUtils
					.getDiskCacheDir(this, "") + "/images/" + "npk.jpg");
		}
		return file;
	}
	/**
	 * 保存资源
	 * 
	 * @param bmp
	 */
	private  boolean saveBitmap2file(Bitmap bmp) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		// The images directory is created first so the output stream can be opened inside it.
		new File(BitmapCommonUtils.getDiskCacheDir(this, "") + "/images/").mkdirs();
		try {
			stream = new FileOutputStream(BitmapCommonUtils
					.getDiskCacheDir(this, "") + "/images/" + "npk.jpg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// JPEG at quality 100; the result is whether compress succeeded.
		return bmp.compress(format, quality, stream);
	}

	private void send() {
		StringBuffer content = new StringBuffer();
		final String promotion=" 男品库这个应用教你如何穿衣搭配，瞬间变男神，我超爱的！下载地址>>http://www.app-download.example/";
		// The typed text, then the ticked friends' mentions with no separator, then the fixed
		// text. For example, "hi" with friends A and B ticked gives "hi @A@B" + promotion.
		content.append(conText.getText().toString() + " ");
		if (chackFriends != null) {
			for (int i = 0; i < chackFriends.size(); i++) {
				content.append("@" + chackFriends.get(i).getName());
				L.w(ShareSianActivity.class+"选中的用户,,"+chackFriends.get(i).getName());
			}
		}
		content.append(promotion);
		
		// Only the typed text is checked, after trimming, so mentions and the fixed text do not
		// count: a box holding "   " shows the toast and nothing is sent.
		if (TextUtils.isEmpty(conText.getText().toString().trim())) {
			showToast("请输入分享内容");
		} else {
			//发送
			L.w(ShareSianActivity.class + "分享内容,," + content);
			// Captured as a final string so the background task can read it.
			final String text=content.toString();
			showLoadingDialog();
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// getFile is called inside doInBackground, so the JPEG is written off the main
					// thread just before the post.
					api.sendMsgAndImage(text,
							getFile(), message);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
				}
			}.execute((Void) null);
		}
	}

	@Override
	public void destroy() {

	}

	@Override
	protected void resume() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each non-null extra is copied into the api's oauth2 object. The request fails only when
		// both code and access_token are empty: a result carrying just an openid shows the toast
		// and the screen stays open. Null data shows the toast and closes the screen.
		if (requestCode == 0 && resultCode == 1) {
			String code = "";
			String access_token = "";
			if (data != null) {
				if (data.getStringExtra("code") != null) {
					code = data.getStringExtra("code");
					// 设置code
					api.getOauth2().setCode(code);
				}
				if (data.getStringExtra("openid") != null) {
					// 设置openid
					api.getOauth2().setOpenid(data.getStringExtra("openid"));
				}
				if (data.getStringExtra("openkey") != null) {
					// 设置openkey
					api.getOauth2().setOpenkey(data.getStringExtra("openkey"));
				}
				if (data.getStringExtra("access_token") != null) {
					access_token = data.getStringExtra("access_token");
					// 设置access_token
					api.getOauth2().setAccess_token(access_token);
				}
				if (data.getStringExtra("expires_in") != null) {
					// 设置过期时间
					api.getOauth2().setExpires_in(data.getStringExtra("expires_in"));
				}
				if (TextUtils.isEmpty(code) && TextUtils.isEmpty(access_token)) {
					showToast("授权失败");
				} else {
					//获取accessToken
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Exchanges or uses the token off the main thread; oauthCallBack then
							// loads the friends.
							api.dowithAccessToken(oauthCallBack);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
						}
					}.execute((Void) null);
				}
			} else {
				showToast("授权失败");
				finish();
			}
		}
	}
}
