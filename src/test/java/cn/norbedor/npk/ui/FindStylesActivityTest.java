/*
 * One test goes from the style conditions to the saved styles. It covers picking an age and
 * colours, two rounds of picking three clothes three times (the second ending in a failed save and
 * then a saved one), the saved styles and the style cloud. The field find is shared with the
 * helpers. search submits the conditions and waits for nine cells, pick ticks cells and gives
 * their names, and next presses the confirm button.
 */
package cn.norbedor.npk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.npk.entity.json.StyleResponse;
import cn.norbedor.utils.JsonUtil;
import cn.norbedor.view.adapter.ColorAdapter;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindStylesActivityTest {

	private FindStylesActivity find;

	@Test
	public void findsStylesFromTheConditionsAndShowsTheSavedOnesInMyStyle() {
		StubServer.reset();
		Screens.login("小南", "123456");
		find = Robolectric.buildActivity(FindStylesActivity.class).setup().get();
		final GridView colors = (GridView) find.findViewById(R.id.find_styles_color_gridview);
		// The stub gives six colours.
		Waits.until("the conditions", () -> colors.getChildCount() == 6);
		find.findViewById(R.id.style_condition_tv1).performClick();
		ListView ages = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.main_pulldown_listview);
		ages.performItemClick(null, 0, 0);
		assertEquals("18-25岁", text(find.findViewById(R.id.style_condition_tv1)));
		colors.getChildAt(0).performClick();
		// the picked colour's row reused for the next colour shows that one unpicked, and a tap picks it
		View reused = colors.getAdapter().getView(1, colors.getChildAt(0), colors);
		assertEquals(View.GONE, reused.findViewById(R.id.find_style_shenlan_flag_iv).getVisibility());
		reused.performClick();
		assertEquals("1,2", ((ColorAdapter) colors.getAdapter()).getColorIds());

		search();
		pick(6, 7, 8);
		// a volume key leaves the results as they are
		find.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertNotNull(find.findViewById(R.id.find_style_gridview));
		next();
		pick(6, 7, 8);
		next();
		// The left title button leaves the first round, and the second search starts again from
		// the conditions.
		find.findViewById(R.id.main_title_left_btn).performClick();

		search();
		List<String> names = pick(0, 1, 2);
		next();
		pick(0, 3, 4);
		next();
		pick(0, 5, 1);
		// the first save fails (the session is gone); after signing in again the same picks are saved
		StubServer.reset();
		next();
		Waits.until("the failed save", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		Screens.login("小南", "123456");
		next();

		final MyStylesActivity mine = Screens.next(find, MyStylesActivity.class);
		ViewGroup styles = (ViewGroup) mine.findViewById(R.id.mystyles_container_layout);
		assertEquals("主风格：", text(styles.getChildAt(0).findViewById(R.id.mystyle_tip_tv1)));
		for (int i = 0; i < 3; i++) {
			// Each saved style's text plus "衣服" must equal the name picked for it in the first
			// step.
			assertEquals(names.get(i), text(styles.getChildAt(i).findViewById(R.id.mystyle_tv1)) + "衣服");
		}
		// the cloud's middle tag opens the style search
		Waits.until("the style cloud", () -> text(mine.findViewById(R.id.find_stylels_item2)).length() > 0);
		mine.findViewById(R.id.find_stylels_item2).performClick();
		assertEquals(FindStylesActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		// a list of twelve styles makes a cloud too
		StringBuilder twelve = new StringBuilder("{\"code\":1,\"data\":[");
		for (int i = 1; i <= 12; i++) {
			twelve.append(i == 1 ? "" : ",").append("{\"aid\":\"").append(i).append("\",\"name\":\"风格").append(i).append("\"}");
		}
		mine.loadData(3, JsonUtil.read2Object(twelve.append("]}").toString(), StyleResponse.class));
		assertEquals("风格12", text(((ViewGroup) mine.findViewById(R.id.my_styles_cloud3)).getChildAt(11)));
	}

	private void search() {
		find.findViewById(R.id.find_styles_submit_btn).performClick();
		// The grid exists only once results have arrived, so its presence is checked before it is
		// cast.
		Waits.until("the clothes to pick from", () -> find.findViewById(R.id.find_style_gridview) != null
				&& ((GridView) find.findViewById(R.id.find_style_gridview)).getChildCount() == 9);
	}

	/** Ticks cells of the grid shown; gives their names. */
	private List<String> pick(int... cells) {
		GridView grid = (GridView) find.findViewById(R.id.find_style_gridview);
		List<String> names = new ArrayList<String>();
		// The names are given in the order of the cells passed in, so pick(0, 1, 2) yields the
		// names of cells 0, 1 and 2.
		for (int c : cells) {
			grid.getChildAt(c).findViewById(R.id.find_style_item_iv).performClick();
			names.add(text(grid.getChildAt(c).findViewById(R.id.find_style_item_tv)));
		}
		return names;
	}

	private void next() {
		find.findViewById(R.id.find_style_sure_btn).performClick();
		Waits.until("the next step", () -> true);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
