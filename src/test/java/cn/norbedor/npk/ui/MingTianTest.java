/*
 * Walks the province, city and district pickers through to MingTian and checks the forecast it
 * shows, against StubServer. choose links pick and Screens.next through the three pickers and
 * expects every picker to be finishing by the time MingTian opens. forecast waits for the
 * temperature text, then compares it and the description. The second test starts MingTian directly
 * with a code in "key" and a name in "value".
 */
package cn.norbedor.npk.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.npk.entity.json.ShengFenResponse;
import stubs.StubServer;

/** Province → city → district pickers and MingTian, against the weather.com.cn and k780 stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MingTianTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	/** Clicks the row named name once the picker's list has come. */
	private static void pick(Activity picker, String name) {
		// Waits until the list has rows, then compares name with each row's ShengFenResponse
		// value. The first match is clicked; a name that matches no row fails the test.
		final ListView list = (ListView) picker.findViewById(R.id.sheng_listview);
		Waits.until("the list of " + picker.getClass().getSimpleName(), () -> list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((ShengFenResponse) list.getItemAtPosition(i)).getValue())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail(name + " is not listed");
	}

	private static String dots(Dialog d) {
		// Joins the visibility codes of the views with ids 0, 1 and 2 into one string, so two
		// snapshots taken at different times can be compared.
		return "" + d.findViewById(0).getVisibility() + d.findViewById(1).getVisibility() + d.findViewById(2).getVisibility();
	}

	private static MingTian choose(ShengListView sheng, String province, String city, String district) {
		pick(sheng, province);
		ShiListViewActivity shi = Screens.next(sheng, ShiListViewActivity.class);
		pick(shi, city);
		QuListViewActivity qu = Screens.next(shi, QuListViewActivity.class);
		pick(qu, district);
		MingTian mingtian = Screens.next(qu, MingTian.class);
		assertTrue(sheng.isFinishing() && shi.isFinishing() && qu.isFinishing());
		return mingtian;
	}

	private static void forecast(final MingTian m, String temperature, String description) {
		final TextView wendu = (TextView) m.findViewById(R.id.mingtiang_wendu);
		Waits.until("the forecast", () -> wendu.getText().length() > 0);
		assertEquals(temperature, wendu.getText().toString());
		assertEquals(description, ((TextView) m.findViewById(R.id.mingtian_tianqimiaoshu)).getText().toString());
	}

	@Test
	public void showsTomorrowForThePickedDistrictThenForASecondCity() {
		MingTian haidian = choose(Robolectric.buildActivity(ShengListView.class).setup().get(), "北京", "北京", "海淀");
		assertEquals("海淀", ((TextView) haidian.findViewById(R.id.mingtian_city)).getText().toString());
		forecast(haidian, "25℃/14℃", "多云 南风2级");
		// the loading dots stop with their dialog
		Dialog loading = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		String dots = dots(loading);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(dots, dots(loading));
		ListView days = (ListView) haidian.findViewById(R.id.mingtian_listview);
		// Three day rows; after the menu button the list is visible.
		assertEquals(3, days.getCount());
		haidian.findViewById(R.id.mingtian_menu).performClick();
		assertEquals(View.VISIBLE, days.getVisibility());

		// the first look-up kept k780's cities
		assertEquals("105", DataCenter.getInstance().getCity(haidian, "深圳").getWeaid());
		haidian.findViewById(R.id.mingtian_city).performClick();
		// Tapping the city name opens the province picker again. Picking a second city gives a new
		// MingTian, and the first one must finish.
		MingTian shenzhen = choose(Screens.next(haidian, ShengListView.class), "广东", "深圳", "深圳");
		forecast(shenzhen, "30℃/25℃", "雷阵雨 南风4级");
		assertTrue(haidian.isFinishing());
	}

	@Test
	public void aNameK780LacksIsAskedForByItsCode() {
		// A code whose name is missing from the city list still gets its forecast. An unknown code
		// ends with an error toast that names the code.
		forecast(start("101010102", "海淀区"), "25℃/14℃", "多云 南风2级");
		start("101999999", "无名");
		Waits.until("the error", () -> "城市不存在: 101999999".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static MingTian start(String key, String value) {
		Intent intent = new Intent().putExtra("key", key).putExtra("value", value);
		return Robolectric.buildActivity(MingTian.class, intent).setup().get();
	}
}
