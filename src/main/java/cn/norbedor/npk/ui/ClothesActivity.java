/*
 * Shows a paged, pull-to-refresh product list chosen by intent extras (a category, a sort type, a
 * caid or a search name), with a category menu that slides in from the right. initView picks the
 * query and asks DataCenter for products with request code 1, resume asks for categories with code
 * 2, and loadData handles both results by that code. The fields page, keyword, cid, isLoad and
 * refreshing are shared by the refresh handlers, auto-load and menu clicks. A non-null keyword
 * means search mode, and every later reload then goes through searchProducts instead of
 * getProducts.
 */
package cn.norbedor.npk.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Category;
import cn.norbedor.npk.entity.json.CategoryResponse;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.interf.IClickListener;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity;
import cn.norbedor.thirdparty.YouMiAd;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.L;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.adapter.CategoryAdapter;
import cn.norbedor.view.slidingmenu.SlidingActivityHelper;
import cn.norbedor.view.slidingmenu.SlidingMenu;

import java.util.List;

public class ClothesActivity extends BaseScrollViewActivity {
	public static final String TAG = "ClothesActivity";

	/**
	 * One-based page sent with each request; set back to 1 by header refresh and initAllValues,
	 * and advanced by footer refresh and auto-load.
	 */
	private int page = 1;
	/**
	 * A page that returns fewer items than this is taken as the last one; for example, 5 items
	 * turns off pull-up loading.
	 */
	private int pagesize = 8;
	/**
	 * type, cid and caid are the filters passed to queryProductsBySort and deleteProductCache;
	 * each stays empty unless the intent or a menu click sets it.
	 */
	private String type = "";
	private String cid = "";
	private String caid = "";
	private String name = "";
	/**
	 * Set by header refresh so that the next code-1 result calls reset() and clears the old items
	 * before the new page is added.
	 */
	private boolean refreshing = false;
	/**
	 * Keeps aotuLoad from sending another request while one is pending; set by both request
	 * methods and cleared only when a code-1 result arrives.
	 */
	private boolean isLoad = false;
	private String keyword;

	/**
	 * Cached category data; once it is set, resume rebuilds the menu from it instead of fetching
	 * again.
	 */
	private CategoryResponse response;

	//侧滑菜单
	private SlidingMenu sm;
	private SlidingActivityHelper mHelper;
	
	private RelativeLayout titleLayout;
	/**
	 * The ad's visibility and height decide the bottom padding of the back-to-top button in
	 * aotuLoad.
	 */
	View adview;

	private ImageView main_return_top;

	/**
	 * One handler serves three views: the title's right button opens the menu, the left button
	 * closes the screen, and the back-to-top image scrolls to the top.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.main_title_right_btn) {
				mHelper.showMenu();
			} else if (v.getId() == R.id.main_title_left_btn) {
				finish();
			} else if (v.getId() == R.id.main_return_top) {
				waterfall_scroll.smoothScrollTo(0, 0);

			}
		}
	};

	private RelativeLayout container;
	
	private GestureDetector detector;
	
	/**
	 * Called by grid item taps with a Category and a null name, and by the search button with null
	 * data and the typed text.
	 */
	private IClickListener clickListener = new IClickListener() {

		@Override
		public void click(Object data, String name) {
			mHelper.showContent();
			showLoadingView();
			// Category branch: clears keyword so paging and refresh use the category query again,
			// switches cid to the tapped category's and requests a fresh first page.
			if (data != null) {
				keyword = null;
				setTitleValue(((Category) data).getName());
				initAllValues(((Category) data).getCid());
				hideKeyboard(container);
				getProducts(true);
				return;
			} 
			// Search branch: initAllValues(null) keeps the current cid; searchProducts stores the
			// name as the new keyword.
			setTitleValue(name);
			initAllValues(null);
			searchProducts(name);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helper must exist before anything else runs, because the overridden setContentView
		// and findViewById both use mHelper.
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
		initSlidingMenu();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		// Goes through the overridden setContentView, which also registers the view with the
		// sliding helper as the content above the menu.
		setContentView(getLayoutInflater().inflate(R.layout.clothes_layout, null));
		container = (RelativeLayout) findViewById(R.id.clothes_container_layout);
		container.addView(getRefreshView());
		titleLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_title_layout, null);

		LinearLayout layout = (LinearLayout) findViewById(R.id.clothes_title_layout);
		layout.addView(titleLayout);

		// The extras are checked in the order cid, sort, caid, and the first one present wins. The
		// caid branch also fixes cid to "960". With none of them, the name extra is run as a
		// search.
		if (getIntent() != null && getIntent().getStringExtra("cid") != null) {
			cid = getIntent().getStringExtra("cid");
			name = getIntent().getStringExtra("name");
			initTitleLayout(name);
			getProducts(false);
		} else if (getIntent() != null && getIntent().getStringExtra("sort") != null) {
			type = getIntent().getStringExtra("sort");
			name = getIntent().getStringExtra("name");
			getProducts(false);
			initTitleLayout(name);
		} else if (getIntent() != null && getIntent().getStringExtra("caid") != null) {
			caid = getIntent().getStringExtra("caid");
			name = getIntent().getStringExtra("name");
			cid = "960";
			getProducts(false);
			initTitleLayout(name);
		} else {
			name = getIntent().getStringExtra("name");
			initTitleLayout(name);
			searchProducts(name);
		}
		detector = new GestureDetector(this, new GestureListener());
		// When response is still null this sets an empty menu layout; the filled menu is built
		// once category data arrives through loadData or resume.
		initCateMenu(response, clickListener);
		showLoadingView();

		main_return_top = (ImageView) findViewById(R.id.main_return_top);
		main_return_top.setOnClickListener(listener);
		main_return_top.setVisibility(View.GONE);
		
		showAd();
	}

	/**
	 * Places the ad at the bottom right and puts a close image inside the ad's own view group.
	 * Tapping the image hides that group and drops the back-to-top padding that kept the button
	 * above the ad.
	 */
	private void showAd() {
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		YouMiAd youMiAd = new YouMiAd();
		adview = youMiAd.getAd(this);

		final ImageView imgClose = new ImageView(this);
		imgClose.setImageDrawable(getResources().getDrawable(R.drawable.close_ad));
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ViewGroup) imgClose.getParent()).setVisibility(View.GONE);
				main_return_top.setPadding(0, 0, 0, 0);
			}
		});
		((ViewGroup) adview).addView(imgClose);
		addContentView(adview, params);
	}

	private void showLoadingView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		showLoadingView(container, params);
	}

	/**
	 * Code 1 is a page of products: a pending header refresh first clears the list, then the items
	 * are appended and the loading view and isLoad flag are cleared. Code 2 is category data,
	 * which is cached, enables the sliding menu and rebuilds it.
	 */
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		if (what == 1) {
			if (refreshing) {
				reset();
			}
			refreshing = false;
			ProductsResponse response = (ProductsResponse) result;
			addItemToContainer(response.getData(), result.getTime(), TYPE.DATE);

			if (response.getData().size() < pagesize) {
				mPullToRefreshView.setPullLoadEnable(false);
			}
			loadCompleted();
			dismissLoadingView(container);
			isLoad = false;
		} else if (what == 2) {
			response = (CategoryResponse) result;
			sm.isShow(true);
			initCateMenu(response, clickListener);
		}
	}

	/**
	 * Both branches show the text title and hide the image. The category button is hidden here but
	 * still gets its background and click handler.
	 */
	public void initTitleLayout(String titleName) {
		if (TextUtils.isEmpty(titleName)) {
			titleLayout.findViewById(R.id.main_title_tv).setVisibility(View.VISIBLE);
			titleLayout.findViewById(R.id.main_title_iv).setVisibility(View.GONE);
		} else {
			((TextView) titleLayout.findViewById(R.id.main_title_tv)).setText(titleName);
			titleLayout.findViewById(R.id.main_title_tv).setVisibility(View.VISIBLE);
			titleLayout.findViewById(R.id.main_title_iv).setVisibility(View.GONE);
		}

		titleLayout.findViewById(R.id.main_title_right_btn).setVisibility(View.GONE);
		Button cateBtn = (Button) titleLayout.findViewById(R.id.main_title_right_btn);
		cateBtn.setBackgroundResource(R.drawable.fenlei_btn);
		cateBtn.setOnClickListener(listener);

		Button backBtn = (Button) titleLayout.findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);
	}

	private void getCategory() {
		DataCenter.getInstance().getCategory(this, cid, 2);
	}

	/**
	 * fresh is passed through to DataCenter; the result comes back to loadData as code 1.
	 */
	private void getProducts(boolean fresh) {
		isLoad = true;
		L.w(ClothesActivity.class + "取分类的caid,," + caid);
		DataCenter.getInstance().queryProductsBySort(this, type, cid, caid, page, pagesize, fresh, 1);
	}

	private void searchProducts(String name) {
		// Searches send uid "0" unless a user is logged in.
		String uid = "0";
		if (getApp().isLogin()) {
			uid = getApp().getUserInfo().getUid();
		}
		keyword = name;
		isLoad = true;
		DataCenter.getInstance().searchProducts(this, uid, name, page, pagesize, 1);
	}

	/**
	 * With cached categories the menu is enabled and rebuilt. Otherwise sliding is turned off
	 * until the code-2 result arrives.
	 */
	@Override
	protected void resume() {
		super.resume();
		if (response != null) {
			sm.isShow(true);
			initCateMenu(response, clickListener);
		}else{
			sm.isShow(false);
			getCategory();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Inflates a new menu layout on every call and replaces the behind view, so listeners and
	 * edit-text state start over each time.
	 */
	public void initCateMenu(CategoryResponse response, IClickListener clickListener) {
		RelativeLayout cateLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.clothes_category_layout, null);
		if (response != null) {
			setCateLayout(cateLayout, response, clickListener);
		}
		mHelper.setBehindContentView(cateLayout);
	}

	/**
	 * Relies on each radio button's id being its index in the top-category list, as setCateLayout
	 * assigns, so checkedId can index getTopCategory directly. The chosen cid then picks the child
	 * list shown in the grid.
	 */
	private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		private String cid;
		private CategoryResponse response;
		private GridView gridView;
		
		public CheckedChangeListener(CategoryResponse response, GridView gridView) {
			this.response = response;
			this.gridView = gridView;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			cid = response.getData().getTopCategory().get(checkedId).getCid();
			setColor(group, checkedId);
			List<Category> childItemList = response.getData().getChildCategorylist().get(cid);
			setGridViewAdapter(gridView, childItemList);
		}

		/**
		 * Greys every radio button, then whitens the checked one; the divider TextViews are
		 * skipped by the instanceof test.
		 */
		private void setColor(RadioGroup group, int checkId) {
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof RadioButton) {
					((RadioButton) group.getChildAt(i)).setTextColor(getResources().getColor(R.color.grey));
				}
			}
			if (group.findViewById(checkId) != null) {
				((RadioButton) group.findViewById(checkId)).setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	/**
	 * The grid's current width goes to the adapter, so this must run after the grid has been laid
	 * out.
	 */
	private void setGridViewAdapter(final GridView gridView, List<Category> childItemList) {
		CategoryAdapter adapter = new CategoryAdapter(getApp().getBitmapManager(this), this, childItemList,
				gridView.getWidth());
		gridView.setAdapter(adapter);
	}

	private class ClickItemListener implements AdapterView.OnItemClickListener {
		private IClickListener l;

		public ClickItemListener(IClickListener l) {
			this.l = l;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
			if (l != null) {
				l.click((Category) adapter.getItem(position), null);
			}
		}

	}

	/**
	 * For each top category, adds a radio button whose id is its index, followed by a divider. For
	 * example, 3 categories give 6 children: button 0, line, button 1, line, button 2, line. The
	 * first button is checked before the change listener is attached, so the listener does not
	 * fire for it.
	 */
	private void setCateLayout(View cateLayout, final CategoryResponse response,
			final IClickListener clickListener) {
		initSearchEditText(cateLayout, clickListener);
		RadioGroup group = (RadioGroup) cateLayout.findViewById(R.id.search_cate_group);
		if (response != null && response.getData() != null) {
			List<Category> topCateList = response.getData().getTopCategory();
			int btnHeight = (int) DensityUtil.dp2Px(this, 60);
			int lineHeight = (int) DensityUtil.dp2Px(this, 2);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, btnHeight);
			RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, lineHeight);
			for (int i = 0; i < topCateList.size(); i++) {
				RadioButton btn = (RadioButton) getLayoutInflater().inflate(R.layout.main_category_group_rbn,
						null);
				btn.setId(i);
				btn.setText(topCateList.get(i).getName());

				group.addView(btn, params);
				TextView lineView = new TextView(this);
				lineView.setBackgroundResource(R.drawable.fengexian);
				group.addView(lineView, p);
				if (i == 0) {
					btn.setChecked(true);
					btn.setTextColor(getResources().getColor(R.color.white));
				}
			}
			final GridView gridView = (GridView) cateLayout.findViewById(R.id.search_cate_gridview);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setOnItemClickListener(new ClickItemListener(clickListener));
			group.setOnCheckedChangeListener(new CheckedChangeListener(response, gridView));
			// Posted so the grid is filled after layout has had a chance to give it a width. It
			// reads top category 0, so it expects at least one top category.
			gridView.post(new Runnable() {

				@Override
				public void run() {
					String cid = response.getData().getTopCategory().get(0).getCid();
					List<Category> childItemList = response.getData().getChildCategorylist()
							.get(cid);
					setGridViewAdapter(gridView, childItemList);
				}
			});
		}
	}

	private void initSearchEditText(View cateLayout, final IClickListener l) {
		final Button btn = (Button) cateLayout.findViewById(R.id.cate_search_btn);
		final ImageView bg = (ImageView) cateLayout.findViewById(R.id.cate_search_bg_iv);
		final EditText edit = (EditText) cateLayout.findViewById(R.id.cate_search_ev);
		edit.clearFocus();
		// On the first touch the background shrinks to 82% width, anchored at its left edge, and
		// the search button slides in from 150 px to the right. Returning false lets the EditText
		// still handle the touch.
		edit.setOnTouchListener(new View.OnTouchListener() {
			boolean isFirst = true;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isFirst) {
					btn.setVisibility(View.VISIBLE);
					ScaleAnimation animation = new ScaleAnimation(1f, 0.82f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f);
					animation.setDuration(300);
					animation.setFillAfter(true);
					bg.setAnimation(animation);
					animation.startNow();

					TranslateAnimation translateAnimation = new TranslateAnimation(150, 0, 0, 0);
					translateAnimation.setDuration(300);
					translateAnimation.setFillAfter(true);
					btn.setAnimation(translateAnimation);
					translateAnimation.startNow();
				}
				isFirst = false;
				return false;
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = edit.getText().toString();
				// Empty input is ignored, so the click listener only ever gets a non-empty search
				// name.
				if (!TextUtils.isEmpty(name)) {
					l.click(null, name);
				}
			}
		});
	}

	/**
	 * Starts from page 1, marks the list for clearing, deletes the cache for the current filters,
	 * then reruns the search or the category query with fresh set.
	 */
	@Override
	protected PullToRefreshView.OnHeaderRefreshListener newOnHeaderRefreshListener(PullToRefreshView mPullToRefreshView) {
		return new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(final PullToRefreshView view) {
				page = 1;
				refreshing = true;
				DataCenter.getInstance().deleteProductCache(ClothesActivity.this, type, cid, caid);
				if (keyword != null) searchProducts(keyword); else getProducts(true);
			}
		};
	}

	@Override
	protected PullToRefreshView.OnFooterRefreshListener newOnFooterRefreshListener(PullToRefreshView mPullToRefreshView) {
		return new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(final PullToRefreshView view) {
				page++;
				if (keyword != null) searchProducts(keyword); else getProducts(false);
			}
		};
	}

	@Override
	protected void aotuLoad(int maxHeight, int height) {
		super.aotuLoad(maxHeight, height);
		// 滑动自动加载
		if (maxHeight - height < 2000 && !isLoad) {
			page++;
			if (keyword != null) searchProducts(keyword); else getProducts(false);
		}

		int scrollPos = waterfall_scroll.getScrollY();
		if (scrollPos == 0) {
			main_return_top.setVisibility(View.GONE);
		} else {
			main_return_top.setVisibility(View.VISIBLE);
			if (adview.getVisibility() == View.VISIBLE) {
				int adHeight = adview.getHeight();
				main_return_top.setPadding(0, 0, 0, adHeight);
			} else {
				main_return_top.setPadding(0, 0, 0, 0);
			}
		}
	}

	/**
	 * reset() clears the shown items. A null cid keeps the previous one, which the search branch
	 * relies on.
	 */
	private void initAllValues(String cid) {
		page = 1;
		reset();
		if (cid != null) {
			this.cid = cid;
		}
	}

	private void setTitleValue(String name) {
		titleLayout.findViewById(R.id.main_title_iv).setVisibility(View.GONE);
		titleLayout.findViewById(R.id.main_title_tv).setVisibility(View.VISIBLE);
		((TextView) titleLayout.findViewById(R.id.main_title_tv)).setText(name);
	}

	/**
	 * Views not found in the activity's own hierarchy are looked up through the sliding helper.
	 */
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null)
			return mHelper.findViewById(id);
		return v;
	}

	/**
	 * The sliding helper gets the key first; only keys it does not consume reach the activity.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = mHelper.onKeyUp(keyCode, event);
		if (b)
			return b;
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The menu sits on the right and opens from touches anywhere on the screen. It does not fade,
	 * and the menu behind stays still while sliding.
	 */
	private void initSlidingMenu() {
		sm = mHelper.getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setMode(SlidingMenu.RIGHT);
		sm.setFadeEnabled(false);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowDrawable(R.drawable.slidingmenu_shadow);
		sm.setBehindScrollScale(0.0f);
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		mHelper.registerAboveContentView(v);
	}

	/**
	 * The helper's post-create step runs after the activity's, once the content view has been
	 * registered.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate(savedInstanceState);
	}
	
	/**
	 * Every touch event goes to the fling detector before normal dispatch; the detector is created
	 * in initView.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	/**
	 * Turns the base gesture handling off while the menu is open.
	 */
	protected boolean showGestureDetector(){
		if(sm.isMenuShowing()){
			return false;
		}
		return super.showGestureDetector();
	}
	private class GestureListener implements View.OnClickListener, GestureDetector.OnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// 向左快速滑动时打开侧滑菜单
			float d = e1.getX() - e2.getX();
			// Opens the menu on a leftward fling of more than 80 px with under 40 px of vertical
			// drift. For example, x 300→200 and y 100→120 gives d=100, which opens it. Returning
			// false leaves the event unconsumed.
			if (d > 80 && Math.abs(e1.getY() - e2.getY()) < 40) {
				if(sm.isSlidingEnabled()){
					mHelper.showMenu();
				}
			}
			return false;
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
}
