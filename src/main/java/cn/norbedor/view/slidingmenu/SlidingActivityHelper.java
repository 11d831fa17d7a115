package cn.norbedor.view.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norbedor.npk.R;

/**
 * Gives an activity a SlidingMenu: the activity hands over its content view (from its
 * setContentView) and its menu view, and onPostCreate puts both into the menu.
 */
public class SlidingActivityHelper {

	private Activity mActivity;
	private SlidingMenu mSlidingMenu;
	private View mViewAbove;

	public SlidingActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		mSlidingMenu = (SlidingMenu) LayoutInflater.from(mActivity).inflate(R.layout.main_slidingmenu, null);
	}

	/**
	 * Puts the menu into the activity's content frame, with the content registered by
	 * setContentView in front.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		mSlidingMenu.setContent(mViewAbove);
		frame.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The activity's content view, from its setContentView. */
	public void registerAboveContentView(View v) {
		mViewAbove = v;
	}

	/** The menu; may be called again at any time to show another one. */
	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** Looks a view up inside the menu, or null. */
	public View findViewById(int id) {
		return mSlidingMenu.findViewById(id);
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/**
	 * Back closes a showing menu; true when it did.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return false;
	}
}
