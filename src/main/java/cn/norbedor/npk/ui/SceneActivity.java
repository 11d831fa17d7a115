/*
 * Shows a paged grid of scenes loaded through DataCenter, 8 per page, with a page counter starting
 * at 1. resume fetches when the list is empty, a footer pull fetches the next page, and a header
 * pull resets to page 1, deletes the cached list and fetches with refresh set. loadData on code 0
 * appends the page, or replaces the list after a header refresh, and advances the counter.
 * Vertical drags on the grid show or hide the activity group's bottom menu, with the back button
 * toggled through an IAnimationEnd callback. Tapping a scene opens ScrollListActivity with its
 * name and aid.
 */
package cn.norbedor.npk.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Scene;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.SceneResponse;
import cn.norbedor.npk.interf.IAnimationEnd;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.adapter.SceneAdapter;

import java.util.ArrayList;
import java.util.List;

public class SceneActivity extends BaseActivity {

	public static final String TAG = "SceneActivity";
	private GridView gridView;
	private List<Scene> scenes ;
	private SceneAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * The next page to request; it advances only after a code-0 response arrives, and a header
	 * refresh resets it to 1.
	 */
	private int page = 1 ;
	private int pagesize = 8;
	/**
	 * Set by a header refresh and cleared by initGridViewAdapter, which uses it to drop the old
	 * items before adding the first page.
	 */
	private boolean refreshing = false;
	private Button backBtn ;
	
	@Override
	protected void initView() {
		setContentView(R.layout.scene_layout);
		 
		ImageView titleView = (ImageView)findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.scene_title);
		titleView.setVisibility(View.VISIBLE);
		
	    backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setOnClickListener(listener);
		scenes = new ArrayList<Scene>();
		
		gridView = (GridView) findViewById(R.id.scene_cate_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(onItemClickListener);
		gridView.setOnTouchListener(touchListener);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(footerRefreshListener);
		mPullToRefreshView.setOnHeaderRefreshListener(headerRefreshListener);
		
		showLoadingView();
	}
	
	private void showLoadingView(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pushes the loading view down a third of the screen height; a 1920-pixel-high screen
		// gives a 640 margin.
		params.topMargin = DensityUtil.getScreenWH(this)[1]/3;
		showLoadingView(mPullToRefreshView,params);
	}
	
	private void getScenes(boolean refresh){
		// Request code 0 is what loadData checks for.
		DataCenter.getInstance().getSceneList(this, page, pagesize,0,refresh);
	}
	
	
	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		if(what == 0){
			SceneResponse response = (SceneResponse) result;
			initGridViewAdapter(response.getData());
			loadCompleted();
			page ++;
			dismissLoadingView(mPullToRefreshView);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A back key-up returns whatever confirmExit decides instead of the default handling.
			return confirmExit();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected boolean showGestureDetector() {
		return false;
	}
	
	@Override
	protected void resume() {
		// Hides the group's menu while this screen is in front; onPause turns it back on.
		getApp().getActivityGroup().isShowMenu(false);
		// Fetches only when nothing is loaded, so coming back from a scene does not reload the
		// grid.
		if (scenes == null || scenes.size() == 0){
			getScenes(false);
		
		}
	}

	
	@Override
	public void destroy() {
			
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getApp().getActivityGroup().isShowMenu(true);
	}
	
	
	public void loadCompleted(){
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	
	private void initGridViewAdapter(List<Scene> list){
		if(refreshing){
			scenes.clear();
			refreshing = false;
		}
		scenes.addAll(list);
		// The adapter is created once over the shared scenes list, and later pages only need
		// notifyDataSetChanged.
		if(adapter == null){
			adapter = new SceneAdapter(getApp().getBitmapManager(this),this,scenes);
			gridView.setAdapter(adapter);
		}
		// A short page marks the end: for example, 5 items when 8 were asked for turns off
		// load-more until a header refresh turns it on again.
		if(list.size() < pagesize){
			mPullToRefreshView.setPullLoadEnable(false);
		}
		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Passed to show and hide of the bottom menu so the back button's visibility follows the menu.
	 */
	private IAnimationEnd end = new IAnimationEnd() {
		@Override
		public void show() {
			backBtn.setVisibility(View.VISIBLE);
		}
		@Override
		public void hide() {
			backBtn.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Stores raw Y on down and compares each move with that down point, since it is not updated on
	 * move. A downward drag shows the menu and an upward or zero drag hides it. Returning false
	 * leaves scrolling and item clicks to the grid.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int mLastMotionY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int y = (int) event.getRawY();
            switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
			case MotionEvent.ACTION_MOVE:
                int detlaY = y - mLastMotionY;
                if (detlaY > 0) {
                	getApp().getActivityGroup().showBottomMenu(end);
                } else {
                	getApp().getActivityGroup().hideBottomMenu(end);
                }
			}
            return false;
		}
	};
	
	/**
	 * Every toast from this activity also ends both pull indicators, so a spinner does not stay up
	 * after a message.
	 */
	@Override
	public void showToast(String pMsg) {
		super.showToast(pMsg);
		loadCompleted();
	}
	
	private PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			refreshing = true;
			page = 1;
			// Deletes the cached scene list before the refetch with refresh set to true.
			DataCenter.getInstance().deleteSceneList(SceneActivity.this);
			mPullToRefreshView.setPullLoadEnable(true);
			getScenes(true);
		}
	};
	
	private PullToRefreshView.OnFooterRefreshListener footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			getScenes(false);
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SceneAdapter adapter = (SceneAdapter) parent.getAdapter();
			Bundle bundle = new Bundle();
			bundle.putString("type", "scene");
			bundle.putString("title", adapter.getName(position));
			bundle.putString("aid", adapter.getAid(position));
			IntentUtil.go2Activity(SceneActivity.this, ScrollListActivity.class, bundle);
		}
	};
	
	/**
	 * The back button does not finish the screen; it shows the bottom menu and hides itself, and
	 * end shows it again when the menu reappears.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				getApp().getActivityGroup().showBottomMenu(end);
				v.setVisibility(View.GONE);
				break;
			}
		}
	};
	
}
