/*
 * Covers JiaoNiDa's scene and collocation grids and the product list each one opens. Two tests
 * seed the local cache before the screen starts. They run create() alone to get a Context for
 * saving, then start, resume and show the screen so the seeded pages come first. A pull to refresh
 * then replaces that seeded data with the server's. The store helper wraps an item array in the
 * reply envelope the app saves, under a key from Api.getKey or one built by hand.
 */
package cn.norbedor.npk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.npk.entity.Cache;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JiaoNiDaTest {

	@Before
	public void setUp() {
		StubServer.reset();
	}

	@Test
	public void opensTheProductsOfAScene() {
		JiaoNiDa jiao = Robolectric.buildActivity(JiaoNiDa.class).setup().get();
		final GridView scenes = (GridView) jiao.findViewById(R.id.scene_cate_gridview);
		// The server has 5 scenes. Clicking position 0 opens ScrollListActivity, titled with that
		// scene's name, and it fills one page of 8 products.
		Waits.until("the scenes", () -> scenes.getCount() == 5);
		scenes.performItemClick(null, 0, 0);
		final ScrollListActivity list = Screens.next(jiao, ScrollListActivity.class);
		assertEquals("约会", ((TextView) list.findViewById(R.id.main_title_tv)).getText().toString().trim());
		Waits.until("the scene's products", () -> Tiles.of(list).size() == 8);
	}

	@Test
	public void aPullReplacesWhatWasStoredAndSwitchingTabsAddsNothing() {
		// Only create() runs here, so the activity already exists as a Context for saving the
		// cache, and the later lifecycle steps show what was saved.
		ActivityController<JiaoNiDa> c = Robolectric.buildActivity(JiaoNiDa.class).create();
		// Each stored page holds a single item. A count of 1 therefore tells stored data apart
		// from the server's 5 scenes and 4 collocations.
		store(c.get(), Api.getKey("00013", "1", "8"), "{\"aid\":\"9\",\"name\":\"旧场景\"}");
		store(c.get(), Api.getKey("00015", "", "1", "8"), "{\"id\":\"9\",\"title\":\"旧搭配\"}");
		JiaoNiDa jiao = c.start().resume().visible().get();
		final GridView scenes = (GridView) jiao.findViewById(R.id.scene_cate_gridview);
		Waits.until("the stored scenes", () -> scenes.getCount() == 1);
		// After the pull the grid holds 5, not 6, so a refresh replaces the stored list rather
		// than adding to it.
		Screens.pull(jiao.findViewById(R.id.main_pull_refresh_view));
		Waits.until("the current scenes", () -> scenes.getCount() == 5);

		final GridView collocations = (GridView) jiao.findViewById(R.id.collec_cate_gridview);
		jiao.findViewById(R.id.dapei_relative).performClick();
		// Just after the tab switch the collocation grid still shows its one stored item; only the
		// pull below brings in the 4 current ones.
		assertEquals(1, collocations.getCount());
		Screens.pull(jiao.findViewById(R.id.main_pull_refresh_view_coll));
		Waits.until("the current collocations", () -> collocations.getCount() == 4);

		// Switching away and back again must leave the counts at 5 and 4, so switching tabs adds
		// nothing to either grid.
		jiao.findViewById(R.id.changjing_relative).performClick();
		jiao.findViewById(R.id.dapei_relative).performClick();
		assertEquals(5, scenes.getCount());
		assertEquals(4, collocations.getCount());
	}

	@Test
	public void aStoredCollocationShowsOnlyItsOwnPicturesAndAFailedPageAddsNothing() {
		ActivityController<JiaoNiDa> c = Robolectric.buildActivity(JiaoNiDa.class).create();
		// One picture fragment, reused for every collocation picture and product below.
		String img = "\"img1\":\"http://www.server.example/img/e57373_150x200.png\"";
		// Collocation 99 has two pictures in its sharelist and 98 has none. Row 98 is later drawn
		// into row 99's view, so it must show nothing left over from 99.
		store(c.get(), Api.getKey("00015", "", "1", "8"), "{\"id\":\"99\",\"title\":\"旧搭配\",\"sharelist\":[{" + img
				+ "},{" + img + "}]},{\"id\":\"98\",\"title\":\"空搭配\"}");
		String products = "";
		// Eight products make up a full first page of 8 tiles.
		for (int i = 1; i <= 8; i++) {
			products += (i > 1 ? "," : "") + "{\"share_id\":\"90" + i + "\"," + img
					+ ",\"img_width\":\"300\",\"img_height\":\"400\",\"content\":\"旧款" + i + "\",\"ymd\":\"2024-05-01\"}";
		}
		// The key is "00016", then collocation id 99, then "0", page "1" and page size "8". That
		// is the key of collocation 99's first product page, which the list then shows from the
		// cache.
		store(c.get(), "00016" + "99" + "0" + "1" + "8", products); // the removed collocation's first page
		JiaoNiDa jiao = c.start().resume().visible().get();
		jiao.findViewById(R.id.dapei_relative).performClick();
		final GridView collocations = (GridView) jiao.findViewById(R.id.collec_cate_gridview);
		// Two rows, with the second picture of the first row loaded, mean the stored collocations
		// and their images are on screen before the row view is reused.
		Waits.until("the stored collocations' pictures", () -> collocations.getChildCount() == 2
				&& ((ImageView) collocations.getChildAt(0).findViewById(R.id.collocate_item_iv2)).getDrawable() != null);
		// Handing the first row's view in as the convertView mirrors the grid recycling a row
		// while scrolling.
		View row = collocations.getAdapter().getView(1, collocations.getChildAt(0), collocations); // as on scrolling
		assertNull(((ImageView) row.findViewById(R.id.collocate_item_iv1)).getDrawable());
		assertNull(((ImageView) row.findViewById(R.id.collocate_item_iv2)).getDrawable());

		collocations.performItemClick(null, 0, 0);
		final ScrollListActivity list = Screens.next(jiao, ScrollListActivity.class);
		Waits.until("the stored products", () -> Tiles.of(list).size() == 8);
		View scroll = list.findViewById(R.id.main_waterfall_scroll_view);
		// Scrolling asks for page 2 of a collocation the server refuses, which the toast confirms.
		// A second scroll must either show another refusal or change the tiles, and the last check
		// requires the 8 stored tiles to stay as they were.
		scroll.scrollTo(0, 1);
		Waits.until("the refusal", () -> "搭配不存在".equals(ShadowToast.getTextOfLatestToast()));
		final int refusals = ShadowToast.shownToastCount();
		scroll.scrollTo(0, 2);
		Waits.until("another page", () -> ShadowToast.shownToastCount() > refusals || Tiles.of(list).size() != 8);
		assertEquals(8, Tiles.of(list).size());
	}

	/** A first page kept from an earlier day, as the app stores replies (collocations under the uid, "" logged out). */
	private static void store(JiaoNiDa jiao, String key, String item) {
		Cache stale = new Cache();
		stale.setKey(key);
		// Envelope with code 1 and an empty msg around the item array, in the shape the screen
		// parses.
		stale.setContent("{\"code\":1,\"msg\":\"\",\"data\":[" + item + "]}");
		stale.setTime(String.valueOf(System.currentTimeMillis()));
		DataCenter.getInstance().saveCache(jiao, stale);
	}
}
