/*
 * Shows a paged, pull-to-refresh list of users: the followers or the followed accounts of the user
 * whose uid arrives in the intent, or the results of a keyword search. initView wires the views
 * and listeners, then initData reads the intent and sends the first request, and setTitle picks
 * the header from the state initData left behind. DataCenter answers through loadData, whose
 * result codes 0 and 3 feed setListViewAdapter, which replaces or extends the shared users list. A
 * header pull restarts from page 1 and a footer pull fetches the next page.
 */
package cn.norbedor.npk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.UsersResponse;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.adapter.FansAdapter;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity {
	
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	private FansAdapter adapter;
	/**
	 * 1-based page index sent with every queryData request; a header pull resets it to 1 and a
	 * footer pull increments it.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * Page index used only by the first search request in initData; later search pages go through
	 * queryData with page.
	 */
	private int pengyouPage = 1;
	private List<User> users;
	private TextView textView;
	private ImageView titleView;
	/**
	 * "0" means no user: uid keeps it when the intent has no uid extra, and login_uid keeps it
	 * when nobody is logged in.
	 */
	private String uid = "0";
	private String login_uid = "0";
	private boolean isFans = false;
	/**
	 * Set by a header pull so the next result applied replaces users instead of being appended;
	 * setListViewAdapter clears it once the result is applied.
	 */
	private boolean isRefreshing = false;
	private String key;

	@Override
	protected void initView() {

		setContentView(R.layout.fans_layout);
		
		listView = (ListView)findViewById(R.id.fans_listview);
		listView.setOnItemClickListener(itemClickListener);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		textView = (TextView)findViewById(R.id.main_title_tv);
		titleView = (ImageView)findViewById(R.id.main_title_iv);
		mPullToRefreshView.setOnFooterRefreshListener(footerRefreshListener);
		mPullToRefreshView.setOnHeaderRefreshListener(headerRefreshListener);
		
		// Created before initData so results can be appended to it; the adapter and the item click
		// listener both read whichever list this field holds.
		users = new ArrayList<User>();
		
		// Must run before setTitle, which reads the isFans, uid and key values set here.
		initData();
		
		setTitle();
	}

	/**
	 * A search key takes precedence over the fans flag. Searches are answered with result code 3
	 * and both user lists with code 0, and loadData treats the two codes alike. isRefresh is
	 * passed only to the two list requests.
	 */
	private void queryData(boolean isRefresh){
		if (key != null) {
			DataCenter.getInstance().getSearchPengYou(this, key, page, pagesize, 3, login_uid);
		} else if (isFans) {
			DataCenter.getInstance().getFans(this, login_uid, uid, page, pagesize, 0, isRefresh);
		} else {
			DataCenter.getInstance().getNoticUsers(this, login_uid, uid, page, pagesize, 0, isRefresh);
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			// position indexes this.users, the same list the adapter wraps, because a refresh
			// swaps the list and rebuilds the adapter together.
			bundle.putSerializable("user", users.get(position));
			IntentUtil.go2Activity(FansActivity.this, OtherInfoCenter.class, bundle);
		}
	};
	
	private List<User> updateUsersData(List<User> data) {
		if (login_uid.equals("0")) {
			for (int i = 0; i < data.size(); i++) {
				data.get(i).setIs_follow(0);
			}
		} else {
			for (int i = 0; i < data.size(); i++) {
				boolean followed = DataCenter.getInstance().isNoticUser(this, login_uid, data.get(i).getUid());
				if (followed) {
					data.get(i).setIs_follow(1);
				} else {
					data.get(i).setIs_follow(0);
				}
			}
		}
		return data;
	}
	
	
	private void setListViewAdapter(List<User> users){
		// On a refresh the received page becomes the whole list, and because the header pull
		// nulled adapter, a new FansAdapter is built below around it. Otherwise the page is
		// appended, so a second page of 10 gives 20 rows.
		if (isRefreshing) {
			this.users = users;
		} else {
			this.users.addAll(users);
		}
		isRefreshing = false;
		if (adapter == null) {
			adapter = new FansAdapter(getApp().getBitmapManager(this), this, this.users);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		
		// users here is the parameter, the page just received. A short page, such as 7 rows when
		// pagesize is 10, means there is no more data, so footer loading stays off until the next
		// header pull turns it back on.
		if (users.size() < pagesize) {
			mPullToRefreshView.setPullLoadEnable(false);
		}
	}

	
	
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				finish();
				break;

			default:
				break;
			}
		}
		
	};
	
	private PullToRefreshView.OnFooterRefreshListener footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener(){

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// Advances before querying so the request asks for the next page; isRefreshing stays
			// false, so the result is appended.
			page++;
			queryData(false);
		}
	};
	
	private PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener(){

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			page = 1;
			isRefreshing = true;
			// Dropping the adapter makes setListViewAdapter build a new one around the replacement
			// list.
			adapter = null;
			mPullToRefreshView.setPullLoadEnable(true);
			// Called before the refresh query, with the same login_uid and uid pair that the list
			// requests use.
			DataCenter.getInstance().deleteFans(FansActivity.this, login_uid, uid);
			queryData(true);
		}
		
	};
	
	/**
	 * 数据加载完成
	 */
	public void loadCompleted() {
		// Both indicators are stopped because this one callback ends header and footer loads
		// alike.
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	
	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		// Stops the pull indicators before the result is inspected, so they also stop when the
		// data is null.
		loadCompleted();
		if (what == 0) {
			UsersResponse usersResponse = (UsersResponse)result;
			if (usersResponse != null && usersResponse.getData() != null) {
				setListViewAdapter(usersResponse.getData());
			}
		}else if (what == 1) {
			// Result code 1 carries only a message; the overridden showToast also stops the
			// indicators.
			showToast(result.getMsg());
		} else if (what == 3) {
			UsersResponse usersResponse = (UsersResponse)result;
			if (usersResponse != null && usersResponse.getData() != null) {
				setListViewAdapter(usersResponse.getData());
			}
		}
	}
	

	@Override
	protected void resume() {
		
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void showToast(String pMsg) {
		super.showToast(pMsg);
		loadCompleted();
	}
	
	
	/**
	 * Any value of "isfans" selects followers. A "uid" extra wins over "key", and the search is sent
	 * with the logged-in uid. With neither extra, nothing is requested.
	 */
	private void initData() {
		if (getApp().isLogin()) {
			login_uid = getApp().getUserInfo().getUid();
		}
		if(getIntent() != null){
			if (getIntent().getStringExtra("isfans") != null) {
				isFans = true;
			}
			// A uid extra loads the list through queryData. The search branch requests pengyouPage
			// directly and also puts the keyword into the title text.
			if (getIntent().getStringExtra("uid") != null) {
				uid = getIntent().getStringExtra("uid");
				queryData(false);
			}else if (getIntent().getStringExtra("key")!= null) {
				key = getIntent().getStringExtra("key");
				textView.setText(key);
				textView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				DataCenter.getInstance().getSearchPengYou(FansActivity.this, key, pengyouPage, pagesize, 3, login_uid);
			}
		}
	}
	
	/**
	 * Chooses between the own-list and other-user titles by comparing uid with login_uid. A search
	 * keeps the keyword as its title.
	 */
	private void setTitle() {
		titleView = (ImageView)findViewById(R.id.main_title_iv);
		if (isFans) {
			if (uid.equals(login_uid)) {
				textView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				textView.setText("我的粉丝");
				
			} else {
				textView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				textView.setText("Ta的粉丝");
			}
		} else if (key == null) {
			if (uid.equals(login_uid)) {
				titleView.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				textView.setText("我关注的");
				
			}else {
				textView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				textView.setText("Ta关注的");
			}
		}
		// The back button is set up in every mode, including search; its click finishes the
		// activity.
		Button btn = (Button)findViewById(R.id.main_title_left_btn);
		btn.setBackgroundResource(R.drawable.main_back_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(listener);
		}

}
