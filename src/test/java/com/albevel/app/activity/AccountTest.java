/*
 * Drives the account screens in Robolectric against an in-process AppServer. Each test builds the
 * real activities, types into their fields and clicks their buttons. It then checks the toasts,
 * dialogs and started intents that result, along with the server's stored records and the
 * AppContext login state. Clicks whose replies arrive later are followed by a Robo.until wait on
 * the visible outcome. The server is built from /account.json before every test and settled and
 * stopped after it.
 */
package com.albevel.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.user.UserActivity;
import com.albevel.app.bean.User;
import com.albevel.app.bean.UserInfo;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import appserver.AppServer;

/** Log in, log out, reset the password and update the app, from the User tab and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private AppServer server;
	/**
	 * The application cast to AppContext, so tests can seed and read the login token, user info
	 * and login flag directly instead of going through screens.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Tests reach into this server's db, files, methods, calls and checkCodes to seed data,
		// swap handlers and inspect requests.
		server = Robo.server("/account.json");
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/** Clicks and waits for the toast the click brings, returning its text. */
	static String toastOf(View view) {
		// The count is taken before the click, so the wait ends only on a toast raised after it;
		// reading the latest toast alone could return one left over from an earlier click.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		Robo.until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Checking the bottom bar's user button switches the main screen to the User tab, which
	 * callers then fetch with Robo.tab.
	 */
	private static MainActivity userTabShown() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.main_menu_user)).setChecked(true);
		return main;
	}

	/**
	 * Both fields are overwritten on every call, so repeated attempts on the same login screen
	 * never inherit earlier text.
	 */
	private static String logIn(LoginActivity login, String name, String password) {
		type(login, R.id.etLoginName, name);
		type(login, R.id.etPassword, password);
		return toastOf(login.findViewById(R.id.btnLogin));
	}

	@Test
	public void logInFromUserTab() {
		MainActivity main = userTabShown();
		UserActivity user = Robo.tab(main);
		user.findViewById(R.id.id_User_Login_Btn).performClick();
		// The login screen is opened from the intent the User tab started, so it runs as its own
		// activity while the tab stays built.
		LoginActivity login = Robo.open(Robo.next(user));
		// The tab is paused by hand here and resumed once login finishes; the final assertion
		// reads its button only after that resume.
		new Instrumentation().callActivityOnPause(user);
		// The same screen takes two failures in a row, first an unknown name and then a wrong
		// password, each with its own toast.
		assertEquals("用户名不存在！", logIn(login, "nobody", "123456"));
		assertEquals("密码错误！", logIn(login, "zhangsan", "000000"));
		// Only the password is retyped; the name field still holds zhangsan from the previous
		// attempt.
		type(login, R.id.etPassword, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		Robo.until(login::isFinishing);
		// The app's token must equal the one the server's users record holds for zhangsan, so the
		// login reply is what set it.
		assertEquals(server.find("users", "loginName", "zhangsan").getString("loginToken"), app.getLoginToken());
		new Instrumentation().callActivityOnResume(user); // back on the User tab
		assertEquals("注销", ((Button) user.findViewById(R.id.id_User_Login_Btn)).getText().toString());
	}

	@Test
	public void loginChecksAndFailure() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Blank and whitespace-only values are rejected before any request; the empty server.calls
		// check below proves neither attempt reached the server.
		assertEquals("用户名不能为空！", logIn(login, " ", "123456"));
		assertEquals("密码不能为空！", logIn(login, "zhangsan", "  "));
		assertTrue(server.calls.isEmpty());
		// A handler that throws AppServer.Flag(-1) turns appLogin into a failing call. The screen
		// must turn this into its retry toast, close its progress dialog and leave the app logged
		// out.
		server.methods.put("appLogin", in -> {
			throw new AppServer.Flag(-1);
		});
		assertEquals("登录失败，请重试！", logIn(login, "zhangsan", "123456"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(app.isLogin());
	}

	@Test
	public void logOutFromUserTab() {
		// Seeds a logged-in state without the login screen: saved login info, a user info object
		// and a preference whose key starts with the login name.
		User user = new User();
		user.setLoginName("lisi01");
		user.setLoginToken("token-lisi");
		app.saveLoginInfo(user);
		app.setUserInfo(new UserInfo());
		new PreferenceUtil(app).putBoolean("lisi01_give_medical", true);
		MainActivity main = userTabShown();
		RadioButton userButton = main.findViewById(R.id.main_menu_user);
		// Index 1 of getCompoundDrawables is the top drawable. It is the red variant while logged
		// in, and the final assertion expects the plain one after logout.
		assertEquals(R.drawable.widget_bar_user_red, shadowOf(userButton.getCompoundDrawables()[1]).getCreatedFromResId());
		Button button = Robo.tab(main).findViewById(R.id.id_User_Login_Btn);
		assertEquals("注销", button.getText().toString());
		assertEquals("用户已注销!", toastOf(button));
		// Runs the main-looper work still pending after the logout toast; only after it does the
		// button show the login label again.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("登录", button.getText().toString());
		assertFalse(app.isLogin());
		assertNull(app.getUserInfo());
		// The server's lisi01 record loses its token, so the logout request named that user.
		assertNull(server.find("users", "loginName", "lisi01").get("loginToken"));
		assertEquals(R.drawable.widget_bar_user, shadowOf(userButton.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void resetPasswordThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvForgetPassword).performClick();
		ResetPasswordActivity reset = Robo.open(Robo.next(login));
		type(reset, R.id.etLoginName, "zhangsan");
		assertEquals("验证码获取成功！", toastOf(reset.findViewById(R.id.tvCode)));
		type(reset, R.id.etPassword, "abcdef");
		type(reset, R.id.etConfirmPassword, "abcdef");
		// The code is read back from the server's checkCodes under the phone number the request
		// used, so the test never has to know it beforehand.
		type(reset, R.id.etCode, server.checkCodes.get("13800138000"));
		assertEquals("密码重置成功！", toastOf(reset.findViewById(R.id.llReset)));
		assertTrue(reset.isFinishing());
		// Back on the login screen left open underneath, the old password now fails and the new
		// one logs in.
		assertEquals("密码错误！", logIn(login, "zhangsan", "123456"));
		type(login, R.id.etPassword, "abcdef");
		login.findViewById(R.id.btnLogin).performClick();
		Robo.until(login::isFinishing);
		assertTrue(app.isLogin());
	}

	/** Clicks the User tab's version row with a newer version served, chooses update; returns the package file. */
	private File update(UserActivity user, String installedSignature) throws Exception {
		// A higher served version plus a package file makes the version row offer an update.
		// External storage is reported mounted, and the file is expected under the app's download
		// directory.
		server.db.getJSONObject("app").put("version", "1.1.0");
		server.files.put("albevel.apk", "new package".getBytes());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(AbFileUtil.getFileDownloadDir(app), "医万通.apk");
		// The archive reports the app's own package name and signature 0a0b0c, while the installed
		// signature comes from the argument. A match leads to the install intent, and a mismatch
		// leads to the failure toast, as the two tests below expect.
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[]{new Signature("0a0b0c")};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature(installedSignature)};
		user.findViewById(R.id.id_User_Version_FL).performClick();
		Robo.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新的版本", shadowOf(offer).getMessage().toString());
		// The negative button is the one that starts the download. The looper is idled so the
		// progress dialog it opens becomes the latest alert dialog.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(progress).getTitle().toString());
		// The progress dialog closing marks the end of the download, so callers can inspect the
		// file and what followed.
		Robo.until(() -> !progress.isShowing());
		return apk;
	}

	@Test
	public void versionCheckFromUserTab() throws Exception {
		UserActivity user = Robo.tab(userTabShown());
		// This runs before update() raises the served version, so the first check reports the
		// installed version as the latest.
		assertEquals("当前版本已经是最新版本!", toastOf(user.findViewById(R.id.id_User_Version_FL)));
		File apk = update(user, "0a0b0c");
		// The install is a VIEW intent on the downloaded file's URI with the package-archive MIME
		// type. That file must hold exactly the bytes the server served.
		Intent install = Robo.next(user);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals("new package".getBytes(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void updateSignedByOthersIsNotInstalled() throws Exception {
		UserActivity user = Robo.tab(userTabShown());
		// A differing installed signature must end in the failure toast, with the downloaded file
		// deleted and no screen started.
		File apk = update(user, "0d0e0f");
		Robo.until(() -> "下载新版本失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apk.exists());
		assertNull(shadowOf(user).getNextStartedActivity());
	}
}
