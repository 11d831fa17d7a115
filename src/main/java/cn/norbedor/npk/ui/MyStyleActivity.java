/*
 * Shows up to three of the user's styles, each as a title, a scrolling description and a ViewPager
 * of product thumbnails laid out four to a page. initViewPager reads the styles from DataCenter
 * and requests products for each one with tag 0, 1 or 2. loadData uses that tag to pick the
 * matching pager and view list. Tapping a thumbnail opens the details screen with that product's
 * share id and image size, and tapping a title opens a list screen for that style.
 */
package cn.norbedor.npk.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.Style;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.MarqueeTextView;
import cn.norbedor.view.adapter.StylePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyStyleActivity extends BaseActivity {
	/**
	 * Products asked for per style; getStylePageView turns them into pages of four, so a full 12
	 * fills three pages.
	 */
	private final int pagesize = 12;
	/**
	 * Page numbers for the product requests of styles 0, 1 and 2, matching the tags used in
	 * loadData.
	 */
	private int page0 = 1;
	private int page1 = 1;
	private int page2 = 1;
	private ViewPager pager1;
	private ViewPager pager2;
	private ViewPager pager3;
	/**
	 * Each list collects the pages built for one pager and is handed to its StylePagerAdapter, so
	 * pages from later replies are added to the same list.
	 */
	private ArrayList<View> views1;
	private ArrayList<View> views2;
	private ArrayList<View> views3;
	@Override
	protected void initView() {
		setContentView(R.layout.mystyle_layout);
		ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.wofengge_zi);
		titleView.setVisibility(View.VISIBLE);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);
		Button btn = (Button) findViewById(R.id.main_title_right_btn);
		btn.setBackgroundResource(R.drawable.newstyle_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(listener);
		initViewPager();
	}

	@Override
	protected void resume() {
	}

	@Override
	public void destroy() {
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				finish();
				break;
			case R.id.main_title_right_btn:
				IntentUtil.start_activity(MyStyleActivity.this, FindStyleActivity.class);
				defaultFinish();
				break;
			}
		}
	};

	private void initViewPager() {
		views1 = new ArrayList<View>();
		views2 = new ArrayList<View>();
		views3 = new ArrayList<View>();
		pager1 = (ViewPager) findViewById(R.id.style_pager1);
		pager2 = (ViewPager) findViewById(R.id.style_pager2);
		pager3 = (ViewPager) findViewById(R.id.style_pager3);
		// Falls back to "0" when no user is logged in.
		String uid = "0";
		if (getApp().isLogin()) {
			uid = getApp().getUserInfo().getUid();
		}
		List<Style> styles = DataCenter.getInstance().getMyStyles(this, uid);
		// Each of the first three styles fills its own fixed title, description and pager; styles
		// past the third are not shown, and a null entry leaves its slot empty.
		if (styles != null && styles.size() > 0) {
			TextView tv = (TextView) findViewById(R.id.mystyle_tv1);
			// The first style also needs a name, or its slot stays empty and no products are
			// requested for it.
			if (styles.get(0) != null && styles.get(0).getName() != null) {
				String title = styles.get(0).getName();
				tv.setText(styles.get(0).getName() + ":");
				tv.setOnClickListener(new OnClickListener(title, styles.get(0).getAid()));
				MarqueeTextView view = (MarqueeTextView) findViewById(R.id.mystyle_des_tv1);
				view.setText(styles.get(0).getDescription());
				// Tag 0 sends this reply to pager1 in loadData; the second and third styles use 1
				// and 2.
				getStyleProducts(styles.get(0).getAid(), page0, 0);
			}

			if (styles.size() > 1 && styles.get(1) != null) {
				TextView tv2 = (TextView) findViewById(R.id.mystyle_tv2);
				String title = styles.get(1).getName();
				tv2.setText(title + ":");
				tv2.setOnClickListener(new OnClickListener(title, styles.get(1).getAid()));
				MarqueeTextView view = (MarqueeTextView) findViewById(R.id.mystyle_des_tv2);
				view.setText(styles.get(1).getDescription());
				getStyleProducts(styles.get(1).getAid(), page1, 1);
			}

			if (styles.size() > 2 && styles.get(2) != null) {
				TextView tv3 = (TextView) findViewById(R.id.mystyle_tv3);
				String title = styles.get(2).getName();
				tv3.setText(title + ":");
				tv3.setOnClickListener(new OnClickListener(title, styles.get(2).getAid()));
				MarqueeTextView view = (MarqueeTextView) findViewById(R.id.mystyle_des_tv3);
				view.setText(styles.get(2).getDescription());
				getStyleProducts(styles.get(2).getAid(), page2, 2);
			}
		}
	}

	/**
	 * 设置viewPager绑定数据
	 * @param pager
	 * @param views
	 * @param products
	 */
	private void setAdapter(ViewPager pager, List<View> views, List<Product> products) {
		// An empty or missing product list leaves the pager as it is, so no empty page is added.
		if (products == null || products.size() == 0) {
			return;
		}
		// New pages are appended to the list the adapter already holds; the adapter is created on
		// the first non-empty reply and only notified after that.
		views.addAll(getStylePageView(products));
		if (pager.getAdapter() == null) {
			pager.setAdapter(new StylePagerAdapter(views));
		} else {
			pager.getAdapter().notifyDataSetChanged();
		}
		// Each reply returns the pager to its first page.
		pager.setCurrentItem(0);
	}

	/**
	 * 获取风格商品
	 */
	private void getStyleProducts(String aid, int page, int what) {
		String uid = "0";// 先取得用户id
		if (getApp().isLogin()) {
			uid = getApp().getUserInfo().getUid();
		}
		DataCenter.getInstance().getStyleProducts(this, uid, aid, page, pagesize, what);
	}

	@Override
	public void loadData(int what, Response data) {
		super.loadData(what, data);
		ProductsResponse response = (ProductsResponse) data;
		switch (what) {
		case 0:
			setAdapter(pager1, views1, response.getData());
			break;
		case 1:
			setAdapter(pager2, views2, response.getData());
			break;
		case 2:
			setAdapter(pager3, views3, response.getData());
			break;
		}
	}

	/**
	 * 获取风格viewPager的item
	 * @param products
	 * @return
	 */
	private List<View> getStylePageView(List<Product> products) {
		List<View> views = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		// pageSum is the product count divided by four, rounded up: 10 products give 1 + 2 = 3
		// pages.
		int pageSum = products.size() % 4 == 0 ? 0 : 1;
		pageSum = pageSum + products.size() / 4;
		for (int i = 0; i < pageSum; i++) {
			View view = mInflater.inflate(R.layout.mystyle_item_layout, null);
			ImageView iv1 = (ImageView) view.findViewById(R.id.mystyle_item_iv1);
			ImageView iv2 = (ImageView) view.findViewById(R.id.mystyle_item_iv2);
			ImageView iv3 = (ImageView) view.findViewById(R.id.mystyle_item_iv3);
			ImageView iv4 = (ImageView) view.findViewById(R.id.mystyle_item_iv4);
			// j is the index of the first product on page i; slots past the end keep no image and
			// no listener, e.g. the third page of 10 products fills only iv1 and iv2 with items 8
			// and 9.
			int j = i * 4;
			if (j < products.size()) {
				String uri = products.get(j).getImg1();
				getApp().getBitmapManager(this).display(iv1, uri);
				iv1.setOnClickListener(new OnItemClickListener(products.get(j)));
			}
			if (j + 1 < products.size()) {
				String uri = products.get(j + 1).getImg1();
				getApp().getBitmapManager(this).display(iv2, uri);
				iv2.setOnClickListener(new OnItemClickListener(products.get(j + 1)));
			}
			if (j + 2 < products.size()) {
				String uri = products.get(j + 2).getImg1();
				getApp().getBitmapManager(this).display(iv3, uri);
				iv3.setOnClickListener(new OnItemClickListener(products.get(j + 2)));
			}
			if (j + 3 < products.size()) {
				String uri = products.get(j + 3).getImg1();
				getApp().getBitmapManager(this).display(iv4, uri);
				iv4.setOnClickListener(new OnItemClickListener(products.get(j + 3)));
			}
			views.add(view);
		}
		return views;
	}

	/**
	 * 跳到详情页
	 * @param item
	 * @param view
	 */
	private void go(Product item, ImageView view) {
		Bundle bundle = new Bundle();
		bundle.putString("share_id", item.getShare_id());
		bundle.putString("img_width", item.getImg_width());
		bundle.putString("img_height", item.getImg_height());
		// The bitmap is taken from the clicked ImageView as currently drawn and stored on the app
		// object before the details screen opens.
		getApp().setBitmap(BitmapUtils.getBitmapFromView(view));
		IntentUtil.go2Activity(MyStyleActivity.this, DetailsActivity.class, bundle);
	}

	/**
	 * Holds the product behind one thumbnail; onClick casts the clicked view to ImageView, so it
	 * must be set only on ImageViews.
	 */
	private class OnItemClickListener implements View.OnClickListener {
		private Product item;

		public OnItemClickListener(Product item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			go(item, (ImageView) v);

		}
	}

	/**
	 * Attached to each style title; it keeps the name and aid captured when that title was set up.
	 */
	private class OnClickListener implements View.OnClickListener {
		private String name;
		private String aid;

		public OnClickListener(String name, String aid) {
			this.name = name;
			this.aid = aid;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "style");
			bundle.putString("title", name);
			bundle.putString("aid", aid);
			IntentUtil.go2Activity(MyStyleActivity.this, ScrollListActivity.class, bundle);
		}
	}

}
