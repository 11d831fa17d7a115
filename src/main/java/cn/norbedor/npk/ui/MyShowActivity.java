/*
 * Shows a user profile screen whose header, tabs and waterfall content depend on a user type taken
 * from the launching Intent (ConfigValue.ME, HE or MYSHOW). initView binds the views and calls
 * initUserInfo, which picks the mode, sets dataType and sends the first DataCenter request. Each
 * request carries a numeric code that comes back as "what" in loadData: 0 picture upload, 1 follow
 * toggle, 2 picture page, 3 product page, 4 avatar upload. Tab clicks change dataType and reset
 * paging, and pull-to-refresh and aotuLoad fetch further pages. Gallery or camera picks,
 * optionally cropped, become either a picture upload or an avatar upload.
 */
package cn.norbedor.npk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.bitmap.core.BitmapDecoder;
import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.ShareWindow;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.ScrollItem;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.ShareImgResponse;
import cn.norbedor.npk.interf.IAnimationEnd;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity;
import cn.norbedor.utils.AnimationUtils;
import cn.norbedor.utils.ArrayUtil;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.ConfigValue;
import cn.norbedor.utils.DateUtils;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.FileOperator;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.utils.L;
import cn.norbedor.utils.SDCardTools;
import cn.norbedor.utils.Storage;
import cn.norbedor.view.PullToRefreshView;

import java.io.File;
import java.util.List;

/**
 * 个人中心
 */
public class MyShowActivity extends BaseScrollViewActivity {
	public static final String TAG = "MyShowActivity";
	/**
	 * Set in initView and cleared by the first resume, so resume can tell a fresh start (go to
	 * login) from a later return (finish).
	 */
	private boolean isCreate=false;
	/**
	 * True only when the Intent's user has the same uid as the logged-in user; it enables the
	 * settings button and the touch listener that hides the tip layout.
	 */
	private boolean isOwner = false;
	private TextView my_show_guanzhu;
	private TextView my_show_fengsi;
	private RelativeLayout myshowxihuan_click;
	private RelativeLayout myshowpinglun_click;
	private RelativeLayout myshowxianbai_click;
	private LinearLayout container;
	private ImageView info_my_carame;
	private LinearLayout my_show_bb;
	private RelativeLayout my_show_cc;
	private TextView myshow_xihuanzi;
	private TextView myshow_pinglunzi;
	private TextView myshow_xianbaizi;
	private ImageView myshow_xihuanxin;
	private ImageView myshow_pinglunshu;
	private ImageView myshow_xianbaixin;
	private ImageView myshow_pinglunxian;
	private ImageView myshow_xihuanxian;
	private ImageView myshow_xianbaixian;
	private ImageView wureirong;
	/**
	 * Holds ConfigValue.ME, HE or MYSHOW. It decides which controls are shown, what the right
	 * title button does, whether aotuLoad pages products, and whether a picked image becomes a
	 * picture or an avatar.
	 */
	String userType;
	/**
	 * The profile being shown, taken from the app or from the Intent extra "user"; it can be null
	 * when nobody is logged in and no extra was given.
	 */
	private User user;
	/** 头像 */
	private ImageView headView;
	/**
	 * Created only in MYSHOW setup or when the show tab is clicked; show() and onPause call into
	 * it.
	 */
	private ShareWindow window;
	private Button rightBtn;
	private TextView textView;
	private TranslateAnimation inAnimation;
	private TranslateAnimation outAnimation;
	/**
	 * The three request codes route results in onActivityResult: gallery pick, camera capture, and
	 * the crop result from startPhotoZoom.
	 */
	private final int IMAGE_REQUEST_CODE = 0;
	private final int CAMERA_REQUEST_CODE = 1;
	private final int RESULT_REQUEST_CODE = 2;
	/** 临时拍照图片名称 */
	private final String FILENAME = "upload_image";

	/** 拍照图片名称 */
	private String fileName;
	/**
	 * The order must match the switch in showSelectImageDialog: 0 opens the gallery, 1 opens the camera.
	 */
	private String[] items = new String[] { "相册", "拍照" };
	/**
	 * Decoded from the uploaded avatar file in doWithPath and shown by updateInfo once the upload
	 * answers with what 4.
	 */
	private Bitmap bitmap;
	/** 关注 */
	private LinearLayout my_show_guanzhu_click;
	/** 粉丝 */
	private LinearLayout my_show_fengsi_click;

	/**
	 * Order matters: every view that initUserInfo touches (headView, info_my_carame, my_show_bb,
	 * rightBtn, textView, the tab labels) must be bound before it is called. isOwner is only valid
	 * after initUserInfo has run.
	 */
	@Override
	protected void initView() {
		// Lets the first resume after creation send a logged-out visitor to the login screen
		// instead of finishing.
		isCreate=true;
		View v = getLayoutInflater().inflate(R.layout.myshow_layout, null);
		setContentView(v);
		headView = (ImageView) findViewById(R.id.info_my_photo_iv);
		wureirong = (ImageView) findViewById(R.id.wureirong);
		container = (LinearLayout) findViewById(R.id.myshow_container_layout);
		container.addView(getRefreshView());
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		// The back button is hidden but keeps the shared listener, which finishes the activity if
		// it is ever shown.
		backBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(listener);
		rightBtn = (Button) findViewById(R.id.main_title_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(listener);
		my_show_cc = (RelativeLayout) findViewById(R.id.my_show_cc);

		my_show_guanzhu = (TextView) findViewById(R.id.my_show_guanzhu);
		my_show_fengsi = (TextView) findViewById(R.id.my_show_fengsi);

		info_my_carame = (ImageView) findViewById(R.id.info_my_carame);
		info_my_carame.setOnClickListener(listener);

		myshowxihuan_click = (RelativeLayout) findViewById(R.id.myshowxihuan_click);
		myshowxihuan_click.setOnClickListener(listener);
		myshowpinglun_click = (RelativeLayout) findViewById(R.id.myshowpinglun_click);
		myshowpinglun_click.setOnClickListener(listener);
		myshowxianbai_click = (RelativeLayout) findViewById(R.id.myshowxianbai_click);
		myshowxianbai_click.setOnClickListener(listener);
		my_show_bb = (LinearLayout) findViewById(R.id.my_show_bb);
		myshow_xihuanzi = (TextView) findViewById(R.id.myshow_xihuanzi);
		myshow_pinglunzi = (TextView) findViewById(R.id.myshow_pinglunzi);
		myshow_xianbaizi = (TextView) findViewById(R.id.myshow_xianbaizi);
		myshow_xihuanxin = (ImageView) findViewById(R.id.myshow_xihuanxin);
		myshow_pinglunshu = (ImageView) findViewById(R.id.myshow_pinglunshu);
		myshow_xianbaixin = (ImageView) findViewById(R.id.myshow_xianbaixin);
		myshow_pinglunxian = (ImageView) findViewById(R.id.myshow_pinglunxian);
		myshow_xihuanxian = (ImageView) findViewById(R.id.myshow_xihuanxian);
		myshow_xianbaixian = (ImageView) findViewById(R.id.myshow_xianbaixian);
		myshow_xihuanxian.setVisibility(View.VISIBLE);
		headView.setOnClickListener(listener);
		my_show_bb = (LinearLayout) findViewById(R.id.my_show_bb);
		textView = (TextView) findViewById(R.id.main_title_tv);
		// Reads the Intent, sets userType, isOwner, isNotic and dataType, and starts the first
		// data request.
		initUserInfo();
		if (isOwner) {
			rightBtn.setBackgroundResource(R.drawable.main_setting_btn);
			// 设置发布 与设置的 位置
			this.initBtnLayout();
			// Only the owner's root view gets this listener; any touch on it hides the tip layout.
			v.setOnTouchListener(new GestureListener());
		}
		//关注 粉丝
		my_show_fengsi_click = (LinearLayout) findViewById(R.id.my_show_fengsi_click);
		my_show_guanzhu_click = (LinearLayout) findViewById(R.id.my_show_guanzhu_click);
		my_show_fengsi_click.setOnClickListener(listener);
		my_show_guanzhu_click.setOnClickListener(listener);
	}
	/** 调整 发布 与 设置 按钮的位置 */
	private void initBtnLayout() {
		// Moves the right title button in by the main_right_btn_margin_left dimension. The cast
		// requires its parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightBtn
				.getLayoutParams();
		params.rightMargin = (int) getResources().getDimension(
				R.dimen.main_right_btn_margin_left);
		rightBtn.setLayoutParams(params);
	}

	/**
	 * Whether the logged-in user follows the shown user. It selects the right button drawable and
	 * whether noticUser adds or removes; loadData flips it when what is 1.
	 */
	private boolean isNotic = false;

	private void initTitleLayout() {
		// Used for other users' profiles, so the right button shows the action a click would take.
		if (isNotic) {
			rightBtn.setBackgroundResource(R.drawable.remove_notice_btn);
		} else {
			rightBtn.setBackgroundResource(R.drawable.add_notice_btn);
		}
	}

	/**
	 * 初始化底部 layout
	 */
	private void initBottomLayout() {
		bottomLayout = (LinearLayout) findViewById(R.id.myshow_bottom_layout);
		// 图片高度为 90
		int bottomHeiht = DensityUtil.getScreenWH(this)[0] * 90 / 640;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		layoutParams.height = bottomHeiht;
		bottomLayout.setLayoutParams(layoutParams);
		bottomLayout.findViewById(R.id.myshow_bottom_btn1).setOnClickListener(
				listener);
		bottomLayout.findViewById(R.id.myshow_bottom_btn2).setOnClickListener(
				listener);
		// Shown here first; the mode branches in initUserInfo then hide it again for ME and HE.
		bottomLayout.setVisibility(View.VISIBLE);
		// Must run before the tip layout is ever shown or hidden, because showTipLayout and
		// hideTipLayout use these animations.
		initAnimation();

		tipLayout = (LinearLayout) findViewById(R.id.myshow_bottom_tip_layout);
		// 图片高度为 90
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipLayout.getLayoutParams();
		// The tip layout gets the same computed height as the bottom bar, so it can cover the bar
		// exactly.
		params.height = bottomHeiht;
		tipLayout.setLayoutParams(params);
	}

	private void initUserInfo() {
		// The default is the logged-in user, which may be null.
		user = getApp().getUserInfo();
		userType = ConfigValue.ME;
		// An explicit user-type extra overrides the ME default.
		if (getIntent() != null && getIntent().getStringExtra(ConfigValue.UserType) != null) {
			userType = getIntent().getStringExtra(ConfigValue.UserType);
		}
		if (getIntent() != null
				&& getIntent().getSerializableExtra("user") != null) {
			// A "user" extra replaces the logged-in user as the profile to show.
			user = (User) getIntent().getSerializableExtra("user");
			// 如果user=自己 就可能显示为 设置
			if (getApp().isLogin()
					&& user.getUid().equals(getApp().getUserInfo().getUid())) {
				isOwner = true;
			} else {
				isOwner = false;
				// Another user's profile becomes HE only when the caller gave no explicit type.
				if (getIntent().getStringExtra(ConfigValue.UserType) == null) {
					userType = ConfigValue.HE;
				}
				// 如果查看别人的 判断是否已经关注
				if (getApp().isLogin()) {
					String loginuid = getApp().getUserInfo().getUid();
					// The follow state is read once here; later changes are tracked locally
					// through loadData.
					isNotic = DataCenter.getInstance().isNoticUser(this,
							loginuid, user.getUid());
				}
			}
		}
		if (isOwner) {
			if (!getApp().isLogin()) {
				this.finish();
			}
		}
		// Called before the mode branches because each branch sets bottomLayout visibility and
		// this call assigns the field.
		initBottomLayout();
		// Another user's profile: the camera and tab row are hidden, the picture list is loaded,
		// and tapping the head does nothing.
		if (userType.equals(ConfigValue.HE)) {
			info_my_carame.setVisibility(View.GONE);
			my_show_bb.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			dataType = dataMyShow;
			initTitleLayout();
			textView.setText(user.getUser_name());
			textView.setVisibility(View.VISIBLE);
			getMyShowImages();
			headView.setClickable(false);
		}
		if (userType.equals(ConfigValue.ME)) {
			myshow_xihuanzi.setText("我喜欢的");
			myshow_pinglunzi.setText("我评论的");
			// The owner starts on the love tab. The first product request is only sent when there
			// is a user to show.
			dataType = dataLove;
			// Logged out with no user, resume opens the login screen instead.
			if (user != null) {
				this.getProductsByType(false);
				textView.setText(user.getUser_name());
			}
			textView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			rightBtn.setBackgroundResource(R.drawable.main_setting_btn);
		}
		// Picture mode: a share window is needed for item clicks, the tab row is hidden, and a
		// title image replaces the text title.
		if (userType.equals(ConfigValue.MYSHOW)) {
			headView.setClickable(false);
			window = new ShareWindow(this);
			my_show_bb.setVisibility(View.GONE);
			dataType = dataMyShow;
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.myshow_gerenzx);
			ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
			titleView.setBackgroundResource(R.drawable.xianbai_zi);
			titleView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			info_my_carame.setVisibility(View.GONE);
			getMyShowImages();
		}
	}

	private void initUserView() {

		// Runs on every resume. When user is still null after a login, the logged-in user is
		// adopted here.
		if (user != null || getApp().isLogin()) {
			if (user == null && getApp().isLogin()) {
				user = getApp().getUserInfo();
			}
			// 头像
			String avatar = null;
			// An avatarAdd value takes precedence over user_avatar as the image key.
			if (user.getAvatarAdd() == null) {
				avatar = user.getUser_avatar();
			} else {
				avatar = user.getAvatarAdd();
			}
			//给头像 和名字赋值
			ImageView view = new ImageView(this);
			getApp().getBitmapManager(this).display(view, avatar);
			try {
				File file = getApp().getBitmapManager(this)
						.getBitmapFileFromDiskCache(avatar);
				byte[] bytes = FileOperator.getBytesFromFile(file);
				Bitmap roundedBitmap = BitmapUtils.getRoundedCornerBitmap(
						BitmapUtils.Bytes2Bimap(bytes), 100);
				headView.setImageBitmap(roundedBitmap);
			} catch (Exception e) {

			}
			// 用户名
			TextView nameView = (TextView) findViewById(R.id.myshow_nickname_tv);
			nameView.setText(user.getUser_name());
			// The leading spaces are a visual gap before the counts.
			my_show_guanzhu.setText("  " + user.getFollows());
			my_show_fengsi.setText("  " + user.getFans());
		}
	}

	/**
	 * 关注用户
	 */
	private void noticUser() {
		// Chooses remove or add from isNotic and shows a loading dialog. The what 1 answer in
		// loadData flips isNotic and the button, and a logged-out visitor is sent to login
		// instead.
		if (getApp().isLogin()) {
			String loginuid = getApp().getUserInfo().getUid();
			String token = getApp().getUserInfo().getToken();
			if (isNotic) {
				DataCenter.getInstance().removeNoticeUser(this, token, loginuid,
						user.getUid());
			} else {
				DataCenter.getInstance().addNoticUser(this, token, loginuid,
						user.getUid());
			}
			showMLoadingDialog();
		} else {
			IntentUtil.go2Activity(this, LoginActivity.class, null);
		}
	}

	@Override
	protected void resume() {
		// With nothing to show: the first resume after creation opens login, and a later resume
		// (for example back from login without logging in) finishes.
		if (user==null && !getApp().isLogin()) {
			if (isCreate) {
			IntentUtil.go2Activity(this, LoginActivity.class, null);
			}else{
				finish();
			}
		}
		isCreate=false;
		// Refreshes the avatar, name and follow and fan counts each time the screen returns.
		initUserView();
	}

	@Override
	public void destroy() {
		if (bitmap!=null && bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen while the tip layout is up hides the share window and slides the tip
		// out.
		if (tipLayout!=null && tipLayout.getVisibility()==View.VISIBLE) {
			window.hide();
			AnimationUtils.show(tipLayout, outAnimation);
		}
	}

	/** 加载View */
	private void showLoadingView() {
		// The loading indicator is centred over the waterfall container; loadData dismisses it on
		// the next response.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		showLoadingView(container, params);
	}

	/**
	 * 选择图片
	 * 
	 * title
	 */
	public void showSelectImageDialog(String title) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The which index follows the order of items: 0 opens the gallery, 1 the
						// camera. Both results return through onActivityResult.
						switch (which) {
						case 0:
							selectImage();
							break;
						case 1:
							takePhote();
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back while the tip layout is visible only hides it and returns false without calling
		// super, so the activity stays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tipLayout != null && tipLayout.getVisibility() == View.VISIBLE) {
				hideTipLayout();
				return false;
			} else {
				return super.onKeyUp(keyCode, event);
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 重写父类提示信息（设置无衣容的显示 与 隐藏）
	 */
	public void showToast(String pMsg) {
		// Any call to this override also reveals the wureirong image, including the message shown
		// after a follow toggle.
		super.showToast(pMsg);
		wureirong.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新数据
	 */
	public void loadData(int what, Response response) {
		// Each response first clears the loading view and hides wureirong; the branches below may
		// show wureirong again.
		super.loadData(what, response);
		dismissLoadingView(container);
		wureirong.setVisibility(View.GONE);
		// A follow toggle finished, so the local state and button drawable are flipped and the
		// server message is shown.
		if (what == 1) {
			dimissLoadingDialog();
			if (isNotic) {
				rightBtn.setBackgroundResource(R.drawable.add_notice_btn);
				isNotic = false;
			} else {
				rightBtn.setBackgroundResource(R.drawable.remove_notice_btn);
				isNotic = true;
			}
			showToast(response.getMsg());
		} else if (what == 0) {
			page = 1;
			reset();
			dimissLoadingDialog();
			deleteMyShowCache();
			getMyShowImages();
		} else if (what == 2) {
			ShareImgResponse imgResponse = (ShareImgResponse) response;
			L.w(MyShowActivity.class + "取得 得显摆图片 ,," + imgResponse.getData());
			if (response != null && imgResponse.getData() != null) {
				if (refreshing) {
					reset();
					refreshing = false;
				}
				addItemToContainer(imgResponse.getData());
				if (imgResponse.getData().size() < pagesize) {
					mPullToRefreshView.setPullLoadEnable(false);
				}
			}
			loadCompleted();
		} else if (what == 3) {
			// 获取到产品列表、
			mPullToRefreshView.setPullLoadEnable(false);
			ProductsResponse productsResponse = (ProductsResponse) response;
			if (refreshing) {
				reset();
				refreshing = false;
			}
			this.addItemToContainer(productsResponse.getData(),
					response.getTime(), TYPE.NODATE);
			if (productsResponse.getData() != null
					&& productsResponse.getData().size() < pagesize) {
				mPullToRefreshView.setPullLoadEnable(false);
			}
			// Clearing isLoad lets aotuLoad request the next product page.
			isLoad = false;
			page++;
			loadCompleted();
			// 更新头像之前图片
		} else if (what == 4) {
			this.updateInfo();
			showMsgDialog("提示", response.getMsg(), "确定", null, null, null);
		}
	}

	// 更新头像
	private void updateInfo() {
		// Deleting the disk-cache entry for the avatar key makes the next display fetch the new
		// image instead of the old file.
		String key = getApp().getUserInfo().getAvatarAdd();
		getApp().getBitmapManager(this).clearDiskCache(key);
		if (bitmap != null) {
			Bitmap roundedBitmap = BitmapUtils.getRoundedCornerBitmap(bitmap,
					100);
			headView.setImageBitmap(roundedBitmap);
		}

	}

	// ---------love--comment--------
	String dataType = "";
	/**
	 * page drives picture paging, while lovePage and commentPage page each product tab separately.
	 * All of them count from 1 with pagesize items per page.
	 */
	private int page = 1;
	private int pagesize = 8;
	private boolean refreshing = false;
	private int commentPage = 1;
	private int lovePage = 1;
	String dataLove = "love";
	String dataComment = "comment";
	String dataMyShow = "myShow";
	/**
	 * True from the moment a product request is sent until its what 3 answer arrives; it stops
	 * aotuLoad from sending the same request twice.
	 */
	private boolean isLoad = false;

	private void getProductsByType(boolean refresh) {
		// The tab's page counter is advanced right after the request is sent, so the next call
		// asks for the following page; lovePage 1 sends page 1 and becomes 2. With any other
		// dataType no request is sent, but isLoad is still set.
		isLoad = true;
		// 喜爱的
		if (dataType.equals(dataLove)) {
			getLoveProducts(refresh);
			lovePage++;
		}
		// 评论的产品
		else if (dataType.equals(dataComment)) {
			getCommentedProducts(refresh);
			commentPage++;
		}
	}

	/**
	 * 将图片列表加入瀑布流
	 * 
	 * @param list
	 */
	public void addItemToContainer(List<Product> list) {
		// A null or empty list shows the wureirong image instead of adding items.
		if (list != null && list.size() != 0) {
			wureirong.setVisibility(View.GONE);
			int pagecount = list.size();
			for (int i = 0; i < pagecount; i++) {
				addItem(list.get(i));
			}
		} else {
			wureirong.setVisibility(View.VISIBLE);
		}
	}

	protected void addItem(final Product product) {
		final ImageView view = new ImageView(this);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click opens the share window with the image as currently rendered in this
				// view.
				show(view, product.getImg1());
			}
		});
		// The result of ArrayUtil.GetMinValue on column_height is used as the column index. The
		// item is laid out at that column's current height, and the column's height and counters
		// then grow by the new item.
		int columnIndex = ArrayUtil.GetMinValue(column_height);
		ScrollItem item = new ScrollItem(getApp().getBitmapManager(this), this,
				product, view);
		item.setColumnHeight(column_height[columnIndex]);
		item.initImageView(columnIndex, item_width);
		column_height[columnIndex] += item.getHeight();
		lineIndex[columnIndex]++;

		bottomIndex[columnIndex]++;
		// The item is registered under the column's new bottom index and its image is loaded only
		// after its view has been added to the column.
		pin_mark[columnIndex].put(bottomIndex[columnIndex], item);
		waterfall_items.get(columnIndex).addView(item.getView(),
				item.getView().getLayoutParams());
		pin_mark[columnIndex].get(bottomIndex[columnIndex]).loadImage();
	}

	/**
	 * 打开分享对话框
	 * 
	 * @param imageView
	 * @param uri
	 */
	private void show(ImageView imageView, String uri) {
		// 获取Bitmap
		Bitmap bitmap = BitmapUtils.getBitmapFromView(imageView);
		Storage.setBitmap(bitmap);
		getApp().setBitmap(bitmap);
		window.setContent(getShareContent());
		window.show(tipLayout);
	}

	/**
	 * 获取分享内容
	 * 
	 * @return Bundle
	 */
	private Bundle getShareContent() {
		Bundle bundle = new Bundle();
		// The share text embeds the shown user's name, so user must be non-null here.
		bundle.putString(
				"content",
				"男品库这个应用教你如何穿衣搭配，瞬间变男神，我超爱的！你也快给手机下一个吧，下完记得加我哦，我的昵称是 " + user.getUser_name() + ". 下载地址>>http://www.shop.example/");
		bundle.putString("url", "http://www.shop.example/");
		return bundle;
	}

	// 删除 我的秀秀缓存
	private void deleteMyShowCache() {
		// Called before refetching page 1 so the picture list is not served from cache.
		String uid = user.getUid();
		DataCenter.getInstance().deleteMyShowCache(this, uid);
	}

	private void getMyShowImages() {
		// Answers arrive in loadData with what 2, fetching page `page` of pagesize pictures for
		// the shown user.
		String uid = user.getUid();
		DataCenter.getInstance()
				.getShowImages(this, uid, page, pagesize, 2);
	}

	private void getLoveProducts(boolean refresh) {
		User currentUser = getApp().getUserInfo();
		// The love and comment lists differ only in the type string and their page counter; both
		// answer with what 3, and refresh is passed through.
		DataCenter.getInstance().getProductsByType(this, "00007",
				currentUser.getToken(), currentUser.getUid(), lovePage,
				pagesize, 3, refresh);
	}

	private void getCommentedProducts(boolean refresh) {
		User currentUser = getApp().getUserInfo();
		DataCenter.getInstance().getProductsByType(this, "00008",
				currentUser.getToken(), currentUser.getUid(), commentPage,
				pagesize, 3, refresh);
	}

	/**
	 * 上传显摆图片
	 * 
	 * @param path
	 */
	private void uploadImage(String path) {
		String uid = getApp().getUserInfo().getUid();
		String token = getApp().getUserInfo().getToken();
		// The image is reduced by getSmallBitmap and written to temp.jpg in the images cache
		// directory, replacing the previous one, before upload with code 0.
		Bitmap bitmap = BitmapUtils.getSmallBitmap(path);
		final String filepath = BitmapCommonUtils.getDiskCacheDir(this, "images");
		String temp = filepath + "/temp.jpg";
		File file = BitmapUtils.saveBitmap2File(bitmap, temp);
		Api.create().uploadImageFile(this, token, uid, file, 0);
		showLoadingDialog();
	}

	/**
	 * 选择图片
	 */
	private void selectImage() {
		// Any image picker may answer; the result returns with IMAGE_REQUEST_CODE.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	/**
	 * 拍照
	 */
	private void takePhote() {
		// The file name is derived from the current date and saved in Storage under FILENAME.
		// onActivityResult reads it back from there rather than from a field.
		fileName = "IMG_" + DateUtils.getNowDateString() + ".jpg";
		Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Without an SD card no output file is set and the name is not saved, but the camera is
		// still launched.
		if (SDCardTools.hasSDCard()) {
			// outintent用来接受拍照返回的图片
			String path = new FileOperator().getCameraPath();
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(path, fileName)));
			Storage.save(this, FILENAME, fileName);
		} else {
			showToast("内存卡不存在");
		}
		startActivityForResult(captureIntent, CAMERA_REQUEST_CODE);
	}

	private File saveBimap2File(Bitmap bitmap) {
		// The cropped bitmap goes into the root of the disk cache directory under a date-based
		// name.
		String filepath = BitmapCommonUtils.getDiskCacheDir(this, "");
		StringBuilder builder = new StringBuilder();
		builder.append(DateUtils.getNowDateString());
		builder.append(".jpg");
		String temp = builder.toString();
		filepath = filepath + "/" + temp;
		return BitmapUtils.saveBitmap2File(bitmap, filepath);
	}

	private String getImagePath(Intent data) {
		String imagePath = null;
		// The MediaStore DATA column of the returned URI gives a file path; null is returned when
		// the result carries no data.
		if (data != null && data.getData() != null) {
			Uri originalUri = data.getData(); // 获得图片的uri
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(column_index);
		}
		return imagePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED is handled.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// In picture mode a gallery pick is uploaded as a picture; otherwise it becomes
				// the avatar, cropped first when isZoomPhoto is true.
				if (userType.equals(ConfigValue.MYSHOW)) {
					uploadImage(getImagePath(data));
				} else {
					// 如果使用裁剪图片
					if (isZoomPhoto()) {
						startPhotoZoom(data.getData());
					} else {
						doWithPath(getImagePath(data));
					}
				}
				break;
			case CAMERA_REQUEST_CODE:
				if (userType.equals(ConfigValue.MYSHOW)) {
					// The saved name is cleared after reading so a stale name is never reused by a
					// later result.
					fileName = Storage.get(this, FILENAME);
					String path = new FileOperator().getCameraPath();
					if (!TextUtils.isEmpty(fileName)) {
						// 消除使用过的图片
						Storage.save(this, FILENAME, "");
						uploadImage(path + fileName);
					}
				} else {
					fileName = Storage.get(this, FILENAME);
					String path = new FileOperator().getCameraPath();
					if (!TextUtils.isEmpty(fileName)) {
						// 消除使用过的图片
						Storage.save(this, FILENAME, "");
						// 如果使用裁剪图片
						if (isZoomPhoto()) {
							File file = new File(path + fileName);
							startPhotoZoom(Uri.fromFile(file));
						} else {
							doWithPath(path + fileName);
						}
					}
				}
				break;
			// The crop result carries a small bitmap in the "data" extra. It is written to a file
			// and uploaded as the avatar. doWithPath decodes its own copy from that file, so this
			// bitmap is recycled afterwards.
			case RESULT_REQUEST_CODE:
				if (data != null && data.getExtras() != null) {
					// 这里可以取得返回的bitmap用于上传
					Bitmap bitmap = data.getExtras().getParcelable(
							"data");
					File file = saveBimap2File(bitmap);
					if (file != null) {
						doWithPath(file.getPath());
					} else {
						showToast("获取图片失败");
					}
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 是否使用图片裁剪
	 * 
	 * @return boolean
	 */
	protected boolean isZoomPhoto() {
		// Protected hook deciding whether avatar picks go through the crop step; here it returns
		// true.
		return true;
	}

	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 100 by 100, returned in the "data" extra under
		// RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 获取到图片路径，进行上传图片
	 * 
	 * @param path
	 */
	public void doWithPath(String path) {
		// The decoded bitmap is kept so updateInfo can show it once the upload answers with what
		// 4.
		bitmap = BitmapDecoder.decodeFile(path);
		uploadFile(new File(path));
	}

	/**
	 * 上传图片
	 * 
	 * @param file
	 */
	private void uploadFile(File file) {
		// Code 4 routes the answer to the avatar branch of loadData.
		Api.create().uploadFile(this, getApp().getUserInfo().getToken(),
				getApp().getUserInfo().getUid(), file, 4);
		showMLoadingDialog();
	}

	/**
	 * One handler serves every clickable view bound in this activity and dispatches on the view
	 * id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				MyShowActivity.this.finish();
				break;
			case R.id.main_title_right_btn:
				// On another user's profile the right button toggles following; otherwise it opens
				// the settings screen.
				if (userType.equals(ConfigValue.HE)) noticUser(); else openActivity(InfoActivity.class);
				break;
			case R.id.info_my_photo_iv:
				showSelectImageDialog("修改头像");
				break;
			case R.id.my_show_guanzhu_click:// 关注
					Bundle bundle=new Bundle();
					bundle.putString("uid", user.getUid());
					openActivity(FansActivity.class,bundle);
				break;
			case R.id.my_show_fengsi_click://粉丝
					Bundle fansBundle=new Bundle();
					fansBundle.putString("uid", user.getUid());
					// The same FansActivity shows the fans list when "isfans" is "1" and the
					// follow list otherwise.
					fansBundle.putString("isfans", "1");
					openActivity(FansActivity.class,fansBundle);
				break;
			case R.id.myshowxianbai_click:
				myshow_xihuanxin.setImageResource(R.drawable.infomy_xh_for);
				myshow_pinglunshu.setImageResource(R.drawable.infomy_pl_for);
				myshow_xianbaixin.setImageResource(R.drawable.infomy_xb_after);
				myshow_pinglunzi.setTextColor(getResources().getColor(
						R.color.grey));
				myshow_xihuanzi.setTextColor(getResources().getColor(
						R.color.grey));
				myshow_xianbaizi.setTextColor(getResources().getColor(
						R.color.blue));

				// The show tab switches to pictures: it highlights the tab, creates the share
				// window and shows the bottom bars. refreshing makes the next what 2 answer clear
				// old items before page 1 is added.
				dataType = dataMyShow;
				myshow_pinglunxian.setVisibility(View.GONE);
				myshow_xihuanxian.setVisibility(View.GONE);
				myshow_xianbaixian.setVisibility(View.VISIBLE);
				myshowpinglun_click
						.setBackgroundResource(R.drawable.info_myfor_bg);
				myshowxihuan_click
						.setBackgroundResource(R.drawable.info_myfor_bg);
				myshowxianbai_click
						.setBackgroundResource(R.drawable.info_myafter_bg);

				window = new ShareWindow(MyShowActivity.this);
				bottomLayout.setVisibility(View.VISIBLE);
				getApp().getActivityGroup().bottomLayout
						.setVisibility(View.VISIBLE);

				refreshing = true;
				page = 1;
				showLoadingView();
				getMyShowImages();
				// Setting MYSHOW stops aotuLoad from paging products and sends later gallery or
				// camera picks to picture upload.
				userType = ConfigValue.MYSHOW;
				break;
			case R.id.myshowxihuan_click:
				myshow_xihuanxin.setImageResource(R.drawable.infomy_xh_after);
				myshow_pinglunshu.setImageResource(R.drawable.infomy_pl_for);
				myshow_xianbaixin.setImageResource(R.drawable.infomy_xb);

				myshowxihuan_click
						.setBackgroundResource(R.drawable.info_myafter_bg);
				myshowpinglun_click
						.setBackgroundResource(R.drawable.info_myfor_bg);
				myshowxianbai_click
						.setBackgroundResource(R.drawable.info_myfor_bg);

				myshow_xihuanzi.setTextColor(getResources().getColor(
						R.color.blue));
				myshow_pinglunzi.setTextColor(getResources().getColor(
						R.color.grey));
				myshow_xianbaizi.setTextColor(getResources().getColor(
						R.color.grey));

				myshow_pinglunxian.setVisibility(View.GONE);
				myshow_xihuanxian.setVisibility(View.VISIBLE);
				myshow_xianbaixian.setVisibility(View.GONE);

				bottomLayout.setVisibility(View.GONE);
				getApp().getActivityGroup().bottomLayout
						.setVisibility(View.VISIBLE);
				dataType = dataLove;
				// The container is cleared at once and the love list restarts from page 1.
				reset();
				lovePage = 1;
				showLoadingView();
				getProductsByType(false);
				break;
			case R.id.myshowpinglun_click:
				myshow_xihuanxin.setImageResource(R.drawable.infomy_xh_for);
				myshow_pinglunshu
						.setImageResource(R.drawable.infomyh_pl_after);
				myshow_xianbaixin.setImageResource(R.drawable.infomy_xb);
				myshow_pinglunzi.setTextColor(getResources().getColor(
						R.color.blue));
				myshow_xihuanzi.setTextColor(getResources().getColor(
						R.color.grey));
				myshow_xianbaizi.setTextColor(getResources().getColor(
						R.color.grey));

				myshow_pinglunxian.setVisibility(View.VISIBLE);
				myshow_xihuanxian.setVisibility(View.GONE);
				myshow_xianbaixian.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);

				myshowpinglun_click
						.setBackgroundResource(R.drawable.info_myafter_bg);
				myshowxihuan_click
						.setBackgroundResource(R.drawable.info_myfor_bg);
				myshowxianbai_click
						.setBackgroundResource(R.drawable.info_myfor_bg);

				getApp().getActivityGroup().bottomLayout
						.setVisibility(View.VISIBLE);
				dataType = dataComment;
				// The container is cleared at once and the comment list restarts from page 1.
				reset();
				commentPage = 1;
				showLoadingView();
				getProductsByType(false);
				break;
			case R.id.myshow_bottom_btn1:
				// The bottom buttons only react while the tip layout is hidden.
				if (tipLayout.getVisibility() == View.GONE) {
					showSelectImageDialog("");
				}
				break;
			case R.id.myshow_bottom_btn2:
				if (tipLayout.getVisibility() == View.GONE) {
					showTipLayout();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected PullToRefreshView.OnHeaderRefreshListener newOnHeaderRefreshListener(
			PullToRefreshView mPullToRefreshView) {
		return new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// refreshing makes the answer clear existing items. Each data type resets its own
				// counter before refetching page 1, and pictures also drop their cache.
				refreshing = true;
				if (dataType.equals(dataLove)) {
					lovePage = 1;
					getProductsByType(refreshing);
				} else if (dataType.equals(dataComment)) {
					commentPage = 1;
					getProductsByType(refreshing);
				}
				// 我的显摆
				else if (dataType.equals(dataMyShow)) {
					page = 1;
					deleteMyShowCache();
					getMyShowImages();
				}
			}
		};
	}

	@Override
	protected void onScrollToTop(int position) {
		// Reaching the top shows the info panel; scrolling down hides it.
		showInfoCenter(end);
	}

	@Override
	protected void onScrollToDown(int position) {
		hideInfoCenter(end);
	}

	private IAnimationEnd end = new IAnimationEnd() {

		@Override
		public void show() {
			// Sets the info panel's final visibility; it is passed to showInfoCenter and
			// hideInfoCenter.
			findViewById(R.id.my_show_cc).setVisibility(View.VISIBLE);
		}

		@Override
		public void hide() {
			findViewById(R.id.my_show_cc).setVisibility(View.GONE);
		}
	};

	@Override
	protected void aotuLoad(int max, int scroll) {
		super.aotuLoad(max, scroll);
		// Loads more products once max minus scroll is under 2000; for example max 5000 and scroll
		// 3200 gives 1800. isLoad and picture mode block it.
		if ((max - scroll) < 2000) {
			if(!isLoad && !userType.equals(ConfigValue.MYSHOW)){
				getProductsByType(false);
			}
		}
	}

	@Override
	protected PullToRefreshView.OnFooterRefreshListener newOnFooterRefreshListener(
			PullToRefreshView mPullToRefreshView) {
		return new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Footer pulls page only the picture list; product paging goes through aotuLoad.
				page++;
				getMyShowImages();
			}
		};
	}

	/**
	 * Only onTouch is registered, on the owner's root view; every callback returns false so the
	 * event is not consumed.
	 */
	class GestureListener implements View.OnTouchListener, GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			hideTipLayout();
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			hideTipLayout();
			return false;

		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;

		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the root view hides the tip layout.
			hideTipLayout();
			return false;

		}

	}

	// ----------底部布局处理------------

	// 底部layout

	private LinearLayout bottomLayout;
	// tip
	private LinearLayout tipLayout;
	private boolean isShowLogoLayout = true;
	/**
	 * True while a tip slide-out or info-panel animation runs; a new info-panel animation is not
	 * started until it clears.
	 */
	private boolean isShowAnimation = false;

	/**
	 * 显示底部提示布局
	 */
	private void showTipLayout() {
		// The layout is made visible first so the slide-in animation has something to draw.
		tipLayout.setVisibility(View.VISIBLE);
		AnimationUtils.show(tipLayout, inAnimation);
	}

	/** 隐藏底部提示布局 */
	public void hideTipLayout() {
		// Visibility only becomes GONE when outAnimation ends, in initAnimation's listener. Any
		// running animation is cleared first.
		if (tipLayout.getVisibility() == View.VISIBLE) {
			tipLayout.clearAnimation();
			tipLayout.startAnimation(outAnimation);
		}
	}

	private Animation.AnimationListener logoAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			isShowAnimation = true;
			// Scrolling of the pull view is paused for the 200 ms animation and resumed in
			// onAnimationEnd.
			mPullToRefreshView.stopScroll();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The info panel's visibility is flipped only after the slide finishes, so it stays
			// drawn while it moves.
			if (my_show_cc.getVisibility() == View.VISIBLE) {
				my_show_cc.setVisibility(View.GONE);
			} else {
				my_show_cc.setVisibility(View.VISIBLE);
			}
			isShowAnimation = false;
			mPullToRefreshView.startScroll();
		}
	};

	/**
	 * 滚动时隐藏信息栏
	 */
	private void hideInfoCenter(IAnimationEnd end) {
		if (!isShowAnimation) {
			if (my_show_cc.getVisibility() != View.GONE) {
				int height = (int) getResources().getDimension(
						R.dimen.myshow_cc);
				// The panel moves from height pixels below its place back to it over 200 ms. The
				// shared listener then flips it to GONE.
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						height, 0);
				animation.setDuration(200);
				animation.setAnimationListener(logoAnimationListener);
				my_show_cc.startAnimation(animation);
			}
		}
	}

	/**
	 * 滚动时显示信息栏
	 */
	private void showInfoCenter(IAnimationEnd end) {
		if (!isShowAnimation) {
			if (my_show_cc.getVisibility() != View.VISIBLE) {
				int height = (int) getResources().getDimension(
						R.dimen.myshow_cc);
				// The panel moves from its place down by height over 200 ms, and the shared
				// listener then flips it to VISIBLE.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						height);
				animation.setDuration(200);
				animation.setAnimationListener(logoAnimationListener);
				my_show_cc.startAnimation(animation);
			}
		}
	}

	private void setMainLayoutMarginTop(int margin) {
		// The cast requires my_show_bb to sit in a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) my_show_bb.getLayoutParams();
		layoutParams.topMargin = margin;
		my_show_bb.setLayoutParams(layoutParams);
		my_show_bb.invalidate();
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		// The tip layout slides in from 130 pixels below and out by the same 130 pixels, each over
		// 200 ms.
		inAnimation = new TranslateAnimation(0, 0, 130, 0);
		inAnimation.setDuration(200);
		outAnimation = new TranslateAnimation(0, 0, 0, 130);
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
				// The tip is only set GONE once the slide-out ends, which keeps the bottom buttons
				// blocked while it moves.
				tipLayout.setVisibility(View.GONE);
				isShowAnimation = false;
			}
		});
	}
}
