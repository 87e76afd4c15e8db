/*
 * Drives the Home tab inside MainActivity under Robolectric against an AppServer loaded from
 * /home.json. It checks the banner carousel, drug search, the entry tiles, the red dots and a scan
 * result routed back to Home. Each test builds its own MainActivity through homeTab, which also
 * keeps it in main for the tests that read the bottom bar. Most clicks are checked through the
 * Intents Robolectric records; Robo.open is given such an Intent when the opened screen's text
 * must be read. The static helpers login, is and text are also called from MessageTest.
 */
package com.albevel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.complaint.ComplaintNewActivity;
import com.albevel.app.activity.consultation.ConsultationActivity;
import com.albevel.app.activity.givemedical.GiveMedicalActivity;
import com.albevel.app.activity.medicalrecord.MedicalRecordActivity;
import com.albevel.app.activity.recipe.RecipeActivity;
import com.albevel.app.bean.Message;
import com.albevel.app.bean.User;
import com.albevel.app.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import appserver.AppServer;

/** The Home tab: banners, search, the four entries, its red dots and the scan from the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Created anew in start and stopped in stop, so each test talks to its own server.
	 */
	private AppServer server;
	/**
	 * The same application object the activities run in, so logins and preferences written here
	 * are the ones the screens see.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	/**
	 * Set by homeTab; the bottom-bar radio buttons and the tab host belong to MainActivity, not to
	 * the Home tab, so tests read them through this field.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		server = Robo.server("/home.json");
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/** A stored login of zhangsan, whose token the server knows. */
	public static void login(AppContext app, String token) {
		User user = new User();
		user.setLoginName("zhangsan");
		user.setPassword("123456");
		user.setLoginToken(token);
		app.saveLoginInfo(user);
	}

	/**
	 * setup() runs create, start and resume, so the tab host already holds its embedded activity;
	 * Robo.tab returns it typed as the caller expects.
	 */
	private HomeActivity homeTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return Robo.tab(main);
	}

	/** Whether the drawable is the one of the resource. */
	public static boolean is(Drawable drawable, int res) {
		return drawable.getConstantState().equals(RuntimeEnvironment.getApplication().getDrawable(res).getConstantState());
	}

	/** The banner page at the pager's current item (its smooth scroll does not run here). */
	private static View shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		// Fails the test instead of returning a page that is not at the current position.
		throw new AssertionError("no page shown");
	}

	/**
	 * Trimmed so surrounding spaces or line breaks in the shown text do not matter; the view must
	 * be a TextView or the cast fails.
	 */
	public static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void bannersFollowTheComplaintCycleAndOpen() {
		HomeActivity home = homeTab();
		RadioGroup points = home.findViewById(R.id.galleryRaidoGroup);
		// One indicator button per banner; waiting for three means the banner reply has been
		// applied before paging is checked.
		Robo.until(() -> points.getChildCount() == 3);
		ViewPager pager = home.findViewById(R.id.id_Home_Banner_Pager);
		String[] names = new String[4];
		for (int i = 0; i < 4; i++) {
			// The first step idles 1 ms so the first page is read as it starts; each later 3000 ms
			// step moves the carousel one page, so four reads cover three pages and the way back
			// to the first.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 1 : 3000));
			Object tag = shown(pager).getTag();
			// Server banners carry a Message tag, while the complaint banner carries a String.
			names[i] = tag instanceof Message ? ((Message) tag).getName() : tag.toString();
		}
		assertEquals("[complaint, 春季义诊, 新药上市, complaint]", java.util.Arrays.toString(names));
		// Back on the first page, the checked indicator is the one with id 0.
		assertEquals(0, points.getCheckedRadioButtonId());

		// On the complaint banner a click starts a new complaint with type 0.
		shown(pager).performClick();
		Intent complaint = shadowOf(home).getNextStartedActivity();
		assertEquals(ComplaintNewActivity.class.getName(), complaint.getComponent().getClassName());
		assertEquals(0, complaint.getIntExtra("type", -1));
		// One more period moves to the first server banner, whose click opens the message detail
		// with that banner's name and content.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		shown(pager).performClick();
		MessageDetailActivity detail = Robo.open(shadowOf(home).getNextStartedActivity());
		assertEquals("春季义诊", text(detail, R.id.id_Message_Detail_Title));
		assertEquals("三月义诊", text(detail, R.id.id_Message_Detail_Content));
	}

	@Test
	public void bannersLoadedAgainAfterAFailureAreShownOnce() {
		new PreferenceUtil(app).putBoolean("advertisementLoadingFailed", false);
		HomeActivity home = homeTab();
		// Every pending server exchange is let through before the pager is read, so any second
		// banner load has already been applied.
		Robo.settle(server);
		ViewPager pager = home.findViewById(R.id.id_Home_Banner_Pager);
		// Jumps without animation to item 3, which in the first test showed the complaint banner
		// again after three periods; a banner list loaded twice would put another page there.
		pager.setCurrentItem(3, false);
		// Lets the pager apply the page change and lay out its pages before shown reads their
		// positions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("complaint", shown(pager).getTag());
	}

	@Test
	public void searchOpensDrugSearchWithTheText() {
		HomeActivity home = homeTab();
		EditText text = home.findViewById(R.id.etSearch);
		// With an empty box the button only shows a toast and starts nothing.
		home.findViewById(R.id.id_SearchBtn).performClick();
		assertEquals("请输入要搜索的药品!!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		text.setText("阿莫西林");
		home.findViewById(R.id.id_SearchBtn).performClick();
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(DrugSearchActvitity.class.getName(), search.getComponent().getClassName());
		assertEquals("阿莫西林", search.getStringExtra("content"));
		text.setText("感冒灵");
		// The keyboard's search action is handled like the button and uses the current text.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("感冒灵", shadowOf(home).getNextStartedActivity().getStringExtra("content"));
	}

	/**
	 * getNextStartedActivity takes the start off Robolectric's queue, so each call sees only the
	 * start of its own click; a click that starts nothing yields null, and the method throws
	 * NullPointerException.
	 */
	private static String opened(HomeActivity home, int entry) {
		home.findViewById(entry).performClick();
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entriesAskForALoginButGiveMedical() {
		HomeActivity home = homeTab();
		// Without a login, each of these three tiles opens the login screen with a toast instead
		// of its own screen.
		for (int entry : new int[]{R.id.llSearch, R.id.id_Home_Consultation, R.id.llCategory}) {
			assertEquals(LoginActivity.class.getName(), opened(home, entry));
			assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		}
		// The give-medical tile needs no login.
		assertEquals(GiveMedicalActivity.class.getName(), opened(home, R.id.id_Home_Give_Medical_LL));
		// The login is saved while the same Home tab stays open, so the tiles check the login when
		// they are clicked.
		login(app, "token-z");
		assertEquals(RecipeActivity.class.getName(), opened(home, R.id.llSearch));
		assertEquals(ConsultationActivity.class.getName(), opened(home, R.id.id_Home_Consultation));
		assertEquals(MedicalRecordActivity.class.getName(), opened(home, R.id.llCategory));
	}

	@Test
	public void redDotsFollowTheLoggedInUsersFlags() {
		// The flag is written before any login, so the first Home tab must not show it: the dot
		// follows the flag of the user who is logged in.
		new PreferenceUtil(app).putBoolean("zhangsan_consultation", true);
		HomeActivity home = homeTab();
		assertEquals(View.GONE, home.findViewById(R.id.id_Home_Consultation_Dot).getVisibility());
		// Index 1 of getCompoundDrawables is the top drawable; while no dot shows, the Home button
		// has the plain icon.
		assertTrue(is(((RadioButton) main.findViewById(R.id.main_menu_home)).getCompoundDrawables()[1], R.drawable.widget_bar_home));
		login(app, "token-z");
		// A new MainActivity is built so the flags are read again, now for the logged-in user.
		home = homeTab();
		assertEquals(View.VISIBLE, home.findViewById(R.id.id_Home_Consultation_Dot).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.id_Home_Recipe_Dot).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.id_Home_Give_Medical_Dot).getVisibility());
		// With a dot showing, the Home button's icon switches to its red variant.
		assertTrue(is(((RadioButton) main.findViewById(R.id.main_menu_home)).getCompoundDrawables()[1], R.drawable.widget_bar_home_red));
	}

	@Test
	public void scanWhileTheUserTabShowsSearchesFromHome() {
		homeTab();
		((RadioButton) main.findViewById(R.id.main_menu_user)).setChecked(true);
		// Checking the user radio button switches the tab host, so the scan below starts while the
		// user tab is showing.
		assertEquals(MainActivity.TAB_USER, main.getTabHost().getCurrentTabTag());
		main.findViewById(R.id.main_menu_scan).performClick();
		// The scanner is started for a result, so it is read from the for-result queue.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanned code comes back in the "code" extra; MainActivity then switches to the Home
		// tab, and Home starts a drug search with the code as its content.
		shadowOf(main).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("code", "6901234567892"));
		assertEquals(MainActivity.TAB_HOME, main.getTabHost().getCurrentTabTag());
		// The search is started by the embedded Home activity, so Robolectric records it on that
		// activity and not on MainActivity.
		Intent search = shadowOf((HomeActivity) main.getCurrentActivity()).getNextStartedActivity();
		assertEquals(DrugSearchActvitity.class.getName(), search.getComponent().getClassName());
		assertEquals("6901234567892", search.getStringExtra("content"));
	}
}
