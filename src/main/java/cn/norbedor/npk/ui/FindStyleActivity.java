/*
 * Runs a three-step style quiz for a logged-in user. Each resume requests the condition options
 * (request code 0), and initData turns them into wheel arrays and colour tiles. The user sets age,
 * height, weight and job on a popup wheel at the bottom and picks up to three colours from the
 * colour row. The title's right button sends a search (code 1), which returns clothes, shoes and
 * bags that are shown one step at a time with three picks each. The picked ids build up in aids
 * and are saved (code 2), then MyStyleActivity opens, and loadData receives every reply and
 * dispatches on its request code.
 */
package cn.norbedor.npk.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.FindStyle;
import cn.norbedor.npk.entity.Options;
import cn.norbedor.npk.entity.Style;
import cn.norbedor.npk.entity.StyleOptions;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.FindStyleResponse;
import cn.norbedor.npk.entity.json.OptionsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.StyleResponse;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.adapter.StyleImageAdapter;
import cn.norbedor.view.wheelview.ArrayWheelAdapter;
import cn.norbedor.view.wheelview.OnWheelChangedListener;
import cn.norbedor.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 找风格
 */
@SuppressLint("UseSparseArrays")
public class FindStyleActivity extends BaseActivity {
	/**
	 * True only between initView and the first resume; it decides whether a missing login opens
	 * LoginActivity or closes this screen.
	 */
	private boolean isFirstCreate;
	/**
	 * Current quiz step: 0 is clothes, 1 is shoes and 2 is bags; each new search resets it to 0.
	 */
	private int step = 0;
	private Button rightBtn;
	private GridView gridView;
	private PopupWindow window;
	private WheelView wheelView;
	private OnChangedListener changedListener;
	private StyleImageAdapter adapter;
	private FindStyle findStyles;
	/**
	 * Wheel labels: weights holds "45" to "100" and heights holds "150" to "220". jobs, colors and
	 * ages hold option values at the same index as their option lists, so a wheel index also
	 * indexes the matching list.
	 */
	private String weights[];
	private String heights[];
	private String jobs[];
	private String colors[];
	private String ages[];
	List<StyleOptions> jobOptions, colorOptions, ageAreaOptions;
	/**
	 * Current search conditions: job and age hold option ids, while height and weight hold the
	 * chosen label text.
	 */
	private String job_id, age_area_id, weightStr, heightStr; // 条件参数

	/**
	 * Number of colours currently marked; OnItemClick keeps it at most 3.
	 */
	private int color_select_count = 0;
	/**
	 * Comma-led id list such as ",3,7"; the leading comma lets one whole id be matched by
	 * searching for ",id,".
	 */
	private String color_ids = ""; // 颜色id
	/**
	 * Ids picked in finished steps, joined as each step ends.
	 */
	private String aids = "";


	@Override
	protected void initView() {
		// A click on the root view closes the popup wheel, so tapping empty space dismisses it.
		View v = getLayoutInflater().inflate(R.layout.find_style_layout, null);
		v.setOnClickListener(hideWindowsListener);
		setContentView(v);
		isFirstCreate = true;
		ImageView title_iv = (ImageView) findViewById(R.id.main_title_iv);
		title_iv.setBackgroundResource(R.drawable.zhaofengge_title);
		title_iv.setVisibility(View.VISIBLE);

		Button button = (Button) findViewById(R.id.main_title_left_btn);
		button.setBackgroundResource(R.drawable.main_back_btn);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(listener);

		rightBtn = (Button) findViewById(R.id.main_title_right_btn);
		rightBtn.setBackgroundResource(R.drawable.post_form_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(listener);

		findViewById(R.id.find_style_change_btn).setOnClickListener(listener);
		findViewById(R.id.find_style_sure_btn).setOnClickListener(listener);
		gridView = (GridView) findViewById(R.id.find_style_gridview);

		// 各个条件
		findViewById(R.id.style_condition_tv1).setOnClickListener(
				conditionClickListener); // 年龄
		findViewById(R.id.style_condition_btn1).setOnClickListener(
				conditionClickListener);
		findViewById(R.id.style_condition_tv2).setOnClickListener(
				conditionClickListener); // 身高
		findViewById(R.id.style_condition_btn2).setOnClickListener(
				conditionClickListener);
		findViewById(R.id.style_condition_tv3).setOnClickListener(
				conditionClickListener); // 体重
		findViewById(R.id.style_condition_btn3).setOnClickListener(
				conditionClickListener);
		findViewById(R.id.style_condition_tv4).setOnClickListener(
				conditionClickListener); // 职业
		findViewById(R.id.style_condition_btn4).setOnClickListener(
				conditionClickListener);

	}

	@Override
	protected void resume() {
		// On the first resume without a login, the login screen opens. The else branch below still
		// runs on this pass and clears isFirstCreate, so coming back still logged out finishes the
		// activity.
		if (isFirstCreate && !getApp().isLogin()) {
			IntentUtil.go2Activity(this, LoginActivity.class, null); //请先登陆
		}

		if (!isFirstCreate && !getApp().isLogin()) {
			finish(); //清空页面
		} else {
			isFirstCreate = false;
			// Options are fetched on every logged-in resume, so initData runs again each time and
			// puts the four conditions back to their defaults.
			if (getApp().isLogin()) {
				DataCenter.getInstance().getStyleCondition(this,
						getApp().getUserInfo().getToken(),
						getApp().getUserInfo().getUid(), 0);
			}
		}
	}

	@Override
	public void loadData(int what, Response result) {
		// The request code matches the last argument given to DataCenter: 0 for options, 1 for
		// search, 2 for save.
		super.loadData(what, result);
		dimissLoadingDialog();
		if (what == 0) {
			OptionsResponse re = (OptionsResponse) result;
			initData(re.getData());
		} else if (what == 1) { // 找风格 结果
			FindStyleResponse response = (FindStyleResponse) result;
			// A null reply or null data hides the grid, its buttons and the tip instead of showing
			// an empty result.
			if (response != null && response.getData() != null) {
				findStyles = response.getData();
				gridView.setVisibility(View.VISIBLE);
				findViewById(R.id.style_btn_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.style_result_tip_tv)
						.setVisibility(View.VISIBLE);
				initGridView();
			} else {
				gridView.setVisibility(View.GONE);
				findViewById(R.id.style_btn_layout).setVisibility(View.GONE);
				findViewById(R.id.style_result_tip_tv).setVisibility(View.GONE);
			}
		} else if (what == 2) { // 保存风格 结果
			StyleResponse response = (StyleResponse) result;
			if (response != null && response.getData() != null) {
				// Code 1 means the style was saved; any other code shows the server message. A
				// null reply or null data only closes the dialog.
				if (response.getCode() == 1) {
					IntentUtil.go2Activity(this, MyStyleActivity.class, null);
					finish();
				} else {
					showToast(response.getMsg());
				}
			}
		}
	}

	@Override
	public void destroy() {
	}

	private void initData(Options data) {
		jobOptions = data.getJobs();
		colorOptions = data.getColors();
		ageAreaOptions = data.getAge_area();

		// 56 weight slots for 45 to 100 and 71 height slots for 150 to 220, both inclusive; the
		// loop bounds below must match these sizes.
		weights = new String[(100 - 45) + 1];
		heights = new String[(220 - 150) + 1];
		jobs = new String[jobOptions.size()];
		colors = new String[colorOptions.size()];
		ages = new String[ageAreaOptions.size()];
		for (int i = 45; i < 101; i++) { // 体重
			weights[i - 45] = i + "";
		}

		for (int i = 150; i < 221; i++) { // 身高
			heights[i - 150] = i + "";
		}

		for (int i = 0; i < jobOptions.size(); i++) { // 职业
			jobs[i] = jobOptions.get(i).getValue();
		}

		for (int i = 0; i < colorOptions.size(); i++) { // 颜色
			colors[i] = colorOptions.get(i).getValue();
		}

		for (int i = 0; i < ageAreaOptions.size(); i++) {// 年龄
			ages[i] = ageAreaOptions.get(i).getValue();
		}

		// The colour tiles are built before the defaults are set, and both read the fields filled
		// just above.
		initColorViews();
		initViewValues();
	}

	private void initViewValues() {
		((TextView) findViewById(R.id.style_condition_tv1))
				.setText(ageAreaOptions.get(1).getValue());
		((TextView) findViewById(R.id.style_condition_tv2)).setText(heights[20]);
		((TextView) findViewById(R.id.style_condition_tv3)).setText(weights[5]);
		((TextView) findViewById(R.id.style_condition_tv4)).setText(jobOptions
				.get(2).getValue());

		// The same defaults are stored as the search values, so a search without touching the
		// wheel uses what is on screen.
		heightStr = heights[20];
		weightStr = weights[5];
		job_id = jobOptions.get(2).getId();
		age_area_id = ageAreaOptions.get(1).getId();
	}

	/**
	 * 初始化颜色
	 */
	private void initColorViews() {
		// Each tile is 50x35 dp with a 2 dp margin on both sides.
		int width = (int) DensityUtil.dp2Px(this, 50);
		int height = (int) DensityUtil.dp2Px(this, 35);
		int padding = (int) DensityUtil.dp2Px(this, 2);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.style_item_color_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		params.rightMargin = padding;
		params.leftMargin = padding;
		// Rebuilt on every reload of the options; the colours already picked keep their mark.
		linearLayout.removeAllViews();
		for (int i = 0; i < colorOptions.size(); i++) {
			View v = getLayoutInflater().inflate(
					R.layout.style_color_item_layout, null);
			// Example: color_ids ",3,7" plus "," gives ",3,7,", which contains ",7," but not
			// ",1,", so tile 7 is marked and tile 1 is not. The added trailing comma lets the last
			// id match too.
			if ((color_ids + ",").contains("," + colorOptions.get(i).getId() + ",")) {
				v.findViewById(R.id.find_style_shenlan_flag_iv).setVisibility(View.VISIBLE);
			}
			ImageView image = (ImageView) v
					.findViewById(R.id.find_style_shenlan_iv);
			image.setBackgroundColor(getResources().getColor(R.color.white));
			getApp().getBitmapManager(this).display(image,
					colorOptions.get(i).getIcon());
			v.setOnClickListener(new OnItemClick(colorOptions.get(i)));
			linearLayout.addView(v, params);
		}

	}

	private OnClickListener conditionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// This must run first, because showWindows creates wheelView and changedListener on
			// the first tap.
			showWindows();
			switch (v.getId()) {
			case R.id.style_condition_tv1:
			case R.id.style_condition_btn1:
				// Each case binds the wheel to the tapped condition's array, highlights that text
				// and points the shared listener at it.
				wheelView.setAdapter(new ArrayWheelAdapter<String>(ages));
				setTextColor(findViewById(R.id.style_condition_tv1), null);
				changedListener.textView = (TextView) findViewById(R.id.style_condition_tv1); // 添加选择条件监听
				break;
			case R.id.style_condition_tv2:
			case R.id.style_condition_btn2:
				wheelView.setAdapter(new ArrayWheelAdapter<String>(heights));
				setTextColor(findViewById(R.id.style_condition_tv2), null);
				changedListener.textView = (TextView) findViewById(R.id.style_condition_tv2);
				break;
			case R.id.style_condition_tv3:
			case R.id.style_condition_btn3:
				wheelView.setAdapter(new ArrayWheelAdapter<String>(weights));
				setTextColor(findViewById(R.id.style_condition_tv3), null);
				changedListener.textView = (TextView) findViewById(R.id.style_condition_tv3);
				break;
			case R.id.style_condition_tv4:
			case R.id.style_condition_btn4:
				wheelView.setAdapter(new ArrayWheelAdapter<String>(jobs));
				setTextColor(findViewById(R.id.style_condition_tv4), null);
				changedListener.textView = (TextView) findViewById(R.id.style_condition_tv4);
				break;
			}
			// Every opening starts at the first entry, not at the current value.
			wheelView.setCurrentItem(0); // 重新滚动到首位
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid taps only close the popup wheel.
			hideWindows();
		}
	};

	private void initWindows() {
		LinearLayout layout = new LinearLayout(this);
		wheelView = new WheelView(this); // 只需要选择
		wheelView.setCyclic(false);
		// One listener, pointed at the condition tapped last, so a turn changes only that one.
		wheelView.addChangingListener(changedListener = new OnChangedListener(null));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(wheelView, params);
		int[] screenSize = DensityUtil.getScreenWH(this);
		// The popup is full screen width and 200 dp tall; showWindows places it at the bottom.
		window = new PopupWindow(layout, screenSize[0],
				(int) DensityUtil.dp2Px(this, 200));
		window.setFocusable(false);
		window.setOutsideTouchable(false);
	}

	/**
	 * Resets all four condition texts to grey, then highlights v in orange. If text is null, v's
	 * text is left unchanged.
	 */
	private void setTextColor(View v, String text) {
		int grey_color = getResources().getColor(R.color.grey);
		int orange_color = getResources().getColor(R.color.orange);
		((TextView) findViewById(R.id.style_condition_tv1)).setTextColor(grey_color);
		((TextView) findViewById(R.id.style_condition_tv2)).setTextColor(grey_color);
		((TextView) findViewById(R.id.style_condition_tv3)).setTextColor(grey_color);
		((TextView) findViewById(R.id.style_condition_tv4)).setTextColor(grey_color);
		if (v != null) {
			((TextView) v).setTextColor(orange_color);
			if(text!=null){
				((TextView) v).setText(text);
			}
		}
	}

	private void showWindows() {
		// The window is built on first use and reused after that.
		if (window == null) {
			initWindows();
		}
		if (!window.isShowing()) {
			window.showAtLocation(gridView, Gravity.BOTTOM, 0, 0);
		}
	}

	public void hideWindows() {
		// Greys all four condition texts, which ends the highlight set when the wheel opened.
		setTextColor(null, null);
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}

	private OnClickListener hideWindowsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideWindows();
		}
	};

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				finish();
				break;
			case R.id.find_style_change_btn: // 换一批
				changeStyle();
				break;
			case R.id.find_style_sure_btn: // 确定
				// Each step needs exactly three picks. Steps 0 and 1 move to the next step, and
				// step 2 saves.
				if (adapter != null && adapter.getSelectedCount() == 3) {
					if (step < 2) {
						nextStep();
					} else { // 保存
						submitStyle();
					}
				} else {
					showToast("请选择三个");
				}
				break;
			case R.id.main_title_right_btn:
				hideWindows();
				// A new search restarts the quiz from clothes and drops earlier picks. With no
				// colour picked, color_ids is empty and is sent as it is.
				initStyleValue();
				// 去掉开头的逗号后提交
				findStyle(age_area_id, weightStr, heightStr, job_id,
						color_ids.startsWith(",") ? color_ids.substring(1) : color_ids);
				break;
			}
		}
	};


	/**
	 * 初始化上半部分的gridview
	 */
	private void initGridView() {
		// Posted so the adapter is sized from the grid's width after layout.
		gridView.post(new Runnable() {
			@Override
			public void run() {
				// Without clothes no adapter is set, and adapter stays null from initStyleValue,
				// so the confirm button only shows the pick-three toast.
				if (findStyles.getClothes() != null) { // 衣服
					adapter = new StyleImageAdapter(getApp()
							.getBitmapManager(FindStyleActivity.this),
							FindStyleActivity.this, findStyles.getClothes(),
							gridView.getWidth());
					gridView.setAdapter(adapter);
				}
			}
		});
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Toggles one colour tile's mark and keeps color_ids and color_select_count in step with it.
	 */
	private class OnItemClick implements OnClickListener {
		StyleOptions o;

		public OnItemClick(StyleOptions o) {
			this.o = o;
		}

		@Override
		public void onClick(View v) {
			hideWindows();
			ImageView flag_iv = (ImageView) v
					.findViewById(R.id.find_style_shenlan_flag_iv);
			if (flag_iv.getVisibility() == View.VISIBLE) {
				flag_iv.setVisibility(View.GONE);
				// match the whole id so that a longer id sharing its prefix is kept
				String ids = (color_ids + ",").replace("," + o.getId() + ",", ",");
				color_ids = ids.substring(0, ids.length() - 1);
				color_select_count--;
			} else if (color_select_count < 3) {
				flag_iv.setVisibility(View.VISIBLE);
				color_ids = color_ids + "," + o.getId();
				color_select_count++;
			} else {
				showToast("限选三个颜色");
			}
		}
	}

	/**
	 * 初始化选择条件数值
	 */
	private void initStyleValue() {
		// Clearing adapter blocks the confirm button until new results arrive.
		step = 0;
		aids = "";
		adapter = null;
		((TextView) findViewById(R.id.style_result_tip_tv)).setText("选择喜欢的衣服（3个）");
		((Button) findViewById(R.id.find_style_sure_btn))
				.setText(getString(R.string.next));
	}

	/**
	 * 接口
	 * 
	 * @param age_area_id
	 * @param weightStr
	 * @param heightStr
	 */
	private void findStyle(String age_area_id, String weightStr,
			String heightStr, String job_id, String color_ids) {
		// The reply reaches loadData as request code 1, which also closes the loading dialog.
		User u = getApp().getUserInfo();
		DataCenter.getInstance().findStyles(this, u.getToken(), u.getUid(),
				age_area_id, weightStr, heightStr, job_id, color_ids, 1);
		showLoadingDialog();
	}

	/**
	 * 换一批
	 */
	private void changeStyle() {
		// The new adapter is seeded with the old one's full list, shown list, map, selected ids
		// and index, then swapped into the grid. Nothing happens before results exist.
		if (adapter != null) {
			adapter = new StyleImageAdapter(getApp().getBitmapManager(this),
					FindStyleActivity.this, adapter.getAllList(),
					adapter.getList(), adapter.getMap(), adapter.getAids(),
					gridView.getWidth(), adapter.getIndex());
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * 选择下一步
	 */
	private void nextStep() { // 第二步
		// Incremented first, so the first call shows shoes and the second shows bags.
		step++;
		// Keeps the finished step's picks before the adapter is replaced.
		aids += adapter.getAids();
		List<Style> list = new ArrayList<Style>();
		if (step == 1) {
			list = findStyles.getShoes();
			((TextView) findViewById(R.id.style_result_tip_tv))
					.setText("选择喜欢的鞋子（3个）");
		} else if (step == 2) {
			// Last step: the confirm button now saves.
			list = findStyles.getBags();
			((TextView) findViewById(R.id.style_result_tip_tv))
					.setText("选择喜欢的包包（3个）");
			((Button) findViewById(R.id.find_style_sure_btn)).setText("确定");
		}
		// A fresh adapter starts the new step with no picks.
		adapter = new StyleImageAdapter(getApp().getBitmapManager(this), this,
				list, gridView.getWidth());
		gridView.setAdapter(adapter);
	}

	/**
	 * 提交数据 风格
	 */
	private void submitStyle() {
		User u = getApp().getUserInfo();
		// Joins the picks of all three steps: clothes and shoes from aids, bags from the live
		// adapter.
		String ids = aids + adapter.getAids();
		// Drops the first character of the accumulated ids before saving, so ids must not be
		// empty when this runs.
		ids = ids.substring(1);
		// Request code 2; loadData opens MyStyleActivity on success.
		DataCenter.getInstance()
				.saveStyles(this, u.getToken(), u.getUid(), ids, 2);
		showLoadingDialog();
	}

	/**
	 * 滚轮选择监听类
	 */
	private class OnChangedListener implements OnWheelChangedListener {
		/**
		 * Set by conditionClickListener to the condition text tapped last; it decides which field
		 * a wheel turn writes.
		 */
		private TextView textView;

		public OnChangedListener(View textView) {
			this.textView = (TextView) textView;
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			initSelectedView(newValue);
		}

		/**
		 * newValue indexes both the label array and the option list it was built from, so the
		 * shown text and the stored id stay paired. The label gets one space of padding on each
		 * side.
		 */
		private void initSelectedView(int newValue) {
			switch (textView.getId()) {
			case R.id.style_condition_tv1:
				textView.setText(" " + ages[newValue] + " ");
				age_area_id = ageAreaOptions.get(newValue).getId(); // 年龄+ 地区
				break;
			case R.id.style_condition_tv2:
				textView.setText(" " + heights[newValue] + " ");
				heightStr = heights[newValue];
				break;
			case R.id.style_condition_tv3:
				textView.setText(" " + weights[newValue] + " ");
				weightStr = weights[newValue];
				break;
			case R.id.style_condition_tv4:
				textView.setText(" " + jobs[newValue] + " ");
				job_id = jobOptions.get(newValue).getId();
				break;
			}

		}
	}
}
