/*
 * Tests sign-in, registration and the guide, each starting from the launcher screen. Fresh users
 * from Ui.newUser sign in with pw1234. The tests cover the order in which wrong input is refused,
 * the phone number rule, remember-password after logout, and auto-login surviving a restart only
 * until logout.
 */
package com.telvadex.app.ecosnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telvadex.app.ecosnapp.ui.GuideActivity;
import com.telvadex.app.ecosnapp.ui.LoginActivity;
import com.telvadex.app.ecosnapp.ui.MainActivity;
import com.telvadex.app.ecosnapp.ui.PolicyActivity;
import com.telvadex.app.ecosnapp.ui.RegisterActivity;
import com.telvadex.app.ecosnapp.utils.DataVerify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign in, register, the guide; from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	private static String string(Ui ui, int id) {
		return ui.top().getString(id);
	}

	@Test
	public void launcherOpensSignInScreen() {
		Ui ui = Ui.launch();
		assertTrue(ui.top() instanceof LoginActivity);
		assertTrue(ui.view("edit_phone_number").isShown());
		assertTrue(ui.view("edit_password").isShown());
	}

	@Test
	public void registerSignsInAndShowsTheGuideOncePerVersion() {
		Ui ui = Ui.launch();
		ui.click("btn_register");
		assertTrue(ui.top() instanceof RegisterActivity);
		ui.click("text_policy");
		assertTrue(ui.top() instanceof PolicyActivity);
		ui.back();
		// "137" plus eight zero-padded random digits always makes 11 digits; 0.0012345 gives
		// 123450, so the phone is 13700123450.
		String phone = "137" + String.format("%08d", (long) (Math.random() * 1e8));
		ui.type("edit_phone_number", phone);
		ui.type("edit_name", "李四");
		ui.type("edit_password", "secret1");
		ui.type("edit_confirm_password", "secret1");
		ui.click("btn_register");
		ui.settle(10);
		assertEquals(string(ui, R.string.message_signin_success), ShadowToast.getTextOfLatestToast());
		ui.waitFor(3);
		// After a registration the guide opens by itself, and closing it lands on the main screen
		// with a session id set.
		assertTrue(ui.top() instanceof GuideActivity);
		ui.page(-1);
		ui.click("start_btn");
		assertTrue(ui.top() instanceof MainActivity);
		assertNotNull(MainActivity.sessionID);

		ui.restart();
		ui.signIn(phone, "secret1");
		// Signing in again after a restart goes straight to the main screen, so the guide shows
		// only once.
		assertTrue("the guide shows only once per version", ui.top() instanceof MainActivity);
		assertEquals("passwords only over TLS", "[]", Ui.plainRequests().toString());
	}

	@Test
	public void signInRemembersThePasswordAfterLogout() {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		ui.click("check_remember_password");
		ui.signIn(phone, "pw1234");
		assertTrue(ui.top() instanceof MainActivity);
		ui.click("btn_setting");
		ui.click("text_setting_logout");
		ui.click("btn_ok");
		assertTrue(ui.top() instanceof LoginActivity);
		assertEquals(phone, ui.text("edit_phone_number"));
		// After logout, both the phone and the password are filled in again.
		assertEquals("pw1234", ui.text("edit_password"));
	}

	@Test
	public void wrongOrMissingInputIsRefused() {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		ui.click("btn_login");
		// Sign-in checks the phone, then the password, then asks the server.
		assertEquals(string(ui, R.string.message_input_phone_number), ShadowToast.getTextOfLatestToast());
		ui.type("edit_phone_number", phone);
		ui.click("btn_login");
		assertEquals(string(ui, R.string.message_input_password), ShadowToast.getTextOfLatestToast());
		ui.signIn(phone, "wrong");
		assertEquals(string(ui, R.string.message_login_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(ui.top() instanceof LoginActivity);

		ui.click("btn_register");
		ui.type("edit_name", "王五");
		ui.type("edit_password", "a1");
		ui.type("edit_confirm_password", "a2");
		ui.type("edit_phone_number", "1390000");
		ui.click("btn_register");
		// On registration, mismatched passwords are caught before the 7-digit phone; once the
		// passwords match, the phone is refused.
		assertEquals(string(ui, R.string.message_input_invalid_password), ShadowToast.getTextOfLatestToast());
		ui.type("edit_confirm_password", "a1");
		ui.click("btn_register");
		assertEquals(string(ui, R.string.message_invalid_phone_number), ShadowToast.getTextOfLatestToast());
		ui.type("edit_phone_number", phone);
		ui.click("btn_register");
		ui.settle(10);
		// A phone that is already registered is refused by the server, and the screen stays on
		// registration.
		assertEquals("a taken phone", string(ui, R.string.message_signin_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(ui.top() instanceof RegisterActivity);
	}

	@Test
	public void phoneNumberRule() {
		// These cases accept 11 digits starting 13 or 19 and refuse a 12 start, 10 or 12 digits,
		// and a letter.
		assertTrue(DataVerify.varifyPhoneNumber("13912345678"));
		assertTrue(DataVerify.varifyPhoneNumber("19912345678"));
		assertFalse(DataVerify.varifyPhoneNumber("12912345678"));
		assertFalse(DataVerify.varifyPhoneNumber("1391234567"));
		assertFalse(DataVerify.varifyPhoneNumber("139123456789"));
		assertFalse(DataVerify.varifyPhoneNumber("1391234567a"));
	}

	@Test
	public void autoLoginOnlyWhileSet() {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		ui.restart();
		// With nothing kept, a restart stays on sign-in; with auto-login ticked, it signs in by
		// itself until a logout.
		assertTrue("nothing kept, no sign-in", ui.top() instanceof LoginActivity);
		ui.click("check_auto_login");
		ui.signIn(phone, "pw1234");
		assertTrue(ui.top() instanceof MainActivity);
		ui.restart();
		ui.settle(10);
		assertTrue("signed in by itself", ui.top() instanceof MainActivity);
		ui.click("btn_setting");
		ui.click("text_setting_logout");
		ui.click("btn_ok");
		ui.restart();
		ui.waitFor(2);
		assertTrue("no sign-in after logout", ui.top() instanceof LoginActivity);
	}
}
