/*
 * Shows a full-screen popup menu of share targets anchored to the bottom of the screen, and opens
 * a second popup for the two WeChat scenes. The constructor inflates the menu, wires its buttons,
 * sizes the popup to the display and builds the slide animations. show() slides the menu up; a tap
 * on the backdrop or on cancel slides it down, and the end of that animation calls hide(). Each
 * target button writes a type and a title into the shared Bundle from setContent() and then starts
 * a share activity. show() must have run before the WeChat button is used, because the second
 * popup anchors to the view that show() stored.
 */
package cn.norbedor.npk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.norbedor.npk.ui.ShareActivity;
import cn.norbedor.npk.ui.ShareSianActivity;
import cn.norbedor.thirdparty.ApiFactory;
import cn.norbedor.thirdparty.WeiXinApi;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.utils.L;
import cn.norbedor.utils.Storage;

import com.tencent.tauth.Tencent;

public class ShareWindow {

	private RelativeLayout layout;

	private PopupWindow window;

	private Handler handler = new Handler();

	private TranslateAnimation outAnimation;

	private TranslateAnimation inAnimation;

	/**
	 * Set true when the slide-out starts and cleared only in hide()'s delayed dismiss; while it is
	 * true, backdrop and cancel taps do not restart the slide-out.
	 */
	private boolean isShowAnimation = false;

	private Context context;

	private Tencent mTencent;
	
	private WeiXinApi weiXinApi;
	
	/**
	 * The caller's Bundle is stored as given, so the type and title keys the listener writes go
	 * into that same object and stay there across later clicks.
	 */
	private Bundle bundle;

	private PopupWindow share_window;
	/**
	 * Stored by show() and used by showSharePop() as the anchor for the WeChat popup.
	 */
	private View anchorView;

	Bitmap bitmap;

	/**
	 * The context must be an Activity, because init() casts it to read the display size and the
	 * listener casts it to launch activities.
	 */
	public ShareWindow(Context context) {
		this.context = context;
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", context);
		init(context);
		initAnimation();
	}

	public boolean isShow() {
		return window.isShowing();
	}

	/**
	 * showAtLocation and the slide-in run only when the popup is closed, but visibility is reset
	 * on every call because hide() sets the layout to GONE.
	 */
	public void show(View view) {
		anchorView = view;
		if (!window.isShowing()) {

			window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

			layout.clearAnimation();
			layout.startAnimation(inAnimation);
		}
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * The layout disappears at once, and the window is dismissed 100 ms later on the handler; only
	 * then is isShowAnimation reset, so a new slide-out can start.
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

	public void setContent(Bundle b) {
		bundle = b;
	}
	private void init(Context context) {
		weiXinApi = (WeiXinApi) ApiFactory.create(context, ApiFactory.Type.WEIXIN);
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.share_menu_layout, null);
		// A tap anywhere on the menu's root layout slides it out, unless a slide-out is already
		// running.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isShowAnimation) {
					layout.clearAnimation();
					layout.startAnimation(outAnimation);
				}
			}
		});

		layout.findViewById(R.id.share_tx_btn).setOnClickListener(listener);
		layout.findViewById(R.id.share_xl_btn).setOnClickListener(listener);
		layout.findViewById(R.id.share_qq_btn).setOnClickListener(listener);
		layout.findViewById(R.id.share_cancle_btn).setOnClickListener(listener);
		// The WeChat button gets the listener only when WeChat is reported installed; otherwise it
		// is removed from the layout.
		if (weiXinApi.hasInstallWX()) {
			layout.findViewById(R.id.share_wx_btn).setOnClickListener(listener);
		} else {
			layout.findViewById(R.id.share_wx_btn).setVisibility(View.GONE);
		}

		// The popup is as large as the whole display, so the root layout acts as a tappable
		// backdrop behind the buttons.
		window = new PopupWindow(layout, ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth(), ((Activity) context)
				.getWindowManager().getDefaultDisplay().getHeight());

		// A non-null background lets PopupWindow handle touches outside its content, which
		// setOutsideTouchable(true) relies on.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(false);
		window.setOutsideTouchable(true);
	}

	private void initAnimation() {
		// TranslateAnimation takes absolute pixel offsets, so the menu slides in from 330 px below
		// its rest position over 200 ms, and the out animation reverses this.
		inAnimation = new TranslateAnimation(0, 0, 330, 0);
		inAnimation.setDuration(200);

		outAnimation = new TranslateAnimation(0, 0, 0, 330);
		outAnimation.setDuration(200);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isShowAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Every finished slide-out closes the window, so the backdrop tap and the cancel
				// button both end in hide().
				hide();
			}
		});
	}

	/**
	 * Creates the Bundle if none was set. The three weibo and QQ cases fill in type and title and
	 * then fall through to the activity launch, while the WeChat and cancel cases return before
	 * it.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(bundle == null){
				bundle = new Bundle();
			}
			switch (v.getId()) {
			case R.id.share_tx_btn:
				bundle.putString("type", "tqq");
				bundle.putString("title", "分享到腾讯微博");
				break;
			case R.id.share_xl_btn:
				bundle.putString("type", "sina");
				bundle.putString("title", "分享到新浪微博");
				break;
			case R.id.share_qq_btn:
				bundle.putString("type", "qq");
				bundle.putString("title", "分享给QQ好友");
				break;
			case R.id.share_wx_btn:
				// Missing content or url becomes an empty string, and a present url gets a leading
				// space, so "abc" is passed as " abc".
				String content = "";
				String url = "";
				if(bundle.getString("content") != null){
					content = bundle.getString("content");
				}
				if(bundle.getString("url") != null){
					url = " "+bundle.getString("url");
				}
				showSharePop(content , url);
				return;
			case R.id.share_cancle_btn:
				// Unlike the backdrop handler, this does not clear the running animation before
				// starting the slide-out.
				if (!isShowAnimation) {
					layout.startAnimation(outAnimation);
				}
				return;
			}
			
			// The presence of a "btype" key chooses ShareActivity. Without it, for example after
			// tapping QQ, the bundle holding type "qq" goes to ShareSianActivity.
			if(bundle.getString("btype") != null){
				IntentUtil.go2Activity((Activity)context, ShareActivity.class, bundle);
			}else{
				IntentUtil.go2Activity((Activity)context, ShareSianActivity.class, bundle);
			}
		}
	}; 
	
	/**
	 * Inflates a fresh view on every call, so the send buttons capture this call's content and
	 * url. Both send the bitmap held by Storage and then dismiss the popup.
	 */
	private void showSharePop(final String content ,final String url) {
		// 引入窗口配置文件
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.share_popmenu, null);

		final Button send_friend = (Button) view.findViewById(R.id.send_friend);
		final Button sendTimeLine = (Button) view.findViewById(R.id.sendTimeLine);

		Button share_cancel = (Button) view.findViewById(R.id.share_cancel);
		
		L.w(String.valueOf(ShareActivity.class)+"分享的内容 ,,"+content+" 分享的url ,,"+url);

		send_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BitmapDrawable drawable = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.icon);
				
				// scene 0: WeChat chat session
				weiXinApi.sendMsgAndImage(content, url, Storage.getBitmap(), 0);
				share_window.dismiss();
			}
		});
		sendTimeLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               
				BitmapDrawable drawable = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.icon);
				
				// scene 1: WeChat timeline
				weiXinApi.sendMsgAndImage(content, url, Storage.getBitmap(), 1);
				
				share_window.dismiss();
			}
		});
		share_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_window.dismiss();
			}
		});
		// The popup is built only on the first call, focusable, and reused afterwards with this
		// call's view, whose buttons send this call's content and url.
		if (share_window == null) {
			share_window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			share_window.setAnimationStyle(R.style.popuStyle);
			share_window.setBackgroundDrawable(new BitmapDrawable());
		}
		share_window.setContentView(view);
		// The popup is shown at the bottom of the window that holds the view most recently passed
		// to show().
		share_window.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
	}

}
