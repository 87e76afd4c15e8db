/*
 * Robolectric tests of the login stored by AppContext. They check that saveLoginInfo makes
 * isLogin, getLoginToken and getLoginInfo report the user and that cleanLoginInfo clears it.
 * UserActivity's info row is checked too: logged out it shows a toast and opens LoginActivity,
 * logged in it opens UserInfoActivity. loginFailure logs out and returns to LoginActivity.
 */
package com.albevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.albevel.app.activity.LoginActivity;
import com.albevel.app.activity.user.UserActivity;
import com.albevel.app.activity.user.userinfo.UserInfoActivity;
import com.albevel.app.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login kept in the preferences, and the screens' check of it. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	/**
	 * A user with only a login name and token set, enough for isLogin and the getters.
	 */
	private static User user() {
		User user = new User();
		user.setLoginName("13800138000");
		user.setLoginToken("token-1");
		return user;
	}

	@Test
	public void loginIsKeptUntilCleaned() {
		// The test begins with no stored login.
		assertFalse(app.isLogin());
		assertNull(app.getLoginInfo().getLoginName());
		app.saveLoginInfo(user());
		assertTrue(app.isLogin());
		assertEquals("token-1", app.getLoginToken());
		assertEquals("13800138000", app.getLoginInfo().getLoginName());
		app.cleanLoginInfo();
		assertFalse(app.isLogin());
		assertNull(app.getLoginInfo().getLoginName());
	}

	/** 我的资料 asks a logged-out user to log in, opens it once logged in; a login failure logs out. */
	@Test
	public void userScreenChecksLogin() {
		// setup() drives the activity through create, start and resume, so its views can be
		// clicked.
		UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
		screen.findViewById(R.id.id_User_Info_FL).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity removes the intent it returns, so each check sees only the
		// activity started by the latest step.
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		app.saveLoginInfo(user());
		screen.findViewById(R.id.id_User_Info_FL).performClick();
		assertEquals(UserInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Called with the open screen, and expected to both clear the login and start
		// LoginActivity from it.
		app.loginFailure(screen);
		assertFalse(app.isLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
