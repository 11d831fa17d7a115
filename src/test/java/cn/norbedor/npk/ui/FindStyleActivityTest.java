package cn.norbedor.npk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.view.wheelview.WheelView;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindStyleActivityTest {

	@Test
	public void turningTheWheelChangesOnlyTheConditionTappedLast() {
		StubServer.reset();
		Screens.login("小南", "123456");
		FindStyleActivity find = Robolectric.buildActivity(FindStyleActivity.class).setup().get();
		final TextView age = (TextView) find.findViewById(R.id.style_condition_tv1);
		TextView height = (TextView) find.findViewById(R.id.style_condition_tv2);
		Waits.until("the conditions", () -> "26-30".equals(age.getText().toString()));
		age.performClick();
		height.performClick();
		WheelView wheel = (WheelView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		wheel.setCurrentItem(3);
		assertEquals(" 153 ", height.getText().toString());
		assertEquals("26-30", age.getText().toString());
	}
}
