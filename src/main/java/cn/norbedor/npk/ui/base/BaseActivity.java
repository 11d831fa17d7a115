package cn.norbedor.npk.ui.base;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.norbedor.npk.App;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.City;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.ShengFenResponse;
import cn.norbedor.view.LoadingDialog;
import cn.norbedor.view.LoadingView;
import cn.norbedor.view.LoadingViewDialog;

/**
 * Base of every screen: onCreate/onResume/onDestroy run initView/resume/destroy; results arrive
 * through loadData. A screen hosted in MainActivity's tabs (getParent() != null) shows its dialogs
 * through the parent window and leaves the Back key to the parent.
 */
public abstract class BaseActivity extends Activity {

	/** The picker screens that finish together (addActivity / getActivity). */
	private static final List<Activity> activities = new ArrayList<Activity>();

	private Dialog loadingDialog;
	private Dialog mLoadingDialog;
	private GestureDetector gestureDetector;
	private int keyBackClickCount = 0;

	protected abstract void initView();

	protected abstract void resume();

	public abstract void destroy();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A right swipe goes back, like the Back key; a hosted screen leaves that to its parent.
				if (e1 != null && e2 != null && getParent() == null) {
					float dx = e2.getX() - e1.getX();
					float dy = Math.abs(e2.getY() - e1.getY());
					float min = 100 * getResources().getDisplayMetrics().density;
					if (dx > min && dy < dx / 2) {
						defaultFinish();
						return true;
					}
				}
				return false;
			}
		});
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		keyBackClickCount = 0;
		resume();
	}

	@Override
	protected void onDestroy() {
		dimissLoadingDialog();
		activities.remove(this);
		destroy();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (showGestureDetector() && gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Whether a right swipe finishes the screen. */
	protected boolean showGestureDetector() {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Hosted in MainActivity: its onKeyUp pops the tab's back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** A result from the server (through JsonCallBack) or from the cache (through DataCenter). */
	public void loadData(int what, Response result) {
	}

	public void loadCityName(int what, City city) {
	}

	public void loadCityName(int what, List<ShengFenResponse> list) {
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public App getApp() {
		return (App) getApplication();
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void defaultFinish() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/** Dialogs need the window of the activity that is really shown: the parent when hosted. */
	private Activity getHost() {
		return getParent() != null ? getParent() : this;
	}

	public void showLoadingDialog() {
		showLoadingDialog(true);
	}

	/** The loading dots; cancelable says whether Back closes them. */
	public void showLoadingDialog(boolean cancelable) {
		if (getHost().isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingViewDialog(getHost(), R.style.LoadingDialog);
		}
		loadingDialog.setCancelable(cancelable);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/** The spinner dialog, for a submit the user waits on (log in, upload, ...). */
	public void showMLoadingDialog() {
		if (getHost().isFinishing()) {
			return;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(getHost(), R.style.LoadingDialog);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	public void dimissLoadingDialog() {
		dimissLoadingDialog(true);
	}

	/** Closes the loading dots, and with both also the spinner dialog. Safe when none shows. */
	public void dimissLoadingDialog(boolean both) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (both && mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/** A null negText leaves out the negative button; a null listener just closes the dialog. */
	public void showMsgDialog(String title, String msg, String posText, DialogInterface.OnClickListener pos, String negText,
			DialogInterface.OnClickListener neg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getHost());
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(posText, pos);
		if (negText != null) {
			builder.setNegativeButton(negText, neg);
		}
		builder.show();
	}

	/** Asks to confirm; without a cancel listener the dialog cannot be cancelled, one button must be chosen. */
	public void showAlertDialog(String title, String msg, DialogInterface.OnClickListener pos, DialogInterface.OnClickListener neg,
			DialogInterface.OnCancelListener cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getHost());
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", pos);
		builder.setNegativeButton("取消", neg);
		builder.setCancelable(cancel != null);
		builder.setOnCancelListener(cancel);
		builder.show();
	}

	/** Adds a LoadingView (animated dots) to parent. */
	public void showLoadingView(ViewGroup parent, ViewGroup.LayoutParams lp) {
		dismissLoadingView(parent);
		LoadingView view = new LoadingView(this);
		parent.addView(view, lp);
		view.onLoading();
	}

	/** Removes the LoadingViews that showLoadingView added to parent. */
	public void dismissLoadingView(ViewGroup parent) {
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View child = parent.getChildAt(i);
			if (child instanceof LoadingView) {
				((LoadingView) child).onLoadComplete();
				parent.removeViewAt(i);
			}
		}
	}

	/** The first Back shows a hint; a second one within 3 s closes the app. */
	public boolean confirmExit() {
		if (keyBackClickCount++ == 0) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					keyBackClickCount = 0;
				}
			}, 3000);
		} else {
			getHost().finish();
			System.exit(0);
		}
		return true;
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void addActivity(Activity a) {
		activities.add(a);
	}

	public List<Activity> getActivity() {
		return activities;
	}

	/** The title view MainActivity shows above a hosted screen; none by default. */
	public View getTitleLayout() {
		return null;
	}
}
