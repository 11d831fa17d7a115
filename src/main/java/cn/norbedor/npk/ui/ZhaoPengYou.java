/*
 * Builds a find-friends screen that lists users fetched through DataCenter and offers invite entry
 * points for Sina, QQ and WeiXin. initView wires the buttons, prepares animations and the search
 * box, then calls getDaRen, which shows a loading dialog and sends the request. Results come back
 * through loadData, which appends them to lsitUser and binds a FansAdapter; tapping a row opens
 * OtherInfoCenter with that User. A nonempty search keyword goes through clickListener to
 * FansActivity, while sharing uses a Tencent instance for QQ and a reusable PopupWindow for
 * WeiXin.
 */
package cn.norbedor.npk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.UsersResponse;
import cn.norbedor.npk.interf.IClickListener;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.thirdparty.ApiFactory;
import cn.norbedor.thirdparty.ApiFactory.Type;
import cn.norbedor.thirdparty.OtherApi;
import cn.norbedor.thirdparty.WeiXinApi;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.adapter.FansAdapter;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

public class ZhaoPengYou extends BaseActivity {

	private Button fiends_back_btn;
	private RelativeLayout relative_zhaopengyouxl;
	private RelativeLayout relative_zhaopengyouqq;
	private RelativeLayout relative_zhaopengyouwx;

	private Tencent mTencent;
	private OtherApi api;
	private WeiXinApi weiXinApi;
	private Bundle bundle;
	/**
	 * Sent as-is when nobody is logged in; getDaRen overwrites it with the logged-in user's uid.
	 */
	private String uid = "0";

	private PopupWindow share_window;

	private ListView pengyou_listview;
	/**
	 * Passed to FansAdapter and read by itemClickListener, which indexes it by the clicked row
	 * position, so rows and list entries must stay in the same order.
	 */
	private List<User> lsitUser;
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", lsitUser.get(position));
			IntentUtil.go2Activity(ZhaoPengYou.this, OtherInfoCenter.class,
					bundle);
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.zhaopengyou_layout);

		// Created once here and used later by shareQQ, so it exists before the QQ entry can be
		// tapped.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		weiXinApi = (WeiXinApi) ApiFactory.create(this, ApiFactory.Type.WEIXIN);

		fiends_back_btn = (Button) findViewById(R.id.fiends_back_btn);
		// Field initializers have already run when initView executes, so listener and
		// clickListener are non-null here.
		fiends_back_btn.setOnClickListener(listener);
		relative_zhaopengyouxl = (RelativeLayout) findViewById(R.id.relative_zhaopengyouxl);
		relative_zhaopengyouqq = (RelativeLayout) findViewById(R.id.relative_zhaopengyouqq);
		relative_zhaopengyouwx = (RelativeLayout) findViewById(R.id.relative_zhaopengyouwx);
		relative_zhaopengyouxl.setOnClickListener(listener);
		relative_zhaopengyouqq.setOnClickListener(listener);
		relative_zhaopengyouwx.setOnClickListener(listener);
		// Must exist before getDaRen, because loadData calls addAll on it.
		lsitUser=new ArrayList<User>();
		initAnimation();
		initSearchEditText(clickListener);
		getDaRen();
	}
	
	/**
	 * 获取达人列表
	 */
	private void getDaRen(){
		// Logged-in users replace the default uid; otherwise the request goes out with "0".
		if(getApp().isLogin()){
			User user=getApp().getUserInfo();
			uid=user.getUid();
		}
		showLoadingDialog();
		// The reply arrives later in loadData, and only its what==2 branch dismisses the loading
		// dialog.
		DataCenter.getInstance().getDaRen(this, 20, 2,uid);
	}
	
	

	@Override
	public void destroy() {

	}

	@Override
	protected void resume() {

	}
	
	@Override
	public void loadData(int what, Response data) {
		super.loadData(what, data);
		// A what==2 reply is cast to UsersResponse and appended, so repeated replies accumulate
		// users; what==1 only shows the message from data as a toast.
		if(what==2){
			dimissLoadingDialog();
			UsersResponse response=(UsersResponse)data;
			lsitUser.addAll(response.getData());
			initDaRenList(lsitUser);
		}else if(what==1){
			showToast(data.getMsg());
		}
	}
	/**
	 * 初始化达人列表
	 * @param list
	 */
	private void initDaRenList(List<User> list){
		// Each call builds a new FansAdapter over the whole accumulated list and re-attaches the
		// item listener.
		pengyou_listview = (ListView) findViewById(R.id.pengyou_listview);
		FansAdapter adapter = new FansAdapter(getApp().getBitmapManager(this),
				this, list);
		pengyou_listview.setAdapter(adapter);
		pengyou_listview.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 初始化搜索框：触摸时展开搜索按钮，点击按钮时回调关键字
	 */
	private void initSearchEditText(final IClickListener l) {
		final Button btn = (Button) findViewById(R.id.pengyou_search_btn);
		final ImageView bg = (ImageView) findViewById(R.id.cate_pengyou_bg_iv);
		final EditText edit = (EditText) findViewById(R.id.cate_pengyou_ev);
		// The button starts hidden and the text cleared; it appears only once the field is
		// touched.
		btn.setVisibility(View.GONE);
		edit.setText("");
		edit.clearFocus();
		edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on every touch event, including moves and releases, so both animations
				// restart each time; returning false lets the EditText still take focus and place
				// the cursor.
				btn.setVisibility(View.VISIBLE);
				// Shrinks the background to 82% of its width with the pivot at its left edge,
				// freeing room on the right for the button; fillAfter keeps that width once the
				// 300 ms run ends.
				ScaleAnimation animation = new ScaleAnimation(1.0f, 0.82f, 1.0f,
						1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(300);
				animation.setFillAfter(true);
				bg.setAnimation(animation);
				animation.startNow();

				// Slides the button in from 150 px to the right of its layout position, in step
				// with the background.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						150.0f, 0.0f, 0.0f, 0.0f);
				translateAnimation.setDuration(300);
				translateAnimation.setFillAfter(true);
				btn.setAnimation(translateAnimation);
				translateAnimation.startNow();
				return false;
			}
		});
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String tags = edit.getText().toString();
				// The button is hidden on every click; the empty check only decides whether the
				// keyword callback fires.
				btn.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(tags)) {
					l.click(null, tags);
				}
			}
		});
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// One bundle is reused across clicks; only the Sina branch writes to it, always under
			// "type".
			if (bundle == null)
				bundle = new Bundle();
			switch (v.getId()) {
			case R.id.fiends_back_btn:
				finish();
				break;
			case R.id.relative_zhaopengyouxl:
				bundle.putString("type", "sina");
				IntentUtil.go2Activity(ZhaoPengYou.this,
						ShareSianActivity.class, bundle);
				break;
			case R.id.relative_zhaopengyouqq:
				shareQQ();
				break;
			case R.id.relative_zhaopengyouwx:
				// WeiXin goes through the popup so the user picks the target; QQ is shared
				// directly.
				showSharePop("分享", "http://www.styleapp.example/");
				break;
			}

		}
	};

	private IClickListener clickListener=new IClickListener() {
		@Override
		public void click(Object category, String keyword) {
			Bundle bundle=new Bundle();
			bundle.putString("key", keyword);
			// FansActivity receives the search keyword under "key".
			openActivity(FansActivity.class, bundle);
		}
	};
	

	private IUiListener iUiListener = new IUiListener() {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object values) {

		}

		@Override
		public void onError(UiError error) {

		}
	};

	private OtherApi.IMessage message = new OtherApi.IMessage() {

		@Override
		public void sendCallBack(String response) {
			dimissLoadingDialog();
			// Reports through handler with 1 for a successful send and 0 otherwise, after closing
			// the loading dialog.
			if (api.sendSuccess(response)) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	};

	private void shareQQ() {
		// A fresh QQ instance replaces api on each share.
		api = ApiFactory.create(this, Type.QQ);
		User user = getApp().getUserInfo();
		// Without a logged-in user nickName stays empty, so the @ mention in the summary has no
		// name after it.
		String nickName = "";
		if (user != null) {
			nickName = user.getNick_name();
		}
		final String summary = " 衣搭助手教你如何穿衣搭配，瞬间变男神，我超爱的！你也快给手机下一个吧，下完记得加我哦，我的昵称是 @"+nickName+" 下载地址>>http://www.styleapp.example/";
		// shareToQQ is called from doInBackground on a worker thread; onPostExecute adds nothing
		// beyond the default.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Bundle bundle = new Bundle();
				bundle.putInt("req_type", 1);

				bundle.putString("title", "分享个宝贝");
				bundle.putString("summary", summary);
				bundle.putString("targetUrl",
						"http://www.styleapp.example/");

				bundle.putString("imageUrl", "");
				bundle.putString("appName", "");

				bundle.putInt("cflag", 1);

				mTencent.shareToQQ(ZhaoPengYou.this, bundle, iUiListener);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

		}.execute((Void)null);
	}

	private void showSharePop(final String content, final String url) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The content view and its three listeners are rebuilt on every call.
		View view = inflater.inflate(R.layout.share_popmenu, null);
		Button send_friend = (Button) view.findViewById(R.id.send_friend);
		Button sendTimeLine = (Button) view.findViewById(R.id.sendTimeLine);
		Button share_cancel = (Button) view.findViewById(R.id.share_cancel);

		send_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources()
						.getDrawable(R.drawable.icon);
				Bitmap bitmap = bitmapDrawable.getBitmap();
				// The two share buttons differ only in the last argument, 0 here and 1 for
				// sendTimeLine; both send the app icon bitmap and then dismiss the popup.
				weiXinApi.sendMsgAndImage(content, url, bitmap, 0);
				share_window.dismiss();

			}
		});
		sendTimeLine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources()
						.getDrawable(R.drawable.icon);
				Bitmap bitmap = bitmapDrawable.getBitmap();
				weiXinApi.sendMsgAndImage(content, url, bitmap, 1);
				share_window.dismiss();
			}
		});
		share_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share_window.dismiss();
			}
		});

		// Created on the first call only and reused afterwards; being focusable with a non-null
		// background lets a touch outside close it.
		if (share_window == null) {
			share_window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			share_window.setAnimationStyle(R.style.popuStyle);
			share_window.setBackgroundDrawable(new BitmapDrawable());
		}

		// Shown full width against the bottom edge, its height taken from the content.
		share_window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private PopupWindow window;
	private boolean isShowAnimation = false;
	private Handler handler = new Handler();
	private TranslateAnimation outAnimation, inAnimation;
	private RelativeLayout layout;

	private void initAnimation() {
		// inAnimation slides a view up from 330 px below into place and outAnimation slides it
		// down by 330 px, both over 200 ms.
		inAnimation = new TranslateAnimation(0.0f, 0.0f, 330.0f, 0.0f);
		inAnimation.setDuration(200);

		outAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 330.0f);
		outAnimation.setDuration(200);
		outAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Stays true from the start of the out animation until the delayed dismiss in hide
				// clears it.
				isShowAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hide();
			}
		});
	}

	/**
	 * Hides layout at once, then dismisses window and clears isShowAnimation 100 ms later through
	 * handler.
	 */
	public void hide() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				window.dismiss();
				isShowAnimation = false;
			}
		}, 100);

		layout.setVisibility(View.GONE);
	}

}
