/*
 * Shows two pages of groups in a ViewPager, the user's own groups at index 0 and all groups at
 * index 1, with a ToggleButton kept in step with the selected page in both directions. Each page
 * is a PullToRefreshView around a GridView: a header pull restarts that page's list from page 1,
 * and a footer pull asks for the next page. Requests go through DataCenter tagged 1 for own groups
 * and 0 for all groups. The replies return through loadData, which stops every refresh indicator
 * and then replaces or extends the matching list. The own-groups page needs a login; without one
 * the login screen opens, and resume moves the pager back to index 1.
 */
package cn.norbedor.npk.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Group;
import cn.norbedor.npk.entity.json.GroupResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.interf.IAnimationEnd;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.ToggleButton;
import cn.norbedor.view.adapter.GroupAdapter;
import cn.norbedor.view.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 社群列表： 1我的社群，2全部社群<br>
 */
public class MyGroupActivity extends BaseActivity {
	public static final String TAG = "MyGroupActivity";
	private ViewPager mViewPager;
	private PullToRefreshView mPullToRefreshView1;
	private PullToRefreshView mPullToRefreshView2;
	private GridView gridView1;
	private GridView gridView2;
	private GroupAdapter adapter1;
	private GroupAdapter adapter2;
	private ToggleButton btn;
	private List<Group> myGroups;
	private List<Group> allGroups;
	/**
	 * page1 and page2 are 1-based page numbers for own and all groups; a header refresh resets one
	 * to 1, and each footer pull raises it by one before its request.
	 */
	private int page1 = 1;
	private int page2 = 1;
	/**
	 * Items asked for per request; a reply shorter than this marks that list as finished and turns
	 * off loading more.
	 */
	private int pagesize = 8;
	/**
	 * Sent with each all-groups request and replaced by the value in each all-groups reply,
	 * starting from "0".
	 */
	private String depage = "0";
	/**
	 * isRefreshing belongs to page 0 and isRefreshing2 to page 1. Set on a header refresh and
	 * cleared once that page's next list arrives; it decides whether that list replaces the
	 * current one or is appended.
	 */
	private boolean isRefreshing = false;
	private boolean isRefreshing2 = false;

	/**
	 * The left title button opens the bottom menu through the activity group, passing the empty
	 * end callback, and hides itself; the right button opens group creation when logged in and the
	 * login screen otherwise.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.main_title_left_btn:
				getApp().getActivityGroup().showBottomMenu(end);
				v.setVisibility(View.GONE);
				break;
			case R.id.main_title_right_btn:
				if (getApp().isLogin()) {
					getApp().getActivityGroup().go2Activity(CreateGroupActivity.class, null);
				} else {
					IntentUtil.go2Activity(MyGroupActivity.this, LoginActivity.class, null);
				}
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.group_layout);
		Button addBtn = (Button) findViewById(R.id.main_title_right_btn);
		addBtn.setOnClickListener(listener);
		findViewById(R.id.main_title_left_btn).setOnClickListener(listener);
		myGroups = new ArrayList<Group>();
		allGroups = new ArrayList<Group>();
		btn = (ToggleButton) findViewById(R.id.group_togglebtn);
		btn.setOnChangedListener(changedListener);
		mViewPager = (ViewPager) findViewById(R.id.main_group_pager);
		mViewPager.setOnPageChangeListener(pageChangelistener);
		// Must run after btn is found, since it reads and rewrites btn's layout params.
		setToggleBtnPosition();
		initViewPager();
	}

	private void initViewPager() {
		List<View> views = new ArrayList<View>();
		// Both pages inflate the same group_pager layout, so each lookup is done on its own
		// inflated layout rather than on the activity.
		LinearLayout layout1 = (LinearLayout) getLayoutInflater().inflate(R.layout.group_pager, null);
		mPullToRefreshView1 = (PullToRefreshView) layout1.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView1.setOnFooterRefreshListener(footerRefreshListener);
		mPullToRefreshView1.setOnHeaderRefreshListener(headerRefreshListener);
		gridView1 = (GridView) layout1.findViewById(R.id.group_gridview);
		gridView1.setOnItemClickListener(onItemClickListener);
		gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		views.add(layout1);

		LinearLayout layout2 = (LinearLayout) getLayoutInflater().inflate(R.layout.group_pager, null);
		mPullToRefreshView2 = (PullToRefreshView) layout2.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView2.setOnFooterRefreshListener(footerRefreshListener);
		mPullToRefreshView2.setOnHeaderRefreshListener(headerRefreshListener);
		mPullToRefreshView2.setPullRefreshEnable(false);
		gridView2 = (GridView) layout2.findViewById(R.id.group_gridview);
		gridView2.setOnItemClickListener(onItemClickListener);
		gridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		views.add(layout2);

		// The touch listener always returns false, so it only records the down position and leaves
		// every event to the grid and the pull view.
		gridView1.setOnTouchListener(touchListener);
		gridView2.setOnTouchListener(touchListener);
		mPullToRefreshView1.setOnTouchListener(touchListener);
		mPullToRefreshView2.setOnTouchListener(touchListener);

		mViewPager.setAdapter(new ViewPagerAdapter(views));
		// Opens on all groups, which needs no login.
		mViewPager.setCurrentItem(1);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter is taken from the clicked grid, so one listener serves both pages.
			GroupAdapter adapter = (GroupAdapter) parent.getAdapter();
			String fid = adapter.getFid(position);
			Bundle bundle = new Bundle();
			bundle.putString("fid", fid);
			bundle.putString("title", adapter.getName(position));
			bundle.putBoolean("isFollowed", adapter.isFollowed(position));
			openActivity(ThreadActivity.class, bundle);
		}
	};

	private ViewPager.OnPageChangeListener pageChangelistener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Without a login the pager stays on page 0 while the login screen opens; resume later
			// moves it to page 1 if the user is still logged out.
			if (position == 0) {
				if (getApp().isLogin()) {
					btn.setState(true);
					// Only the first visit loads the list; once adapter1 exists, switching back
					// reuses it.
					if (adapter1 == null) {
						queryMyGroupList(false);
						showLoadingDialog();
					}
				} else {
					IntentUtil.go2Activity(MyGroupActivity.this, LoginActivity.class, null);
				}
			} else {
				btn.setState(false);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	private ToggleButton.OnChangedListener changedListener = new ToggleButton.OnChangedListener() {

		@Override
		public void OnChanged(boolean checkState) {// checkState ：true我的社群，false全部社群
			if (checkState) {
				// Moving the pager fires onPageSelected, which does the login check and the first
				// load for page 0.
				mViewPager.setCurrentItem(0);
			} else {
				mViewPager.setCurrentItem(1);
			}
		}
	};

	protected PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// The visible page decides which list is reset, whichever PullToRefreshView raised the
			// event.
			if (mViewPager.getCurrentItem() == 0) {
				isRefreshing = true;
				page1 = 1;
				// Cleared because initGridView1 will replace myGroups with the new list object and
				// builds a fresh adapter when adapter1 is null.
				adapter1 = null;
				// Turns loading more back on, which a short earlier page may have turned off.
				mPullToRefreshView1.setPullLoadEnable(true);
				DataCenter.getInstance().deleteMyGroupInfo(MyGroupActivity.this);
				queryMyGroupList(true);
			} else {
				isRefreshing2 = true;
				page2 = 1;
				adapter2 = null;
				queryAllGroupList(true);
			}
		}
	};

	protected PullToRefreshView.OnFooterRefreshListener footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			if (mViewPager.getCurrentItem() == 0) {
				// The page number is raised before the request, e.g. after the first 8 items page1
				// goes from 1 to 2.
				page1++;
				queryMyGroupList(false);
			} else {
				page2++;
				queryAllGroupList(false);
			}
		}
	};

	/**
	 * Ends header and footer states on both pages, since it runs for every reply and every toast
	 * without knowing which view was pulling.
	 */
	public void loadCompleted() {
		mPullToRefreshView1.onFooterRefreshComplete();
		mPullToRefreshView1.onHeaderRefreshComplete();
		mPullToRefreshView2.onFooterRefreshComplete();
		mPullToRefreshView2.onHeaderRefreshComplete();

	}

	@Override
	public void showToast(String pMsg) {
		// Stops the refresh indicators first, so no pull stays active while the message shows.
		loadCompleted();
		super.showToast(pMsg);
	}

	/**
	 * 获取全部社群
	 * @param isRefreshing 
	 */
	private void queryAllGroupList(boolean isRefreshing) {
		// Falls back to "0" when no user is logged in, so all groups can be listed without a
		// login.
		String uid = "0";// 先取得用户id
		if (getApp().isLogin()) {
			uid = getApp().getUserInfo().getUid();
		}
		// Tag 0 routes the reply to the all-groups branch of loadData.
		DataCenter.getInstance().queryGroupList(this, uid, page2, pagesize, depage, 0, isRefreshing);
	}

	/**
	 * 获取我的社群
	 * @param isRefreshing 
	 */
	private void queryMyGroupList(boolean isRefreshing) {
		// Reads uid and token without a login check; onPageSelected and resume check isLogin
		// before calling. Tag 1 routes the reply to initGridView1.
		String uid = getApp().getUserInfo().getUid();
		String token = getApp().getUserInfo().getToken();
		DataCenter.getInstance().queryMyGroupList(this, uid, token, page1, pagesize, 1, isRefreshing);
	}

	@Override
	public void loadData(int what, Response data) {
		super.loadData(what, data);
		switch (what) {
		case 0:
			// Indicators stop even when the reply carries no data, so a pull never stays active.
			loadCompleted();
			if (((GroupResponse) data).getData() != null) {
				depage = ((GroupResponse) data).getData().getDepage();
				List<Group> list = ((GroupResponse) data).getData().getList();
				initGridView2(list);
			}
			break;
		case 1:
			loadCompleted();
			if (((GroupResponse) data).getData() != null) {
				List<Group> list = ((GroupResponse) data).getData().getList();
				initGridView1(list);
			}
			break;
		}
	}

	private void setToggleBtnPosition() {
		int[] screen = DensityUtil.getScreenWH(this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		int width = (int) getResources().getDimension(R.dimen.group_togglebutton_width);
		// Centres the button from a quarter of its width off, e.g. screen[0] of 720 and a width of
		// 120 give 360 - 90 = 270.
		params.leftMargin = screen[0] / 2 - width * 3 / 4;
		btn.setLayoutParams(params);
	}

	@Override
	protected void resume() {
		getApp().getActivityGroup().isShowMenu(false);
		// Loads all groups whenever that list is still empty, so an earlier load that brought
		// nothing is tried again.
		if (allGroups == null || allGroups.size() == 0) {
			queryAllGroupList(false);
		}
		if (mViewPager.getCurrentItem() == 0) {
			if (getApp().isLogin()) {
				if (adapter1 == null) {
					queryMyGroupList(false);
				}
			} else {
				// A logged-out user cannot stay on page 0, so the pager is moved to all groups.
				mViewPager.setCurrentItem(1);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void destroy() {

	}

	private void initGridView2(List<Group> list) {
		if (isRefreshing2) {
			allGroups = list;// 刷新
		} else {
			allGroups.addAll(list);// 获取更多
		}
		// Cleared after every reply, so the next footer load appends.
		isRefreshing2 = false;
		if (adapter2 == null) {
			// With an empty list firstFid stays empty; otherwise it is the first group's fid,
			// passed to the adapter as given.
			String firstFid = "";
			if (allGroups.size() >= 1 && allGroups.get(0) != null) {
				firstFid = allGroups.get(0).getFid();
			}
			adapter2 = new GroupAdapter(getApp().getBitmapManager(this), this, allGroups, firstFid);
			gridView2.setAdapter(adapter2);
		}

		adapter2.notifyDataSetChanged();

		// A short reply ends paging, e.g. 5 items against a pagesize of 8; a full 8 keeps loading
		// on, so a total that is a multiple of 8 costs one more request before it stops.
		if (list.size() < pagesize) {
			mPullToRefreshView2.setPullLoadEnable(false);
		}
	}

	private void initGridView1(List<Group> list) {
		if (isRefreshing) {
			myGroups = list;// 刷新
		} else {
			myGroups.addAll(list);// 获取更多
		}
		isRefreshing = false;
		// Built once per list object; later replies append to myGroups and only call
		// notifyDataSetChanged.
		if (adapter1 == null) {
			adapter1 = new GroupAdapter(getApp().getBitmapManager(this), this, myGroups);
			gridView1.setAdapter(adapter1);
		}
		adapter1.notifyDataSetChanged();

		if (list.size() < pagesize) {
			mPullToRefreshView1.setPullLoadEnable(false);
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		// Raw y of the last ACTION_DOWN, kept across calls because one listener instance is shared
		// by all four views.
		private int mLastMotionY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int y = (int) event.getRawY();
			int dy;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				dy = y - mLastMotionY;
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return false;
		}
	};

	@Override
	protected boolean showGestureDetector() {
		return false;
	}

	/**
	 * Passed to showBottomMenu as its animation callback; both hooks do nothing here.
	 */
	private IAnimationEnd end = new IAnimationEnd() {
		public void show() {
		}

		public void hide() {
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled on key up and its result comes from confirmExit, so the default
			// handling is not reached.
			return confirmExit();
		}
		return super.onKeyUp(keyCode, event);
	}
}
