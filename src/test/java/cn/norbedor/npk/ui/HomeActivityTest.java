/*
 * Drives the home screen inside MainActivity against StubServer, which is reset before each test.
 * The tests load and switch the product lists, scroll to load the next page, drag the ad banner,
 * and follow an update offer through the download to the installer's intent. Each test builds
 * MainActivity and takes HomeActivity as its local activity manager's current activity, so the
 * home screen is only ever reached through its host. Content arrives after the screen is set up,
 * so every check of loaded tiles, ads or dialogs goes through Waits.until before asserting.
 */
package cn.norbedor.npk.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.view.SlidingLayout;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() {
		StubServer.reset();
	}

	@Test
	public void switchesBetweenNewestAndHotAndLoadsTheNextPageOnScroll() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
		// The newest list shows first, with a full page of 8 tiles; one title known to be in that
		// list confirms which list is on screen.
		Waits.until("the newest products", () -> Tiles.of(home).size() == 8);
		assertTrue(Tiles.of(home).contains("欧美明星同款"));

		// The second title button switches to the hot list. The wait is on a title only that list
		// has. The assertFalse and the unchanged count of 8 then show the newest tiles were
		// replaced, not added to.
		home.findViewById(R.id.home_title_tv2).performClick();
		Waits.until("the hot products", () -> Tiles.of(home).contains("风衣外套 新款"));
		assertFalse(Tiles.of(home).contains("欧美明星同款"));
		assertTrue(Tiles.of(home).size() == 8);

		View scroll = home.findViewById(R.id.main_waterfall_scroll_view);
		// A one-pixel scroll is enough to ask for the next page, which is added to the first: 8 +
		// 8 = 16 tiles.
		scroll.scrollTo(0, 1);
		Waits.until("the second page", () -> Tiles.of(home).size() == 16);
	}

	@Test
	public void theBannerGoesOnePageAPullAndRestsWhileAnotherTabShows() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
		final SlidingLayout banner = (SlidingLayout) home.findViewById(R.id.home_ad_sliding_layout);
		// The drag positions below are fractions of the banner's width, so the width must be
		// non-zero first; 3 children means the ads have arrived.
		Waits.until("the ads", () -> banner.getChildCount() == 3 && banner.getWidth() > 0);
		// a finger pulls the first ad 60% of the way to the left
		float w = banner.getWidth();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at 80% of the width and moves to 50% and then 20%, so it travels
		// 0.8w − 0.2w = 0.6w to the left before lifting.
		float[] xs = { w * 0.8f, w * 0.5f, w * 0.2f };
		for (int i = 0; i < xs.length; i++) {
			banner.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], 10, 0));
		}
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xs[2], 10, 0));
		// A single pull moves exactly one page, from index 0 to 1.
		assertEquals(1, banner.getCurrentIndex());

		// With the second bottom tab showing, 10 s of looper time must leave the banner at index
		// 1, so it does not advance on its own. Back on the first tab, 5 s moves it one page, to
		// 2.
		main.findViewById(R.id.main_bottom_rbn2).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, banner.getCurrentIndex());
		main.findViewById(R.id.main_bottom_rbn1).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, banner.getCurrentIndex());
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() {
		// The server offers 2.0 while the app reports 1.0, so the update check finds a newer
		// version and asks.
		StubServer.release("2.0");
		Api.create().setVersion("1.0"); // as the splash does
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Waits.until("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Accepting the dialog starts the download; the installer activity is started only once
		// that download ends, which is what the next wait watches for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until("the download", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(DownloadToInstallActivity.class.getName(), install.getComponent().getClassName());
		String apk = install.getStringExtra("apkPath");
		// The file must exist with content, not only carry the version's name.
		assertTrue(apk.endsWith("npk-2.0.apk") && new File(apk).length() > 0);

		// Creating the installer with the same intent must start an ACTION_VIEW for the APK MIME
		// type on that exact path, and then finish itself.
		DownloadToInstallActivity installer = Robolectric.buildActivity(DownloadToInstallActivity.class, install).create().get();
		Intent system = shadowOf(installer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		assertEquals("application/vnd.android.package-archive", system.getType());
		assertEquals(apk, system.getData().getPath());
		assertTrue(installer.isFinishing());
	}
}
