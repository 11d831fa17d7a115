/*
 * Checks MainActivity's bottom tabs, each showing its own screen as the local activity manager's
 * current activity, and how the Back key walks back through them. Login state is changed directly
 * through App. The controller's pause and resume, followed by an idle looper, lets the fourth tab
 * react to that change.
 */
package cn.norbedor.npk.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.KeyEvent;

import cn.norbedor.npk.App;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.User;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		StubServer.reset();
	}

	@Test
	public void tabsSwitchAndBackPopsTheTabsStackThenAsksBeforeExit() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Kept so the last step can check that returning to the first tab reuses this same
		// HomeActivity instead of making a new one.
		Activity home = current(main);
		assertTrue(home instanceof HomeActivity);
		main.findViewById(R.id.main_bottom_rbn2).performClick();
		assertTrue(current(main) instanceof CateGroyActivity);
		main.findViewById(R.id.main_bottom_rbn4).performClick();
		assertTrue(current(main) instanceof NoLoginActivity);

		// logging in elsewhere: back on the tab, NoLogin hands it on to MyShow
		User user = new User();
		user.setUid("1");
		((App) main.getApplication()).login(user);
		// Pausing, resuming and idling the main looper lets the fourth tab notice the login and
		// replace NoLoginActivity with MyShowActivity.
		controller.pause().resume();
		shadowOf(getMainLooper()).idle();
		assertTrue(current(main) instanceof MyShowActivity);

		// logged out again, Back pops MyShow, then asks before leaving
		((App) main.getApplication()).exit();
		// The first Back pops MyShowActivity and leaves NoLoginActivity. The second has nothing to
		// pop, so it only shows the press-again toast and the activity does not finish.
		back(main);
		assertTrue(current(main) instanceof NoLoginActivity);
		back(main);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		main.findViewById(R.id.main_bottom_rbn1).performClick();
		assertSame(home, current(main));
	}

	private static Activity current(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static void back(MainActivity main) {
		// Both DOWN and UP are sent, then the looper idles so any work posted in response has run
		// before the caller asserts.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(getMainLooper()).idle();
	}
}
