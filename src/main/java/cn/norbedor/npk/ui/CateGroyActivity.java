/*
 * Shows a category browser where two chained category requests supply the top-level entries. Those
 * entries become radio buttons, and the selected entry's children fill a grid, or a separate star
 * layout for the added "明星" entry. Results arrive in loadData keyed by request code: code 3 (root
 * "0") stores the base response and issues code 2 (parent "813"), whose result is merged in before
 * the menu is built. Filter tiles, grid items and the search box each open ClothesActivity with a
 * Bundle holding a name plus a cid, a caid and sort, or a search keyword.
 */
package cn.norbedor.npk.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.interf.IClickListener;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.adapter.CategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class CateGroyActivity extends BaseActivity {

	public static final String TAG = "CateGroyActivity";

	private RelativeLayout titleLayout;
	/**
	 * All of these tiles except category_mingxi get the click listener below; category_mingxi is
	 * only shown or hidden as the star panel when the star entry is checked.
	 */
	private LinearLayout category_mingxi, category_zuixin, category_zuire, catetory_neidi, category_gangtai,
			category_rihan, category_omei;
	private int page = 1;
	private int pagesize = 8;
	/**
	 * Menu entries, kept in the same order as response's top-category list; the radio button id is
	 * the index into both lists, so they must be appended in step.
	 */
	private List<Category> resPlist = new ArrayList<Category>();
	private GridView gridView;
	/**
	 * sort and caid hold the last filter passed to resetValue; a null argument leaves the previous
	 * value in place.
	 */
	private String sort = "new";
	private CategoryResponse response;
	private String cid = "960";
	private String caid = "2040";
	private boolean isLoad = false;

	@Override
	protected void initView() {
		setContentView(R.layout.category_layout);

		category_mingxi = (LinearLayout) findViewById(R.id.category_mingxi);
		category_zuixin = (LinearLayout) findViewById(R.id.category_zuixin);
		category_zuire = (LinearLayout) findViewById(R.id.category_zuire);
		catetory_neidi = (LinearLayout) findViewById(R.id.catetory_neidi);
		category_gangtai = (LinearLayout) findViewById(R.id.category_gangtai);
		category_rihan = (LinearLayout) findViewById(R.id.category_rihan);
		category_omei = (LinearLayout) findViewById(R.id.category_omei);

		category_zuixin.setOnClickListener(listener);
		category_zuire.setOnClickListener(listener);
		catetory_neidi.setOnClickListener(listener);
		category_gangtai.setOnClickListener(listener);
		category_rihan.setOnClickListener(listener);
		category_omei.setOnClickListener(listener);
		// Starts the load chain; the menu is built only after both responses have reached
		// loadData.
		getCategory();

		// Wires the search box before any categories load; setCateLayout calls this again, which
		// hides the button and clears the text a second time.
		initSearchEditText(clickListener);

	}

	@Override
	protected void resume() {

	}

	private void getCategory() {
		// Request code 3 selects the loadData branch that stores the base response and then asks
		// for the next level.
		DataCenter.getInstance().getCategory(this, "0", 3);
	}

	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);

		// Code 1 is ignored; code 2 is only requested from the code 3 branch, so code 3 is always
		// handled first.
		switch (what) {
		case 1:
			break;
		case 2:
			CategoryResponse responseTwo = (CategoryResponse) result;
			if (responseTwo != null) {
				// The same entries go to resPlist and to response's list to keep indexes aligned;
				// child lists are merged by cid key, so a key present in both responses takes the
				// second response's list.
				resPlist.addAll(responseTwo.getData().getTopCategory());
				response.getData().getTopCategory().addAll(responseTwo.getData().getTopCategory());
				response.getData().getChildCategorylist().putAll(responseTwo.getData().getChildCategorylist());
			}
			// Extra "明星" entry; cid "0000" shows the star layout instead of the grid
			Category mingxi = new Category();
			mingxi.setCid("0000");
			mingxi.setName("明星");
			// Appended last to both lists, so the star entry is always the final radio button.
			resPlist.add(mingxi);
			response.getData().getTopCategory().add(mingxi);
			initCateMenu(clickListener);
			break;
		case 3:
			// Kept as a field because case 2 merges into it and setCateLayout and the grid
			// callbacks read it.
			response = (CategoryResponse) result;
			if (response != null) {
				resPlist.addAll(response.getData().getTopCategory());
			}
			DataCenter.getInstance().getCategory(this, "813", 2);
			break;

		}
	}

	public void initCateMenu(IClickListener listener) {
		setCateLayout(listener);
	}

	private void setCateLayout(IClickListener l) {
		initSearchEditText(l);
		RadioGroup group = (RadioGroup) findViewById(R.id.category_cate_group);
		// Without data no buttons or grid are set up, and only the search box stays wired.
		if (response == null || response.getData() == null) {
			return;
		}

		// The 40dp button height is converted to pixels for the screen's density; each button
		// spans the group's full width.
		int height = (int) DensityUtil.dp2Px(this, 40f);
		int jianGe = (int) DensityUtil.dp2Px(this, 2f);
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, height);

		for (int i = 0; i < resPlist.size(); i++) {
			RadioButton btn = (RadioButton) getLayoutInflater().inflate(R.layout.main_category_group_rbn, null);
			// The id equals the list index; CheckedChangeListener uses checkedId directly as an
			// index into response's top-category list.
			btn.setId(i);
			btn.setText(resPlist.get(i).getName());
			group.addView(btn, lp);

			// The first button is checked before the change listener is attached, so no callback
			// fires for it; the posted runnable below fills its grid instead.
			if (i == 0) {
				btn.setChecked(true);
				btn.setTextColor(getResources().getColor(R.color.white));
			}
		}

		gridView = (GridView) findViewById(R.id.category_cate_gridview);

		// A transparent selector hides the default press highlight on grid cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gridView.setOnItemClickListener(new ClickItemListener(l));
		group.setOnCheckedChangeListener(new CheckedChangeListener(response, gridView));

		// Posted so the grid has its width when the adapter is created
		gridView.post(new Runnable() {

			@Override
			public void run() {
				// Matches the pre-checked first button: the grid starts with the children of
				// top-category index 0.
				String cid = response.getData().getTopCategory().get(0).getCid();
				List<Category> list = response.getData().getChildCategorylist().get(cid);
				setGridViewAdapter(gridView, list);

			}
		});

	}

	/**
	 * Example: the 最热 tile calls resetValue("hot", null, "最热"), so sort becomes "hot", caid keeps
	 * its value, and the Bundle carries name "最热", caid null and sort "hot".
	 */
	private void resetValue(String s, String c, String name) {

		if (s != null) {
			sort = s;
		}

		if (c != null) {
			this.caid = c;
		}
		Bundle bunlder = new Bundle();
		bunlder.putString("name", name);
		bunlder.putString("caid", c);
		bunlder.putString("sort", s);
		IntentUtil.go2Activity(CateGroyActivity.this, ClothesActivity.class, bunlder);
	}

	private void setGridViewAdapter(GridView gridView, List<Category> list) {
		// The grid's current width goes to the adapter; before layout a view's width is 0, which
		// is why setCateLayout posts this call.
		CategoryAdapter adapter = new CategoryAdapter(getApp().getBitmapManager(this), this, list, gridView.getWidth());
		gridView.setAdapter(adapter);
	}

	private void initSearchEditText(final IClickListener l) {
		final Button btn = (Button) findViewById(R.id.category_search_btn);
		final ImageView bg = (ImageView) findViewById(R.id.cate_category_bg_iv);
		final EditText edit = (EditText) findViewById(R.id.cate_category_ev);
		// Resets to the collapsed state with the button hidden and the text and focus cleared.
		btn.setVisibility(View.GONE);
		edit.setText("");
		edit.clearFocus();
		edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shrink the search background and slide the search button in
				btn.setVisibility(View.VISIBLE);
				// Scales the background to 82% of its width with the pivot at its left edge, so it
				// shrinks toward the left while the height stays at 1.0.
				ScaleAnimation animation = new ScaleAnimation(1.0f, 0.82f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(300);
				animation.setFillAfter(true);
				bg.setAnimation(animation);
				animation.startNow();
				// The button slides in from 150 px right of its place over 300 ms; fillAfter keeps
				// both animations at their end state.
				TranslateAnimation translateAnimation = new TranslateAnimation(150.0f, 0.0f, 0.0f, 0.0f);
				translateAnimation.setDuration(300);
				translateAnimation.setFillAfter(true);
				btn.setAnimation(translateAnimation);
				translateAnimation.startNow();
				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tags = edit.getText().toString();
				btn.setVisibility(View.GONE);
				// Empty text only hides the button; non-empty text reaches the listener with a
				// null category, which clickListener treats as a keyword search.
				if (!TextUtils.isEmpty(tags)) {
					l.click(null, tags);
				}
			}
		});
	}

	private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		private CategoryResponse response;
		private GridView gridView;
		private String cid;

		public CheckedChangeListener(CategoryResponse res, GridView gridView) {
			response = res;
			this.gridView = gridView;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// checkedId is valid as an index because the buttons were created with setId(i) from
			// resPlist, which has the same order as this list.
			cid = response.getData().getTopCategory().get(checkedId).getCid();
			setColor(group, checkedId);
			// The star entry's cid "0000" swaps the grid for the star layout; any other cid
			// reloads the grid with that cid's child list from the merged map.
			if (cid.equals("0000")) {
				category_mingxi.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else {
				category_mingxi.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				List<Category> list = response.getData().getChildCategorylist().get(cid);
				setGridViewAdapter(gridView, list);
			}

		}

		/**
		 * Greys every radio button, then whitens only the checked one; the null check skips an id
		 * with no matching view.
		 */
		private void setColor(RadioGroup group, int checkedId) {
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof RadioButton) {
					((RadioButton) group.getChildAt(i)).setTextColor(getResources().getColor(R.color.grey));
				}
			}

			if (group.findViewById(checkedId) != null) {
				((RadioButton) group.findViewById(checkedId)).setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Sort tiles pass only a sort value, and the region tiles below pass only a caid, so
			// each leaves the other field unchanged.
			case R.id.category_zuixin: // 最新
				resetValue("new", null, "最新");
				break;
			case R.id.category_zuire: // 最热
				resetValue("hot", null, "最热");
				break;
			case R.id.catetory_neidi: // 内地
				resetValue(null, "2040", "内地");
				break;
			case R.id.category_gangtai: // 港台
				resetValue(null, "2039", "港台");
				break;
			case R.id.category_rihan: // 日韩
				resetValue(null, "2041", "日韩");
				break;
			case R.id.category_omei: // 欧美
				resetValue(null, "2038", "欧美");
				break;

			default:
				break;
			}

		}
	};

	private class ClickItemListener implements AdapterView.OnItemClickListener {

		private IClickListener l;

		public ClickItemListener(IClickListener i) {
			this.l = i;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is read back from the adapter set by setGridViewAdapter, so it matches the
			// child list currently shown.
			CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
			if (l != null)
				l.click((Category) adapter.getItem(position), null);
		}
	}

	private IClickListener clickListener = new IClickListener() {

		@Override
		public void click(Object category, String keyword) {

			// A Category opens ClothesActivity by its name and cid; a null category means a
			// search, so the keyword is sent as the name only.
			if (category != null) {
				Bundle bunlder = new Bundle();
				bunlder.putString("name", ((Category) category).getName());
				bunlder.putString("cid", ((Category) category).getCid());
				IntentUtil.go2Activity(CateGroyActivity.this, ClothesActivity.class, bunlder);
			} else {
				Bundle bunlder = new Bundle();
				bunlder.putString("name", keyword);
				IntentUtil.go2Activity(CateGroyActivity.this, ClothesActivity.class, bunlder);
			}

		}
	};

	private void setTitleValue(String title) {
		// Hides the title image and shows the given text in the text title view instead.
		titleLayout.findViewById(R.id.main_title_iv).setVisibility(View.GONE);
		titleLayout.findViewById(R.id.main_title_tv).setVisibility(View.VISIBLE);
		((TextView) titleLayout.findViewById(R.id.main_title_tv)).setText(title);
	}

	@Override
	public void destroy() {

	}

}
