/*
 * Lists the threads of one forum, given by the "fid" and "title" intent extras, in a ListView with
 * pull-down refresh and pull-up paging. getThreads sends request code 0 through DataCenter, and
 * loadData passes the result to setAdapter, which replaces the list on a refresh and appends to it
 * when paging. loadData also records whether the user follows the forum. The right title button
 * uses that follow state to open the write screen, send a join request, or open login. A join
 * request uses code 1, and loadData handles it with a forced reload of page 1. The isRefreshing
 * flag is set before each page-1 request and cleared by setAdapter.
 */
package cn.norbedor.npk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Theme;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.ThemeResponse;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.adapter.ThreadAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThreadActivity extends BaseActivity {
	private PullToRefreshView mPullToRefreshView;
	private int page = 1;
	private int pagesize = 15;
	private String fid;
	private ListView listView;
	private ThreadAdapter adapter;
	/**
	 * Public and static, so other classes can set it; resume then reloads page 1 with force and
	 * clears the flag.
	 */
	public static boolean clean = false;
	private List<Theme> themes;
	private String title;
	private boolean isRefreshing = false;
	/**
	 * Taken from the last thread response; it decides what the right button shows and does.
	 */
	private boolean isFollowed = false;
	private Button rightBtn;
	public static final String TAG="ThreadActivity";
	@Override
	protected void initView() {
		setContentView(R.layout.thread_layout);
		listView = (ListView) findViewById(R.id.thread_listview);
		listView.setOnItemClickListener(itemClickListener);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(headerRefreshListener);
		mPullToRefreshView.setOnFooterRefreshListener(footerRefreshListener);

		Button backBtn = (Button) findViewById(R.id.thread_back_btn);
		backBtn.setOnClickListener(listener);
		
		rightBtn = (Button)findViewById(R.id.thread_right_btn);
		rightBtn.setOnClickListener(listener);
		
		// Reset each time the view is built, so a flag left from earlier does not trigger a reload
		// on the first resume.
		clean = false;
		themes = new ArrayList<Theme>();
		
		if(getIntent() != null){
			if(getIntent().getStringExtra("fid") != null){
				fid = getIntent().getStringExtra("fid");
			}
			if(getIntent().getStringExtra("title") != null){
				title = getIntent().getStringExtra("title");
				// 设置标题
				((TextView) findViewById(R.id.main_title_tv)).setText(title);
			}
			// Runs only when the activity has an intent; fid stays null if the extra is missing.
			getThreads(false);
		}
		getApp().getActivityGroup().isShowMenu(false);
	}
	
	private void initRightBtn(){
		// The write icon needs both a login and a followed forum; every other case shows the join
		// icon.
		if(getApp().isLogin() && isFollowed){
			rightBtn.setBackgroundResource(R.drawable.write_btn);
		}else{
			rightBtn.setBackgroundResource(R.drawable.join_btn);
		}
	}
	
	public void getThreads(boolean force) {
		// "0" is sent as the uid for a guest.
		String uid = "0";
		if (getApp().isLogin())
			uid = getApp().getUserInfo().getUid();
		DataCenter.getInstance().getThreads(this, uid, fid, page, pagesize,
				0, force);
	}
	
	@Override
	protected void resume() {
		cleanAndReset();
	}
	
	private void cleanAndReset(){
		if(clean){
			page = 1;
			isRefreshing = true;
			getThreads(true);
			clean = false;
		}
	}
	
	@Override
	public void showToast(String pMsg) {
		super.showToast(pMsg);
		// Every toast also closes any open loading dialog.
		dimissLoadingDialog();
	}

	@Override
	public void destroy() {

	}
	
	private void setAdapter(List<Theme> list){
		// A refresh drops the old threads, while paging appends to them.
		if(isRefreshing){	//如果是刷新
			themes = list;
		}else{	//上拉加载
			themes.addAll(list);
		}
		// A new adapter is built after a refresh because themes now points to a different list
		// object; the first load creates one as well.
		if(isRefreshing || adapter == null){
			adapter = new ThreadAdapter(ThreadActivity.this, themes);
			listView.setAdapter(adapter);
		}
		isRefreshing = false;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void loadData(int what, Response res) {
		super.loadData(what, res);
		dimissLoadingDialog();
		if(what == 0){
			// Ends whichever of the header or footer animations is running.
			loadCompleted();
			ThemeResponse response = (ThemeResponse) res;
			if (response
					!= null && response.getData() != null) {
				// The follow state is refreshed with each page of threads.
				isFollowed = response.getData().getForum().isIs_followed();
				// 适配listview
				setAdapter(response.getData().getThreads());
			}
			// Runs even for an empty response, so the button always matches isFollowed.
			initRightBtn();
		}else if(what == 1){
			// Code 1 marks a successful join; the list is then reloaded from page 1 with the
			// logged-in uid.
			if(res.getCode() == 1){
				isFollowed = true;
				page = 1;
				isRefreshing = true;
				DataCenter.getInstance().getThreads(this, getApp().getUserInfo().getUid(), fid, 1, pagesize, 0, true);
			}
			initRightBtn();
			showToast(res.getMsg());
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Bundle bundle = new Bundle();
			// The forum title is passed on together with the tid of the tapped row.
			bundle.putString("title", title);
			bundle.putString(
					"tid",
					((ThreadAdapter) parent.getAdapter())
							.getTid(position));
			getApp().getActivityGroup().go2Activity(ThreadDetailsActivity.class,
					bundle);
		}
	};

	private PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// The cached threads for this forum are deleted before the forced reload of page 1.
			DataCenter.getInstance()
			.deleteThemesByFid(ThreadActivity.this, fid);
			page = 1;
			isRefreshing = true;
			getThreads(true);
		}
	};

	private PullToRefreshView.OnFooterRefreshListener footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// The page number is advanced before the request is sent.
			page++;
			getThreads(false);
		}
	};

	public void loadCompleted() {
		this.mPullToRefreshView.onFooterRefreshComplete();
		this.mPullToRefreshView.onHeaderRefreshComplete();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.thread_back_btn:
				finish();
				break;
			case R.id.thread_right_btn:
				selectActivity();
				break;
			default:
				break;
			}
		}
	};
	
	private void selectActivity(){
		if(getApp().isLogin()){
			if(isFollowed){
				//跳转到发表话题
				Bundle bundle=new Bundle();
				bundle.putString("fid", fid);
				IntentUtil.go2Activity(this, WriteThreadActivity.class, bundle);				
			}else{
				User u=getApp().getUserInfo();
				// The join result comes back to loadData with request code 1.
				Api.create().joinGroup(this,u.getToken(),u.getUid(),fid,1);
			}
		}else{
			// Guests are always sent to login first.
			IntentUtil.go2Activity(this, LoginActivity.class, null);
		}
	}
	
}
