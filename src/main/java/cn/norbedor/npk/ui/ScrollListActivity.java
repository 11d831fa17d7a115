/*
 * Shows a paged list of products inside a pull-to-refresh scroll view, and the intent's "type"
 * extra picks which list is fetched, with "aid" and "title" as extras. Each request goes through
 * DataCenter with this activity as the receiver, and a result with what 0 comes back through
 * loadData, which appends the items, advances page and clears isLoad. The header refresh, the
 * scroll-driven auto load and loadData share page, isLoad and isRefresh. A refresh sets page back
 * to 1 and flags isRefresh so that old items are cleared just before the new first page is added.
 * The scroll position also shows or hides a return-to-top button.
 */
package cn.norbedor.npk.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.view.PullToRefreshView;

public class ScrollListActivity extends BaseScrollViewActivity {
	/**
	 * One-based page number sent with each request; it goes up only after a result is handled in
	 * loadData.
	 */
	private int page=1;
	private int pagesize=8;
	/**
	 * The default "0" matches none of the type constants, so without a "type" extra
	 * getProductsByType sends no request.
	 */
	private String type="0";
	
	private TextView titleView;
	
	private LinearLayout container;
	private String aid;
	
	private final String SCENE="scene";
	private final String LOVE="love";
	private final String COMMENT="comment";
	private final String COLLOCATE="collocate";
	private final String STYLE="style";
	
	/**
	 * Set just before a request is sent and cleared by loadData or showToast, so auto load does
	 * not start a second request while one is in flight.
	 */
	private boolean isLoad=false;
	/**
	 * Set only by a header refresh, so that the next handled result replaces the list instead of
	 * appending to it.
	 */
	private boolean isRefresh=false;
	
	private ImageView scroll_return_top;
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.scroll_list_layout);
		
		titleView=(TextView) findViewById(R.id.main_title_tv);
		container=(LinearLayout) findViewById(R.id.scroll_list_container_layout);
		
		container.addView(getRefreshView());
		
		scroll_return_top=(ImageView) findViewById(R.id.scroll_return_top);
		scroll_return_top.setOnClickListener(clickListener);
		scroll_return_top.setVisibility(View.GONE);
		
		// The first page is requested only here, after the extras have been read, because the
		// request depends on type and aid.
		if (getIntent()!=null) {
			if (getIntent().getStringExtra("type")!=null) {
				type=getIntent().getStringExtra("type");
			}
			if (getIntent().getStringExtra("aid")!=null) {
				aid=getIntent().getStringExtra("aid");
			}
			if (getIntent().getStringExtra("title")!=null) {
				titleView.setText(getIntent().getStringExtra("title")+"  ");
			}
			showLoadingView();
			
			getProductsByType(false);
		}
	}
	
	//显示加载框
	private void showLoadingView() {
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Puts the loading view a third of the way down the screen; on a 1920 px tall screen the
		// top margin is 640.
		params.topMargin=DensityUtil.getScreenWH(this)[1]/3;
		showLoadingView(mPullToRefreshView, params);
	}
	
	
	@Override
	public void destroy() {
		super.destroy();
	}
	
	//重写刷新事件
	@Override
	protected PullToRefreshView.OnHeaderRefreshListener newOnHeaderRefreshListener(
			PullToRefreshView mPullToRefreshView) {
		return new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Starting again from page 1 lets loadData's page++ make the next auto load ask
				// for page 2.
				page=1;
				isRefresh=true;
				getProductsByType(true);
			}
		};
	}
	
	//重写自动加载
	@Override
	protected void aotuLoad(int max,int scroll) {
		super.aotuLoad(max,scroll);
		// Loads the next page once max minus scroll drops below 2000 and nothing is in flight; for
		// example, max 5000 and scroll 3200 give 1800, so a request is sent.
		if (max-scroll<2000&&!isLoad) {
			getProductsByType(false);
		}
		
		//顶部图标的显示和隐藏
		int scrollY=waterfall_scroll.getScrollY();
		if (scrollY==0) {
			scroll_return_top.setVisibility(View.GONE);
		}else {
			scroll_return_top.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void back(View view) {
		finish();
	}
	
	@Override
	public void showToast(String pMsg) {
		super.showToast(pMsg);
		// Any toast clears the in-flight flag so auto-load can try again; page is left as it was,
		// so the next request asks for the page that failed.
		isLoad=false;
	}
	
	private void getProductsByType(boolean refresh) {
		isLoad=true;
		// The scene and style requests take no refresh flag, unlike the other three.
		if (type.equals(LOVE)) {
			getLoveProducts(refresh);
		}else if (type.equals(COMMENT)) {
			getCommentedProducts(refresh);
		}else if (type.equals(SCENE)) {
			getSceneProducts();
		}else if (type.equals(COLLOCATE)) {
			getCollocateProducts(refresh);
		}else if (type.equals(STYLE)) {
			getStyleProducts();
		}
	}
	
	
	private void getStyleProducts() {
		// A uid of "0" is sent when nobody is logged in.
		String uid="0";
		if (getApp().isLogin()) {
			uid=getApp().getUserInfo().getUid();
		}
		DataCenter.getInstance().getStyleProducts(this, uid, aid, page, pagesize, 0);
	}

	//搭配列表
	private void getCollocateProducts(boolean refresh) {
		String uid="0";
		if (getApp().isLogin()) {
			uid=getApp().getUserInfo().getUid();
		}
		
		DataCenter.getInstance().getCollocateProducts(this, aid, uid, page, pagesize, 0,refresh);
	}
	
	
	private void getLoveProducts(boolean refresh) {
		titleView.setText("我喜欢的");
		User user=getApp().getUserInfo();
		DataCenter.getInstance().getProductsByType(this, "00007", user.getToken(), user.getUid(), page, pagesize, 0,refresh);
	}
	private void getCommentedProducts(boolean refresh) {
		titleView.setText("我评论的");
		User user=getApp().getUserInfo();
		DataCenter.getInstance().getProductsByType(this, "00008", user.getToken(), user.getUid(), page, pagesize, 1,refresh);
	}
	private void getSceneProducts() {
		String uid="0";
		
		if (getApp().isLogin()) {
			uid=getApp().getUserInfo().getUid();
		}
		DataCenter.getInstance().getSceneProducts(this,aid,uid,page, pagesize, 0);
	}
	
	
	@Override
	public void loadData(int what, Response response) {
		super.loadData(what, response);
		// Results with any other what value are handed only to the base class.
		if (what==0) {
			if (isRefresh) {
				// Clearing happens here, not when the refresh starts, so the old items stay on
				// screen until the new page arrives.
				reset();
				isRefresh=false;
			}
			mPullToRefreshView.setPullLoadEnable(false);
			
			ProductsResponse productsResponse=(ProductsResponse) response;
			if (type.equals(COMMENT)||type.equals(LOVE)) {//我评论的，喜欢的都不需要显示时间
				addItemToContainer(productsResponse.getData(),response.getTime(),TYPE.NODATE);
			}else {
				addItemToContainer(productsResponse.getData(),response.getTime(),TYPE.DATE);
			}
			
			if (productsResponse.getData()!=null&&productsResponse.getData().size()<pagesize) {
				mPullToRefreshView.setPullLoadEnable(false);
			}
			// For example, after page 1 comes back with 8 items, the next auto load asks for page
			// 2.
			page++;
			isLoad=false;
			
			loadCompleted();
			dismissLoadingView(container);
		}
	}
	
	/**
	 * 监听点击事件
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.scroll_return_top:
					// Once the scroll reaches 0, aotuLoad hides this button again.
					waterfall_scroll.smoothScrollTo(0, 0);
				break;

			default:
				break;
			}
		}
	};
	
}
