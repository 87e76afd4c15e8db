/*
 * Feeds JPush intents straight into JPushReceiver.onReceive and checks their effects. These are
 * the logged-in user's preference flags, the home tab's dots, the bottom bar icons and the
 * activity a notification opens. push builds the intent with a JSON extra and idles the main
 * looper, so posted work runs before the asserts. The notification type picks the target: 0 for
 * recipes, 9 for consultation, 10 for giving medicine. The consultation id in the JSON must reach
 * the chat screen. Each test starts the AppServer from the home fixture and settles it afterwards.
 */
package com.albevel.app.receiver;

import static com.albevel.app.activity.HomeTest.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.albevel.app.AppConfig;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.HomeActivity;
import com.albevel.app.activity.HomeTest;
import com.albevel.app.activity.MainActivity;
import com.albevel.app.activity.StartActivity;
import com.albevel.app.activity.consultation.ConsultationChatActivity;
import com.albevel.app.activity.givemedical.GiveMedicalActivity;
import com.albevel.app.activity.recipe.RecipeActivity;
import com.albevel.app.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import appserver.AppServer;
import cn.jpush.android.api.JPushInterface;

/** Push notifications: the unread flags and badges they set, and where opening one leads. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

	private AppServer server;
	/**
	 * The Robolectric application, cast to AppContext, serves as the context for every push,
	 * preference read and started activity here.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = Robo.server("/home.json");
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	private void push(String action, String extra) {
		// Each push uses a new receiver instance, with the payload under
		// JPushInterface.EXTRA_EXTRA.
		new JPushReceiver().onReceive(app, new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Idling runs any main-looper work that onReceive posted, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity an opened notification of this type starts. */
	private Intent opened(int type) {
		// The type is spliced into the JSON, and the consultation id "c7" rides along for type 9.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":" + type + ",\"consulID\":\"c7\"}");
		// The app shadow hands back the next started activity, which must carry onclick_Notice_Key
		// set to true.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("onclick_Notice_Key", false));
		return intent;
	}

	@Test
	public void receivedNotificationsFlagTheUserAndLightTheBadges() {
		// The preference keys asserted below begin with the logged-in login name, so the login
		// must come before any push.
		HomeTest.login(app, "token-z");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robo.tab returns the home tab hosted inside MainActivity, where the dots live.
		HomeActivity home = Robo.tab(main);
		RadioButton homeBtn = main.findViewById(R.id.main_menu_home);
		RadioButton userBtn = main.findViewById(R.id.main_menu_user);
		// Checking the user button makes the user screen current, so its decor view and
		// give-medical icon can be looked up.
		userBtn.setChecked(true);
		View user = main.getCurrentActivity().getWindow().getDecorView();
		ImageView giveMedical = user.findViewById(R.id.id_User_Give_Medical_Img);
		PreferenceUtil prefs = new PreferenceUtil(app);

		// Type 0 sets the recipe flag, shows the recipe dot and switches the home button's top
		// drawable to its red form. The user button stays plain.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":0}");
		assertTrue(prefs.getBoolean("zhangsan_recipe", false));
		assertEquals(View.VISIBLE, home.findViewById(R.id.id_Home_Recipe_Dot).getVisibility());
		assertTrue(is(homeBtn.getCompoundDrawables()[1], R.drawable.widget_bar_home_red));
		assertTrue(is(userBtn.getCompoundDrawables()[1], R.drawable.widget_bar_user));
		// Type 9 sets the consultation flag and dot, while the give-medical dot stays gone.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":9}");
		assertTrue(prefs.getBoolean("zhangsan_consultation", false));
		assertEquals(View.VISIBLE, home.findViewById(R.id.id_Home_Consultation_Dot).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.id_Home_Give_Medical_Dot).getVisibility());
		// Type 10 is the only type here that turns the user button and the give-medical icon red.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":10}");
		assertTrue(prefs.getBoolean("zhangsan_give_medical", false));
		assertEquals(View.VISIBLE, home.findViewById(R.id.id_Home_Give_Medical_Dot).getVisibility());
		assertTrue(is(userBtn.getCompoundDrawables()[1], R.drawable.widget_bar_user_red));
		assertTrue(is(giveMedical.getDrawable(), R.drawable.ico_user_give_medical_red));

		// logging out broadcasts type -1, which clears every mark
		user.findViewById(R.id.id_User_Login_Btn).performClick();
		// Clearing finishes later, so the test waits for the recipe dot to go before checking the
		// other marks once.
		Robo.until(() -> home.findViewById(R.id.id_Home_Recipe_Dot).getVisibility() == View.GONE);
		assertEquals(View.GONE, home.findViewById(R.id.id_Home_Consultation_Dot).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.id_Home_Give_Medical_Dot).getVisibility());
		assertTrue(is(homeBtn.getCompoundDrawables()[1], R.drawable.widget_bar_home));
		assertTrue(is(userBtn.getCompoundDrawables()[1], R.drawable.widget_bar_user));
		assertTrue(is(giveMedical.getDrawable(), R.drawable.ico_user_give_medical));
	}

	@Test
	public void openedNotificationsRouteWhileTheAppRuns() {
		// A running task with MainActivity at both top and base is the case this test names, where
		// an opened notification goes straight to its target screen.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		assertEquals(RecipeActivity.class.getName(), opened(0).getComponent().getClassName());
		Intent chat = opened(9);
		assertEquals(ConsultationChatActivity.class.getName(), chat.getComponent().getClassName());
		// The JSON key consulID arrives as the consulId extra.
		assertEquals("c7", chat.getStringExtra("consulId"));
		assertEquals(GiveMedicalActivity.class.getName(), opened(10).getComponent().getClassName());
	}

	@Test
	public void openedNotificationStartsTheAppOnToTheConsultation() {
		// With firstState false, a stored login and no running task set, opening a type 9
		// notification starts StartActivity rather than the chat.
		AppConfig.getSharedPreferences(app).edit().putBoolean("firstState", false).commit();
		HomeTest.login(app, "old-token");
		Intent start = opened(9);
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		// Robo.next returns the intent that the built StartActivity starts, and the consultation
		// id must survive into it.
		Intent main = Robo.next(Robolectric.buildActivity(StartActivity.class, start).setup().get());
		assertEquals("c7", main.getStringExtra("consulId"));
		// Opening MainActivity with that intent must in turn start the chat screen with the same
		// id.
		Intent chat = shadowOf(Robo.<MainActivity>open(main)).getNextStartedActivity();
		assertEquals(ConsultationChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("c7", chat.getStringExtra("consulId"));
	}
}
