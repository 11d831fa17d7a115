/*
 * Shows a paged grid of collocations fetched through DataCenter and lets the user open one.
 * initView wires the grid, title bar and pull-to-refresh view and shows a loading indicator.
 * resume asks for the current page when the list is empty, and the result comes back in loadData
 * under request id 0. That result either replaces or extends the shared list, depending on the
 * refreshing flag. Vertical drags on the grid show or hide the activity group's bottom menu, and
 * the IAnimationEnd callbacks toggle the title's back button to match.
 */
package cn.norbedor.npk.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Collocation;
import cn.norbedor.npk.entity.json.CollocateResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.interf.IAnimationEnd;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.utils.L;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.adapter.CollocateAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollocateActivity extends BaseActivity{
	@SuppressWarnings("unused")
	public final static String TAG = "CollocateActivity";
    private PullToRefreshView mPullToRefreshView;
    private GridView collocate_gridview;
    private CollocateAdapter adapter;
    private List<Collocation> list;
    /**
     * page is 1-based and is advanced only by the footer listener; each request asks for pagesize
     * items, here 8.
     */
    private int page = 1, pagesize = 8;
    /**
     * Set by the header refresh so the next result replaces the list instead of appending to it;
     * setListViewAdapter clears it again.
     */
    private boolean refreshing = false;
    /**
     * Holds the number of items in the most recently received page.
     */
    private int proSize = 0;
    
	@Override
	protected void initView() {
		setContentView(R.layout.collocate_layout);
		list = new ArrayList<Collocation>();
    	
		collocate_gridview = (GridView) findViewById(R.id.collocate_gridview);
		collocate_gridview.setOnTouchListener(touchListener);
		collocate_gridview.setOnItemClickListener(onItemClickListener);
		findViewById(R.id.main_title_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.main_title_iv).setBackgroundResource(R.drawable.collocate_title);
		findViewById(R.id.main_title_left_btn).setBackgroundResource(R.drawable.main_back_btn);
    	findViewById(R.id.main_title_left_btn).setOnClickListener(listener);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(headerRefreshListener);
		mPullToRefreshView.setOnFooterRefreshListener(footerRefreshListener);
		mPullToRefreshView.setPullRefreshEnable(false);
		showLoadingView();
	}
    
    /**
     * 加载搭配列表
     * @param showProgressDialog
     */
    private void getCollocations(boolean showProgressDialog){
    	// Callers who are not logged in send an empty uid; logged-in users send their own uid.
    	String uid = "";
    	if(getApp().isLogin()){
    		uid = getApp().getUserInfo().getUid();
    	}
    	// The final 0 is the request id that loadData checks with what == 0.
    	DataCenter.getInstance().getCollocotions(this, uid, page, pagesize, 0, showProgressDialog);
    }
    
    /**
	 * 显示正在加载的ProgressContainer
	 */
	private void showLoadingView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pushes the loading indicator down by a third of the value at index 1 of getScreenWH,
		// e.g. 1920 gives a top margin of 640.
		lp.topMargin = DensityUtil.getScreenWH(this)[1] / 3;
		showLoadingView(mPullToRefreshView, lp);
	}
	
	/**
	 * 刷新时替换列表，否则追加到列表
	 * @param cList
	 */
	private void setListViewAdapter(List<Collocation> cList) {
		if (refreshing) {
			list.clear();
			list.addAll(cList);
		} else {
			list.addAll(cList);
		}
		// The adapter is built once around the same list instance, so later changes to list appear
		// after notifyDataSetChanged.
		if (adapter == null) {
			adapter = new CollocateAdapter(getApp().getBitmapManager(this), this, list);
			collocate_gridview.setAdapter(adapter);
		}
		// Reset before notifying so that later footer pages are appended rather than replacing the
		// list.
		refreshing = false;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 结束刷新状态
	 */
	public void loadCompleted() {
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	
    @Override
    public void loadData(int what, Response result) {
    	super.loadData(what, result);
    	// Only request id 0 is handled here; other ids get only the base class handling.
    	if (what == 0) {
    		CollocateResponse response = (CollocateResponse) result;
			proSize = response.getData().size();
			setListViewAdapter(response.getData());
			// Ends both header and footer states, since either one may have started the request.
			loadCompleted();
			dismissLoadingView(mPullToRefreshView);
		}
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
			// Reads the name and aid for the tapped position from the adapter and passes them to
			// ScrollListActivity with type "collocate".
			CollocateAdapter adapter = (CollocateAdapter) parent.getAdapter();
			Bundle bundle = new Bundle();
			bundle.putString("type", "collocate");
			bundle.putString("title", adapter.getName(postion));
			bundle.putString("aid", adapter.getAid(postion));
			IntentUtil.go2Activity(CollocateActivity.this, ScrollListActivity.class, bundle);
		}
	};
	
    /**
     * 刷新监听器
     */
    private PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			page = 1;
			refreshing = true;
			// Stored collocations are deleted before page 1 is fetched again.
			DataCenter.getInstance().deleteAllCollocate(CollocateActivity.this);
			getCollocations(true);
		}
    };
    
    /**
     * 加载监听
     */
    private PullToRefreshView.OnFooterRefreshListener footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// The page number rises on every footer pull with no upper limit; an empty reply still
			// leaves it advanced.
			page = page + 1;
			getCollocations(false);
		}
	};
	
	private View.OnTouchListener touchListener = new View.OnTouchListener(){
		// Raw Y of the last ACTION_DOWN; every move is measured from this point, not from the
		// previous move.
		private int mLastMotionY;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int y = (int) event.getRawY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					final int deltaY = y - mLastMotionY;
					L.w(CollocateActivity.class + "向下无能无力,===" + deltaY);
					// A finger moving down gives a positive delta and shows the menu, e.g. a press
					// at 500 and a move to 520 gives 20; zero or negative deltas hide it.
					if (deltaY > 0) {
						getApp().getActivityGroup().showBottomMenu(end);
					} else {
						getApp().getActivityGroup().hideBottomMenu(end);
						}
					break;
				case MotionEvent.ACTION_UP:
					break;
			}
		// Returning false leaves the GridView free to scroll and deliver item clicks.
		return false;
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.main_title_left_btn:
					// Shows the bottom menu and hides the back button at once; the end callbacks
					// set its visibility again later.
					getApp().getActivityGroup().showBottomMenu(end);
					v.setVisibility(View.GONE);
					break;
			}
		}
	};
	
	private IAnimationEnd end = new IAnimationEnd() {
		
		@Override
		public void show() {
			findViewById(R.id.main_title_left_btn).setVisibility(View.VISIBLE);
		}
		
		@Override
		public void hide() {
			findViewById(R.id.main_title_left_btn).setVisibility(View.GONE);
		}
	};

	@Override
	protected void resume() {
		// resume passes false and onPause passes true, so the flag flips as the screen gains and
		// loses focus.
		getApp().getActivityGroup().isShowMenu(false);
		// Fetches only when nothing is loaded yet, so coming back to the screen keeps the pages
		// already shown.
		if (list == null || list.size() == 0) {
			getCollocations(false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getApp().getActivityGroup().isShowMenu(true);
	}

	@Override
	public void destroy() {
		
		
	}
	
	@Override
	protected boolean showGestureDetector() {
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key goes to confirmExit instead of closing the activity directly.
			return confirmExit();
		}
		return super.onKeyUp(keyCode, event);
	}

}
