/*
 * Shows a paged, pull-to-refresh list of products for one style, taken from the "style" intent
 * extra. resume resets the paging state and requests page 1 through DataCenter with request code
 * 1. loadData appends each returned page to the container and advances page, while aotuLoad
 * requests the next page as the scroll nears the bottom. The isLoad flag is set by getProducts and
 * cleared by loadData, so scrolling does not start a second request while one is pending. A header
 * pull sets refreshing, drops the cached products and refetches page 1, and loadData clears the
 * old items before adding the new ones.
 */
package cn.norbedor.npk.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Style;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.L;
import cn.norbedor.view.PullToRefreshView;

public class StyleShowActivity extends BaseScrollViewActivity{

	/**
	 * Next page to request, starting at 1; it is incremented only after a non-null response
	 * arrives.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * Style id sent with every product request; resume replaces it with the aid of the style
	 * extra.
	 */
	private String aid = "1861";
	private LinearLayout container;
	/**
	 * Stays empty when no user is logged in; otherwise it is set to the user's uid before each
	 * request.
	 */
	private String uid = "";
	/**
	 * True from a request until its response, which blocks aotuLoad from requesting again.
	 */
	private boolean isLoad = false;
	private boolean isFirst = true;
	/**
	 * Set by a header pull so that the next response replaces the shown items rather than
	 * extending them.
	 */
	private boolean refreshing = false;
	private ImageView main_return_top;
	private Button style_title_left_btn;		//左上角按钮
	private Button style_title_right_btn;		//右上角按钮
	@Override
	protected void initView() {
		setContentView(LayoutInflater.from(this).inflate(R.layout.style_layout,null));
		
		container = (LinearLayout) findViewById(R.id.style_container_layout);
		style_title_right_btn = (Button) findViewById(R.id.style_title_right_btn);
		style_title_right_btn.setOnClickListener(listener);
		style_title_left_btn = (Button) findViewById(R.id.style_title_left_btn);
		style_title_left_btn.setOnClickListener(listener);
		
		container.addView(getRefreshView());
		// Footer loading is turned off because further pages come from the scroll check in
		// aotuLoad instead.
		mPullToRefreshView.setPullLoadEnable(false);
		getApp().getActivityGroup().isShowMenu(false);
		
		main_return_top = (ImageView) findViewById(R.id.main_return_top);
		main_return_top.setOnClickListener(clickListener);
		main_return_top.setVisibility(View.GONE);
	}
	
	@Override
	protected void resume() {
			// Nothing is loaded when the activity was started without a "style" extra, so the
			// current list stays as it is.
			if (getIntent()!=null && getIntent().getSerializableExtra("style") != null){
				Style style = (Style) getIntent().getSerializableExtra("style");
				aid = style.getAid();
				getApp().getActivityGroup().showContent();
				setTitleValue(style.getName());
				initAllValues(style.getAid());
				style_title_left_btn.setVisibility(View.VISIBLE);
				style_title_right_btn.setVisibility(View.GONE);
				showLoadingView();
				getProducts();
			}
	}
	
	private void showLoadingView(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The spinner is placed one third of the screen height down; on a 1920-pixel-tall screen
		// the top margin is 640.
		params.topMargin = DensityUtil.getScreenWH(this)[1]/3;
		showLoadingView(container, params);
	}
	
	private void getProducts(){
		if (getApp().isLogin()){
			uid = getApp().getUserInfo().getUid();
		}
		// Set before the request so that aotuLoad does not fire a duplicate while this one is
		// pending.
		isLoad = true;
		L.w(aid+"===");
		DataCenter.getInstance().getStyleProducts(this, uid, aid, page, pagesize, 1);
	}
	
	@Override
	public void loadData(int what, Response res) {
		super.loadData(what, res);
		if(what == 1){
			ProductsResponse productsResponse = (ProductsResponse) res;
			if (productsResponse != null){
				// Clearing here, not at pull time, keeps the old items visible until fresh data
				// has arrived.
				if(refreshing){
					reset();
					refreshing = false;
				}
				addItemToContainer(productsResponse.getData(), res.getTime(), BaseScrollViewActivity.TYPE.DATE);
				page++;
			}
			// Cleared even for a null response, so the next scroll retries the same page number.
			isLoad = false;
			loadCompleted();
			dismissLoadingView(container);
		}
	}
	
	@Override
	protected PullToRefreshView.OnHeaderRefreshListener newOnHeaderRefreshListener(
			PullToRefreshView mPullToRefreshView) {
		return new PullToRefreshView.OnHeaderRefreshListener(){

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				page = 1;
				refreshing = true;
				DataCenter.getInstance().deleteStyleProductCache(StyleShowActivity.this, uid, aid);
				getProducts();
			}
		};
	}
	
	@Override
	protected void aotuLoad(int max, int scroll) {
		super.aotuLoad(max, scroll);
		// Loads when less than 2000 pixels remain below the view; with max 5000 and scroll 3200
		// the gap is 1800, so the next page is requested.
		if(max - scroll < 2000 && !isLoad){
			getProducts();
		}
		
		int yPoint = waterfall_scroll.getScrollY();
		// The return-to-top button shows only once the list is scrolled away from the top.
		if(yPoint == 0){
			main_return_top.setVisibility(View.GONE);
		}else{
			main_return_top.setVisibility(View.VISIBLE);
		}
	}
	
	private void initAllValues(String styleid){
		page = 1;
		reset();
		// A null id keeps the previous aid.
		if(styleid != null){
			aid = styleid;
		}
		mPullToRefreshView.setPullLoadEnable(false);
	}
	
	private void setTitleValue(String title){
		// An empty or null title hides the text and shows the title image instead.
		if(!TextUtils.isEmpty(title)){
			((TextView)findViewById(R.id.style_title_tv)).setText(title);
			((TextView)findViewById(R.id.style_title_tv)).setVisibility(View.VISIBLE);
			findViewById(R.id.style_title_iv).setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.style_title_tv)).setVisibility(View.GONE);
			findViewById(R.id.style_title_iv).setVisibility(View.VISIBLE);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_return_top:
				waterfall_scroll.smoothScrollTo(0, 0);
				break;
			}
		}
	};
	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the left title button is handled here; it closes the activity.
			case R.id.style_title_left_btn:
				finish();
				break;
			}
		}
	};
	
	View adview;
}
