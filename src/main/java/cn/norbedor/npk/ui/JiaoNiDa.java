/*
 * Shows two switchable paged grids: scenes and collocations, each inside its own pull-to-refresh
 * container. The tab click listener swaps which container is visible and fetches a tab's first
 * page only if its list is still empty. Header pulls reset that tab's page to 1 and set
 * refreshing; footer pulls advance the page and append. Results come back through loadData, keyed
 * by the request code passed to DataCenter (0 for scenes, 1 for collocations), which either
 * replaces or extends the backing list and ends every pending refresh animation. Tapping a cell
 * opens ScrollListActivity with the item's name and aid.
 */
package cn.norbedor.npk.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Collocation;
import cn.norbedor.npk.entity.Scene;
import cn.norbedor.npk.entity.json.CollocateResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.SceneResponse;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.thirdparty.YouMiAd;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.utils.L;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.PullToRefreshView.OnFooterRefreshListener;
import cn.norbedor.view.PullToRefreshView.OnHeaderRefreshListener;
import cn.norbedor.view.adapter.CollocateAdapter;
import cn.norbedor.view.adapter.SceneAdapter;

import java.util.ArrayList;
import java.util.List;

public class JiaoNiDa extends BaseActivity {
	View adView;
	private GridView scene_cate_gridview;
	private GridView collec_cate_gridview;
	private PullToRefreshView mPullToRefreshView;
	private PullToRefreshView main_pull_refresh_view_coll;
	private RelativeLayout changjing_relative;
	private RelativeLayout dapei_relative;
	private ImageView changjing_image;
	private ImageView dapei_image;
	private TextView dapei_zi;
	private TextView changjing_zi;
	private Button backBtn;
	private List<Scene> scenes;
	/**
	 * One-based page counters, one per tab, so switching tabs keeps each tab's position; pagesize
	 * is sent with every request and also marks the last page.
	 */
	private int pageSence = 1;
	private int pageColl = 1;
	private int pagesize = 8;
	/**
	 * Set by a header pull so the next result replaces the list instead of being appended; cleared
	 * again once that result is applied.
	 */
	private boolean refreshing = false;
	private int proSize = 0;
	private SceneAdapter adapter;
	private List<Collocation> list;
	/**
	 * Sentinel strings compared with equals(); currentType always holds one of them and picks
	 * which tab clicks, pulls and item taps act on.
	 */
	private String currentSence = "sence";
	private String currentColl = "coll";
	private String currentType = currentSence;
	private CollocateAdapter collocAdapter;

	/**
	 * The adapter cast follows currentType, which matches the visible grid because only that grid
	 * is shown; the target screen reads "type" to tell scenes ("scene") from collocations
	 * ("collocate").
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (currentType.equals(currentSence)) {
				SceneAdapter adapter = (SceneAdapter) parent.getAdapter();
				Bundle bundle = new Bundle();
				bundle.putString("type", "scene");
				bundle.putString("title", adapter.getName(position));
				bundle.putString("aid", adapter.getAid(position));
				IntentUtil.go2Activity(JiaoNiDa.this, ScrollListActivity.class,
						bundle);
			} else if (currentType.equals(currentColl)) {
				CollocateAdapter adapter = (CollocateAdapter) parent.getAdapter();
				Bundle bundle = new Bundle();
				bundle.putString("type", "collocate");
				bundle.putString("title", adapter.getName(position));
				bundle.putString("aid", adapter.getAid(position));
				IntentUtil.go2Activity(JiaoNiDa.this, ScrollListActivity.class,
						bundle);
			}
		}
	};

	private OnTouchListener touchListener = new OnTouchListener() {
		private int mLastMotionY;

		// Only records the raw Y of a gesture; returning false leaves the event to the grid's own
		// scrolling and item clicks.
		public boolean onTouch(View v, MotionEvent event) {
			int y = (int) event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				int yDiff = y - mLastMotionY;
				break;
			}

			return false;
		}
	};
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jiaonida_title_left_btn:
				JiaoNiDa.this.finish();
				break;
			// A tab's first page is requested only while its list is empty, before the views swap.
			// Only one PullToRefreshView is visible at a time.
			case R.id.changjing_relative:
				currentType = currentSence;
				if (scenes.size() == 0)
					getScenes(false);
				scene_cate_gridview.setVisibility(View.VISIBLE);
				collec_cate_gridview.setVisibility(View.GONE);
				main_pull_refresh_view_coll.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				changjing_relative
						.setBackgroundResource(R.drawable.jiaonida_xuanzhe);
				dapei_relative
						.setBackgroundResource(R.drawable.jiaonida_weixuanzhe);
				changjing_image.setImageResource(R.drawable.jiaonida_changjin2);
				dapei_image.setImageResource(R.drawable.jiaonida_dapei);
				dapei_zi.setTextColor(getResources().getColor(R.color.grey));
				changjing_zi.setTextColor(getResources().getColor(R.color.blue));

				break;
			case R.id.dapei_relative:
				currentType = currentColl;
				if (list.size() == 0)
					getCollocte(false);
				scene_cate_gridview.setVisibility(View.GONE);
				collec_cate_gridview.setVisibility(View.VISIBLE);
				main_pull_refresh_view_coll.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				changjing_relative
						.setBackgroundResource(R.drawable.jiaonida_weixuanzhe);
				dapei_relative
						.setBackgroundResource(R.drawable.jiaonida_xuanzhe);
				changjing_image.setImageResource(R.drawable.jiaonida_changjin);
				dapei_image.setImageResource(R.drawable.jiaonida_dapei2);
				dapei_zi.setTextColor(getResources().getColor(R.color.blue));
				changjing_zi.setTextColor(getResources().getColor(R.color.grey));
				break;
			default:
				break;
			}
		}
	};

	private OnHeaderRefreshListener headerRefreshListener = new OnHeaderRefreshListener() {
		public void onHeaderRefresh(PullToRefreshView view) {
			// A header pull always restarts from page 1 and re-enables footer loading, so a list
			// that reached its end can be paged again.
			refreshing = true;
			if (currentType.equals(currentSence)) {
				pageSence = 1;
				mPullToRefreshView.setPullLoadEnable(true);
				getScenes(true);
			} else {
				pageColl = 1;
				mPullToRefreshView.setPullLoadEnable(true);
				getCollocte(true);
			}
		}
	};
	private OnFooterRefreshListener footerRefreshListener = new OnFooterRefreshListener() {
		public void onFooterRefresh(PullToRefreshView view) {
			// Footer results are appended, so refreshing is cleared here in case an earlier header
			// pull left it set.
			refreshing = false;
			if (currentType.equals(currentSence)) {
				pageSence++;
				getScenes(false);
				L.w(JiaoNiDa.class + "下拉刷新去取场景,,");
			} else {
				L.w(JiaoNiDa.class + "下拉刷新去取搭配,,");
				pageColl++;
				getCollocte(false);
			}
		}

	};

	@Override
	protected void initView() {
		setContentView(R.layout.jiaonidao);
		changjing_relative = (RelativeLayout) findViewById(R.id.changjing_relative);
		dapei_relative = (RelativeLayout) findViewById(R.id.dapei_relative);
		changjing_relative.setOnClickListener(listener);
		dapei_relative.setOnClickListener(listener);
		changjing_image = (ImageView) findViewById(R.id.changjing_image);
		dapei_image = (ImageView) findViewById(R.id.dapei_image);
		dapei_zi = (TextView) findViewById(R.id.dapei_zi);
		changjing_zi = (TextView) findViewById(R.id.changjing_zi);
		backBtn = (Button) findViewById(R.id.jiaonida_title_left_btn);
		backBtn.setOnClickListener(listener);
		scenes = new ArrayList<Scene>();
		list = new ArrayList<Collocation>();
		scene_cate_gridview = (GridView) findViewById(R.id.scene_cate_gridview);
		scene_cate_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		scene_cate_gridview.setOnItemClickListener(onItemClickListener);
		scene_cate_gridview.setOnTouchListener(touchListener);
		collec_cate_gridview = (GridView) findViewById(R.id.collec_cate_gridview);
		collec_cate_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		collec_cate_gridview.setOnItemClickListener(onItemClickListener);
		collec_cate_gridview.setOnTouchListener(touchListener);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(footerRefreshListener);
		mPullToRefreshView.setOnHeaderRefreshListener(headerRefreshListener);
		main_pull_refresh_view_coll = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_coll);
		main_pull_refresh_view_coll
				.setOnFooterRefreshListener(footerRefreshListener);
		main_pull_refresh_view_coll
				.setOnHeaderRefreshListener(headerRefreshListener);
		// The loading view sits inside the scene container; it is removed by loadData on the first
		// response of either type.
		showLoadingView();
		showAd();
	}

	/**
	 * Adds the ad at the bottom right, full width and content height, over the layout. A close
	 * image is appended to the ad view, and tapping it hides the close image's parent, which is
	 * the ad view itself.
	 */
	private void showAd() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		adView = new YouMiAd().getAd(this);
		final ImageView imgClose = new ImageView(this);
		imgClose.setImageDrawable(getResources()
				.getDrawable(R.drawable.close_ad));
		imgClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ViewGroup) imgClose.getParent()).setVisibility(View.GONE);
			}
		});
		((ViewGroup) adView).addView(imgClose);
		addContentView(adView, layoutParams);
	}

	/**
	 * Fetches the first scene page when nothing has been loaded yet; initView itself starts no
	 * request.
	 */
	protected void resume() {
		if (scenes == null || scenes.size() == 0)
			getScenes(false);
	}

	private void showLoadingView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Places the loading view a third of the way down, using the second value from getScreenWH
		// (1920 gives 640).
		params.topMargin = DensityUtil.getScreenWH(this)[1] / 3;
		showLoadingView(mPullToRefreshView, params);
	}

	private void getScenes(boolean refresh) {
		// The 0 passed here is the request code that loadData treats as a scene list.
		DataCenter.getInstance().getSceneList(this, pageSence, pagesize, 0,
				refresh);
	}

	private void getCollocte(boolean refresh) {
		// Anonymous users send an empty uid; logged-in users send their own uid with request code
		// 1.
		String uid = "";
		if (getApp().isLogin()) {
			uid = getApp().getUserInfo().getUid();
		}
		DataCenter.getInstance().getCollocotions(this, uid, pageColl, pagesize,
				1, refresh);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return confirmExit();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void loadData(int what, Response data) {
		super.loadData(what, data);
		// Both branches finish every refresh on both containers, whichever one started the
		// request.
		if (what == 0) {
			SceneResponse response = (SceneResponse) data;
			initGridViewAdapter(response.getData());
			loadCompleted();
			dismissLoadingView(mPullToRefreshView);
		} else if (what == 1) {
			CollocateResponse response = (CollocateResponse) data;
			// proSize keeps how many collocations the latest page returned.
			proSize = response.getData().size();
			setListViewAdapter(response.getData());
			loadCompleted();
			dismissLoadingView(mPullToRefreshView);
		}
	}

	public void loadCompleted() {
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
		main_pull_refresh_view_coll.onFooterRefreshComplete();
		main_pull_refresh_view_coll.onHeaderRefreshComplete();
	}

	private void initGridViewAdapter(List<Scene> list) {
		// refreshing is shared by both tabs, so whichever response arrives first after a header
		// pull takes the replace path.
		if (refreshing) {
			scenes.clear();
			scenes.addAll(list);
			refreshing = false;
		} else
			scenes.addAll(list);
		// The adapter wraps the scenes list itself, so later clear and addAll calls only need
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new SceneAdapter(getApp().getBitmapManager(this), this,
					scenes);
			scene_cate_gridview.setAdapter(adapter);
		}

		// A short page is taken as the last one: with pagesize 8, a page of 5 scenes turns footer
		// loading off.
		if (list.size() < pagesize)
			mPullToRefreshView.setPullLoadEnable(false);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Follows the same replace-or-append rule as the scene grid, but never turns footer loading
	 * off when a page comes back short.
	 */
	private void setListViewAdapter(List<Collocation> collocations) {
		if (refreshing) {
			list.clear();
			list.addAll(collocations);
			refreshing = false;
		} else
			list.addAll(collocations);
		if (collocAdapter == null) {
			collocAdapter = new CollocateAdapter(getApp().getBitmapManager(
					this), this, list);
			collec_cate_gridview.setAdapter(collocAdapter);
		}
		collocAdapter.notifyDataSetChanged();
	}

	public void destroy() {

	}
}
