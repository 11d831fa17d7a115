/*
 * Taps a style in MyStylesActivity's cloud of 6 words, then checks that StyleShowActivity takes
 * that style as its title and lists its 3 products. MainActivity is set up before the styles
 * screen is built.
 */
package cn.norbedor.npk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StyleShowActivityTest {

	@Test
	public void showsTheProductsOfAStyleTappedInTheCloud() {
		StubServer.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		MyStylesActivity mine = Robolectric.buildActivity(MyStylesActivity.class).setup().get();
		final ViewGroup cloud = (ViewGroup) mine.findViewById(R.id.my_styles_cloud1);
		Waits.until("the style cloud", () -> cloud.getChildCount() == 6);
		assertEquals("优雅", ((TextView) cloud.getChildAt(1)).getText().toString());
		// The second word is tapped, and its text must become the next screen's title.
		cloud.getChildAt(1).performClick();

		final StyleShowActivity show = Screens.next(mine, StyleShowActivity.class);
		assertEquals("优雅", ((TextView) show.findViewById(R.id.style_title_tv)).getText().toString());
		Waits.until("the style's products", () -> Tiles.of(show).size() == 3);
		assertTrue(Tiles.of(show).containsAll(Arrays.asList("小黑裙", "真皮手提包", "小黑裙 新款")));
	}
}
