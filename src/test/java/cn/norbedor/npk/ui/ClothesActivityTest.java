/*
 * Robolectric tests drive the category screen against the stub backend: opening a child category,
 * paging the newest products, sizing the category titles, and paging and refreshing a keyword
 * search. Before each test, setUp resets the stub and builds a fresh category screen. It then
 * waits until the screen's radio group holds six entries, so every test starts from loaded
 * categories. The screens that a tap opens are reached through Screens.next. Tile texts are read
 * through Tiles.of, and the expected counts come from the stub data.
 */
package cn.norbedor.npk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.utils.DensityUtil;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ClothesActivityTest {

	private CateGroyActivity cate;

	@Before
	public void setUp() {
		// The stub is reset before the screen is built, so the screen's first requests see the
		// initial data rather than whatever an earlier test left behind.
		StubServer.reset();
		cate = Robolectric.buildActivity(CateGroyActivity.class).setup().get();
		final RadioGroup group = (RadioGroup) cate.findViewById(R.id.category_cate_group);
		Waits.until("the categories and the stars entry", () -> group.getChildCount() == 6);
	}

	@Test
	public void opensAChildCategoryAndTheNextPageOfTheNewest() {
		final GridView grid = (GridView) cate.findViewById(R.id.category_cate_gridview);
		// The grid gets its adapter only once the children of the first category arrive, and the
		// stub gives three of them.
		Waits.until("the children of the first category", () -> grid.getAdapter() != null && grid.getCount() == 3);
		grid.performItemClick(null, 0, 0);
		final ClothesActivity tees = Screens.next(cate, ClothesActivity.class);
		Waits.until("that category's products", () -> Tiles.of(tees).size() == 2);
		assertTrue(Tiles.of(tees).containsAll(Arrays.asList("条纹T恤 新款", "条纹T恤")));

		((RadioGroup) cate.findViewById(R.id.category_cate_group)).check(5);
		cate.findViewById(R.id.category_zuixin).performClick();
		final ClothesActivity newest = Screens.next(cate, ClothesActivity.class);
		Waits.until("the first page", () -> Tiles.of(newest).size() == 8);
		// A one-pixel scroll is enough to ask for the next page; with pages of eight tiles the
		// count goes from 8 to 16.
		newest.findViewById(R.id.main_waterfall_scroll_view).scrollTo(0, 1);
		Waits.until("the second page", () -> Tiles.of(newest).size() == 16);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void sizesTheCategoryTitlesForTheScreen() {
		final GridView grid = (GridView) cate.findViewById(R.id.category_cate_gridview);
		Waits.until("the children of the first category", () -> grid.getChildCount() == 3);
		TextView title = (TextView) grid.getChildAt(0).findViewById(R.id.clothes_category_item_tv);
		// At xxhdpi one dp is three pixels, so the expected size is about 27 px; the 0.5 tolerance
		// absorbs rounding.
		assertEquals(DensityUtil.dp2Px(cate, 9), title.getTextSize(), 0.5f);
	}

	@Test
	public void pagesThroughAndRefreshesTheResultsOfAKeywordSearch() {
		((EditText) cate.findViewById(R.id.cate_category_ev)).setText("新款");
		cate.findViewById(R.id.category_search_btn).performClick();
		final ClothesActivity found = Screens.next(cate, ClothesActivity.class);
		Waits.until("the first page of results", () -> Tiles.of(found).size() == 8);
		found.findViewById(R.id.main_waterfall_scroll_view).scrollTo(0, 1);
		// The wait asks for more than eight rather than sixteen, because the search has nine
		// matches and the second page brings only one.
		Waits.until("the second page of results", () -> Tiles.of(found).size() > 8);
		for (String t : Tiles.of(found)) {
			assertTrue(t, t.contains("新款"));
		}
		assertEquals(9, Tiles.of(found).size());
		View top = found.findViewById(R.id.main_return_top);
		Waits.until("the return-to-top button laid out", () -> top.getHeight() > 0);
		assertTrue("room for the icon above the ad", top.getHeight() > top.getPaddingBottom());

		View scroll = found.findViewById(R.id.main_waterfall_scroll_view);
		scroll.scrollTo(0, 0);
		Screens.pull((View) scroll.getParent());
		// A refresh reloads only the first page, so the count drops back from 9 to 8 and every
		// tile must still match the keyword.
		Waits.until("the results searched again", () -> Tiles.of(found).size() == 8
				&& Tiles.of(found).stream().allMatch(t -> t.contains("新款")));
	}
}
