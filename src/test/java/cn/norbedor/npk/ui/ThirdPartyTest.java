package cn.norbedor.npk.ui;

import static cn.norbedor.npk.ui.AccountTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.thirdparty.ThirdData;
import stubs.Providers;
import stubs.StubServer;

/** Sign-in, binding and sharing through the providers' stand-ins, their pages played as the WebView would. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

	@Before
	public void setUp() {
		StubServer.reset();
	}

	@Test
	public void logsInWithSinaWeChatAndTaobaoUnderTheirNames() throws Exception {
		int[] buttons = { R.id.login_other_layout4, R.id.login_other_layout5, R.id.login_other_layout2 };
		String[] names = { "型男阿北", "微信阿南", "淘宝小西" };
		for (int i = 0; i < buttons.length; i++) {
			app().exit();
			final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(buttons[i]).performClick();
			OauthPage.grant(login);
			Waits.until("the sign-in as " + names[i], () -> app().isLogin());
			assertEquals(names[i], app().getUserInfo().getNick_name());
			assertTrue(login.isFinishing());
		}
	}

	@Test
	public void aRefusedAuthorizationLeavesTheUserLoggedOut() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_other_layout4).performClick();
		OauthPage.refuse(login);
		Waits.until("nothing", () -> true);
		assertFalse(app().isLogin() || login.isFinishing());
		assertNull(DataCenter.getInstance().getOauthDataByName(login, "sina"));
	}

	@Test
	public void bindsAndUnbindsTencentWeibo() throws Exception {
		final BindingActivity binding = Robolectric.buildActivity(BindingActivity.class).setup().get();
		View tencent = binding.findViewById(R.id.setting_slide_btn2);
		slide(tencent);
		OauthPage.grant(binding);
		Waits.until("the bound token", () -> token(binding, "tqq") != null);
		slide(tencent);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until("the unbinding", () -> token(binding, "tqq") == null);
	}

	@Test
	public void sharesAProductToTencentWeiboFromItsDetails() throws Exception {
		Intent intent = new Intent().putExtra("share_id", "101");
		final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		Waits.until("the product", () -> "条纹T恤".equals(((TextView) details
				.findViewById(R.id.details_info_content_tv)).getText().toString()));
		details.findViewById(R.id.main_title_right_btn).performClick();
		shadowOf(details.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_tx_btn).performClick();
		final ShareActivity share = Screens.next(details, ShareActivity.class);
		OauthPage.grant(share);
		Waits.until("the token", () -> token(share, "tqq") != null);
		((EditText) share.findViewById(R.id.share_msg_ev)).setText("纯棉100%，夏天穿正好");
		share.findViewById(R.id.main_title_right_btn).performClick();
		assertShared();
		List<String> posts = Providers.posts("tqq");
		assertTrue(posts.get(posts.size() - 1).startsWith("纯棉100%，夏天穿正好"));
	}

	@Test
	public void sharesToSinaWithTheTypedTextAndOnlyTheTickedFriends() throws Exception {
		final ShareSianActivity share = Robolectric.buildActivity(ShareSianActivity.class,
				new Intent().putExtra("type", "sina")).setup().get();
		OauthPage.grant(share);
		final ListView friends = (ListView) share.findViewById(R.id.sinafriends_listview);
		Waits.until("the mutual friends", () -> friends.getChildCount() == 3);
		shadowOf(friends).performItemClick(0);
		shadowOf(friends).performItemClick(2);
		((EditText) share.findViewById(R.id.share_msg_ev)).setText("周末穿什么");
		share.findViewById(R.id.main_title_right_btn).performClick();
		assertShared();
		List<String> posts = Providers.posts("sina");
		String post = posts.get(posts.size() - 1);
		assertTrue(post, post.startsWith("周末穿什么 @穿搭控小杰@衣橱日记 ") && post.endsWith(" [pic]"));
	}

	private static void assertShared() {
		Waits.until("the result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("分享成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static String token(Context c, String name) {
		ThirdData d = DataCenter.getInstance().getOauthDataByName(c, name);
		return d == null ? null : d.getAccess_token();
	}

	/** A tap on a SlideButton, and its slide played out. */
	private static void slide(View button) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
		button.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
