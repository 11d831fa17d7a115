/*
 * Runs the home screen: a tabbed title bar, an ad banner carousel and a product waterfall that
 * pages in as the user scrolls. Data requests go through DataCenter and Api with a request code,
 * and every result comes back through loadData: code 0 is ads, 1 is a product page and 3 is the
 * version check. A version check can start an in-app APK download, which updates a notification
 * through the Handler and then opens DownloadToInstallActivity. Scroll callbacks from the base
 * class slide the header in or out by changing mainLayout's top margin and then animating it into
 * place.
 */
package cn.norbedor.npk.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.net.HttpManager;
import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Ad;
import cn.norbedor.npk.entity.Style;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.AdResponse;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.VersionResponse;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity;
import cn.norbedor.utils.AnimationUtils;
import cn.norbedor.utils.ConfigValue;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.SlidingLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 * 
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseScrollViewActivity {

	public static final String TAG = "HomeActivity";
	
	/**
	 * Starts at 1 and goes up by one each time a product batch arrives in loadData. loadProduct
	 * sets it back to 1 when the tab type changes.
	 */
	private int page = 1;//当前加载页数
	/**
	 * If a returned batch is shorter than this, loadData turns off footer pull-loading.
	 */
	private int pagesize = 8;//每次加载条数
	/**
	 * Either "new" or "hot", set by loadProduct. It is sent with cid and caid to
	 * queryProductsBySort.
	 */
	private String type = "new";//加载种类
	private String cid = "0";//一级分类
	private String caid = "0";//子分类
	/**
	 * Stops aotuLoad from starting overlapping requests. loadDataBySort sets it, and it is cleared
	 * when a product batch arrives or when showToast is called.
	 */
	private boolean isLoad = false;//是否正在加载
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_return_top:
				waterfall_scroll.smoothScrollTo(0, 0);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * manager and notif are created in downloadFile and then reused by the handler for the
	 * progress updates and the final cancel.
	 */
	private NotificationManager manager;
	private Notification notif;
	/**
	 * Latest download percentage. onLoading writes it and the handler reads it when it redraws the
	 * notification.
	 */
	private int len;
	
	/**
	 * Message 0 redraws the progress text and bar of notification id 0. Message 1 cancels that
	 * notification and opens the installer for the path in msg.obj.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notif.contentView.setTextViewText(R.id.content_view_text1, len+"%");
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, len, false);
				manager.notify(0, notif);
				break;
			case 1:
				manager.cancel(0);
				go2Install((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		// The order matters: initTitleLayoutValues sets headHeight before setMainLayoutMarginTop
		// uses it, and textViews must be filled before setListener walks it.
		setContentView(R.layout.home_layout);
		initTitleBottom();// 标题下划线
		initTitleLayoutValues();// 标题
		
		mainLayout = (RelativeLayout) findViewById(R.id.home_content_layout);
		container = (LinearLayout) findViewById(R.id.home_container_layout);
		
		textViews = new ArrayList<TextView>();
		textViews.add((TextView) findViewById(R.id.home_title_tv1));
		textViews.add((TextView) findViewById(R.id.home_title_tv2));
		textViews.add((TextView) findViewById(R.id.home_title_tv5));
		styleText = (TextView) findViewById(R.id.home_title_tv6);
		textViews.add(styleText);
		
		setListener();// 初始化监听事件
		
		setMainLayoutHeight();
		initContainer();
		
		// Both pull gestures are turned off, so later pages are loaded only by aotuLoad.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setPullLoadEnable(false);
		
		setMainLayoutMarginTop(headHeight);
		
		mPullToRefreshView.setOnScrollListener(onScrollListener);
		
		DataCenter.getInstance().getAdInfo(this, 0);// 加载广告商品
		showLoadingView();// 正在加载中
		loadDataBySort(false);// 加载商品
		
		main_return_top = (ImageView) findViewById(R.id.main_return_top);
		main_return_top.setOnClickListener(clickListener);
		
		// Stays hidden until aotuLoad sees a scroll position other than zero.
		main_return_top.setVisibility(View.GONE);
		
		checkVersion();
	}
	
	/**
	 * 顶部线条
	 */
	private ImageView cursor;
	/**
	 * Tab index the cursor currently sits under. startTitleAnimation compares it with the target
	 * tab.
	 */
	private int currIndex;// 当前选中位置
	/**
	 * Width of the first tab in pixels, measured after layout in initTitleBottom. Cursor positions
	 * are multiples of it.
	 */
	private int offset = 0;// 标题的宽度
	private TextView styleText;

	private PullToRefreshView.OnScrollListener onScrollListener = new PullToRefreshView.OnScrollListener() {
		
		@Override
		public void slideDown() {
		}
	};
	
	private LinearLayout container;
	private SlidingLayout bannerLayout;
	private boolean isShowMenu;
	private RelativeLayout adLayout;
	private int headHeight;

	/**
	 * 初始化布局
	 */
	private void initContainer() {
		View mainView = getRefreshView();
		// The ad area and the banner are looked up inside the refresh view before that view is
		// attached to container.
		adLayout = (RelativeLayout) mainView.findViewById(R.id.home_ad_layout);
		bannerLayout = (SlidingLayout) mainView.findViewById(R.id.home_ad_sliding_layout);
		container.addView(mainView);
	}
	
	private RelativeLayout mainLayout;
	private ImageView main_return_top;
	
	@Override
	protected void resume() {
		// The style tab label is refreshed on each resume, so it follows styles that were added
		// elsewhere.
		initTitleLayout();
		
		if (getApp().isLogin()) {
			getApp().getActivityGroup().initUserView();
			isShowMenu = false;
			autoShowMenu();
		
		} else {
			isShowMenu = true;
			autoShowMenu();
			getApp().getActivityGroup().initSettingMenu();
		}
		
		// 修改标题颜色
		int titleId = R.id.home_title_tv1;
		// Only lastIndex 1 selects the hot tab; any other value highlights the newest tab.
		if (lastIndex == 1) {
			titleId = R.id.home_title_tv2;
		}
		changeTitleColor(titleId);
	}
	
	public void autoShowMenu() {
		getApp().getActivityGroup().isShowMenu(isShowMenu);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void loadData(int what, Response data) {
		super.loadData(what, data);
		// Dispatches on the request code given when the request was made.
		if (what == 0) {
			AdResponse response = (AdResponse) data;
			initAdView(response.getData());// 初始广告
			
		} else if (what == 1) {
			// 加载商品就行
			page ++;
			ProductsResponse productsResponse = (ProductsResponse) data;
			addItemToContainer(productsResponse.getData(), data.getTime(), TYPE.HOME);
			// With pagesize 8, a batch of 5 items marks the last page.
			if (productsResponse.getData().size()<pagesize) {
				mPullToRefreshView.setPullLoadEnable(false);
			}
			loadCompleted();
			dismissLoadingView(container);
			
			isLoad = false;
			
		} else if (what == 3) {
			// 检查版本
			dimissLoadingDialog();
			final VersionResponse response = (VersionResponse) data;
			// The dialog appears only when the response and its data are present, the code is 1
			// and a newer version is reported. A URL containing "apk" is downloaded in the app;
			// any other URL opens in the browser.
			if (response!=null && response.getData()!=null 
						&& response.getCode() == 1 && response.getData().isHasnew()) {
				showMsgDialog("提示", "检测到最新版本，是否立即更新？", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (response.getData().getUrl() != null) {
							String url = response.getData().getUrl();
							if (url.contains("apk")) {
								downloadFile(url);
							} else {
								go(url);
							}
						}
					}
				}, "取消", null);
			}
		}
	}

	/**
	 * 用浏览器打开
	 * @param url
	 */
	private void go(String url){
		Intent intent = new Intent(); 
         // Implicit VIEW intent, so the system picks the app that handles the URL.
         intent.setAction("android.intent.action.VIEW");     
         Uri content_url = Uri.parse(url);     
         intent.setData(content_url); 
         startActivity(intent);     
	}

	/**
	 * 下载apk
	 * @param url
	 */
	private void downloadFile(String url) {
		// The file name is the text after the last slash, for example "app.apk". It is appended
		// straight onto the cache directory string.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		final String path = BitmapCommonUtils.getDiskCacheDir(this, "")+fileName;
		
		Intent i =new Intent(this, DownloadToInstallActivity.class);
		i.putExtra("apkPath", path);
		// Tapping the notification opens DownloadToInstallActivity with the same apkPath that
		// onSuccess later passes to go2Install.
		PendingIntent pIntent = PendingIntent.getActivity(this,0, i, 0);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
        notif = new  Notification();  
        notif.icon=R.drawable.icon;
        notif.tickerText=fileName;

        notif.contentView =  new RemoteViews(getPackageName(),R.layout.download_content_view);
        notif.contentIntent=pIntent;  
        // Notification id 0 is shared with the handler's progress updates and its cancel.
        manager.notify(0, notif);
        
		HttpManager.getInstance().download(url, path, new AjaxCallBack<File>() {
			
			@Override
			public boolean isProgress() {
				return true;
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				manager.cancel(0);
				showToast("下载失败");
			}
			
			@Override
			public void onLoading(long count, long current) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = current;
				// The product is computed as a long before the cast, so large byte counts do not
				// overflow. For example, 300 of 1200 bytes gives 25.
				len = (int) (current*100/count);
				handler.sendMessage(msg);
				super.onLoading(count, current);
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(File file) {
				Message msg = new Message();
				msg.what = 1;
				// The stored path is sent, not the File, so the handler opens the installer with
				// the path the notification also uses.
				msg.obj = path;
				handler.sendMessage(msg);
				super.onSuccess(file);
			}
		});
	}
	
	private void go2Install(String path){
		Bundle b = new Bundle();
		b.putString("apkPath", path);
		openActivity(DownloadToInstallActivity.class, b);
	}
	
	/**
	 * 检测版本
	 */
	private void checkVersion(){
		Api.create().checkVersion(this, 3);
	}

	/**
	 * 设置主布局的高度
	 */
	private void setMainLayoutHeight(){
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
		// Screen height plus 50 pixels.
		p.height = DensityUtil.getScreenWH(this)[1] + 50;
		mainLayout.setLayoutParams(p);
	}
	
	/**
	 * 获取广告图片
	 * @param ads
	 * @return
	 */
	private List<ImageView> getAdViews(List<Ad> ads) {
		List<ImageView> views = new ArrayList<ImageView>();
		for (int i=0; i<ads.size(); i++) {
			ImageView view = new ImageView(this);
			view.setBackgroundResource(R.drawable.default_image);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = ads.get(i).getAdvimg();
			if (!url.contains("http://") && !url.contains("https://")) {
				url = "http://"+url;
			}
			getApp().getBitmapManager(this).display(view, url);
			views.add(view);
		}
		return views;
	}
	
	private int adHeight = 0;

	private int initAdHeight() {
		// The banner keeps a 640:215 ratio to screen width. For example, 1080 px wide gives
		// 1080*215/640 = 362 after integer division.
		return DensityUtil.getScreenWH(this)[0]*215/640;
	}

	/**
	 * 初始化广告
	 * @param ads
	 */
	private void initAdView(final List<Ad> ads){
		// Adds one radio indicator per image, with its id set to its index, so changeRadioButton
		// can find an indicator by banner position. The first indicator starts checked.
		final List<ImageView> views = getAdViews(ads);
		
		adHeight = initAdHeight();
		
		// 广告下标
		final RadioGroup adGroup = new RadioGroup(this);
		adGroup.setOrientation(RadioGroup.HORIZONTAL);
		
		int size = (int) DensityUtil
				.dp2Px(this, 6);
		int margin = (int) DensityUtil
				.dp2Px(this, 2);
		RadioGroup.LayoutParams params = null;
		// The ad area's height is fixed before the banner images and indicators are added to it.
		adLayout.getLayoutParams().height = adHeight;
		for (int i=0; i<views.size(); i++) {
			RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.main_ad_group_rbn, null);
			button.setId(i);
			params = new RadioGroup.LayoutParams(size, size);
			if (i==0) {
				button.setChecked(true);
			}
			params.setMargins(margin, 0, margin, margin);
			adGroup.addView(button, i, params);
			bannerLayout.addView(views.get(i));
		}
		bannerLayout.setScrollListener(new SlidingLayout.ScrollToChangeListener() {
			
			@Override
			public void change(int checkedPosition) {
				changeRadioButton(adGroup, checkedPosition);
			}
		});
		// Tapping a banner opens WebActivity with the URL of the ad at the tapped position.
		bannerLayout.setOnClickListener(new SlidingLayout.OnClickListener() {
			
			@Override
			public void onClick(int position) {
				Bundle b = new Bundle();
				b.putString("url", ads.get(position).getUrl());
				IntentUtil.go2Activity(HomeActivity.this, WebActivity.class, b);
			}
		});
		
		// The indicator row is anchored bottom-right, 3 dp above the bottom edge of the ad area.
		RelativeLayout.LayoutParams tmp_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tmp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tmp_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		tmp_params.bottomMargin = (int) DensityUtil
				.dp2Px(this, 3);
		
		adLayout.addView(adGroup, tmp_params);
	}
	
	private void changeRadioButton(RadioGroup group, int position) {
		// clearCheck runs first so that only the indicator whose id equals position is left
		// checked.
		group.clearCheck();
		RadioButton button = (RadioButton) group.findViewById(position);
		button.setChecked(true);
	}
	
	
	/**
	 * 0 for the newest tab and 1 for the hot tab. resume reads it to restore the highlight.
	 */
	private int lastIndex;

	/**
	 * 初始化监听事件
	 */
	private void setListener() {
		for (int i = 0; i < textViews.size(); i++) {
			textViews.get(i).setOnClickListener(listener);
		}
	}

	/**
	 * 初始化标题下划线
	 */
	private void initTitleBottom() {
		cursor = (ImageView) findViewById(R.id.home_title_bottom_iv);
		// Posted so that it runs after layout; before that the tab's width is still zero.
		cursor.post(new Runnable() {

			@Override
			public void run() {
				offset = textViews.get(0).getWidth();
				cursor.getLayoutParams().width = offset;
			}
		});
	}
	
	/**
	 * 点击后发生的事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// All four tabs get recoloured, but only the first two move the cursor and reload
			// products. The other two open separate screens.
			changeTitleColor(v.getId());
			switch (v.getId()) {
			case R.id.home_title_tv1:// 最新
				lastIndex = 0;
				startTitleAnimation(lastIndex);
				loadProduct("new");
				break;
				
			case R.id.home_title_tv2:// 热门
				lastIndex = 1;
				startTitleAnimation(lastIndex);
				loadProduct("hot");
				break;

			case R.id.home_title_tv5:
				IntentUtil.start_activity(HomeActivity.this, JiaoNiDa.class);
				break;
				
			case R.id.home_title_tv6:
				go2StyleActivity();
				break;

			default:
				break;
			}
		}
	};
	
	private List<TextView> textViews;
	/**
	 * 修改标题的颜色
	 */
	private void changeTitleColor(int rid) {
		for (int i = 0; i < textViews.size(); i++) {
			// The tab whose id matches rid turns blue and every other tab turns grey.
			if (rid == textViews.get(i).getId()) {
				textViews.get(i).setTextColor(getResources().getColor(R.color.blue));
			} else {
				textViews.get(i).setTextColor(getResources().getColor(R.color.grey));
			}
		}
	}
	
	public void initTitleLayout() {
		if (hasStyle()) {
			styleText.setText("My Style");
		} else {
			styleText.setText("找 Style");
		}
	}
	
	/**
	 * 标题栏宽高
	 */
	public void initTitleLayoutValues() {
		int screenWidth = DensityUtil.getScreenWH(this)[0];
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.home_main_title_layout);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layout.getLayoutParams();
		// The header is 95/640 of screen width. The logo is the header height minus 10 dp, with
		// its width kept at 182:66. For example, on 1080 px at density 3: header 160, logo height
		// 130, width 182*130/66 = 358.
		headHeight = screenWidth * 95 / 640;
		p.height = headHeight;
		layout.setLayoutParams(p);
		
		ImageView logo = (ImageView) findViewById(R.id.logo_iv);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
		int height = headHeight - (int)DensityUtil.dp2Px(this, 10);
		int width = 182* height /66;
		params.width = width;
		params.height = height;
		logo.setLayoutParams(params);
	}
	
	/**
	 * 跳转到我的界面
	 * @param view
	 */
	public void go2Center(View view) {
		Bundle b = new Bundle();
		b.putString(ConfigValue.UserType, ConfigValue.ME);
		User user = getApp().getUserInfo();
		b.putSerializable("user", user);
		IntentUtil.go2Activity(this, MyShowActivity.class, b);
	}
	
	/**
	 * 改变商品条目的加载种类
	 * @param newType
	 */
	private void loadProduct(String newType) {
		// Tapping the tab that is already active does nothing. On a change, the page is reset, the
		// base list is reset and the view scrolls to the top before the new request is sent.
		if (!type.equals(newType)) {
			type = newType;
			page = 1;
			reset();
			waterfall_scroll.scrollTo(0, 0);
			showLoadingView();// 正在加载中
			loadDataBySort(false);// 加载商品
		}
	}

	/**
	 * 加载商品条目
	 * @param refresh
	 */
	private void loadDataBySort(boolean refresh){
		isLoad = true;
		// Request code 1 routes the result to the product branch of loadData.
		DataCenter.getInstance().queryProductsBySort(this, type, cid, caid, page, pagesize, refresh, 1);
	}
	
	private void showLoadingView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The loading view sits 100 dp below the top of container.
		params.topMargin = (int) DensityUtil.dp2Px(this, 100);
		showLoadingView(container,params);
	}
	
	@Override
	public void showToast(String pMsg) {
		// Clearing isLoad here means any toast, including the download-failure one, lets aotuLoad
		// request again.
		super.showToast(pMsg);
		isLoad = false;
	}
	
	private void go2StyleActivity() {
		Class<?> c;
		if (hasStyle()) {
			c = MyStylesActivity.class;
		} else {
			c = FindStylesActivity.class;
		}
		IntentUtil.start_activity(this, c);
	}

	private boolean hasStyle() {
		// Logged-out users are looked up with an empty uid. The result is true only for a
		// non-empty list.
		String uid = "";
		if (getApp().isLogin()) {
			uid = getApp().getUserInfo().getUid();
		}
		List<Style> list = DataCenter.getInstance().getMyStyles(this, uid);
		if (list!=null && list.size()> 0) {
			return true;
		}
		return false;
	}

	private void showSettingMenu() {
		if (getApp().getActivityGroup()!=null) {
			getApp().getActivityGroup().showMenu();
		}
	}

	/**
	 * 动画
	 * @param currID 要移动的位置
	 */
	private void startTitleAnimation(int currID) {
		// The cursor is translated in pixels between multiples of offset. For example, going from
		// 0 to 1 moves 0 to offset, and going from 1 to 0 moves offset to 0. The backward branch's
		// end value works out to offset*currID.
		if (currIndex != currID) {
			int start = 0;
			int end = 0;
			if (currIndex < currID) {
				if (currIndex == 0) {
					if (currID == 1) {
						start = 0;
					} else {
						start = offset;
					}
					end = offset * currID;
				} else {
					start = offset * (currID - 1);
					end = offset * currID;
				}
			} else {
				start = offset * currIndex;
				end = offset * (currIndex - (currIndex - currID));
			}

			Animation mAnimation = new TranslateAnimation(start, end, 0, 0);
			// Updated before the animation starts, so the next call measures from the new tab.
			currIndex = currID;

			// setFillAfter keeps the cursor at the end position, because the view itself never
			// moves.
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(300);
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO){
				cursor.startAnimation(mAnimation);
			}else{
				cursor.setAnimation(mAnimation);
				mAnimation.startNow();
			}
		}
	}

	@Override
	protected boolean showGestureDetector() {
		return false;
	}

	@Override
	protected PullToRefreshView.OnFooterRefreshListener newOnFooterRefreshListener(
			PullToRefreshView mPullToRefreshView) {
		// The footer listener does nothing, because paging is driven by aotuLoad.
		return new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				
			}
		};
	}
	
	/**
	 * Starts true to match the headHeight top margin set in initView. isShowAnimation blocks any
	 * new header animation while one is running.
	 */
	private boolean isShowLogoLayout = true;
	private boolean isShowAdLayout = false;
	private boolean isShowAnimation = false;

	/**
	 * Scrolling is stopped while the header animates. The logo flag flips only when the animation
	 * ends, so it always describes the finished state.
	 */
	private Animation.AnimationListener logoAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			isShowAnimation = true;
			mPullToRefreshView.stopScroll();
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			isShowAnimation = false;
			mPullToRefreshView.startScroll();
			
			if (isShowLogoLayout) {
				isShowLogoLayout = false;
			} else {
				isShowLogoLayout = true;
			}
		}
	};
	
	/**
	 * Flips the ad and logo flags together, because the ad animation moves both parts at once.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			isShowAnimation = true;
			mPullToRefreshView.stopScroll();
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if (isShowAdLayout) {
				isShowAdLayout = false;
				isShowLogoLayout = false;
			} else {
				isShowAdLayout = true;
				isShowLogoLayout = true;
			}
			isShowAnimation = false;
			mPullToRefreshView.startScroll();
		}
	};

	private void showLogoLayout() {
		if (!isShowAnimation && !isShowLogoLayout) {
			// The final margin is set first; the animation then starts headHeight higher and
			// slides to 0, so the content appears to glide into place.
			setMainLayoutMarginTop(headHeight);
			TranslateAnimation animation = new TranslateAnimation(0,0,-headHeight,0);
			animation.setDuration(200);
			animation.setAnimationListener(logoAnimationListener);
			AnimationUtils.show(mainLayout, animation);
		}
	}
	
	private void hideLogoLayout() {
		if (!isShowAnimation && isShowLogoLayout) {
			setMainLayoutMarginTop(0);
			// After the margin drops to 0, the layout starts headHeight lower and slides up.
			TranslateAnimation animation = new TranslateAnimation(0, 0, headHeight,0);
			animation.setDuration(200);
			animation.setAnimationListener(logoAnimationListener);
			AnimationUtils.show(mainLayout, animation);
		}
	}

	@Override
	protected void onScrollToTop(int scrollY) {
		showLogoLayout();
		// Reaching the top shows the header again, hides the return button and brings back the
		// bottom menu.
		main_return_top.setVisibility(View.GONE);
		getApp().getActivityGroup().showBottomMenu(null);
	}

	@Override
	protected void onScrollToDown(int scrollY) {
		hideLogoLayout();
	}

	@Override
	protected void aotuLoad(int computeVerticalScrollRange, int scrollY) {
		super.aotuLoad(computeVerticalScrollRange, scrollY);
		// A page is requested when fewer than 2000 px are left below the scroll position and no
		// load is running. For example, a range of 5000 with scrollY 3200 leaves 1800, which
		// triggers a load.
		if ((computeVerticalScrollRange - scrollY) < 2000 && !isLoad) {
			loadDataBySort(false);// 加载商品
		}
		
		int y = waterfall_scroll.getScrollY();
		if (y==0) {
			main_return_top.setVisibility(View.GONE);
		} else {
			main_return_top.setVisibility(View.VISIBLE);
		}
	}
	
	private void showAdLayout() {
		if (!isShowAnimation && !isShowAdLayout) {
			// The margin covers both the ad area and the header, and the animation slides in by
			// the ad height.
			setMainLayoutMarginTop(adHeight+headHeight);
			TranslateAnimation animation = new TranslateAnimation(0,0,-adHeight,0);
			animation.setDuration(300);
			animation.setAnimationListener(animationListener);
			AnimationUtils.show(mainLayout, animation);
		}
	}
	
	private void hideAdLayout() {
		if (!isShowAnimation) {
			// If the ads are showing, the whole header slides away. If only the logo is showing,
			// the work is handed to hideLogoLayout.
			if(isShowAdLayout) {
				setMainLayoutMarginTop(0);
				TranslateAnimation animation = new TranslateAnimation(0, 0, adHeight+headHeight,0);
				animation.setDuration(300);
				animation.setAnimationListener(animationListener);
				AnimationUtils.show(mainLayout, animation);
			} else if (isShowLogoLayout) {
				hideLogoLayout();
			}
		}
	}
	
	private void setMainLayoutMarginTop(int top) {
		// Assumes mainLayout sits in a FrameLayout; the cast fails with any other parent.
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
		p.topMargin = top;
		mainLayout.setLayoutParams(p);
		mainLayout.invalidate();
	}

}
