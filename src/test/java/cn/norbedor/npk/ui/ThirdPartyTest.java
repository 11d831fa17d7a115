/*
 * Signs in, binds and shares through third-party providers served by StubServer. OauthPage plays
 * each provider's authorization page and hands its result back to the calling screen. Tokens are
 * read back through DataCenter under a provider key such as "sina" or "tqq". Posts are read from
 * Providers.posts, whose last entry is the post just made, and assertShared waits for the result
 * dialog and checks its message.
 */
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.ShareWindow;
import cn.norbedor.npk.Waits;
import cn.norbedor.thirdparty.ThirdData;
import cn.norbedor.utils.Storage;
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
		// Three login buttons, paired by index with the nick names the server gives for each.
		// Every round logs out first, so the wait on isLogin sees only that round's sign-in.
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
		// There is nothing to wait for: a refused page must leave no login, the login screen not
		// finishing, and no stored "sina" data.
		Waits.until("nothing", () -> true);
		assertFalse(app().isLogin() || login.isFinishing());
		assertNull(DataCenter.getInstance().getOauthDataByName(login, "sina"));
	}

	@Test
	public void bindsAndUnbindsTencentWeibo() throws Exception {
		final BindingActivity binding = Robolectric.buildActivity(BindingActivity.class).setup().get();
		View tencent = binding.findViewById(R.id.setting_slide_btn2);
		// Sliding while unbound starts authorization and stores a "tqq" token. Sliding while bound
		// asks first, and the positive button then removes the token.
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
		Storage.setBitmap(null); // no picture in hand: the text goes as a plain weibo
		Intent intent = new Intent().putExtra("share_id", "101");
		final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		Waits.until("the product", () -> "条纹T恤".equals(((TextView) details
				.findViewById(R.id.details_info_content_tv)).getText().toString()));
		details.findViewById(R.id.main_title_right_btn).performClick();
		// The share menu is a popup window. Its button opens ShareActivity, which must be
		// authorized before it can post.
		shadowOf(details.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_tx_btn).performClick();
		final ShareActivity share = Screens.next(details, ShareActivity.class);
		OauthPage.grant(share);
		Waits.until("the token", () -> token(share, "tqq") != null);
		((EditText) share.findViewById(R.id.share_msg_ev)).setText("纯棉100%，夏天穿正好");
		share.findViewById(R.id.main_title_right_btn).performClick();
		// The newest "tqq" post starts with the typed text.
		assertShared();
		List<String> posts = Providers.posts("tqq");
		assertTrue(posts.get(posts.size() - 1).startsWith("纯棉100%，夏天穿正好"));

		// Sharing from ShareSianActivity with type "tqq" adds exactly one post, at index
		// posts.size(). It starts with the text and a space and ends with " [pic]".
		final ShareSianActivity withPicture = Robolectric.buildActivity(ShareSianActivity.class,
				new Intent().putExtra("type", "tqq")).setup().get();
		((EditText) withPicture.findViewById(R.id.share_msg_ev)).setText("100%纯棉+透气");
		withPicture.findViewById(R.id.main_title_right_btn).performClick();
		Waits.until("the weibo with its picture", () -> Providers.posts("tqq").size() == posts.size() + 1);
		String post = Providers.posts("tqq").get(posts.size());
		assertTrue(post, post.startsWith("100%纯棉+透气 ") && post.endsWith(" [pic]"));
	}

	@Test
	@Config(qualifiers = "h800dp") // room for all six friends
	public void sharesToSinaWithTheTypedTextAndOnlyTheTickedFriends() throws Exception {
		// A "weixin" type makes the screen finish at once; only the "sina" screen below stays open
		// to show friends.
		assertTrue(Robolectric.buildActivity(ShareSianActivity.class, new Intent().putExtra("type", "weixin")).setup().get().isFinishing());
		final ShareSianActivity share = Robolectric.buildActivity(ShareSianActivity.class,
				new Intent().putExtra("type", "sina")).setup().get();
		OauthPage.grant(share);
		final ListView friends = (ListView) share.findViewById(R.id.sinafriends_listview);
		Waits.until("the mutual friends", () -> friends.getChildCount() == 6);
		for (int i = 0; i < 6; i++) {
			shadowOf(friends).performItemClick(i); // six ticked: the most there may be
		}
		// Unticking positions 1, 3, 4 and 5 leaves 0 and 2 ticked. Those are the two names that
		// must follow the text as mentions.
		for (int i : new int[] { 1, 3, 4, 5 }) {
			shadowOf(friends).performItemClick(i); // unticked again
		}
		// Empty text is refused with a toast before anything is posted.
		share.findViewById(R.id.main_title_right_btn).performClick();
		assertTrue(ShadowToast.showedToast("请输入分享内容"));
		((EditText) share.findViewById(R.id.share_msg_ev)).setText("周末穿什么");
		share.findViewById(R.id.main_title_right_btn).performClick();
		assertShared();
		List<String> posts = Providers.posts("sina");
		String post = posts.get(posts.size() - 1);
		// The post is the text, a space, the two ticked friends each prefixed by @, then a space,
		// and it ends with " [pic]".
		assertTrue(post, post.startsWith("周末穿什么 @穿搭控小杰@衣橱日记 ") && post.endsWith(" [pic]"));
	}

	@Test
	public void sharesToWeChatTheContentTheMenuWasLastGiven() throws Exception {
		// A plain Activity hosts the ShareWindow. Installing the package set in wx makes that app
		// look installed to the package manager.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.applicationInfo = new ApplicationInfo();
		wx.applicationInfo.packageName = wx.packageName;
		shadowOf(host.getPackageManager()).installPackage(wx);
		ShareWindow window = new ShareWindow(host);
		View menu = null;
		for (String content : new String[] { "条纹T恤", "纯棉条纹T恤" }) {
			Bundle b = new Bundle();
			b.putString("content", content);
			window.setContent(b);
			window.show(host.getWindow().getDecorView());
			// The menu view from the first show is kept and used again in the second round. This
			// checks that the same menu sends the content from the latest setContent, not the
			// content it was built with.
			menu = menu == null ? shadowOf(host.getApplication()).getLatestPopupWindow().getContentView() : menu;
			menu.findViewById(R.id.share_wx_btn).performClick();
			// The second popup's send-to-friend button starts an activity whose EXTRA_TEXT must
			// equal this round's content.
			shadowOf(host.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.send_friend).performClick();
			assertEquals(content, shadowOf(host).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	private static void assertShared() {
		Waits.until("the result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("分享成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static String token(Context c, String name) {
		ThirdData d = DataCenter.getInstance().getOauthDataByName(c, name);
		// Null when nothing is stored for that provider.
		return d == null ? null : d.getAccess_token();
	}

	/** A tap on a SlideButton, and its slide played out. */
	private static void slide(View button) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, and the event is recycled after dispatch; 500 ms of looper
		// time then lets the slide run to its end.
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
		button.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
