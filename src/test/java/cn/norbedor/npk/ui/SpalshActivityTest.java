/*
 * Runs the splash screen twice. On a first run it broadcasts a shortcut request, and after two
 * seconds replaces its image with a guide pager whose last page leads to MainActivity. On a later
 * run, with a row already saved in the cache table, it moves on by itself. The home screen it
 * leads to then shows its first page without a loading view.
 */
package cn.norbedor.npk.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.norbedor.db.Db;
import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.npk.entity.Cache;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpalshActivityTest {

	@Before
	public void setUp() {
		StubServer.reset();
	}

	@Test
	public void firstRunShowsGuideAddsShortcutAndLeavesFromItsLastPage() {
		SpalshActivity splash = Robolectric.buildActivity(SpalshActivity.class).setup().get();
		// The shortcut request is the first broadcast sent.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// Two seconds of looper time pass before the guide pager replaces the splash image.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewPager pager = (ViewPager) splash.findViewById(R.id.splash_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.splash_image_iv).getVisibility());

		// Jumps to the third page without animation, and idling lets the page be laid out. Then
		// every child with a click listener is clicked, which leaves the guide from its last page.
		pager.setCurrentItem(2, false);
		shadowOf(getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		// A short idle lets the posted start of MainActivity run.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterRunPrefetchesAndReachesHomeWithTheNewestProducts() {
		// an earlier run left the cache table behind
		Cache earlier = new Cache();
		earlier.setKey("earlier");
		Db.create(RuntimeEnvironment.getApplication()).save(earlier);

		final SpalshActivity splash = Robolectric.buildActivity(SpalshActivity.class).setup().get();
		// The splash moves on by itself, so each poll advances the looper by 100 ms and checks
		// whether it has started the next activity.
		Waits.until("the splash to move on", () -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		assertEquals(View.GONE, splash.findViewById(R.id.splash_pager).getVisibility());
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
		Waits.until("Home's products", () -> Tiles.of(home).size() == 8);
		assertTrue(Tiles.of(home).contains("欧美明星同款"));
		// the first page came from the cache the splash filled; its loading view is gone
		assertFalse(Tiles.loading(home.getWindow().getDecorView()));
	}
}
