/*
 * An Android screen where a logged-in user sets an age range, height, weight, job and colors, asks
 * DataCenter for matching items, then picks three clothes, three shoes and three bags in turn and
 * saves the chosen ids. Each request is answered in loadData, keyed by a request code: 0 for the
 * condition options, 1 for the find results, 2 for the save and 3 for the full style list, which
 * fills a right-side sliding menu and a tag cloud. containerLayout holds either the conditions
 * form or the result grid, and a non-null findStyles marks the result view. step and aids carry
 * the selection across the three rounds, and every touch also passes through a gesture detector
 * that can open the menu.
 */
package cn.norbedor.npk.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.PullDownWindow;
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
import cn.norbedor.npk.interf.IClickListener;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.adapter.ColorAdapter;
import cn.norbedor.view.adapter.StyleAdapter;
import cn.norbedor.view.adapter.StyleImageAdapter;
import cn.norbedor.view.slidingmenu.SlidingActivityHelper;
import cn.norbedor.view.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FindStylesActivity extends BaseActivity {
	
	/**
	 * Inclusive bounds in sp for the random tag text size: nextInt(18 - 10 + 1) + 10 gives 10 to
	 * 18.
	 */
	public static final int TEXT_SIZE_MAX = 18;
	public static final int TEXT_SIZE_MIN = 10;
	/**
	 * Behind (menu) layout from style_type_layout; initStyleMenu fills its style_type_gridview.
	 */
	private LinearLayout view;
	private GestureDetector detector;
	/**
	 * Display strings built by initData, such as "45 kg" or "150 cm"; the submit handler strips
	 * the unit before sending.
	 */
	private String[] weights;
	private String[] heights;
	private String[] jobs;
	private String[] colors;
	private LinearLayout containerLayout;
	private LinearLayout configLayout;
	private String color_ids = "";
	private GridView resultGridView, gridView;
	private LinearLayout resultLayout;
	/**
	 * Non-null only while the result grid is shown: it is set when request 1 returns data and
	 * cleared by back(), and the back key and left title button test it.
	 */
	private FindStyle findStyles;
	/**
	 * Adapter of the current result round; it is replaced on each round and on change, and set to
	 * null by back(), so the sure button then only shows the toast.
	 */
	private StyleImageAdapter adapter;
	/**
	 * Decides what resume() does without a login: the first call opens the login screen and later
	 * calls finish this one.
	 */
	private boolean isFirst = true;
	private ColorAdapter colorAdapter;
	private SlidingActivityHelper mHelper;
	private SlidingMenu sm;
	
	private LinearLayout my_styles_cloud1;
	private RelativeLayout my_styles_cloud2;
	private LinearLayout my_styles_cloud3;
	
	private List<Style> styles;
	private String weightStr, heightStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mHelper must exist before initContentView, because the overridden setContentView registers
		// the content view with it.
		mHelper=new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
		// The menu view is set as the behind content before initSlidingMenu configures the menu
		// taken from the helper.
		view=(LinearLayout)getLayoutInflater().inflate(R.layout.style_type_layout, null);
		mHelper.setBehindContentView(view);
		initSlidingMenu();

		initContentView();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The helper needs this lifecycle call forwarded as well as onCreate.
		mHelper.onPostCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
	}

	/**
	 * Builds the title bar, puts the conditions form in the container and wires its listeners. The
	 * result layout is inflated here but stays detached until results arrive.
	 */
	protected void initContentView(){
		View containView = getLayoutInflater().inflate(R.layout.find_styles_layout, null);
		setContentView(containView);
		detector = new GestureDetector(this, new GestureListener());
		// conditionClickListener shows its choice lists in this window.
		mPullDownWindow = new PullDownWindow(this);
		ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.zhaofengge_title);
		titleView.setVisibility(View.GONE);
		TextView main_title_tv = (TextView) findViewById(R.id.main_title_tv);
		main_title_tv.setVisibility(View.VISIBLE);
		main_title_tv.setText("找风格");
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);
		Button right = (Button) findViewById(R.id.main_title_right_btn);
		right.setBackgroundResource(R.drawable.fengge_fenlei);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(listener);
		containerLayout = (LinearLayout) findViewById(R.id.find_styles_container_layout);
		configLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.find_styles_config_layout, null);
		// The form is attached first; loadData and back() later swap it with resultLayout by
		// clearing the container.
		containerLayout.addView(configLayout);
		findViewById(R.id.find_styles_submit_btn).setOnClickListener(listener);
		findViewById(R.id.style_condition_tv1).setOnClickListener(conditionClickListener);
		findViewById(R.id.style_condition_tv2).setOnClickListener(conditionClickListener);
		findViewById(R.id.style_condition_tv3).setOnClickListener(conditionClickListener);
		findViewById(R.id.style_condition_tv4).setOnClickListener(conditionClickListener);
		gridView = (GridView) findViewById(R.id.find_styles_color_gridview);
		initResultLayout();
		//云标签
		my_styles_cloud1 = (LinearLayout) findViewById(R.id.my_styles_cloud1);
		my_styles_cloud2 = (RelativeLayout) findViewById(R.id.my_styles_cloud2);
		my_styles_cloud3 = (LinearLayout) findViewById(R.id.my_styles_cloud3);
		
		// Asynchronous; the reply comes back to loadData with code 3.
		getAllStyle();
	}
	/**
	 * Menu slides in from the right, can be dragged from anywhere on the screen and does not fade.
	 */
	private void initSlidingMenu(){
		sm = mHelper.getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setMode(SlidingMenu.RIGHT);
		sm.setFadeEnabled(false);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowDrawable(R.drawable.slidingmenu_shadow);
		sm.setBehindScrollScale(0);
	}
	
	public void isShowMenu(boolean show){
		sm.isShow(show);
	}
	
	/**
	 * The buttons are looked up through resultLayout itself because it is not yet in the
	 * activity's view tree.
	 */
	private void initResultLayout() {
		resultLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.find_styles_result_layout, null);
		resultGridView = (GridView) resultLayout
				.findViewById(R.id.find_style_gridview);
		resultLayout.findViewById(R.id.find_style_change_btn)
				.setOnClickListener(listener);
		resultLayout.findViewById(R.id.find_style_sure_btn).setOnClickListener(
				listener);
	}

	/**
	 * The adapter is built inside post() so resultGridView.getWidth() is read after the freshly
	 * attached grid has been laid out; before that the width can still be 0. With no clothes the
	 * adapter field is left unchanged.
	 */
	private void initGridView(final FindStyle findStyles) {
		resultGridView.post(new Runnable() {

			@Override
			public void run() {
				if(findStyles.getClothes()!=null){
					adapter = new StyleImageAdapter(getApp().getBitmapManager(
							FindStylesActivity.this), FindStylesActivity.this,
							findStyles.getClothes(), resultGridView.getWidth());
					resultGridView.setAdapter(adapter);
				}
			}
		});
		// Tip and button text are reset to the clothes round, since nextStep relabels them for
		// later rounds.
		resultGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		((TextView) findViewById(R.id.style_result_tip_tv)).setText("选择喜欢的衣服（3件）");
		((Button) findViewById(R.id.find_style_sure_btn)).setText(getString(R.string.next));
	}

	List<StyleOptions> jobOptions;
	List<StyleOptions> colorOptions;
	List<StyleOptions> ageAreaOptions;
	/**
	 * Turns the server options into the picker data: 56 weights (45 to 100 kg), 71 heights (150 to
	 * 220 cm), job and color labels, and age labels rewritten in place on the option objects.
	 */
	private void initData(Options options) {
		jobOptions = options.getJobs();
		colorOptions = options.getColors();
		ageAreaOptions = options.getAge_area();
		// 101 - 45 = 56 slots; value i is stored at index i - 45, e.g. 50 kg at index 5.
		weights = new String[101 - 45];
		heights = new String[221 - 150];
		jobs = new String[jobOptions.size()];
		colors = new String[colorOptions.size()];
		for (int i = 45; i < 101; i++) {
			weights[i - 45] = i + " kg";
		}
		for (int i = 150; i < 221; i++) {
			heights[i - 150] = i + " cm";
		}
		for (int i = 0; i < jobOptions.size(); i++) {
			jobs[i] = jobOptions.get(i).getValue();
		}
		for (int i = 0; i < colorOptions.size(); i++) {
			colors[i] = colorOptions.get(i).getValue();
		}
		for(int i=0;i<ageAreaOptions.size();i++){
			ageAreaOptions.get(i).getValue();
			String age;
			// A value containing "以" gets "岁" inserted before it, e.g. "40以上" becomes "40岁以上"; any
			// other value gets "岁" appended.
			if(ageAreaOptions.get(i).getValue().contains("以")){
				age = ageAreaOptions.get(i).getValue().replace("以", "岁以");
			}else{
				age = ageAreaOptions.get(i).getValue()+"岁";
			}
			ageAreaOptions.get(i).setValue(age);
		}
		// initViewValues reads from these lists, so it must run after they are filled.
		initColorViews(colorOptions);
		initViewValues();
	}

	/**
	 * Only the age and job fields record an id here; height and weight are read back from their
	 * TextView text at submit time.
	 */
	public void setValue(TextView tv, StyleOptions val) {
		if (tv.getId() == R.id.style_condition_tv1) {
			age_area_id = val.getId();
		} else if (tv.getId() == R.id.style_condition_tv4) {
			job_id = val.getId();
		}
	}

	private String job_id;
	private String age_area_id;

	private void initColorViews(List<StyleOptions> list) {
		colorAdapter = new ColorAdapter(this, list);
		gridView.setAdapter(colorAdapter);
	}

	/**
	 * Defaults: second age option, heights[20] = "170 cm", weights[5] = "50 kg" and the third job.
	 * At least two age options and three jobs must be present or get() throws.
	 */
	private void initViewValues() {
		String age = ageAreaOptions.get(1).getValue();
		((TextView) findViewById(R.id.style_condition_tv1)).setText(age);
		((TextView) findViewById(R.id.style_condition_tv2)).setText(heights[20]);
		((TextView) findViewById(R.id.style_condition_tv3)).setText(weights[5]);
		((TextView) findViewById(R.id.style_condition_tv4)).setText(jobOptions.get(2).getValue());
		heightStr = heights[20];
		weightStr = weights[5];
		job_id = jobOptions.get(2).getId();
		age_area_id = ageAreaOptions.get(1).getId();
	}

	/**
	 * Sends request code 1; the loading dialog is dismissed when loadData receives the answer.
	 */
	private void findStyle(String age_area_id,String weightStr,String heightStr,String job_id,String color_ids) {
		User u = getApp().getUserInfo();
		DataCenter.getInstance().findStyles(FindStylesActivity.this,
				u.getToken(), u.getUid(), age_area_id,weightStr, heightStr,job_id ,color_ids, 1);
		showMLoadingDialog();
	}

	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		dimissLoadingDialog();
		if (what == 0) {
			OptionsResponse re = (OptionsResponse) result;
			initData(re.getData());
		} else if (what == 1) {
			FindStyleResponse response = (FindStyleResponse) result;
			// The container is cleared before either layout is re-added, so it holds one child;
			// with no data the form comes back.
			containerLayout.removeAllViews();
			if (response != null && response.getData() != null) {
				// A new search restarts the three rounds with no collected ids.
				step = 0;
				aids = "";
				containerLayout.addView(resultLayout);
				findStyles = response.getData();
				initGridView(response.getData());
			} else {
				containerLayout.addView(configLayout);
			}
		} else if (what == 2) {
			saveData(result);
		} else if(what == 3){
			StyleResponse response = (StyleResponse) result;
			if (response != null && response.getData() != null) {
				styles = response.getData();
				isShowMenu(true);
				initStyleMenu(styles,clickListener);
				int styleSize = styles.size();
				String[] keywords = new String[styleSize];
				for (int i = 0; i < styleSize; i++) {
					keywords[i] = styles.get(i).getName();
					styles.get(i).getAid();
				}
				// Each tag gets a sixth of the screen width, so a row of six fits, e.g. 720 px
				// gives 120 px per tag.
				int textWidth = DensityUtil.getScreenWH(this)[0] / 6;
				// 随机生成云标签
				Random random = new Random();
				// One padding from 5 to 14 px is shared by all tags built in this pass.
				int paddinSize = random.nextInt(10) + 5;
				for (int i = 0; i < 6 && i < styleSize; i++) {
					TextView textViewc = new TextView(this);
					// Full alpha with a random value 0 to 80 in the low byte, i.e. only the blue
					// channel, giving dark text; nextInt returning 64 yields 0xff000040.
					int ranColor = 0xff000000 | random.nextInt(81);
					int txtSize = random.nextInt(TEXT_SIZE_MAX
							- TEXT_SIZE_MIN + 1)
							+ TEXT_SIZE_MIN;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT);
					textViewc.setLayoutParams(params);//设置大小
					textViewc.setGravity(Gravity.CENTER);
					textViewc.setTextColor(ranColor);//设置文字颜色
					textViewc.setPadding(paddinSize, 8, 8, 8);//内边距,后面参数为上右下,也可以调用只设置一个左内边的
					textViewc.setText(styles.get(i).getName());
					textViewc.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);//动态随机设置字体大小
					textViewc.setHeight(65);
					textViewc.setWidth(textWidth);
					textViewc.setOnClickListener(cloudTagsListener);
					textViewc.setTag(styles.get(i));
					my_styles_cloud1.addView(textViewc);
				}		
				// Fixed middle row of the cloud: index 13 and 15 fill the two tags in the layout
				// and 14 is a fixed label (rows use indices 0-5, 6-11, 13 and 15, each only where
				// the list has it).
				for (int i = 13; i < (13+3); i++) {
					TextView textViewc = new TextView(this);
					
					// The fixed label is set whatever the list size; indices 13 and 15 fill their
					// tags only when the list is long enough.
					if (i == 14) {
						TextView textView2 = (TextView) findViewById(R.id.find_stylels_item2);
						textView2.setText("找到你的Style");
						textView2.setPadding(30, paddinSize, paddinSize, paddinSize);
						textView2.setTextColor(getResources().getColor(R.color.black));
					} else if (i == 13 && i < styleSize) {
						TextView textView1 = (TextView) findViewById(R.id.find_stylels_item1);
						textView1.setText(styles.get(i).getName());
						int ranColor = 0xff000000 | random.nextInt(81);
						textView1.setTextColor(ranColor);
						textView1.setPadding(paddinSize, 8, paddinSize, 8);
						textView1.setText(styles.get(i).getName());
						textView1.setOnClickListener(cloudTagsListener);
						textView1.setTag(styles.get(i));
					} else if (i == 15 && i < styleSize) {
						TextView textView3 = (TextView) findViewById(R.id.find_stylels_item3);
						textView3.setText(styles.get(i).getName());
						int ranColor = 0xff000000 | random.nextInt(81);
						textView3.setTextColor(ranColor);
						textView3.setPadding(paddinSize, 8, paddinSize, 8);
						textView3.setText(styles.get(i).getName());
						textView3.setOnClickListener(cloudTagsListener);
						textView3.setTag(styles.get(i));
					}
					my_styles_cloud2.addView(textViewc);
				}
				// Third row uses indices 6 to 11, stopping at the end of the list; setTextSize
				// without a unit is also in sp.
				for (int i = 5+1; i < (5+1)+6 && i < styleSize; i++) {
					int txtSize = random.nextInt(TEXT_SIZE_MAX
							- TEXT_SIZE_MIN + 1)
							+ TEXT_SIZE_MIN;
					TextView textViewc = new TextView(this);
					textViewc.setText(styles.get(i).getName());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT);
					textViewc.setLayoutParams(params);//设置大小
					int ranColor = 0xff000000 | random.nextInt(81);
					textViewc.setTextColor(ranColor);
					textViewc.setPadding(8, 8, 8, 8);//内边距,后面参数为上右下,也可以调用只设置一个左内边的
					textViewc.setWidth(textWidth);
					textViewc.setHeight(65);
					textViewc.setTextSize(txtSize);//动态随机设置字体大小
					textViewc.setOnClickListener(cloudTagsListener);
					textViewc.setTag(styles.get(i));

					textViewc.setText(styles.get(i).getName());
					my_styles_cloud3.addView(textViewc);
				}	
			}
		}
	}
	
	/**
	 * Grid item clicks go through ClickItemListener, which hands the adapter's item for that
	 * position to the given IClickListener.
	 */
	public void initStyleMenu(List<Style> list,IClickListener l){
		GridView gridView  = (GridView)view.findViewById(R.id.style_type_gridview);
		gridView.setAdapter(new StyleAdapter(this,list,getApp().getBitmapManager(this)));
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new ClickItemListener(l));
	}

	/**
	 * Closes the menu, then opens StyleShowActivity with the Style under the key "style"; a null
	 * item does nothing.
	 */
	private IClickListener clickListener = new IClickListener() {
		
		@Override
		public void click(Object o,String keyword) {
			if(o!=null){
				showContent();
				Style style = (Style) o ;
				Bundle bundle = new Bundle();
				bundle.putSerializable("style",style);
				IntentUtil.go2Activity(FindStylesActivity.this, StyleShowActivity.class, bundle);
			}
			
		}
	};
	
	/**
	 * Both overloads end in the two-argument one, so every content view is registered with the
	 * helper as the above view; this one defaults to fill-parent size.
	 */
	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}


	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		mHelper.registerAboveContentView(v);
	}

	/**
	 * When the activity's own tree has no view with this id, the helper's lookup is tried, and
	 * null is returned if neither finds one.
	 */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null)
			v = mHelper.findViewById(id);
		return v;
	}

	/**
	 * Every touch is fed to the detector first; its result is ignored, so gestures never consume
	 * touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	private class GestureListener implements GestureDetector.OnGestureListener, View.OnClickListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A right-to-left fling of more than 80 px with under 40 px vertical drift opens the
			// menu, e.g. x 300 to 200 with y changing by 10; only when sliding is enabled.
			if(e1.getX() - e2.getX() > 80  && Math.abs(e1.getY() - e2.getY()) < 40 ){ 
				if(sm.isSlidingEnabled()){
					mHelper.showMenu();
				}
	   }
			
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onClick(View v) {

		}

	}

	public void showContent() {
		mHelper.showContent();
	}

	public void showMenu() {
		mHelper.showMenu();
	}
	
	/**
	 * Code 1 leads to MyStylesActivity and closes this screen; any other code shows the server
	 * message. Nothing happens when the response or its data is null.
	 */
	private void saveData(Response result) {
		StyleResponse response = (StyleResponse) result;
		if (response != null && response.getData() != null) {
			if (response.getCode() == 1) {
				IntentUtil.go2Activity(this, MyStylesActivity.class, null);
				finish();
			} else {
				showToast(response.getMsg());
			}
		}
	}
	
	private void getAllStyle(){
		DataCenter.getInstance().getAllStyle(FindStylesActivity.this, 3);
	}

	/**
	 * Each cloud tag carries its Style as the view tag, set when the tag was built.
	 */
	private View.OnClickListener cloudTagsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v instanceof TextView){		
				Style style = (Style) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putSerializable("style", style);
				IntentUtil.go2Activity(FindStylesActivity.this, StyleShowActivity.class, bundle);
			}
		}
	};

	/**
	 * Shared by the title buttons, the form's submit button and the result layout's buttons.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_style_sure_btn:
				// Exactly three items must be selected; rounds 0 and 1 advance, round 2 saves.
				if (adapter != null && adapter.getSelectedCount() == 3) {
					if (step < 2) {
						nextStep();
					} else {
						submitStyle();
					}
				} else {
					showToast("请选择三个");
				}
				break;
			case R.id.find_style_change_btn:
				changeStyle();
				break;
			case R.id.find_styles_submit_btn:
				// Height and weight are sent as bare numbers, e.g. "50 kg" becomes "50"; age and
				// job send the ids stored by setValue or initViewValues.
				color_ids = colorAdapter.getColorIds();
				weightStr = ((TextView) findViewById(R.id.style_condition_tv3)).getText().toString().replace(" kg", "");
				heightStr = ((TextView) findViewById(R.id.style_condition_tv2)).getText().toString().replace(" cm", "");
				findStyle(age_area_id, weightStr, heightStr, job_id, color_ids);
				break;
			case R.id.main_title_left_btn:
				// While results are shown, the left button returns to the form instead of closing.
				if(findStyles!=null){
					back();
				}else{
					finish();
				}
				break;
			case R.id.main_title_right_btn:
				showMenu();
				break;
			}
			
		}
	};

	/**
	 * The wrapped options carry only a value and no id.
	 */
	private List<StyleOptions> array2List(String[] arr){
		List<StyleOptions> list = new ArrayList<StyleOptions>();
		for(int i=0;i<arr.length;i++){
			StyleOptions options = new StyleOptions();
			options.setValue(arr[i]);
			list.add(options);
		}
		return list;
	}
	
	/**
	 * Rounds done: 0 is clothes, 1 shoes, 2 bags.
	 */
	private int step=0;
	/**
	 * Ids picked in finished rounds, appended from each adapter's getAids().
	 */
	private String aids = "";
	/**
	 * Builds a fresh adapter from the current one's lists, map, ids and index and sets it on the
	 * grid; nothing happens without an adapter.
	 */
	private void changeStyle() {
		if(adapter!=null){
			adapter = new StyleImageAdapter(getApp().getBitmapManager(this), this, adapter
							.getAllList(), adapter.getList(), adapter.getMap(),
							adapter.getAids(),resultGridView.getWidth(), adapter.getIndex());
			resultGridView.setAdapter(adapter);
		}
	}

	/**
	 * step is raised before the list is chosen, so the first call shows shoes and the second shows
	 * bags and relabels the button. The finished round's ids are added before the adapter is
	 * replaced.
	 */
	private void nextStep() {
		step++;
		aids += adapter.getAids();
		List<Style> list = new ArrayList<Style>();
		if (step == 1) {
			list = findStyles.getShoes();
			((TextView) findViewById(R.id.style_result_tip_tv)).setText("选择喜欢的鞋子（3个）");
		} else if(step==2){
			list = findStyles.getBags();
			((TextView) findViewById(R.id.style_result_tip_tv)).setText("选择喜欢的包包（3个）");
			((Button) findViewById(R.id.find_style_sure_btn)).setText("确定");
		}
		// The grid has been laid out since the clothes round, so its width is read directly here.
		adapter = new StyleImageAdapter(getApp().getBitmapManager(this), this, list, resultGridView.getWidth());
		resultGridView.setAdapter(adapter);
	}

	/**
	 * Joins earlier rounds with the current one and drops the first character of the joined string
	 * before sending with request code 2.
	 */
	private void submitStyle() {
		User u = getApp().getUserInfo();
		String ids = aids + adapter.getAids();
		ids = ids.substring(1);
		DataCenter.getInstance().saveStyles(FindStylesActivity.this,
				u.getToken(), u.getUid(), ids, 2);
		showMLoadingDialog();
	}

	@Override
	protected void resume() {
		if (getApp().isLogin()) {
			DataCenter.getInstance().getStyleCondition(FindStylesActivity.this,
					getApp().getUserInfo().getToken(),
					getApp().getUserInfo().getUid(), 0);
		} else {
			if (isFirst) {
				IntentUtil
						.go2Activity(FindStylesActivity.this,
								LoginActivity.class, null);
			} else {
				finish();
			}
		}
		isFirst = false;
	}

	@Override
	public void destroy() {

	}

	private PullDownWindow mPullDownWindow;

	/**
	 * Clearing adapter and findStyles makes the back key and left button close the screen next
	 * time; the form keeps its chosen values.
	 */
	private void back() {
		adapter = null;
		findStyles = null;
		containerLayout.removeAllViews();
		containerLayout.addView(configLayout);
	}
	
	/**
	 * While results are shown, the back key is consumed and the conditions form comes back.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isBack = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && findStyles!=null){
			back();
			isBack = true;
		}else{
			// Any other key, or back on the form, gets the default handling.
			isBack = super.onKeyUp(keyCode, event);
		}
		return isBack;
	}

	private View.OnClickListener conditionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Heights and weights are wrapped into new option lists on each click; the height and
			// job fields use the second top background.
			List<StyleOptions> list = ageAreaOptions;
			int topBg = R.drawable.menu_top_bg;
			switch (v.getId()) {
			case R.id.style_condition_tv1:
				list = ageAreaOptions;
				break;
			case R.id.style_condition_tv2:
				list = array2List(heights);
				topBg = R.drawable.menu_top_bg2;
				break;
			case R.id.style_condition_tv3:
				list = array2List(weights);
				break;
			case R.id.style_condition_tv4:
				list = jobOptions;
				topBg = R.drawable.menu_top_bg2;
				break;
			}
			mPullDownWindow.show(v, list, topBg);
		}
	};
	/**
	 * Adapts grid item clicks to IClickListener, passing the adapter's item and a null keyword.
	 */
	private class ClickItemListener implements AdapterView.OnItemClickListener{
		private IClickListener l;
		public ClickItemListener(IClickListener l){
			this.l = l;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			BaseAdapter adapter = (BaseAdapter) parent.getAdapter();				
			if(l!=null){
				l.click(adapter.getItem(position),null);
			}
		}

	}
}
