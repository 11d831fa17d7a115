/*
 * Shows another user's profile: avatar, follow and fan counts, a follow toggle, and three tabs
 * that fill the inherited waterfall container with that user's loved products, commented products
 * or shared images. initView wires the views, reads the user from the intent, then requests loved
 * products. DataCenter replies come back through loadData tagged with the request code chosen when
 * the call was made: 1 follow change, 2 shared images, 3 products, 0 refresh. A tab switch resets
 * the container and that tab's page counter before fetching, and isNotic holds the follow state
 * between the button, noticUser and loadData.
 */
package cn.norbedor.npk.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.ScrollItem;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.ShareImgResponse;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity;
import cn.norbedor.utils.ArrayUtil;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.FileOperator;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.utils.L;

import java.io.File;
import java.util.List;

public class OtherInfoCenter extends BaseScrollViewActivity {

	private LinearLayout container;
	private ImageView headView;
	private TextView main_title_tv;
	private Button rightBtn;
	private TextView otherinfo_guanzhu;
	private TextView otherinfo_fengsi;
	private LinearLayout otherinfo_fengsi_click;
	private LinearLayout otherinfo_guanzhu_click;
	private ImageView otherinfo_pinglunshu;
	private ImageView otherinfo_xihuanxin;
	private ImageView otherinfo_xianbaixin;
	private ImageView otherinfo_pinglunxian;
	private ImageView otherinfo_xihuanxian;
	private ImageView otherinfo_xianbaixian;
	private TextView otherinfo_pinglunzi;
	private TextView otherinfo_xihuanzi;
	private TextView otherinfo_xianbaizi;
	private RelativeLayout otherinfopinglun_click;
	private RelativeLayout otherinfoxihuan_click;
	private RelativeLayout otherinfoxianbai_click;
	/**
	 * Filled only from the "user" intent extra; initUserInfo, initTitleLayout and initUserView
	 * dereference it, so the starting intent has to carry it.
	 */
	private User user;
	/**
	 * Set back to 1 by getMyShowImages and by reply code 0, and advanced after each product reply
	 * (code 3).
	 */
	private int page = 1;
	/**
	 * Advanced in getProductsByType right after the request is sent, so it always names the page
	 * the next request will ask for; a tab tap sets it back to 1 first.
	 */
	private int commentPage = 1; // 评论的页码
	private int lovePage = 1; // 喜欢的

	/**
	 * A reply with fewer items than this is treated as the last page and turns off pull-to-load,
	 * e.g. 5 items against 8.
	 */
	private int pagesize = 8;

	/**
	 * Set when the shared-image tab opens so that the first image reply clears the container
	 * before adding to it.
	 */
	private boolean refreshing = false;

	/**
	 * Chooses which list getProductsByType fetches; it stays empty until a tab is tapped, and
	 * while empty that method sends nothing.
	 */
	String dataType = "";
	String dataLove = "love";
	String dataComment = "comment";

	/**
	 * True from sending a product request until its code 3 reply arrives; nothing in this class
	 * reads it.
	 */
	private boolean isLoad = false;
	/**
	 * 是否关注了此用户
	 */
	private boolean isNotic = false;

	@Override
	protected void initView() {
		View v = getLayoutInflater().inflate(R.layout.otherinfor_center_layout, null);
		setContentView(v);
		headView = (ImageView) findViewById(R.id.otherinfo_photo_iv);
		container = (LinearLayout) findViewById(R.id.other_container_layout);
		// The pull-to-refresh view comes from the base class and is the parent of the waterfall
		// columns that addItem fills.
		container.addView(getRefreshView());
		// Nothing here answers a pull-down, so it is turned off rather than left spinning.
		mPullToRefreshView.setPullRefreshEnable(false);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);

		rightBtn = (Button) findViewById(R.id.main_title_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(listener);

		otherinfo_guanzhu = (TextView) findViewById(R.id.otherinfo_guanzhu);
		otherinfo_fengsi = (TextView) findViewById(R.id.otherinfo_fengsi);

		otherinfoxihuan_click = (RelativeLayout) findViewById(R.id.otherinfoxihuan_click);
		otherinfoxihuan_click.setOnClickListener(listener);

		otherinfopinglun_click = (RelativeLayout) findViewById(R.id.otherinfopinglun_click);
		otherinfopinglun_click.setOnClickListener(listener);

		otherinfoxianbai_click = (RelativeLayout) findViewById(R.id.otherinfoxianbai_click);
		otherinfoxianbai_click.setOnClickListener(listener);

		otherinfo_xihuanzi = (TextView) findViewById(R.id.otherinfo_xihuanzi);
		otherinfo_pinglunzi = (TextView) findViewById(R.id.otherinfo_pinglunzi);
		otherinfo_xianbaizi = (TextView) findViewById(R.id.otherinfo_xianbaizi);
		otherinfo_xihuanxin = (ImageView) findViewById(R.id.otherinfo_xihuanxin);
		otherinfo_pinglunshu = (ImageView) findViewById(R.id.otherinfo_pinglunshu);
		otherinfo_xianbaixin = (ImageView) findViewById(R.id.otherinfo_xianbaixin);
		otherinfo_pinglunxian = (ImageView) findViewById(R.id.otherinfo_pinglunxian);
		otherinfo_xihuanxian = (ImageView) findViewById(R.id.otherinfo_xihuanxian);
		otherinfo_xianbaixian = (ImageView) findViewById(R.id.otherinfo_xianbaixian);
		otherinfo_xihuanxian.setVisibility(View.VISIBLE);

		otherinfo_fengsi_click = (LinearLayout) findViewById(R.id.otherinfo_fengsi_click);
		otherinfo_guanzhu_click = (LinearLayout) findViewById(R.id.otherinfo_guanzhu_click);

		otherinfo_fengsi_click.setOnClickListener(listener);
		otherinfo_guanzhu_click.setOnClickListener(listener);

		// initUserInfo has to run first because initTitleLayout reads user and isNotic.
		initUserInfo();
		initTitleLayout();
		showLoadingDialog();
		// The first load asks for loved products at lovePage 1 and, unlike getProductsByType, does
		// not advance the counter.
		getLoveProducts(false);
	}

	@Override
	protected void resume() {
		// Redrawn on every resume, so the avatar and counts are refreshed each time the screen
		// comes back.
		initUserView();
	}

	private void initTitleLayout() {
		main_title_tv = (TextView) findViewById(R.id.main_title_tv);
		main_title_tv.setVisibility(View.VISIBLE);
		main_title_tv.setText(user.getUser_name());
		if (isNotic) {
			rightBtn.setBackgroundResource(R.drawable.remove_notice_btn);
		} else {
			rightBtn.setBackgroundResource(R.drawable.add_notice_btn);
		}
	}

	/**
	 * 初始化要观看的用户信息
	 */
	private void initUserInfo() {
		if (getIntent() != null && getIntent().getSerializableExtra("user") != null) {
			user = (User) getIntent().getSerializableExtra("user");
		}

		// The follow state is looked up only for a logged-in viewer; otherwise isNotic stays false
		// and the button shows the add image.
		if (getApp().isLogin()) {
			String loginuid = getApp().getUserInfo().getUid();
			isNotic = DataCenter.getInstance().isNoticUser(this, loginuid, user.getUid());
		}
	}

	private void initUserView() {
		String avatar;
		// getAvatarAdd is preferred whenever it is non-null; user_avatar is only the fallback.
		if (user.getAvatarAdd() == null) {
			avatar = user.getUser_avatar();
		} else {
			avatar = user.getAvatarAdd();
		}

		try {
			// The avatar is read only from the disk cache; any failure, such as a missing file or
			// bytes that won't decode, is swallowed and leaves headView unchanged.
			File file = getApp().getBitmapManager(this).getBitmapFileFromDiskCache(avatar);
			byte[] bytes = FileOperator.getBytesFromFile(file);
			Bitmap roundedBitmap = BitmapUtils.getRoundedCornerBitmap(BitmapUtils.Bytes2Bimap(bytes), 100);
			headView.setImageBitmap(roundedBitmap);
		} catch (Exception e) {
		}
		// Counts are shown with two leading spaces.
		otherinfo_guanzhu.setText("  " + user.getFollows());
		otherinfo_fengsi.setText("  " + user.getFans());
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both entries open FansActivity with the viewed user's uid; only the fan list adds
			// isfans "1".
			case R.id.otherinfo_guanzhu_click:
				Bundle bundle = new Bundle();
				bundle.putString("uid", user.getUid());
				IntentUtil.go2Activity(OtherInfoCenter.this, FansActivity.class, bundle);
				break;
			case R.id.otherinfo_fengsi_click:
				Bundle b = new Bundle();
				b.putString("uid", user.getUid());
				b.putString("isfans", "1");
				IntentUtil.go2Activity(OtherInfoCenter.this, FansActivity.class, b);
				break;
			case R.id.otherinfoxihuan_click:
				// The selected tab gets its "after" icon, blue text, visible underline and
				// highlighted background, while the other two get the plain versions.
				otherinfo_xihuanxin.setImageResource(R.drawable.infomy_xh_after);
				otherinfo_pinglunshu.setImageResource(R.drawable.infomy_pl_for);
				otherinfo_xianbaixin.setImageResource(R.drawable.infomy_xb);
				otherinfoxihuan_click.setBackgroundResource(R.drawable.info_myafter_bg);
				otherinfopinglun_click.setBackgroundResource(R.drawable.info_myfor_bg);
				otherinfoxianbai_click.setBackgroundResource(R.drawable.info_myfor_bg);
				otherinfo_xihuanzi.setTextColor(getResources().getColor(R.color.blue));
				otherinfo_pinglunzi.setTextColor(getResources().getColor(R.color.grey));
				otherinfo_xianbaizi.setTextColor(getResources().getColor(R.color.grey));
				otherinfo_pinglunxian.setVisibility(View.GONE);
				otherinfo_xihuanxian.setVisibility(View.VISIBLE);
				otherinfo_xianbaixian.setVisibility(View.GONE);
				getApp().getActivityGroup().bottomLayout.setVisibility(View.VISIBLE);

				// dataType must be set before getProductsByType, which branches on it; with
				// lovePage back at 1 the request asks for page 1 and leaves the counter at 2.
				dataType = dataLove;
				reset();
				lovePage = 1;
				showLoadingDialog();
				getProductsByType(false);

				break;
			case R.id.otherinfopinglun_click:
				otherinfo_xihuanxin.setImageResource(R.drawable.infomy_xh_for);
				otherinfo_pinglunshu.setImageResource(R.drawable.infomyh_pl_after);
				otherinfo_xianbaixin.setImageResource(R.drawable.infomy_xb);
				otherinfo_pinglunzi.setTextColor(getResources().getColor(R.color.blue));
				otherinfo_xihuanzi.setTextColor(getResources().getColor(R.color.grey));
				otherinfo_xianbaizi.setTextColor(getResources().getColor(R.color.grey));
				otherinfo_pinglunxian.setVisibility(View.VISIBLE);
				otherinfo_xihuanxian.setVisibility(View.GONE);
				otherinfo_xianbaixian.setVisibility(View.GONE);
				otherinfopinglun_click.setBackgroundResource(R.drawable.info_myafter_bg);
				otherinfoxihuan_click.setBackgroundResource(R.drawable.info_myfor_bg);
				otherinfoxianbai_click.setBackgroundResource(R.drawable.info_myfor_bg);
				getApp().getActivityGroup().bottomLayout.setVisibility(View.VISIBLE);

				// Same sequence as the loved tab, but with the comment type and commentPage.
				dataType = dataComment;
				reset();
				commentPage = 1;
				showLoadingDialog();
				getProductsByType(false);

				break;
			case R.id.otherinfoxianbai_click:
				otherinfo_xihuanxin.setImageResource(R.drawable.infomy_xh_for);
				otherinfo_pinglunshu.setImageResource(R.drawable.infomy_pl_for);
				otherinfo_xianbaixin.setImageResource(R.drawable.infomy_xb_after);
				otherinfo_pinglunzi.setTextColor(getResources().getColor(R.color.grey));
				otherinfo_xihuanzi.setTextColor(getResources().getColor(R.color.grey));
				otherinfo_xianbaizi.setTextColor(getResources().getColor(R.color.blue));
				otherinfo_pinglunxian.setVisibility(View.GONE);
				otherinfo_xihuanxian.setVisibility(View.GONE);
				otherinfo_xianbaixian.setVisibility(View.VISIBLE);
				otherinfopinglun_click.setBackgroundResource(R.drawable.info_myfor_bg);
				otherinfoxihuan_click.setBackgroundResource(R.drawable.info_myfor_bg);
				otherinfoxianbai_click.setBackgroundResource(R.drawable.info_myafter_bg);

				headView.setClickable(false);

				// The page is not cleared here; the flag makes the code 2 reply clear it, so the
				// old items stay visible until the new ones arrive.
				refreshing = true;
				showLoadingDialog();
				getMyShowImages();
				break;
			case R.id.main_title_right_btn:
				noticUser();
				break;
			case R.id.main_title_left_btn:
				OtherInfoCenter.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void loadData(int what, Response response) {
		super.loadData(what, response);
		dimissLoadingDialog();
		// The button image and isNotic flip on any code 1 reply, and the server's message is then
		// shown as a toast.
		if (what == 1) { // 取消关注或新增关注
			if (isNotic) {
				rightBtn.setBackgroundResource(R.drawable.add_notice_btn);
				isNotic = false;
			} else {
				rightBtn.setBackgroundResource(R.drawable.remove_notice_btn);
				isNotic = true;
			}
			showToast(response.getMsg());
		}
		// 刷新数据
		else if (what == 0) {
			// Code 0 clears the container and reloads shared images from page 1.
			page = 1;
			reset();
			getMyShowImages();
		} else if (what == 2) { // 显摆图片
			ShareImgResponse imgResponse = (ShareImgResponse) response;
			L.w(MyShowActivity.class + "取得 得显摆图片 ,," + imgResponse.getData());
			if (response != null && imgResponse.getData() != null) {
				if (refreshing) {
					reset();
					refreshing = false;
				}
				// Images are added only when the reply has data; loadCompleted runs either way, so
				// the loading indicator stops on empty replies too.
				addItemToContainer(imgResponse.getData());
				if (imgResponse.getData().size() < pagesize) {
					mPullToRefreshView.setPullLoadEnable(false);
				}
			}
			loadCompleted();
		} else if (what == 3) {
			// Pull-to-load is switched off on every product reply, before the size check below.
			mPullToRefreshView.setPullLoadEnable(false);
			ProductsResponse productsResponse = (ProductsResponse) response;
			addItemToContainer(productsResponse.getData(), response.getTime(), BaseScrollViewActivity.TYPE.NODATE);
			if (productsResponse.getData() != null && productsResponse.getData().size() < pagesize) {
				mPullToRefreshView.setPullLoadEnable(false);
			}
			isLoad = false;
			page++;
			loadCompleted();
		}
	}

	/**
	 * Null or empty lists add nothing; otherwise each product goes through addItem in list order.
	 */
	public void addItemToContainer(List<Product> list) {
		if (list == null || list.size() == 0)
			return;
		int pagecount = list.size();

		for (int i = 0; i < pagecount; i++) {
			addItem(list.get(i));
		}
	}

	/**
	 * Places one product in the waterfall by putting it in the shortest column, so columns stay
	 * about even in height.
	 */
	protected void addItem(Product product) {

		ImageView view = new ImageView(this);

		// The index of the smallest entry is taken, e.g. heights {300, 120} pick column 1.
		int columnIndex = ArrayUtil.GetMinValue(column_height);

		ScrollItem item = new ScrollItem(getApp().getBitmapManager(this), this, product, view);
		item.setColumnHeight(column_height[columnIndex]);

		item.initImageView(columnIndex, item_width);

		// The column grows by the new item's height, so the next item compares against the updated
		// totals.
		column_height[columnIndex] += item.getHeight();

		lineIndex[columnIndex]++;
		bottomIndex[columnIndex]++;

		// The item is stored under the column's new bottom index and its image is loaded only
		// after its view has been added to the column.
		pin_mark[columnIndex].put(bottomIndex[columnIndex], item);
		waterfall_items.get(columnIndex).addView(item.getView(), item.getView().getLayoutParams());
		pin_mark[columnIndex].get(bottomIndex[columnIndex]).loadImage();
	}

	/**
	 * Always asks for the first page of 8 with code 2, resetting page and pagesize.
	 */
	private void getMyShowImages() {
		String uid = user.getUid();
		page = 1;
		pagesize = 8;
		DataCenter.getInstance().getShowImages(this, uid, page, pagesize, 2);
	}

	/**
	 * 根据数据类型取数据
	 */
	private void getProductsByType(boolean refresh) {
		isLoad = true;
		if (dataType.equals(dataLove)) {
			getLoveProducts(refresh);
			lovePage++;
		} else if (dataType.equals(dataComment)) {
			getCommentedProducts(refresh);
			commentPage++;
		}
	}

	/**
	 * 新增或取消关注
	 */
	private void noticUser() {
		// A guest is sent to LoginActivity; for a logged-in viewer, the current isNotic picks
		// remove or add, and the flip itself waits for the code 1 reply in loadData.
		if (getApp().isLogin()) {
			String loginuid = getApp().getUserInfo().getUid();
			String token = getApp().getUserInfo().getToken();
			if (isNotic) {
				DataCenter.getInstance().removeNoticeUser(this, token, loginuid, user.getUid());
			} else {
				DataCenter.getInstance().addNoticUser(this, token, loginuid, user.getUid());
			}
			showMLoadingDialog();
		} else {
			IntentUtil.go2Activity(this, LoginActivity.class, null);
		}
	}

	/**
	 * 取这个用户喜欢的东西
	 */
	private void getLoveProducts(boolean refresh) {
		L.w("获取喜欢的token...");
		if (user != null) {
			// Reply code 3 routes the result to the product branch of loadData; the call differs
			// from getCommentedProducts only in its type string and page counter.
			DataCenter.getInstance().getProductsByType(this, "00007", user.getToken(),
					user.getUid(), lovePage, pagesize, 3, refresh);
		}
	}

	/**
	 * 这个用户评论过的东西
	 */
	private void getCommentedProducts(boolean refresh) {
		if (user != null) {
			DataCenter.getInstance().getProductsByType(this, "00008", user.getToken(),
					user.getUid(), commentPage, pagesize, 3, refresh);
		}
	}

}
