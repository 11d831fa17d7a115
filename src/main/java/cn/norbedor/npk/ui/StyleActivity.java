/*
 * Shows the products of one style, chosen by aid (default "1861") and the logged-in uid, in the
 * pull-to-refresh container from BaseScrollViewActivity. The style list is fetched once, under
 * code 0, and given to the app's activity group as a menu. Choosing a style there resets paging,
 * sets the title and fetches its first page. Paging comes only from aotuLoad, with loadData
 * advancing page after each products response. Scrolling shows or hides the group's bottom menu,
 * and the end callback toggles the left title button to match.
 */
package cn.norbedor.npk.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Style;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.StyleResponse;
import cn.norbedor.npk.interf.IAnimationEnd;
import cn.norbedor.npk.interf.IClickListener;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.view.PullToRefreshView;

import java.util.List;

@SuppressLint("HandlerLeak")
public class StyleActivity extends BaseScrollViewActivity {
	public static final String TAG = "StyleActivity";
	private LinearLayout container;
	/**
	 * page advances in loadData after each response, not before the request.
	 */
	private int page = 1, pagesize = 10;
	private List<Style> styles;
	/**
	 * uid stays empty unless a user is logged in when getProducts runs.
	 */
	private String aid = "1861", uid = "";
	private Button style_title_left_btn, style_title_right_btn;
	/**
	 * isFirst stays true until a style is picked; until then the delayed message opens the style
	 * menu.
	 */
	private boolean isLoad = false, isFirst = true, refreshing = false;
	/**
	 * Passed to the bottom-menu show and hide calls; its show and hide toggle the left title
	 * button.
	 */
	private IAnimationEnd end = new IAnimationEnd() {

		@Override
		public void show() {
			findViewById(R.id.style_title_left_btn).setVisibility(View.VISIBLE);
		}

		@Override
		public void hide() {
			findViewById(R.id.style_title_left_btn).setVisibility(View.GONE);
		}
	};

	@Override
	protected void initView() {
		setContentView(LayoutInflater.from(this).inflate(R.layout.style_layout,
				null));

		container = (LinearLayout) findViewById(R.id.style_container_layout);
		style_title_right_btn = (Button) findViewById(R.id.style_title_right_btn);
		style_title_right_btn.setOnClickListener(listener);
		style_title_left_btn = (Button) findViewById(R.id.style_title_left_btn);
		style_title_left_btn.setOnClickListener(listener);

		container.addView(getRefreshView());

		// Footer pull is off, so later pages come only from aotuLoad.
		mPullToRefreshView.setPullLoadEnable(false);
		getApp().getActivityGroup().isShowMenu(false);
		showLoadingView();
		getProducts();
	}

	@Override
	protected void resume() {
		// styles is null until the code 0 response arrives; after that, resume rebuilds the menu
		// without fetching again.
		if (styles == null) {
			getAllStyle();
		} else {
			getApp().getActivityGroup().isShowMenu(true);
			getApp().getActivityGroup()
					.initStyleMenu(styles, clickListener);
			// After 100 ms the handler opens the menu, but only while isFirst is true.
			handler.sendEmptyMessageDelayed(0, 100);
		}
	}

	@Override
	public void showToast(String pMsg) {
		super.showToast(pMsg);
		// Also removes the loading view and clears isLoad, so a request ending in a toast does not
		// block auto-load.
		dismissLoadingView(container);
		isLoad = false;
	}

	private void showLoadingView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The loading view sits a third of the way down, e.g. 640 px on a 1920 px screen.
		params.topMargin = DensityUtil.getScreenWH(this)[1] / 3;
		showLoadingView(container, params);
	}

	private void getProducts() {
		if (getApp().isLogin())
			uid = getApp().getUserInfo().getUid();
		isLoad = true;
		DataCenter.getInstance().getStyleProducts(this, uid, aid, page,
				pagesize, 1);
	}

	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		if (what == 1) {
			ProductsResponse r = (ProductsResponse) result;

			if (r != null) {
				if (refreshing) {
					reset();
					refreshing = false;
				}
				addItemToContainer(r.getData(), result.getTime(), TYPE.DATE);
			}
			// page advances even when r is null, so the next request asks for the following page.
			page++;
			isLoad = false;
			loadCompleted();
			dismissLoadingView(container);
		} else if (what == 0) {
			// 0 is the code getAllStyle passes.
			StyleResponse response = (StyleResponse) result;

			if (response != null && response.getData() != null) {
				styles = response.getData();
				findViewById(R.id.style_title_right_btn)
						.setVisibility(View.VISIBLE);
				getApp().getActivityGroup().isShowMenu(true);
				getApp().getActivityGroup()
						.initStyleMenu(styles, clickListener);

				handler.sendEmptyMessageDelayed(0, 100);
			}
		}
	}

	@Override
	protected PullToRefreshView.OnHeaderRefreshListener newOnHeaderRefreshListener(
			PullToRefreshView mPullToRefreshView) {
		return new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				page = 1;
				refreshing = true;
				// The cached products for this uid and aid are deleted first so the refetch does
				// not come from the cache.
				DataCenter.getInstance()
						.deleteStyleProductCache(StyleActivity.this, uid, aid);
				getProducts();
			}
		};
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.style_title_left_btn:
				// The bottom menu is shown with end, whose show and hide toggle this button.
				getApp().getActivityGroup().showBottomMenu(end);
				v.setVisibility(View.GONE);
				break;
			case R.id.style_title_right_btn:
				getApp().getActivityGroup().showMenu();
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isFirst)
					getApp().getActivityGroup().showMenu();

				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onScrollToTop(int scrollY) {
		getApp().getActivityGroup().showBottomMenu(end);
	}

	@Override
	protected void onScrollToDown(int scrollY) {
		getApp().getActivityGroup().hideBottomMenu(end);
	}

	@Override
	protected void aotuLoad(int max, int scroll) {
		super.aotuLoad(max, scroll);
		// No page++ here, since loadData already advanced page after the last response.
		if (max - scroll < 2000 && !isLoad) {
			getProducts();
		}
	}

	private IClickListener clickListener = new IClickListener() {

		@Override
		public void click(Object item, String keyword) {
			// A null item carries only a keyword: the title is set and aid returns to "1861", but
			// this branch sends no request.
			if (item != null) {
				isFirst = false;
				getApp().getActivityGroup().showContent();
				setTitleValue(((Style) item).getName());
				// initAllValues runs before getProducts so the request asks page 1 of the new aid.
				initAllValues(((Style) item).getAid());
				showLoadingView();
				getProducts();
			} else {
				setTitleValue(keyword);
				initAllValues("1861");
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// the back key is consumed here
		} else
			return super.onKeyUp(keyCode, event);
		return true;
	}

	private void setTitleValue(String title) {
		// An empty or null title hides the text and shows the title image.
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.style_title_tv)).setText(title);
			((TextView) findViewById(R.id.style_title_tv))
					.setVisibility(View.VISIBLE);
			findViewById(R.id.style_title_iv).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.style_title_tv))
					.setVisibility(View.GONE);
			findViewById(R.id.style_title_iv).setVisibility(View.VISIBLE);
		}
	}

	private void initAllValues(String id) {
		page = 1;
		reset();
		// A null id keeps the current aid.
		if (id != null)
			aid = id;
		mPullToRefreshView.setPullLoadEnable(false);
	}

	@Override
	public void destroy() {
		if (aid != null)
			aid = null;
	}

	private void getAllStyle() {
		DataCenter.getInstance().getAllStyle(this, 0);
	}

	@Override
	protected boolean showGestureDetector() {
		return false;
	}
}
