/*
 * Tests the main screen after sign-in: tab titles and the back stack, the home pages, changing the
 * password, and a password reply that arrives after the screen was rebuilt. It also covers the
 * update check, sign-in with no network, and the double back press that leaves the app. Most tests
 * start from signedIn, which registers a fresh user with remember-password ticked, so the sign-in
 * screen opens with the phone already filled in. The update test edits the server's version.json
 * and puts the original text back in finally.
 */
package com.telvadex.app.ecosnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import com.telvadex.app.ecosnapp.ui.GuideActivity;
import com.telvadex.app.ecosnapp.ui.LoginActivity;
import com.telvadex.app.ecosnapp.ui.MainActivity;
import com.telvadex.app.ecosnapp.utils.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, home pages, settings, update and network watch. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	/**
	 * The remember-password box is ticked before signing in, so a later return to the sign-in
	 * screen shows the phone, which passwordChange reads back.
	 */
	private static Ui signedIn() {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		ui.click("check_remember_password");
		ui.signIn(phone, "pw1234");
		assertTrue(ui.top() instanceof MainActivity);
		return ui;
	}

	/**
	 * The string is looked up through whichever screen is on top at that moment.
	 */
	private static String string(Ui ui, int id) {
		return ui.top().getString(id);
	}

	@Test
	public void tabsAndBackStack() {
		Ui ui = signedIn();
		assertEquals(string(ui, R.string.header_home), ui.text("actionbar_title"));
		ui.click("btn_history");
		assertEquals(string(ui, R.string.header_history), ui.text("actionbar_title"));
		ui.click("btn_report");
		assertEquals(string(ui, R.string.header_report), ui.text("actionbar_title"));
		ui.click("btn_setting");
		assertEquals(string(ui, R.string.header_setting), ui.text("actionbar_title"));
		ui.click("text_setting_about");
		assertEquals(string(ui, R.string.header_setting_about), ui.text("actionbar_title"));
		assertTrue(ui.text("setting_about_version").contains("1.1"));
		// The back button shows only on a screen pushed inside a tab; back on the settings tab
		// hides it as INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, ui.view("actionbar_backbtn").getVisibility());
		ui.click("actionbar_backbtn");
		assertEquals(string(ui, R.string.header_setting), ui.text("actionbar_title"));
		assertEquals(View.INVISIBLE, ui.top().findViewById(R.id.actionbar_backbtn).getVisibility());
	}

	@Test
	public void homePages() {
		Ui ui = signedIn();
		ui.click("btn_about");
		assertEquals(string(ui, R.string.header_home_about), ui.text("actionbar_title"));
		ui.back();
		ui.click("btn_process");
		assertEquals(string(ui, R.string.home_process_body), ui.text("home_text_body"));
		ui.back();
		ui.click("btn_strategy");
		ui.click("btn_shuoming4");
		assertEquals(string(ui, R.string.home_guide_title4), ui.text("textTitleView1"));
		assertEquals(string(ui, R.string.home_guide_content4), ui.text("textContentView2"));
		ui.back();
		ui.click("btn_shuoming1");
		assertTrue(ui.top() instanceof GuideActivity);
		ui.page(-1);
		// Closing the guide must bring back the existing MainActivity, not start a new one.
		ui.click("start_btn");
		assertTrue("the guide only closes", ui.top() instanceof MainActivity);
		ui.back();
		ui.back();
		ui.click("btn_relation");
		// The contact page is given time to fill in before its texts are read.
		ui.waitFor(2);
		assertEquals("12369", ui.text("textWeibo"));
		assertFalse(ui.text("textMail").isEmpty());
		ui.back();
		ui.click("btn_jiangli");
		// ui.external keeps "action data" for each outgoing intent, so this is a dial request for
		// 12369.
		assertEquals(Intent.ACTION_DIAL + " tel://12369", ui.external.get(ui.external.size() - 1));
		assertEquals("the session only over TLS", "[]", Ui.plainRequests().toString());
	}

	@Test
	public void passwordChange() {
		Ui ui = signedIn();
		ui.click("btn_setting");
		ui.click("text_setting_account");
		ui.click("btn_register");
		// The old password is checked first; a confirm that doesn't match the new password gives
		// message_invalid_password.
		assertEquals(string(ui, R.string.message_old_password), ShadowToast.getTextOfLatestToast());
		ui.type("edit_old_password", "pw1234");
		ui.type("edit_new_password", "new789");
		ui.type("edit_confirm_password", "new780");
		ui.click("btn_register");
		assertEquals(string(ui, R.string.message_invalid_password), ShadowToast.getTextOfLatestToast());
		ui.type("edit_confirm_password", "new789");
		ui.click("btn_register");
		ui.settle(10);
		// A successful change returns to sign-in, where only the new password works.
		assertTrue(ui.top() instanceof LoginActivity);
		String phone = ui.text("edit_phone_number");
		ui.signIn(phone, "pw1234");
		assertEquals(string(ui, R.string.message_login_fail), ShadowToast.getTextOfLatestToast());
		ui.signIn(phone, "new789");
		assertTrue(ui.top() instanceof MainActivity);
		assertEquals("passwords only over TLS", "[]", Ui.plainRequests().toString());
	}

	@Test
	public void aPasswordChangeAnsweredAfterTheScreenWasRebuilt() {
		Ui ui = signedIn();
		ui.click("btn_setting");
		ui.click("text_setting_account");
		ui.type("edit_old_password", "pw1234");
		ui.type("edit_new_password", "new789");
		ui.type("edit_confirm_password", "new789");
		// rebuilt (turned) before the answer can come in
		ui.view("btn_register").performClick();
		ui.screens.get(ui.screens.size() - 1).controller.recreate();
		ui.waitFor(3);
		assertTrue(ui.top() instanceof MainActivity);
		// The reply must not finish or replace the rebuilt main screen.
		assertFalse(ui.top().isFinishing());
	}

	@Test
	public void updateOnlyWhenTheServerIsNewer() throws Exception {
		File version = Ui.serverData("version.json");
		String seed = new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8);
		try {
			Ui ui = signedIn();
			ui.settle(5);
			// The server's version_code equals the app's here, so neither the check after sign-in
			// nor the manual check offers an update; the manual check's notice is closed with "确
			// 定", which has two spaces.
			assertFalse("same version: nothing offered", ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing());
			ui.click("btn_setting");
			ui.click("text_setting_upgrade");
			ui.settle(5);
			ui.click("确  定");

			// The replace only matches the exact text "\"version_code\": 3" with one space; if
			// version.json is formatted any other way, nothing changes and no offer appears.
			Files.write(version.toPath(), seed.replace("\"version_code\": 3", "\"version_code\": 4")
					.getBytes(StandardCharsets.UTF_8));
			ui.click("text_setting_upgrade");
			ui.settle(5);
			Dialog offer = ShadowDialog.getLatestDialog();
			assertTrue(offer.isShowing());
			// the downloaded package carries the app's own signature
			Context app = RuntimeEnvironment.getApplication();
			PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			// Signature takes a hex string. Giving the installed app and the archive the same
			// signature and package name makes the downloaded package look like the app itself.
			installed.signatures = new Signature[] { new Signature("0102") };
			shadowOf(app.getPackageManager()).installPackage(installed);
			PackageInfo archive = new PackageInfo();
			archive.packageName = app.getPackageName();
			archive.signatures = installed.signatures;
			FileUtil.createFile(app.getString(R.string.app_name_en));
			// The archive info is registered at FileUtil.updateFile's path, which is read after
			// FileUtil.createFile runs.
			shadowOf(app.getPackageManager()).setPackageArchiveInfo(FileUtil.updateFile.toString(), archive);
			ui.click("马上更新");
			ui.waitFor(3);
			assertTrue(FileUtil.updateFile.length() > 0);
			assertEquals("android.intent.action.VIEW file://" + FileUtil.updateFile, ui.external.get(ui.external.size() - 1));
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The download's notification must be the first one posted and must offer to install.
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("下载成功，点击安装", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			Files.write(version.toPath(), seed.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void noNetworkNoSignIn() {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		try {
			// The network is restored in finally so later sign-ins and tests are not left offline.
			ui.network(false);
			ui.signIn(phone, "pw1234");
			assertEquals(string(ui, R.string.no_network_available), ShadowToast.getTextOfLatestToast());
			assertTrue(ui.top() instanceof LoginActivity);
		} finally {
			ui.network(true);
		}
		ui.signIn(phone, "pw1234");
		assertTrue(ui.top() instanceof MainActivity);
	}

	@Test
	public void secondBackOnHomeEndsTheApp() {
		Ui ui = signedIn();
		ui.back();
		// The first back only shows a toast and keeps the screen; the second one closes every
		// screen.
		assertEquals(string(ui, R.string.message_backkey_again), ShadowToast.getTextOfLatestToast());
		assertFalse(ui.top().isFinishing());
		ui.back();
		assertTrue(ui.screens.isEmpty());
	}
}
