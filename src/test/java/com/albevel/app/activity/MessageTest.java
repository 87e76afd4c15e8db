/*
 * Drives messages and feedback against an AppServer loaded from /home.json. It covers the message
 * list opened from the Home header, paged ten at a time, and its detail; feedback sent with a
 * valid and with a stale login; and the user's feedback list and detail, reached from the user
 * tab. The list helpers rows and tap account for the pull header that the ListView places before
 * the data rows. Tests seed server data through server.list and check results through
 * server.calls, server.list and server.find.
 */
package com.albevel.app.activity;

import static com.albevel.app.activity.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.user.FeedbackDetailActivity;
import com.albevel.app.activity.user.FeedbackListActivity;
import com.albevel.app.bean.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import appserver.AppServer;

/** The message list and its detail, leaving feedback and the user's feedback with its reply. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private AppServer server;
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

	/**
	 * Counts only data rows by unwrapping the adapter; the ListView's own getCount would also
	 * count the header and footer.
	 */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Clicks the list's row of an item (after the pull header), as a tap does. */
	private static void tap(ListView list, int item) {
		// Position item + 1 skips the header, so item 0 is the first message; the row view is
		// built fresh, just to be passed to the click.
		list.performItemClick(list.getAdapter().getView(item + 1, null, list), item + 1, 0);
	}

	@Test
	public void messagesLoadInPagesOfTenAndOpenTheDetail() {
		// 25 messages of type 1 with ids 1 to 25 split into pages of 10, 10 and 5.
		for (int i = 1; i <= 25; i++) {
			server.list("messages").add(JSONObject.parseObject("{\"id\":" + i + ",\"type\":1,\"name\":\"消息" + i
					+ "\",\"content\":\"内容" + i + "\",\"createDate\":\"2015-04-01\"}"));
		}
		HomeActivity home = Robo.tab(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The message list opens from the message button in the Home header.
		home.findViewById(R.id.main_head_msg).performClick();
		MessageActivity screen = Robo.open(shadowOf(home).getNextStartedActivity());
		ListView list = screen.findViewById(R.id.lvNews);
		// Before any scroll, only the first page of ten is shown.
		Robo.until(() -> rows(list) == 10);
		tap(list, 0);
		MessageDetailActivity detail = Robo.open(shadowOf(screen).getNextStartedActivity());
		assertEquals("消息1", text(detail, R.id.id_Message_Detail_Title));
		assertEquals("内容1", text(detail, R.id.id_Message_Detail_Content));

		// scrolled to the footer: the next page, until a short one
		for (int expected : new int[]{20, 25}) {
			// Each scroll to the footer asks for one more page, so 10 rows become 20 and then 25;
			// the short page of five ends the loading.
			Robo.scrollToFooter(server, list);
			Robo.until(() -> rows(list) == expected);
		}
		List<String> pages = new ArrayList<>();
		for (String[] call : server.calls) {
			// Only requests for type 1 count; requests for other message types are left out.
			if (call[0].equals("getNewMsgs") && call[1].contains("\"type\":1")) {
				pages.add(JSONObject.parseObject(call[1]).getJSONObject("pageInfo").getString("currentPage"));
			}
		}
		// Exactly three requests, for pages 1 to 3; a repeated page request would show here.
		assertEquals("[1, 2, 3]", pages.toString());
		// The 25 rows must carry 25 distinct ids, so no page was appended twice.
		HashSet<Integer> ids = new HashSet<>();
		for (int i = 0; i < rows(list); i++) {
			ids.add(((Message) list.getAdapter().getView(i + 1, null, list).findViewById(R.id.news_title).getTag()).getId());
		}
		assertEquals(25, ids.size());
		// The footer, at the last position, shows the load_full text once the short page has
		// arrived.
		assertEquals(app.getString(R.string.load_full), ((TextView) list.getAdapter()
				.getView(list.getCount() - 1, null, list).findViewById(R.id.listview_foot_more)).getText().toString());
	}

	/**
	 * Builds a new FeedbackActivity for each submission, fills in the title and content and
	 * presses submit; the caller checks the outcome.
	 */
	private FeedbackActivity feedback(String title, String content) {
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.etTitle)).setText(title);
		((EditText) screen.findViewById(R.id.etContent)).setText(content);
		screen.findViewById(R.id.llSubmit).performClick();
		return screen;
	}

	@Test
	public void feedbackIsStoredForTheUser() {
		HomeTest.login(app, "token-z");
		// A title of a single space is refused as empty.
		feedback(" ", "等了三天");
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		FeedbackActivity screen = feedback("配送太慢", "等了三天");
		// The screen closes once the server has accepted the feedback.
		Robo.until(screen::isFinishing);
		assertEquals("留言成功！", ShadowToast.getTextOfLatestToast());
		JSONObject stored = server.find("feedbacks", "name", "配送太慢");
		assertEquals("zhangsan", stored.getString("loginName"));
		assertEquals("等了三天", stored.getString("content"));
		// New feedback is stored with status 0.
		assertEquals("0", stored.getString("status"));
	}

	@Test
	public void feedbackWithAStaleLoginLogsOut() {
		// The server does not know this token.
		HomeTest.login(app, "stale");
		FeedbackActivity screen = feedback("配送太慢", "等了三天");
		// A rejected token logs the app out, shows the login_failure toast and opens the login
		// screen.
		Robo.until(() -> !app.isLogin());
		assertEquals(app.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The server's feedback count must stay at 2 after the rejected submission.
		assertEquals(2, server.list("feedbacks").size());
	}

	@Test
	public void myFeedbackOpensWithItsReply() {
		HomeTest.login(app, "token-z");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robo.tab(main);
		((RadioButton) main.findViewById(R.id.main_menu_user)).setChecked(true);
		// The feedback entry belongs to the user tab's activity, so both the click and the started
		// Intent go through the current activity.
		main.getCurrentActivity().findViewById(R.id.id_User_Message_FL).performClick();
		FeedbackListActivity screen = Robo.open(shadowOf(main.getCurrentActivity()).getNextStartedActivity());
		ListView list = screen.findViewById(R.id.listview);
		// The logged-in user has exactly one feedback row.
		Robo.until(() -> rows(list) == 1);
		tap(list, 0);
		FeedbackDetailActivity detail = Robo.open(shadowOf(screen).getNextStartedActivity());
		assertEquals("药价问题", text(detail, R.id.tvTitle));
		// The detail shows the status as text and the reply in tvComment.
		assertEquals("已处理", text(detail, R.id.tvStatus));
		assertEquals("已转交药店", text(detail, R.id.tvComment));
	}
}
