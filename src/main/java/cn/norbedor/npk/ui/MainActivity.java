/*
 * Hosts the app's screens as child activities inside one container view, switched by a four-tab
 * bottom radio bar and backed by a right-side sliding menu. Each tab keeps its own stack of scenes
 * in a map keyed by tab index; switchActivity starts or brings up a child through the local
 * activity manager, shows its decor view and title bar, and pushes it onto the stack of whichever
 * tab currIndex names at that moment. Back pops that stack, or, once only one scene is left, asks
 * for a second press before the process exits. The behind view is either the settings buttons or a
 * searchable style grid. A shared listener and flag serialise the bottom bar's slide-in and
 * slide-out animations.
 */
package cn.norbedor.npk.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.App;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.AppScene;
import cn.norbedor.npk.entity.Style;
import cn.norbedor.npk.interf.IAnimationEnd;
import cn.norbedor.npk.interf.IClickListener;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.adapter.StyleAdapter;
import cn.norbedor.view.slidingmenu.SlidingActivityHelper;
import cn.norbedor.view.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * A tab's selection first moves the cursor, which updates currIndex and lastIndex, and only then
 * switches the child activity, so the new scene lands in the new tab's stack.
 */
@SuppressWarnings("deprecation")
@SuppressLint({"HandlerLeak", "UseSparseArrays"})
public class MainActivity extends ActivityGroup{
	private RadioGroup mainGroup;
	private ImageView cursor;
	// Width in pixels of one tab slot, which is the screen width divided by the number of radio
	// buttons; the cursor is moved in steps of this size.
	private int offset;
	// Tab index that was current before the latest cursor move; ChangeListener uses it to restore
	// that button's normal background.
	private int lastIndex;
	private int currIndex;
	// Maps a tab index to its stack of scenes; the last entry is the scene on screen, and tags
	// within a list are unique because addActivity removes a match before appending.
	private HashMap<Integer, ArrayList<AppScene> > activitys;
	private MenuAnimationListener animationListener;
	public RelativeLayout bottomLayout;
	private FrameLayout titleLayout;
	private LinearLayout container = null;
	private SlidingMenu sm;
	private SlidingActivityHelper mHelper;
	BitmapManager bitmapManager;

	private GestureDetector detector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must exist before setContentView, because the overridden setContentView
		// registers the content with it, and before the menu setup that hands it the behind view.
		mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);
        
		bitmapManager = ((App) getApplication()).getBitmapManager(this);
		initSettingMenu();
		initSlidingMenu();
		
		setContentView(LayoutInflater.from(this).inflate(R.layout.main_layout, null));
		bottomLayout = (RelativeLayout) findViewById(R.id.main_bottom_layout);
		titleLayout = (FrameLayout) findViewById(R.id.main_head_layout);
		container = (LinearLayout) findViewById(R.id.main_container_view);
		
		initBottomLayout();
		
		animationListener = new MenuAnimationListener();
		
		// Must be created before the first switchActivity, whose addActivity writes the scene into
		// this map.
		activitys = new HashMap<Integer, ArrayList<AppScene>>();
		
		App app = (App) getApplication();
		app.setMainActivity(this);
		//初始化进入首页
		switchActivity("HomeActivity", HomeActivity.class);
		
		detector = new GestureDetector(this, new GestureListener());
		
	}
	
	private void initBottomLayout() {
		// The bar height keeps a 95:640 ratio to the screen width; for example, a width of 720
		// gives 720*95/640 = 106 after integer division, plus the padding dimension.
		int screenWidth = DensityUtil.getScreenWH(this)[0];
		int bottomHeiht = screenWidth * 95/640;
		int topMargin = (int) getResources().getDimension(R.dimen.main_bottom_padding_top);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
		p.height = bottomHeiht+topMargin;
		bottomLayout.setLayoutParams(p);
		
		mainGroup = (RadioGroup) findViewById(R.id.main_bottom_group);
		mainGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		cursor = (ImageView) findViewById(R.id.main_bottom_flag_iv);
		// With four radio buttons on a 720-pixel screen, each slot and the cursor are 180 pixels
		// wide.
		offset = DensityUtil.getScreenWH(this)[0]/mainGroup.getChildCount();
		cursor.getLayoutParams().width = offset;
		cursor.getLayoutParams().height = bottomHeiht;
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate(savedInstanceState);
	}
	
	public void change2CurrentActivity() {
		// Only when currIndex is 4 does this re-check the button that lastIndex names; checking a
		// button fires onCheckedChangeListener, which moves the cursor and switches to that tab.
		if (currIndex == 4) {
			if (lastIndex == 0) {
				RadioButton rbn1 = (RadioButton) findViewById(R.id.main_bottom_rbn1);
				rbn1.setChecked(true);
			} else if (lastIndex == 1) {
				RadioButton rbn2 = (RadioButton) findViewById(R.id.main_bottom_rbn2);
				rbn2.setChecked(true);
			} else if (lastIndex == 2) {
				RadioButton rbn3 = (RadioButton) findViewById(R.id.main_bottom_rbn3);
				rbn3.setChecked(true);
			} else if (lastIndex == 3) {
				RadioButton rbn4 = (RadioButton) findViewById(R.id.main_bottom_rbn4);
				rbn4.setChecked(true);
			}
		}
	}
	
	/**
	 * 结束当前Activity
	 */
	public void finishActivity() {
		// Pops the top scene only when at least one other scene stays below it, so with a single
		// scene the same scene is switched to again.
		ArrayList<AppScene> currList = activitys.get(currIndex);
		if (currList.size()>1) {
			currList.remove(currList.size()-1);
		}
		activitys.put(currIndex, currList);
		AppScene used = currList.get(currList.size()-1);
		switchActivity(used.getTag(), used.getC());
	}
	
	public void addActivity(String tag, Class<?> c) {
		// A tab's stack is created on its first use.
		if (activitys.get(currIndex) == null) {
			activitys.put(currIndex, new ArrayList<AppScene>());
		}
		ArrayList<AppScene> currList = activitys.get(currIndex);
		// Removes the first earlier entry with the same tag, so returning to a screen moves it to
		// the top and does not duplicate it.
		for (int i = 0; i < currList.size(); i++) {
			if (currList.get(i).getTag().equals(tag)) {
				currList.remove(i);
				break;
			}
		}
		currList.add(new AppScene(tag, c));
		activitys.put(currIndex, currList);
	}
	
	public void switchActivity(String tag, Class<?> c, Bundle bundle, int flag) {
		// Only the newly started child's window stays in the container; the previous one is
		// detached, not finished.
		container.removeAllViews();
		Intent intent = new Intent(this, c);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.addFlags(flag);
		// The tag is the id under which the local activity manager keeps the child, and it is the
		// same id read back on the next line.
		Window window = getLocalActivityManager().startActivity(tag, intent);
		container.addView(window.getDecorView());
		// The cast requires every class started here to extend BaseActivity; its title view
		// replaces the current title bar.
		setTitleLayout(((BaseActivity)getLocalActivityManager().getActivity(tag)).getTitleLayout());
		addActivity(tag, c);
	}
	public void switchActivity(String tag, Class<?> c) {
		// The short form passes no extras and adds FLAG_ACTIVITY_SINGLE_TOP.
		this.switchActivity(tag, c, null, Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}
	
	public void go2Activity(Class<?> c, Bundle bundle) {
		IntentUtil.go2Activity(this, c, bundle);
	}
	
	public void go2Center(View view) {
		switchActivity("MyShowActivity", MyShowActivity.class);
	}
	

	/**
	 * 按钮切换动画
	 * @param index
	 */
	private void startFlagAnimation(int index) {
		// Re-selecting the current tab leaves the cursor, lastIndex and currIndex untouched.
		if(currIndex == index) {
			return;
		}
    	int x1 = 0;
    	int x2 = 0;
    	if (currIndex < index) {
    		x1 = offset * currIndex;
    		x2 = offset * index;
		} else {
			x1 = offset * currIndex;
			// This simplifies to offset * index: with offset 180, moving from tab 3 to tab 0
			// animates from 540 to 0, and moving from 1 to 3 goes from 180 to 540.
			x2 = offset * (currIndex- (currIndex - index));
		}
    	Animation animation = new TranslateAnimation(x1, x2, 0, 0);
    	lastIndex = currIndex;
    	currIndex = index;
    	// Fill-after keeps the cursor drawn at the end position, since the view's layout position
    	// is never changed.
    	animation.setFillAfter(true);
    	animation.setDuration(300);
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
    		cursor.startAnimation(animation);
		} else {
	    	cursor.setAnimation(animation);
	    	animation.startNow();
		}
		animation.setAnimationListener(new ChangeListener());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen forgets any pending first back press.
		keyBackClickCount = 0;
		change2CurrentActivity();
	}
	
	
	public void setTitleLayout(View view) {
		titleLayout.removeAllViews();
		// A null title view hides the title bar; otherwise the view is added at the bottom of the
		// frame with the home header height.
		if (view != null) {
			int height = (int) getResources().getDimension(R.dimen.home_head_height);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			params.gravity = Gravity.BOTTOM;
			titleLayout.addView(view, params);
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
	}
	 /* (non-Javadoc)
     * @see android.app.Activity#findViewById(int)
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Views not found in the content are then looked up through the sliding-menu helper.
        if (v == null)
            return mHelper.findViewById(id);
        return v;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View v) {
        // With no params given, the content fills the parent in both directions.
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void setContentView(View v, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        // Registering the view lets the helper place it above the sliding menu.
        mHelper.registerAboveContentView(v);
    }
    
    public void showContent() {
        mHelper.showContent();
    }
    
    public void showMenu() {
        mHelper.showMenu();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Give the SlidingMenu a chance to handle the event first. If it doesn't
	    // handle it, call super.
    	boolean flag = mHelper.onKeyUp(keyCode, event);
	    // The back key is handled only when the sliding menu did not consume it; other keys go to
	    // the default handling.
	    if (!flag) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (isEnd()) {
					confirmExit();
					// Returning false for the exit prompt, and true after popping a scene.
					flag = false;
				} else {
					finishActivity();
					flag = true;
				}
			} else {
				flag = super.onKeyUp(keyCode, event);
			}
		}
	    
	    return flag;
	}
    
    // Counts back presses at the bottom of a tab's stack; tab changes and onResume reset it to 0,
    // and the timer resets it 3000 ms after the first press.
    public int keyBackClickCount = 0;
    private void confirmExit() {
		// The post-increment makes the first press show the toast and arm the reset timer, while a
		// second press before the reset exits; later values match no case.
		switch (keyBackClickCount++) {
		case 0:
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					keyBackClickCount = 0;
				}
			}, 3000);
			break;
		case 1:
			exitApp();
			break;
		}
	}
	private void exitApp() {
		finish();
		// System.exit ends the whole process after finishing this activity, not only this screen.
		System.exit(0);
	}
	
    /**
     * 当前栏目是否只剩一个Activity
     * @return
     */
    private boolean isEnd() {
    	// Expects the current tab to have a stack, which addActivity creates the first time that
    	// tab switches to a screen.
    	ArrayList<AppScene> currList = activitys.get(currIndex);
    	return currList.size() == 1;
    }
    
    /**
     * 设置设置菜单
     */
    private void initSlidingMenu() {
    	sm = mHelper.getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The menu sits on the right and opens by dragging anywhere on the content, with no
		// fading.
		sm.setMode(SlidingMenu.RIGHT);
        sm.setFadeEnabled(false);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowDrawable(R.drawable.slidingmenu_shadow);
		sm.setBehindScrollScale(0);
    }
    
    public void isShowMenu(boolean show) {
    	sm.isShow(show);
    }
    
    public void initSettingMenu() {
    	// All six settings buttons share onClickListener, which tells them apart by view id.
    	LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.main_setting_layout, null);
    	view.findViewById(R.id.setting_btn1).setOnClickListener(onClickListener);
    	view.findViewById(R.id.setting_btn2).setOnClickListener(onClickListener);
    	view.findViewById(R.id.setting_btn3).setOnClickListener(onClickListener);
    	view.findViewById(R.id.setting_btn4).setOnClickListener(onClickListener);
    	view.findViewById(R.id.setting_btn5).setOnClickListener(onClickListener);
    	view.findViewById(R.id.setting_btn6).setOnClickListener(onClickListener);
		mHelper.setBehindContentView(view);
    }
    
    // Replaces the behind view with a grid of styles; a tapped item is handed to clickListener
    // through ClickItemListener.
    public void initStyleMenu(List<Style> styles, final IClickListener clickListener) {
    	LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.style_type_layout, null);
    	final GridView gridView = (GridView) view.findViewById(R.id.style_type_gridview);
    	gridView.setAdapter(new StyleAdapter(this, styles, bitmapManager));
    	gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	gridView.setOnItemClickListener(new ClickItemListener(clickListener));
    	initSearchEditText(view, gridView, clickListener, styles);
		mHelper.setBehindContentView(view);
    }
    
    private void initSearchEditText(final View view, final GridView gridView, IClickListener clickListener, final List<Style> originalList) {
    	Button btn = (Button) view.findViewById(R.id.style_search_btn);
    	final EditText edit = (EditText) view.findViewById(R.id.style_search_ev);
    	edit.clearFocus();
    	edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field, as when it is cleared, restores the full list.
				if (s.length() == 0) {
					// Every text change builds a new adapter, either over the full list or over
					// the filtered matches.
					gridView.setAdapter(new StyleAdapter(MainActivity.this, originalList, bitmapManager));
				} else {
					gridView.setAdapter(new StyleAdapter(MainActivity.this, getSearchResult(s), bitmapManager));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
			private List<Style> getSearchResult(CharSequence s) {
				List<Style> styles = new ArrayList<Style>();
				for (int i = 0; i < originalList.size(); i++) {
					// Matching is a case-sensitive substring test on the style name: typing "ab"
					// keeps a style named "cab".
					if (originalList.get(i).getName().contains(s)) {
						styles.add(originalList.get(i));
					}
				}
				return styles;
			}
		});
    	btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
    }
    
    public void initUserView() {
    	// Closes the sliding menu if it is open, leaving the content on screen.
    	if (sm.isMenuShowing()) {
			mHelper.showContent();
		}
    }
    public void showBottomMenu(IAnimationEnd iAnimationEnd) {
    	// The flag blocks a second animation while one runs, so the shared listener's callback is
    	// not replaced mid-run.
    	if (!showBottomAnimation&&bottomLayout.getVisibility() != View.VISIBLE) {
        	int height = (int) getResources().getDimension(R.dimen.main_bottom_height);
        	// Slides the bar up from one bar height below its place to its place, over 200 ms.
        	TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, height,0);
        	translateAnimation.setDuration(200);
        	animationListener.setIAnimationEnd(iAnimationEnd);
        	translateAnimation.setAnimationListener(animationListener);
        	// A GONE bar draws no animation, so it would never end and never show the bar; an
        	// INVISIBLE one keeps its place, runs it, and the listener then makes it VISIBLE.
        	bottomLayout.setVisibility(View.INVISIBLE);
        	bottomLayout.startAnimation(translateAnimation);
		}
	}
	
    public void hideBottomMenu(IAnimationEnd iAnimationEnd) {
    	if (!showBottomAnimation&&bottomLayout.getVisibility() == View.VISIBLE) {
    		int height = (int) getResources().getDimension(R.dimen.main_bottom_height);
    		// Slides the visible bar down by one bar height; the listener makes it GONE when the
    		// animation ends.
    		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height);
    		translateAnimation.setDuration(200);
    		animationListener.setIAnimationEnd(iAnimationEnd);
    		translateAnimation.setAnimationListener(animationListener);
    		bottomLayout.startAnimation(translateAnimation);
		}
	}
    
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is fed to the gesture detector first and its result ignored, so gestures are
		// observed without taking events from child views.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
    
    //按钮选择监听
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.main_bottom_rbn1:
				// Each tab change clears the back-press count so the exit prompt restarts.
				keyBackClickCount = 0;
				startFlagAnimation(0);
				switchActivity("HomeActivity", HomeActivity.class);
				break;
			case R.id.main_bottom_rbn2:
				keyBackClickCount = 0;
				startFlagAnimation(1);
				switchActivity("CateGroyActivity", CateGroyActivity.class);
				break;
			case R.id.main_bottom_rbn3:
				keyBackClickCount = 0;
				startFlagAnimation(2);
				switchActivity("MyGroupActivity", MyGroupActivity.class);
				break;
			case R.id.main_bottom_rbn4:
				keyBackClickCount = 0;
				startFlagAnimation(3);
				// The fourth tab shows MyShowActivity when the app reports a login, and
				// NoLoginActivity otherwise.
				if (((App)getApplication()).isLogin()) {
					go2Center(null);
				} else {
					switchActivity("NoLoginActivity", NoLoginActivity.class);
				}
				break;
			}
		}
	};
	
	//设置监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_btn1:
				IntentUtil.start_activity(MainActivity.this, LoginActivity.class);
				break;
			case R.id.setting_btn2:
				BasicNameValuePair[] values = new BasicNameValuePair[1];
				// The register screen receives a single "show" = "true" pair.
				values[0] = new BasicNameValuePair("show", "true");
				IntentUtil.start_activity(MainActivity.this, RegisterActivity.class,values);
				break;
			case R.id.setting_btn3:
				IntentUtil.start_activity(MainActivity.this, BindingActivity.class);
				break;
			case R.id.setting_btn4:
				IntentUtil.start_activity(MainActivity.this, MobileLoginActivity.class);
				break;
			case R.id.setting_btn5:
				cleanCache();
				break;
			case R.id.setting_btn6:
				IntentUtil.start_activity(MainActivity.this, AboutActivity.class);
				break;
			}
		}
	};
	
	private void cleanCache() {
		// The handler is created on the calling thread, the UI thread when a button is clicked, so
		// the toast runs there once the worker thread posts its message.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(MainActivity.this, "成功清除缓存", Toast.LENGTH_SHORT).show();
			}
		};
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				App app = (App) getApplication();
				BitmapManager bitmapManager = app.getBitmapManager(MainActivity.this);
				bitmapManager.clearCache();
				// Clears both the bitmap cache and the data center cache off the UI thread, then
				// posts message 1; the handler ignores the message code.
				DataCenter.getInstance().cleanCache(MainActivity.this);
				handler.sendEmptyMessage(1);
			}
		});
		// As a daemon thread it does not keep the JVM alive on its own.
		thread.setDaemon(true);
		thread.start();
		
	}
	// One instance serves both bar animations; setIAnimationEnd replaces the callback before each
	// run.
	private class MenuAnimationListener implements Animation.AnimationListener {
		private IAnimationEnd iAnimationEnd;
        @Override
        public void onAnimationStart(Animation animation) {
        	// Raising the flag at start is what makes showBottomMenu and hideBottomMenu refuse new
        	// requests until onAnimationEnd clears it.
        	showBottomAnimation = true;
        }
        public void setIAnimationEnd(IAnimationEnd iAnimationEnd) {
			this.iAnimationEnd = iAnimationEnd;
		}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
        	// A VISIBLE bar was being hidden, so it becomes GONE and the callback's show() runs;
        	// otherwise it was shown, becomes VISIBLE, and hide() runs.
        	if (bottomLayout.getVisibility() == View.VISIBLE) {
        		bottomLayout.setVisibility(View.GONE);
        		if (iAnimationEnd != null) {
        			iAnimationEnd.show();
        		}
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				if (iAnimationEnd != null) {
					iAnimationEnd.hide();
        		}
			}
        	showBottomAnimation = false;
        }
    }
	// True while a bottom bar animation is running.
	private boolean showBottomAnimation = false;
	
	
	private class ChangeListener implements Animation.AnimationListener {
        
        public ChangeListener() {
        }

		@Override
		public void onAnimationStart(Animation animation) {
			// At the start of the cursor move, the previous tab's button gets its normal
			// background back.
			if (lastIndex == 0) {
				RadioButton rbn1 = (RadioButton) findViewById(R.id.main_bottom_rbn1);
				rbn1.setBackgroundResource(R.drawable.shouye);
			} else if (lastIndex == 1) {
				RadioButton rbn2 = (RadioButton) findViewById(R.id.main_bottom_rbn2);
				rbn2.setBackgroundResource(R.drawable.shouye_fenlei);
			} else if (lastIndex == 2) {
				RadioButton rbn3 = (RadioButton) findViewById(R.id.main_bottom_rbn3);
				rbn3.setBackgroundResource(R.drawable.quanzi);
			} else if (lastIndex == 3) {
				RadioButton rbn4 = (RadioButton) findViewById(R.id.main_bottom_rbn4);
				rbn4.setBackgroundResource(R.drawable.shouye_wode);
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// At the end of the move, the new tab's button gets its selected background.
			if (currIndex == 0) {
				RadioButton rbn1 = (RadioButton) findViewById(R.id.main_bottom_rbn1);
				rbn1.setBackgroundResource(R.drawable.shouye_2);
			} else if (currIndex == 1) {
				RadioButton rbn2 = (RadioButton) findViewById(R.id.main_bottom_rbn2);
				rbn2.setBackgroundResource(R.drawable.shouye_fenlei2);
			} else if (currIndex == 2) {
				RadioButton rbn3 = (RadioButton) findViewById(R.id.main_bottom_rbn3);
				rbn3.setBackgroundResource(R.drawable.quanzi_2);
			} else if (currIndex == 3) {
				RadioButton rbn4 = (RadioButton) findViewById(R.id.main_bottom_rbn4);
				rbn4.setBackgroundResource(R.drawable.shouye_wode2);
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
    }
	
	
	private class GestureListener implements View.OnClickListener,
			GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A left swipe covers more than 80 pixels horizontally with under 40 pixels of
			// vertical drift: from x 300 to x 200 with y changing by 10 opens the menu.
			if ((e1.getX() - e2.getX()) > 80
					&& Math.abs(e1.getY() - e2.getY()) < 40) {//表示向左滑动
				if (sm.isSlidingEnabled()) {
					mHelper.showMenu();
				}
			}
			// Returning false leaves the fling unconsumed.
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
	
	
	private class ClickItemListener implements AdapterView.OnItemClickListener {
		private IClickListener listener;
		public ClickItemListener(IClickListener listener) {
			this.listener = listener;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reading the item from the grid's current adapter means a position refers to the
			// filtered list while a search is active.
			BaseAdapter baseAdapter = (BaseAdapter) parent.getAdapter();
			if (listener!=null) {
				Object item = baseAdapter.getItem(position);
				// The listener receives the tapped Style with null as the second argument.
				listener.click(item, null);
			}
		}
	}
	
}
