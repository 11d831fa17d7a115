/*
 * Drives the register, password login and phone-code login screens against the stub server, and
 * MainActivity's logged-out tab. Local input checks answer with a toast at once, so those asserts
 * follow the click directly; anything sent to the server is waited for with Waits.until. A login
 * counts as done when the screen finishes, App reports a login and both App and DataCenter hold
 * the user's name.
 */
package cn.norbedor.npk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.norbedor.npk.App;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import stubs.StubServer;

/** Register, log in with a password or a phone code: each logs in, saves the user and closes. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Each test starts from the stub server's reset state.
		StubServer.reset();
	}

	@Test
	public void registersAndIsLoggedIn() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The email goes into the field with the mobile id; registration checks it as an email.
		fill(reg, R.id.reg_mobile_ev, "newbie@example.com", R.id.reg_account_ev, "新人",
				R.id.reg_password_ev, "abcdef", R.id.reg_re_password_ev, "abcdef");
		reg.findViewById(R.id.reg_btn).performClick();
		assertLoggedIn(reg, "新人");
	}

	@Test
	public void registerChecksEmailAndConfirmationBeforeSending() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(reg, R.id.reg_mobile_ev, "not-an-email", R.id.reg_account_ev, "新人",
				R.id.reg_password_ev, "abcdef", R.id.reg_re_password_ev, "abcdeg");
		reg.findViewById(R.id.reg_btn).performClick();
		// Toasted before any request: the email format is checked first, and once it is fixed the
		// confirmation.
		assertEquals("电子邮件格式错误", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.reg_mobile_ev, "newbie@example.com");
		reg.findViewById(R.id.reg_btn).performClick();
		assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logsInWithPasswordAndShowsTheServersMessageForAWrongOne() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入用户账号", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.login_account_ev, "xiaonan@example.com", R.id.login_password_ev, "wrong1");
		login.findViewById(R.id.login_btn).performClick();
		Waits.until("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login neither logs in nor closes the screen, so the same screen can try again.
		assertFalse(app().isLogin() || login.isFinishing());
		fill(login, R.id.login_password_ev, "123456");
		login.findViewById(R.id.login_btn).performClick();
		assertLoggedIn(login, "小南");
	}

	@Test
	public void logsInWithThePhoneCode() {
		MobileLoginActivity m = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
		fill(m, R.id.valide_mobile_num_ev, "12345");
		m.findViewById(R.id.mobile_getcode_btn).performClick();
		// A five-digit number is refused locally, before any code is requested.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		fill(m, R.id.valide_mobile_num_ev, "13800000002");
		m.findViewById(R.id.mobile_getcode_btn).performClick();
		// The code is read back from the stub server once it has one recorded for the number.
		Waits.until("the code", () -> StubServer.smsCode("13800000002") != null);
		fill(m, R.id.valide_code_ev, StubServer.smsCode("13800000002"));
		m.findViewById(R.id.mobile_login_btn).performClick();
		assertLoggedIn(m, "阿北");
	}

	@Test
	public void theLoggedOutTabShowsCollocationsAndOpensTheAccountScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bottom_rbn4).performClick();
		// The fourth bottom button switches MainActivity's hosted activity to the logged-out
		// screen.
		final NoLoginActivity no = (NoLoginActivity) main.getLocalActivityManager().getCurrentActivity();
		Waits.until("the collocations", () -> !Tiles.of(no).isEmpty());
		// Once collocation tiles exist, the empty-content image is hidden.
		assertEquals(View.GONE, no.findViewById(R.id.wuneirong_image).getVisibility());
		no.findViewById(R.id.nologin_button_zhuce).performClick();
		// Register is opened with the extra show set to "true".
		assertEquals("true", Screens.next(no, RegisterActivity.class).getIntent().getStringExtra("show"));
		no.findViewById(R.id.nologin_button_denglu).performClick();
		Screens.next(no, LoginActivity.class);
		no.findViewById(R.id.nologin_button_shouji).performClick();
		Screens.next(no, MobileLoginActivity.class);
		no.findViewById(R.id.main_title_right_btn).performClick();
		Screens.next(no, InfoActivity.class);
	}

	static void fill(Activity a, Object... idsAndTexts) {
		// Arguments come in pairs of view id and text.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	private static void assertLoggedIn(final Activity a, String name) {
		// Finishing shows the login reply was handled; the login state is checked only after it.
		Waits.until("the login", () -> a.isFinishing());
		assertTrue(app().isLogin());
		assertEquals(name, app().getUserInfo().getUser_name());
		assertEquals(name, DataCenter.getInstance().getUserInfo(a).getUser_name());
	}

	static App app() {
		return (App) RuntimeEnvironment.getApplication();
	}
}
