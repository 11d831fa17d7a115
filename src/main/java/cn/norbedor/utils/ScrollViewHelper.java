/*
 * Lays out products as cards in a multi-column waterfall inside a pull-to-refresh view. The
 * constructor and setColumnCount size the per-column arrays, and getRefreshView inflates the
 * layout once and builds one vertical LinearLayout per column. addItemToContainer passes each
 * product to addItem. addItem may first insert a date header into column 0, then puts the card in
 * the column index that ArrayUtil.GetMinValue returns for column_height and records it in
 * pin_mark. column_height, lineIndex, bottomIndex and pin_mark are shared per-column state that
 * reset clears, and loadCompleted ends both header and footer refresh.
 */
package cn.norbedor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norbedor.bitmap.BitmapDisplayConfig;
import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.ScrollItem;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity.TYPE;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.WaterFallScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：PullToRefreshView辅助类
 */
@SuppressLint("UseSparseArrays")
public class ScrollViewHelper {
	private Activity activity;
	private BitmapManager bitmapManager;
	private PullToRefreshView mPullToRefreshView;
	private WaterFallScrollView waterfall_scroll;

	/**
	 * In HOME mode this holds the first time string, so the header appears only once. In DATE mode
	 * it holds the ymd of the last product that got a header. reset sets it back to null.
	 */
	private String loadTime;
	
	public int getScroll_height() {
		return scroll_height;
	}

	public void setScroll_height(int scroll_height) {
		this.scroll_height = scroll_height;
	}

	private int scroll_height;
	public int[] getColumn_height() {
		return column_height;
	}

	public void setColumn_height(int[] column_height) {
		this.column_height = column_height;
	}

	/* 栏目列高 */
	private int[] column_height;
	/* 列数 */
	private int column_count = 2;
	/* 容器布局 */
	private LinearLayout waterfall_container;
	/* 列项布局 */
	private ArrayList<LinearLayout> waterfall_items;
	/* 列项宽度 */
	private int item_width;
	/* 每列当前行位置 */
	private int[] lineIndex;
	/* 每列底部位置 */
	private int[] bottomIndex;
	/**
	 * One map per column from row index to the ScrollItem in that row. Date headers and product
	 * cards share the same row numbering.
	 */
	private HashMap<Integer, ScrollItem>[] pin_mark = null;
	/**
	 * Products counted since the last DATE header check; only isEnoughCount reads and writes it.
	 */
	private int count = 0;
	/**
	 * Set by every addItemToContainer call, even with an empty list, and read by initDateLayout to
	 * pick the header style.
	 */
	private TYPE type;

	/**
	 * Arrays and item_width are sized here from column_count, and again by setColumnCount, so
	 * loops over column_count match those array lengths.
	 */
	public ScrollViewHelper(Activity activity) {
		this.activity = activity;
		// Builds the manager here because initDateLayout and addItem pass the bitmapManager field
		// straight to ScrollItem instead of calling the getter.
		getBitmapManager();
		initScrollViewValues();
	}

	/** Sizes the arrays anew; call it before getRefreshView or getContainerLayout make the columns. */
	public void setColumnCount(int count) {
		this.column_count = count;
		initScrollViewValues();
	}

	/**
	 * Creates the manager lazily on first call, capping decoded bitmaps at the screen width and
	 * height.
	 */
	public BitmapManager getBitmapManager() {
		if (bitmapManager == null) {
			int[] screen = DensityUtil.getScreenWH(activity);
			BitmapDisplayConfig config = new BitmapDisplayConfig(activity);
			config.setBitmapMaxWidth(screen[0]);
			config.setBitmapMaxHeight(screen[1]);
			bitmapManager = new BitmapManager(activity);
			bitmapManager.configDefaultDisplayConfig(config);
		}
		return bitmapManager;
	}

	@SuppressLint("UseSparseArrays")
	protected void reset() {
		loadTime=null;
		for (int i = 0; i < column_count; i++) {
			this.lineIndex[i] = -1;
			this.bottomIndex[i] = -1;
			this.pin_mark[i] = new HashMap<Integer, ScrollItem>();
			this.waterfall_items.get(i).removeAllViews();
			column_height[i] = 0;
		}
	}

	/**
	 * Inflates only on the first call and returns the same view after that. The columns are
	 * appended to the main_container found inside the inflated layout.
	 */
	public PullToRefreshView getRefreshView() {
		if (mPullToRefreshView == null) {
			mPullToRefreshView = (PullToRefreshView) LayoutInflater.from(
					activity).inflate(R.layout.pulltorefreshview, null);
			initScrollLayout(mPullToRefreshView);
			waterfall_container = getContainerLayout(waterfall_container);
		}
		return mPullToRefreshView;
	}

	private void initScrollViewValues() {
		// Integer division drops the remainder; for example, 1081 px across 2 columns gives 540
		// each.
		item_width = DensityUtil.getScreenWH(activity)[0] / column_count;

		pin_mark = new HashMap[column_count];
		column_height = new int[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];

		// Starts empty; getContainerLayout fills it with one LinearLayout per column.
		waterfall_items = new ArrayList<LinearLayout>();
		for (int i = 0; i < column_count; i++) {
			// Starts at -1 so the first increment gives row 0.
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, ScrollItem>();
		}
	}

	private void initScrollLayout(View mPullToRefreshView) {
		waterfall_scroll = (WaterFallScrollView) mPullToRefreshView
				.findViewById(R.id.main_waterfall_scroll_view);
		waterfall_container = (LinearLayout) mPullToRefreshView
				.findViewById(R.id.main_container);

		waterfall_scroll.initView();
	}

	/**
	 * Each call appends column_count new columns to both the container and waterfall_items, so it
	 * should run once per column setup.
	 */
	public LinearLayout getContainerLayout(LinearLayout waterfall_container) {
		int pading = (int) activity.getResources().getDimension(
				R.dimen.waterscrollview_item_margin);
		// 初始化容器
		LinearLayout.LayoutParams container_lp;
		int pading_left, pading_right;
		for (int i = 0; i < column_count; i++) {
			LinearLayout item_container = new LinearLayout(activity);
			container_lp = new LinearLayout.LayoutParams(item_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pading_left = pading;
			pading_right = pading;

			// 首列左边距、末列右边距加倍
			if (i == 0) {
				pading_left *= 2;
			} else if (i == column_count - 1) {
				pading_right *= 2;
			}

			item_container.setPadding(pading_left, 0, pading_right, 0);
			item_container.setOrientation(LinearLayout.VERTICAL);
			item_container.setLayoutParams(container_lp);
			waterfall_items.add(item_container);
			waterfall_container.addView(item_container);
		}
		return waterfall_container;
	}

	public void addItemToContainer(List<Product> list, String time, TYPE type) {
		this.type=type;
		if (list == null ||list.size() == 0) {
			return;
		}
		int pagecount = list.size();
		for (int i = 0; i < pagecount; i++) {
			addItem(list.get(i), time);
		}
	}

	/**
	 * Adds nothing when time is null. type must already be set by addItemToContainer, since it is
	 * dereferenced here.
	 */
	private void initDateLayout(Product product, String time) {
		if (time != null) {
			ScrollItem item=null;
			int more_height=0;
			if (type.equals(TYPE.HOME)) {
				if (loadTime == null) {// 第一次加载
					loadTime = time;
					LinearLayout mView = (LinearLayout) LayoutInflater.from(
							activity).inflate(R.layout.mian_date_layout, null);
					item = new ScrollItem(bitmapManager, activity,null, mView);
					more_height=(int) activity.getResources().getDimension(R.dimen.home_date_height);
					initHomeDateView(mView,loadTime);
				}
			}else if (type.equals(TYPE.DATE)) {
				// isEnoughCount runs first and counts every product. Trace: product 1 (loadTime
				// null) passes and resets count to 0; products 2–5 reach counts 1–4 and fail;
				// product 6 reaches 5, passes, and resets. So a new date is checked on every fifth
				// product.
				if (isEnoughCount()) {
					if (isNewDate(product)) {
						LinearLayout mView = (LinearLayout) LayoutInflater.from(
								activity).inflate(R.layout.clothes_date_layout, null);
						item = new ScrollItem(bitmapManager, activity,null, mView);
						more_height=(int) activity.getResources().getDimension(R.dimen.clothes_date_height);
						initDateView(mView,product);
					}
				}
			}
			// The header goes into column 0 whatever its height. setColumnHeight gets the column's
			// top offset before the header height is added.
			if (item != null) {
				// 日期项放在第一列
				int column_index = 0;
				item.setColumnHeight(column_height[column_index]);
				column_height[column_index] += more_height;
				lineIndex[column_index]++;
				// Keeps bottomIndex equal to lineIndex, so the next card in column 0 continues
				// from the header's row.
				bottomIndex[column_index] = lineIndex[column_index];
				pin_mark[column_index].put(lineIndex[column_index], item);
				waterfall_items.get(column_index).addView(item.getView());
			}
		}
	}

	/**
	 * The first call stores the product's ymd and returns true. Later calls return true only when
	 * DateUtils.getTwoDay(loadTime, ymd) is above 0, and then move loadTime to that ymd.
	 */
	private boolean isNewDate(Product product) {
		boolean is=true;
		if (loadTime == null) {
			loadTime =product.getYmd(); 
		} else {
			long day=DateUtils.getTwoDay(loadTime, product.getYmd());
			if (day > 0) {
				loadTime = product.getYmd();
			} else {
				is=false;
			}
		}
		return is;
	}

	private boolean isEnoughCount() {
		boolean is=true;
		count++;
		if (loadTime == null) {
			count = 0;
		} else if (count < 5) {
			is=false;
		} else{
			count = 0;
		}
		return is;
	}

	private void initDateView(LinearLayout mView, Product product) {
		TextView mYearTv = (TextView) mView.findViewById(R.id.clothes_date_day_tv);
		TextView mWeekTv = (TextView) mView.findViewById(R.id.clothes_date_week_tv);
		TextView mHourTv = (TextView) mView.findViewById(R.id.clothes_date_hour_tv);
		mYearTv.setText(product.getYmd());
		mWeekTv.setText(product.getWeekdate());
		mHourTv.setText(product.getHour());
	}

	/**
	 * time must be a numeric string, or Long.parseLong throws. For a formatted date shaped "A-B-C
	 * D", year gets "A-B" and day gets "C". The string needs a '-' followed by a space, or
	 * substring throws.
	 */
	private void initHomeDateView(LinearLayout mView, String time) {
		TextView mYearTv = (TextView) mView.findViewById(R.id.home_date_year_tv);
		TextView mDayTv = (TextView) mView.findViewById(R.id.home_date_day_tv);
		TextView mWeekTv = (TextView) mView.findViewById(R.id.home_date_week_tv);
		String date=DateUtils.getStringDate(Long.parseLong(time));
		String year=date.substring(0,date.lastIndexOf("-"));
		String day=date.substring(date.lastIndexOf("-")+1,date.lastIndexOf(" "));
		String weekstring = DateUtils.getWeekStr(new Date(Long.parseLong(time)));
		mYearTv.setText(year);
		mDayTv.setText(day);
		mWeekTv.setText(weekstring);
		TextView mTitle=(TextView) mView.findViewById(R.id.home_date_title);
		TextView mTitle1=(TextView) mView.findViewById(R.id.home_date_title_tv1);
		TextView mTitle2=(TextView) mView.findViewById(R.id.home_date_title_tv2);
	}
	
	/**
	 * The header is placed first, so its height is already in column 0 when the card's column is
	 * chosen.
	 */
	protected void addItem(Product product, String time) {
		initDateLayout(product, time);

		// 排到最小高度的一列
		int column_index = ArrayUtil.GetMinValue(column_height);

		RelativeLayout mView = (RelativeLayout) LayoutInflater.from(activity)
				.inflate(R.layout.pulltorefreshview_item, null);
		ScrollItem item = new ScrollItem(bitmapManager, activity, product, mView);
		item.setColumnHeight(column_height[column_index]);
		item.initLayoutParams(column_index, this.item_width);
		// 记录当前列的高度
		column_height[column_index] += item.getHeight();
		// 当前pin位置
		lineIndex[column_index]++;
		// Both indices move together for a card, so the row key used in pin_mark matches
		// lineIndex.
		bottomIndex[column_index]++;
		// 记录Pin在列的位置
		pin_mark[column_index].put(bottomIndex[column_index], item);
		// 增加到布局
		waterfall_items.get(column_index).addView(item.getView(),
				item.getView().getLayoutParams());
		// Starts the image load only after the card view is attached to its column.
		pin_mark[column_index].get(bottomIndex[column_index]).loadImage();
	}

	/**
	 * getRefreshView must have run first, or mPullToRefreshView is null.
	 */
	public void loadCompleted() {
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * getRefreshView must have run first, because waterfall_scroll is assigned in
	 * initScrollLayout.
	 */
	public void setWaterfallScrollOnScrollListener(
			WaterFallScrollView.OnScrollListener onScrollListener) {
		waterfall_scroll.setOnScrollListener(onScrollListener);
	}

}
