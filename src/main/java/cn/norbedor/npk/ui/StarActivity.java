/*
 * Lists products of the fixed category cid 960, filtered by a sort order and an area id caid, in
 * the pull-to-refresh container set up by BaseScrollViewActivity. Two radio groups change the
 * filter, reset paging and fetch again; header pull, footer pull and auto-load near the bottom
 * request pages, and loadData appends each response. A filter bar above the list slides out when
 * scrolling down and back near the top. The slide moves the container by the bar's measured
 * height, with showAnimation blocking a second slide while one runs and isTopLayoutShow flipping
 * when each slide ends.
 */
package cn.norbedor.npk.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity;
import cn.norbedor.utils.AnimationUtils;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.view.PullToRefreshView;

public class StarActivity extends BaseScrollViewActivity {
	private RadioGroup group1, group2;
	private LinearLayout selectLayout, container;
	/**
	 * topHeight stays 0 until selectLayout is measured; show and hide of the filter bar do nothing
	 * while it is 0.
	 */
	private int page = 1, pagesize = 8, topHeight = 0;
	private boolean refreshing = false, showAnimation = false,
			isTopLayoutShow = true;
	private String sort = "new", cid = "960", caid = "2040";
	/**
	 * Set while a product request is outstanding so aotuLoad sends no second one; cleared by
	 * loadData or showToast.
	 */
	private boolean isLoad = false;

	@Override
	protected void initView() {
		setContentView(R.layout.star_layout);
		ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.mingxin_zi);
		titleView.setVisibility(View.VISIBLE);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);
		selectLayout = (LinearLayout) findViewById(R.id.star_select_type_layout);
		// post runs after layout, so getHeight returns the measured bar height rather than 0.
		selectLayout.post(new Runnable() {

			@Override
			public void run() {
				topHeight = selectLayout.getHeight();
				setMainLayoutMarginTop(topHeight);
			}
		});
		group1 = (RadioGroup) findViewById(R.id.star_sort_radiogroup);
		group2 = (RadioGroup) findViewById(R.id.star_area_radiogroup);
		group1.setOnCheckedChangeListener(onCheckChangedListener);
		group2.setOnCheckedChangeListener(onCheckChangedListener);
		container = (LinearLayout) findViewById(R.id.container_layout);
		container.addView(getRefreshView());
		mPullToRefreshView.setOnScrollListener(onScrollListener);
		setMainLayoutHeight();
		// First fetch uses the defaults: sort "new", area "2040", page 1.
		getProducts(false);
	}

	private void getProducts(boolean refresh) {
		isLoad = true;
		DataCenter.getInstance().queryProductsBySort(this, sort, cid, caid,
				page, pagesize, refresh, 1);
	}

	private RadioGroup.OnCheckedChangeListener onCheckChangedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Sort buttons pass null for the area and area buttons pass null for the sort, so the
			// other filter is kept. rbn2 and rbn3 both select "hot".
			switch (checkedId) {
			case R.id.star_sort_rbn1:
				resetValue("new", null);
				break;
			case R.id.star_sort_rbn2:
				resetValue("hot", null);
				break;
			case R.id.star_sort_rbn3:
				resetValue("hot", null);
				break;
			case R.id.star_area_rbn1:
				resetValue(null, "2040");
				break;
			case R.id.star_area_rbn2:
				resetValue(null, "2039");
				break;
			case R.id.star_area_rbn3:
				resetValue(null, "2041");
				break;
			case R.id.star_area_rbn4:
				resetValue(null, "2038");
				break;
			default:
				break;
			}
			// Runs for every check change, the default case included.
			getProducts(false);
		}
	};

	/**
	 * Page returns to 1 and the list scrolls to the top so the new filter starts from its first
	 * page.
	 */
	private void resetValue(String sort, String id) {
		page = 1;
		if (sort != null)
			this.sort = sort;
		if (id != null)
			this.caid = id;
		reset();
		waterfall_scroll.scrollTo(0, 0);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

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

	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		// 1 is the last argument getProducts passes to queryProductsBySort.
		if (what == 1) {
			// A header pull sets refreshing, so the old items are cleared before the fresh first
			// page is added.
			if (refreshing) {
				reset();
				refreshing = false;
			}
			ProductsResponse r = (ProductsResponse) result;
			addItemToContainer(r.getData(), result.getTime(), TYPE.DATE);
			// A short page, e.g. 5 items with pagesize 8, is taken as the last one and footer pull
			// is turned off.
			if (r.getData().size() < pagesize)
				mPullToRefreshView.setPullLoadEnable(false);
			loadCompleted();
			isLoad = false;
		}
	}

	@Override
	protected PullToRefreshView.OnFooterRefreshListener newOnFooterRefreshListener(
			PullToRefreshView mPullToRefreshView) {
		return new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// page is advanced before the request, as aotuLoad does too.
				page++;
				getProducts(false);
			}
		};
	}

	@Override
	protected PullToRefreshView.OnHeaderRefreshListener newOnHeaderRefreshListener(
			PullToRefreshView mPullToRefreshView) {
		return new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				page = 1;
				refreshing = true;
				getProducts(true);
			}
		};
	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			showAnimation = true;
			// Scrolling is stopped for the slide and restarted in onAnimationEnd.
			mPullToRefreshView.stopScroll();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			showAnimation = false;
			// State flips only when a slide ends, so show and hide each check the state before the
			// slide.
			if (isTopLayoutShow) {
				isTopLayoutShow = false;
			} else
				isTopLayoutShow = true;
			mPullToRefreshView.startScroll();
		}
	};

	private PullToRefreshView.OnScrollListener onScrollListener = new PullToRefreshView.OnScrollListener() {

		@Override
		public void slideDown() {
			showTopMenu(0);
		}
	};

	@Override
	protected void onScrollToDown(int scrollY) {
		super.onScrollToDown(scrollY);
		hideTopMenu(scrollY);
	}

	@Override
	protected void onScrollToTop(int scrollY) {
		super.onScrollToTop(scrollY);
		// The bar comes back only within 10 px of the top, e.g. scrollY 4 shows it, 40 does not.
		if (scrollY < 10)
			showTopMenu(scrollY);
	}

	@Override
	protected void aotuLoad(int max, int scroll) {
		super.aotuLoad(max, scroll);
		// With max 5000 and scroll 3200 the gap 1800 is under 2000, so the next page is fetched
		// unless one is loading.
		if (max - scroll < 2000 && !isLoad) {
			page++;
			getProducts(false);
		}
	}

	/**
	 * The top margin keeps the list below the filter bar; 0 lets it cover the bar's space.
	 */
	private void setMainLayoutMarginTop(int margin) {
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) container
				.getLayoutParams();
		p.topMargin = margin;
		container.setLayoutParams(p);
		container.invalidate();
	}

	private void setMainLayoutHeight() {
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) container
				.getLayoutParams();
		// Screen height plus 50 px, e.g. 1920 gives 1970.
		p.height = DensityUtil.getScreenWH(StarActivity.this)[1] + 50;
		container.setLayoutParams(p);
	}

	/**
	 * The margin becomes topHeight and the animation starts at -topHeight, so the container starts
	 * where it was and slides down by the bar's height.
	 */
	public void showTopMenu(int scrollY) {
		if (!isTopLayoutShow && !showAnimation && topHeight != 0) {
			setMainLayoutMarginTop(topHeight);

			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-topHeight, 0);
			animation.setDuration(200);
			animation.setAnimationListener(animationListener);
			AnimationUtils.show(container, animation);
		}
	}

	/**
	 * The margin becomes 0 and the animation starts at +topHeight, so the container starts in its
	 * old place and slides up over the bar's space.
	 */
	public void hideTopMenu(int scrollY) {
		if (isTopLayoutShow && !showAnimation && topHeight != 0) {
			setMainLayoutMarginTop(0);

			TranslateAnimation animation = new TranslateAnimation(0, 0,
					topHeight, 0);
			animation.setDuration(200);
			animation.setAnimationListener(animationListener);
			AnimationUtils.show(container, animation);
		}
	}

	@Override
	public void showToast(String pMsg) {
		super.showToast(pMsg);
		// Clearing isLoad here lets auto-load send again after a request that ends in a toast.
		isLoad = false;
	}
}
