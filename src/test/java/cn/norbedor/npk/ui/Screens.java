package cn.norbedor.npk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.norbedor.npk.App;
import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;

/** Test helper: follows a screen to the one it started, pulls a list down, signs a user in. */
final class Screens {

	private Screens() {
	}

	/** Builds and shows the activity that from starts next (waiting for it), which must be a c. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Waits.until(c.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** A finger dragging the view down by 600 px and letting go (pull-to-refresh). */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 100, 400, 700 };
		for (int i = 0; i < ys.length; i++) {
			touch(v, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, ys[i]);
		}
		touch(v, t, MotionEvent.ACTION_UP, 700);
	}

	private static void touch(View v, long down, int action, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Signs in through the login screen. */
	static void login(String account, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_ev)).setText(account);
		((EditText) login.findViewById(R.id.login_password_ev)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		Waits.until("the sign-in", () -> login.isFinishing() && ((App) login.getApplication()).isLogin());
	}
}
