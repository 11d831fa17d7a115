/*
 * Two tests cover the style conditions screen. The first checks that the wheel popup changes only
 * the condition tapped last, and that a pause and resume reloads the options without adding the
 * colours twice and keeps the picked colour marked. The second feeds loadData, with request 1, a
 * result whose data holds no clothes. It checks that the confirm button then answers with "请选择三个".
 */
package cn.norbedor.npk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.npk.entity.FindStyle;
import cn.norbedor.npk.entity.json.FindStyleResponse;
import cn.norbedor.view.wheelview.WheelView;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindStyleActivityTest {

	@Test
	public void turningTheWheelChangesOnlyTheConditionTappedLast() {
		StubServer.reset();
		Screens.login("小南", "123456");
		ActivityController<FindStyleActivity> screen = Robolectric.buildActivity(FindStyleActivity.class).setup();
		FindStyleActivity find = screen.get();
		final TextView age = (TextView) find.findViewById(R.id.style_condition_tv1);
		final TextView height = (TextView) find.findViewById(R.id.style_condition_tv2);
		Waits.until("the conditions", () -> "26-30".equals(age.getText().toString()));
		// Age is tapped before height, so the wheel in the latest popup belongs to height, and age
		// must keep its loaded "26-30".
		age.performClick();
		height.performClick();
		WheelView wheel = (WheelView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		wheel.setCurrentItem(3);
		// Item 3 of the height wheel shows as " 153 ", spaces included.
		assertEquals(" 153 ", height.getText().toString());
		assertEquals("26-30", age.getText().toString());

		// back on the page, the options reload: the six colours once, the picked one still marked
		ViewGroup colours = (ViewGroup) find.findViewById(R.id.style_item_color_layout);
		colours.getChildAt(0).performClick();
		screen.pause().resume();
		// The height returning to "170" shows that the options were loaded again; the count of six
		// proves the colours were not appended a second time.
		Waits.until("the options again", () -> "170".equals(height.getText().toString()));
		assertEquals(6, colours.getChildCount());
		assertEquals(View.VISIBLE, colours.getChildAt(0).findViewById(R.id.find_style_shenlan_flag_iv).getVisibility());
	}

	@Test
	public void aResultWithoutClothesAsksForThreePicks() {
		StubServer.reset();
		Screens.login("小南", "123456");
		FindStyleActivity find = Robolectric.buildActivity(FindStyleActivity.class).setup().get();
		FindStyleResponse response = new FindStyleResponse();
		response.setData(new FindStyle());
		find.loadData(1, response);
		Waits.until("the result shown", () -> true);
		find.findViewById(R.id.find_style_sure_btn).performClick();
		assertEquals("请选择三个", ShadowToast.getTextOfLatestToast());
	}
}
