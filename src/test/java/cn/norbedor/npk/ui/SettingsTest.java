/*
 * Opens each screen reached from InfoActivity by clicking its row and following the started
 * intent, then drives that screen against StubServer. Tests that need a user sign in first through
 * Screens.login. app() and fill come from AccountTest; fill takes a screen followed by pairs of a
 * view id and its text.
 */
package cn.norbedor.npk.ui;

import static cn.norbedor.npk.ui.AccountTest.app;
import static cn.norbedor.npk.ui.AccountTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import stubs.StubServer;

/** The settings screen (InfoActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		StubServer.reset();
	}

	private static <T extends Activity> T open(int item, Class<T> c) {
		// Each call builds a fresh InfoActivity, clicks the given row and returns the started
		// screen after asserting it is a c.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		info.findViewById(item).performClick();
		return Screens.next(info, c);
	}

	@Test
	public void editsTheProfileAndKeepsTheServersUser() {
		Screens.login("小南", "123456");
		EditInfoActivity edit = open(R.id.info_edit_layout1, EditInfoActivity.class);
		// The edit screen opens with the signed-in user's profile, in which the female button is
		// checked.
		assertTrue(((RadioButton) edit.findViewById(R.id.setting_female)).isChecked());
		fill(edit, R.id.setting_nickname_ev, "南南酱", R.id.setting_info_iv, "换了风格");
		((RadioButton) edit.findViewById(R.id.setting_male)).setChecked(true);
		// The title's right button saves. The wait is on App's user, and once the nick name
		// changes the stored profile has gender "1" after the male button was checked.
		edit.findViewById(R.id.main_title_right_btn).performClick();
		Waits.until("the new profile", () -> "南南酱".equals(app().getUserInfo().getNick_name()));
		assertEquals("1", DataCenter.getInstance().getUserInfo(edit).getGender());
		assertEquals("换了风格", DataCenter.getInstance().getUserInfo(edit).getIntroduce());
	}

	@Test
	public void changesThePasswordAndTheNewOneLogsIn() {
		Screens.login("小南", "123456");
		ChangePwdActivity pwd = open(R.id.info_edit_layout4, ChangePwdActivity.class);
		fill(pwd, R.id.setting_pwd_ev1, "123456", R.id.setting_pwd_ev2, "654", R.id.setting_pwd_ev3, "654");
		pwd.findViewById(R.id.main_title_right_btn).performClick();
		// A new password of 3 characters is refused at once with the 6-to-32 length toast, so no
		// wait is needed.
		assertEquals("输入密码需在6位到32位之间", ShadowToast.getTextOfLatestToast());
		fill(pwd, R.id.setting_pwd_ev2, "654321", R.id.setting_pwd_ev3, "654321");
		pwd.findViewById(R.id.main_title_right_btn).performClick();
		Waits.until("the change", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// After logging out, signing in with the new password shows the change was kept.
		app().exit();
		Screens.login("小南", "654321");
	}

	@Test
	public void sendsFeedbackWhenLoggedOut() {
		// Runs without a login. Content left empty is refused with a toast; once content is filled
		// in, the feedback is sent and the screen finishes with a thank-you toast.
		FeedBackActivity fb = open(R.id.info_feedback_layout, FeedBackActivity.class);
		fill(fb, R.id.feedback_title_ev, "qq 10001");
		fb.findViewById(R.id.main_title_right_btn).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		fill(fb, R.id.feedback_content_ev, "希望多些鞋子");
		fb.findViewById(R.id.main_title_right_btn).performClick();
		Waits.until("the thanks", () -> fb.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() {
		StubServer.release("2.0");
		Api.create().setVersion("1.0");
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// While logged out, the exit row is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.info_exit_layout).getVisibility());
		info.findViewById(R.id.info_update_layout).performClick();
		// The same update flow as from the home screen, started from the settings row; the
		// downloaded file is named after the offered version.
		Waits.until("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until("the download", () -> shadowOf(info).peekNextStartedActivity() != null);
		Intent install = shadowOf(info).getNextStartedActivity();
		assertEquals(DownloadToInstallActivity.class.getName(), install.getComponent().getClassName());
		assertTrue(install.getStringExtra("apkPath").endsWith("npk-2.0.apk"));
	}

	@Test
	public void logsOutAndReturnsToMain() {
		Screens.login("小南", "123456");
		Robolectric.buildActivity(MainActivity.class).setup();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// Logging out clears App's login and the stored user, starts MainActivity and finishes the
		// settings screen.
		info.findViewById(R.id.info_exit_layout).performClick();
		assertFalse(app().isLogin());
		assertNull(DataCenter.getInstance().getUserInfo(info));
		assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
	}
}
