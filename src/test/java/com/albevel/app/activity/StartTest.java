/*
 * Robolectric tests of the app's start sequence. Each test runs the StartActivity splash against
 * an AppServer loaded from start-test.json and reads the intent the splash starts through
 * Robo.next. The "firstState" flag in AppConfig's shared preferences decides whether the splash
 * opens the guide or the main screen. againAs clears that flag and stores a login first, so the
 * splash renews that login with the server. The tests then check the server's stored users and
 * version, the extras on the main intent, and the toast or dialog MainActivity shows when it
 * opens.
 */
package com.albevel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.albevel.app.AppConfig;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.bean.User;
import com.albevel.app.widget.photozoom.ViewPagerFixed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/** The start: splash, guide, version check and the renewal of a stored login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppServer server;
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test, built from this fixture, so one test's changes to the server's
		// data do not reach the next.
		server = Robo.server("/start-test.json");
		// Cast to AppContext for saveLoginInfo, getLoginInfo and isLogin, which the login tests
		// depend on.
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/** Runs the splash and returns the intent it starts. */
	private Intent splash() {
		// setup() drives the splash through create, start and resume before the started intent is
		// read.
		return Robo.next(Robolectric.buildActivity(StartActivity.class).setup().get());
	}

	private boolean firstState() {
		// Defaults to true, so a fresh install with no stored flag counts as a first start.
		return AppConfig.getSharedPreferences(app).getBoolean("firstState", true);
	}

	/** A later start with this login stored: the intent the splash starts. */
	private Intent againAs(String loginName, String password) {
		// commit writes synchronously, so the splash that runs next already reads false and skips
		// the guide.
		AppConfig.getSharedPreferences(app).edit().putBoolean("firstState", false).commit();
		User user = new User();
		user.setLoginName(loginName);
		user.setPassword(password);
		// A known stale token, so storedLoginIsRenewed can tell that the server issued a different
		// one.
		user.setLoginToken("old-token");
		app.saveLoginInfo(user);
		return splash();
	}

	@Test
	public void firstStartShowsTheGuideOnceThenMain() {
		GuideActivity guide = Robo.open(splash());
		assertTrue(firstState());
		((ViewPagerFixed) guide.findViewById(R.id.id_Guide_ViewPager)).setCurrentItem(4, false);
		guide.findViewById(R.id.id_Guide_PagerItem_Entry).performClick();
		assertEquals(MainActivity.class.getName(), Robo.next(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// The flag turns false only after the entry is tapped; it was still true after the guide
		// opened.
		assertFalse(firstState());

		// the next start skips the guide; the server's version is this one, so no update prompt
		Intent again = splash();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		MainActivity main = Robo.open(again);
		assertEquals(MainActivity.TAB_HOME, main.getTabHost().getCurrentTabTag());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void storedLoginIsRenewed() {
		Intent main = againAs("zhangsan", "123456");
		// The default is false, so the test passes only if the splash reported a successful
		// renewal.
		assertTrue(main.getBooleanExtra("initLoginFlag", false));
		String token = server.find("users", "loginName", "zhangsan").getString("loginToken");
		assertNotEquals("old-token", token);
		// The token the app stores is the server's new one, not "old-token".
		assertEquals(token, app.getLoginInfo().getLoginToken());
		assertEquals("123456", app.getLoginInfo().getPassword());
		Robo.open(main);
		assertTrue(app.isLogin());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedStoredLoginIsCleared() {
		Intent main = againAs("lisi", "111111");
		// The default is true, so a missing extra would fail the test; false means the server
		// refused the stored login.
		assertFalse(main.getBooleanExtra("initLoginFlag", true));
		// The refusal does not clear the login yet; opening MainActivity shows the toast and logs
		// out.
		assertTrue(app.isLogin());
		Robo.open(main);
		assertEquals("自动登录失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isLogin());
	}

	@Test
	public void splashDestroyedWhileStartingEndsQuietly() throws Exception {
		List<Throwable> thrown = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions from any thread, including work the splash may have left running
		// after its destroy.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
			start.pause().stop().destroy();
			// Gives time-based work that was started before the destroy a chance to fire before
			// the main looper is drained.
			Thread.sleep(3000);
			shadowOf(Looper.getMainLooper()).idle();
			// Comparing against the string "[]" makes any failure print the collected exceptions.
			assertEquals("[]", thrown.toString());
			assertNull(shadowOf(start.get()).getNextStartedActivity());
		} finally {
			// Restores the previous handler so later tests are not affected by this one.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void newerServerVersionPromptsAnUpdate() {
		AppConfig.getSharedPreferences(app).edit().putBoolean("firstState", false).commit();
		server.db.getJSONObject("app").put("version", "0.10.1");
		// With this version on the server, the splash marks the main intent with versionNewFlag.
		assertTrue(splash().getBooleanExtra("versionNewFlag", false));
		server.db.getJSONObject("app").put("version", "9.9.9");
		Intent main = splash();
		// The download URL is built from the server's FILE_URL and the apk name.
		assertEquals(AppServer.FILE_URL + "albevel.apk", main.getStringExtra("versionUrl"));
		Robo.open(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("版本更新", shadowOf(dialog).getTitle());
		assertEquals("发现新的版本", shadowOf(dialog).getMessage());
		// The update action sits on the dialog's negative button.
		assertEquals("更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
