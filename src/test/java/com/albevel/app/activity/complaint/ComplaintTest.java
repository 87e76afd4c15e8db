/*
 * Robolectric tests of hospital complaints, run against a server loaded from complaint.json with a
 * login stored for the fixture's user. The tests chain screens with Robo.open and Robo.next and
 * pass results back with receiveResult. They check both the views and the server's complaints list
 * and calls. The complaint list has a pull header at position 0, so data item i sits at adapter
 * position i + 1. The handling steps of each complaint load after its row, so the helpers wait for
 * four disposes per complaint before reading drawn rows.
 */
package com.albevel.app.activity.complaint;

import static com.albevel.app.Robo.text;
import static com.albevel.app.Robo.toastOf;
import static com.albevel.app.Robo.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.LoginActivity;
import com.albevel.app.activity.MainActivity;
import com.albevel.app.activity.other.DialogListActivity;
import com.albevel.app.activity.other.share.ShareActivity;
import com.albevel.app.bean.Complaint;
import com.albevel.app.bean.User;
import com.albevel.app.widget.PullToRefreshListViewTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

/** Hospital complaints: filing one, my complaints with their handling steps, the details and a correction. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

	/**
	 * The four step labels each drawn row ends with; stepsIn treats a complaint with fewer than
	 * four disposes as not yet filled in.
	 */
	private static final List<String> STEPS = Arrays.asList("已受理", "已寄信函", "医院回复", "已解决");
	private AppServer server;
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = Robo.server("/complaint.json");
		// The token must match the server's user. newFormStopsBadInputAndShowsRefusals later
		// changes the server's token to make this stored one fail.
		User user = new User();
		user.setLoginName("zhaoliu");
		user.setLoginToken("token-zhaoliu");
		app.saveLoginInfo(user);
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	private static int rows(ListView list) {
		// The wrapped adapter counts only complaints, not the pull header or the footer; with 10
		// complaints loaded this returns 10.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The texts of the complaint rows the list has drawn, each as [name, address, steps...]. */
	private static List<List<String>> drawn(ListView list) {
		// Drains the main looper so pending layout has drawn the rows before the children are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		List<List<String>> drawn = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only complaint rows contain the steps view, so the header and the footer are
			// skipped.
			if (list.getChildAt(i).findViewById(R.id.id_Complaint_Item_Steps) != null) {
				drawn.add(Robo.texts(list.getChildAt(i)));
			}
		}
		return drawn;
	}

	/** Whether every loaded complaint has its named steps (they come in after the rows). */
	private static boolean stepsIn(ListView list) {
		for (int i = 0; i < rows(list); i++) {
			// Position i + 1 skips the header. Fewer than four disposes means that complaint's
			// steps have not arrived yet.
			if (((Complaint) list.getAdapter().getItem(i + 1)).getDisposes().size() < 4) {
				return false;
			}
		}
		return true;
	}

	private static ComplaintListActivity listOf(int count) {
		ComplaintListActivity screen = Robolectric.buildActivity(ComplaintListActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.id_Complaint_List_LV);
		// Waits for both the row count and the steps, so the rows drawn afterwards show their step
		// labels.
		Robo.until(() -> rows(list) == count && stepsIn(list));
		return screen;
	}

	/** Taps the list's drawn row of an item (after the pull header) and opens the detail it asks for. */
	private static ComplaintDetailActivity tap(Activity screen, int item) {
		ListView list = screen.findViewById(R.id.id_Complaint_List_LV);
		// Both the child index and the position are shifted by one for the header; the row must
		// already be drawn as a child.
		list.performItemClick(list.getChildAt(item + 1), item + 1, 0);
		return Robo.open(Robo.next(screen));
	}

	/** Picks a hospital level as the level list's result. */
	private static void level(Activity form, int row, int position) {
		form.findViewById(row).performClick();
		Intent asked = Robo.next(form);
		// Skips the picker screen and hands the form a picker result directly. For example,
		// position 1 is stored as "三级乙等医院" in correctComplaintAndSeeItInTheDetail.
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("position", position));
	}

	private void fill(ComplaintNewActivity form) {
		type(form, R.id.id_Complaint_New_HosName, "市妇幼保健院");
		level(form, R.id.id_Complaint_New_HosLevelLL, 3);
		type(form, R.id.id_Complaint_New_HosAddress, "延安路9号");
		type(form, R.id.id_Complaint_New_Name, "赵六");
		type(form, R.id.id_Complaint_New_Phone, "13800138000");
		type(form, R.id.id_Complaint_New_Address, "中山路6号");
	}

	@Test
	public void fileComplaintFromMyComplaints() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.main_menu_user)).setChecked(true);
		Activity user = Robo.tab(main);
		user.findViewById(R.id.id_User_Complaint_FL).performClick();
		ComplaintListActivity list = Robo.open(Robo.next(user));
		list.findViewById(R.id.id_Complaint_List_New).performClick();
		ComplaintNewActivity form = Robo.open(Robo.next(list));

		fill(form);
		// This time the real picker screen is opened, so the test checks its 9 choices and that
		// row 4 maps to "二级乙等医院".
		form.findViewById(R.id.id_Complaint_New_HosLevelLL).performClick();
		Intent asked = Robo.next(form);
		DialogListActivity levels = Robo.open(asked);
		ListView choices = levels.findViewById(R.id.id_Dialog_Consultation_NI_LV);
		assertEquals(9, choices.getAdapter().getCount());
		choices.performItemClick(choices.getChildAt(4), 4, 0);
		// Passes back the picker's own result code and intent, as the platform would when the
		// picker finishes.
		shadowOf(form).receiveResult(asked, shadowOf(levels).getResultCode(), shadowOf(levels).getResultIntent());
		assertEquals("二级乙等医院", text(form, R.id.id_Complaint_New_HosLevel));
		((CheckBox) form.findViewById(R.id.id_Complaint_New_Voluntary)).setChecked(true);
		form.findViewById(R.id.id_Complaint_New_Submit).performClick();
		ComplaintSuccessActivity success = Robo.open(Robo.next(form));
		assertTrue(form.isFinishing());
		// The fixture holds three complaints, so the new one is stored with id "4".
		JSONObject stored = server.find("complaints", "id", "4");
		// Here assist is "1" because the voluntary box was ticked; complaint 1, which is unticked,
		// reads "0" in the correction test.
		assertEquals(Arrays.asList("zhaoliu", "市妇幼保健院", "二级乙等医院", "延安路9号", "赵六", "13800138000", "中山路6号", "1", 1),
				Arrays.asList(stored.getString("loginName"), stored.getString("hosName"), stored.getString("hosRank"),
						stored.getString("hosAddress"), stored.getString("userName"), stored.getString("phone"),
						stored.getString("userAddress"), stored.getString("assist"), stored.getIntValue("status")));

		// the success screen's broadcast reloads my complaints, the new one first with every step ahead
		ListView rows = list.findViewById(R.id.id_Complaint_List_LV);
		// Three rows: this user's two fixture complaints plus the new one, which is listed first.
		Robo.until(() -> rows(rows) == 3 && stepsIn(rows));
		List<String> first = new ArrayList<>(Arrays.asList("市妇幼保健院", "医院地址:延安路9号"));
		first.addAll(STEPS);
		assertEquals(first, drawn(rows).get(0));

		// The next-hospital button finishes the success screen and opens a new form.
		success.findViewById(R.id.id_Complaint_Success_HosNext).performClick();
		assertEquals(ComplaintNewActivity.class.getName(), Robo.next(success).getComponent().getClassName());
		assertTrue(success.isFinishing());
		// A fresh success screen is opened because the first one is already finishing.
		success = Robo.open(new Intent(app, ComplaintSuccessActivity.class));
		success.findViewById(R.id.id_Complaint_Success_Letter_Status).performClick();
		assertEquals(ComplaintListActivity.class.getName(), Robo.next(success).getComponent().getClassName());

		// Share is tapped on the form that is already finishing; it still starts ShareActivity
		// with type 1.
		form.findViewById(R.id.id_Complaint_New_Share).performClick();
		Intent share = Robo.next(form);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(1, share.getIntExtra("type", 0));
	}

	@Test
	public void newFormStopsBadInputAndShowsRefusals() {
		ComplaintNewActivity form = Robolectric.buildActivity(ComplaintNewActivity.class).setup().get();
		// A baseline for the check at the end of the validation steps: input refused by the form
		// must make no server call.
		int calls = server.calls.size();
		int submit = R.id.id_Complaint_New_Submit;
		assertEquals("请输入医院全称!!", toastOf(form, submit));
		type(form, R.id.id_Complaint_New_HosName, "市妇幼保健院");
		assertEquals("请选择医院等级!!", toastOf(form, submit));
		fill(form);
		// A single space is refused like an empty address.
		type(form, R.id.id_Complaint_New_HosAddress, " ");
		assertEquals("请输入医院地址!!", toastOf(form, submit));
		fill(form);
		type(form, R.id.id_Complaint_New_Name, "");
		assertEquals("请输入您的真实姓名!!", toastOf(form, submit));
		fill(form);
		// Ten digits are refused, since a mobile number needs eleven.
		type(form, R.id.id_Complaint_New_Phone, "1380013800");
		assertEquals("请输入正确的电话号码(手机要11位,座机前面要加上区号)!!", toastOf(form, submit));
		fill(form);
		type(form, R.id.id_Complaint_New_Address, "");
		assertEquals("请输入您的地址!!", toastOf(form, submit));
		assertEquals(calls, server.calls.size());

		// The form is refilled so that only the server's answer makes this submit fail.
		fill(form);
		// put returns the method it replaces, so it can be restored. Throwing Flag(-1) makes the
		// call fail with code -1.
		AppServer.Method real = server.methods.put("createComplaint", in -> {
			throw new AppServer.Flag(-1);
		});
		assertEquals("提交投诉失败,请重试!!", toastOf(form, submit));
		server.methods.put("createComplaint", real);
		// Once the server's token changes, the stored one is refused. The form shows the login
		// failure and starts LoginActivity, which leaves the app logged out.
		server.find("users", "loginName", "zhaoliu").put("loginToken", "newer");
		assertEquals(app.getString(R.string.login_failure), toastOf(form, submit));
		assertEquals(LoginActivity.class.getName(), Robo.next(form).getComponent().getClassName());
		// logged out now: the form asks for a login
		assertEquals(app.getString(R.string.please_login), toastOf(form, submit));
	}

	@Test
	public void myComplaintsPageWithTheirStepsAndRefresh() {
		// Adds ids 4 to 25, so this user has 24 complaints; with number 26 added later there are
		// 25. In pages of 10 the list grows 10, 20, 25, and the short third page ends the loading.
		for (int i = 4; i <= 25; i++) {
			server.list("complaints").add(complaint(i));
		}
		// a finger on the screen, as on a phone: the list's top is its pull header, not a selected row
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// The first page holds ten rows, newest first, so "医院25" comes first.
		ComplaintListActivity screen = listOf(10);
		ListView list = screen.findViewById(R.id.id_Complaint_List_LV);
		// the named steps come after the rows are first drawn: the drawn rows show them
		List<String> first = new ArrayList<>(Arrays.asList("医院25", "医院地址:路25号"));
		first.addAll(STEPS);
		assertEquals(first, drawn(list).get(0));

		// pulled down: the first page again, the newest first
		Robo.settle(server);
		server.list("complaints").add(complaint(26));
		// Drags from y 10 to y 400, far enough past the header to start a refresh.
		PullToRefreshListViewTest.drag(list, 10, 400);
		// Item 1 is the first data row; after the refresh it is the newly added complaint.
		Robo.until(() -> ((Complaint) list.getAdapter().getItem(1)).getHosName().equals("医院26") && stepsIn(list));
		assertEquals("医院26", drawn(list).get(0).get(0));
		// After the refresh the footer offers loading more again.
		assertEquals(app.getString(R.string.load_more), text(screen, R.id.listview_foot_more));
		// The detail receives the tapped complaint as a serializable extra.
		assertEquals("医院26", ((Complaint) tap(screen, 0).getIntent().getSerializableExtra("complaint")).getHosName());

		// the next page fails once: the footer says so, and the next scroll asks for that page again
		AppServer.Method real = server.methods.put("getComplaints", in -> {
			throw new AppServer.Flag(-1);
		});
		Robo.scrollToFooter(server, list);
		// A failed page shows this footer text, and the page is asked for again at the next
		// scroll.
		Robo.until(() -> text(screen, R.id.listview_foot_more).equals("加载失败，请重试"));
		server.methods.put("getComplaints", real);
		// scrolled to the footer: the next page, until a short one
		for (int expected : new int[]{20, 25}) {
			Robo.scrollToFooter(server, list);
			Robo.until(() -> rows(list) == expected);
		}
		assertEquals(app.getString(R.string.load_full), text(screen, R.id.listview_foot_more));
		// Position 25 is the last data row, and the oldest complaint is a fixture one.
		assertEquals("第一人民医院", ((Complaint) list.getAdapter().getItem(25)).getHosName());
	}

	private static JSONObject complaint(int id) {
		// The record has no disposes; stepsIn still waits for four, which the app loads after the
		// rows.
		return JSONObject.parseObject("{\"id\":\"" + id + "\",\"loginName\":\"zhaoliu\",\"hosName\":\"医院" + id
				+ "\",\"hosAddress\":\"路" + id + "号\",\"status\":1,\"disposes\":[]}");
	}

	/** The timeline's rows: label, opinion, icon, whether the line below shows. */
	private static List<List<Object>> timeline(ComplaintDetailActivity detail) {
		ListView steps = detail.findViewById(R.id.id_Complaint_Detail_StatusLV);
		List<List<Object>> rows = new ArrayList<>();
		for (int i = 0; i < steps.getAdapter().getCount(); i++) {
			// A null convertView builds each row fresh, so rows that are not on screen are read
			// too.
			View row = steps.getAdapter().getView(i, null, steps);
			rows.add(Arrays.asList(((TextView) row.findViewById(R.id.id_Item_Complaint_Status_Flag)).getText().toString(),
					((TextView) row.findViewById(R.id.id_Item_Complaint_Status_Msg)).getText().toString(),
					shadowOf(((ImageView) row.findViewById(R.id.id_Item_Complaint_Status_Img)).getDrawable()).getCreatedFromResId(),
					row.findViewById(R.id.id_Item_Complaint_Status_Line).getVisibility() == View.VISIBLE));
		}
		return rows;
	}

	@Test
	public void detailShowsTheTimelineAndOpensTheEditOnlyBelowStatusTwo() {
		ComplaintListActivity screen = listOf(2);
		// Row 0 is the complaint with status 2, so it cannot be edited.
		ComplaintDetailActivity handled = tap(screen, 0);
		assertEquals(Arrays.asList("投诉人:赵六", "投诉人地址:中山路6号", "电话:13800138000"), Arrays.asList(
				text(handled, R.id.id_Complaint_Detail_User_Name), text(handled, R.id.id_Complaint_Detail_User_Address),
				text(handled, R.id.id_Complaint_Detail_User_Phone)));
		// status 2: step 1 done, step 2 current, the named steps after it pending
		assertEquals(Arrays.asList(
				Arrays.asList("已受理", "投诉已收到", R.drawable.ico_item_complaint_status_1, true),
				Arrays.asList("已寄信函", "信函已寄往医院", R.drawable.ico_item_complaint_status_3, true),
				Arrays.asList("医院回复", "", R.drawable.ico_item_complaint_status_2, true),
				Arrays.asList("已解决", "", R.drawable.ico_item_complaint_status_2, false)), timeline(handled));
		handled.findViewById(R.id.id_Complaint_Detail_User).performClick();
		assertNull(shadowOf(handled).getNextStartedActivity());
		// At status 2 the arrow that leads to editing is hidden, and the tap above started
		// nothing.
		assertEquals(View.GONE, handled.findViewById(R.id.id_Select_Ico).getVisibility());

		ComplaintDetailActivity open = tap(screen, 1);
		// Row 1 has a lower status: its first step uses the status_3 icon, and a tap opens the
		// correction screen.
		assertEquals(R.drawable.ico_item_complaint_status_3, timeline(open).get(0).get(2));
		open.findViewById(R.id.id_Complaint_Detail_User).performClick();
		assertEquals(ComplaintChangeActivity.class.getName(), Robo.next(open).getComponent().getClassName());
	}

	@Test
	public void correctComplaintAndSeeItInTheDetail() {
		// Row 1 is the fixture's complaint with id "1", which is checked on the server at the end
		// of this test.
		ComplaintDetailActivity detail = tap(listOf(2), 1);
		detail.findViewById(R.id.id_Complaint_Detail_User).performClick();
		Intent asked = Robo.next(detail);
		ComplaintChangeActivity change = Robo.open(asked);
		assertEquals(Arrays.asList("第一人民医院", "三级甲等医院", "解放路1号", "赵六", "13800138000", "中山路6号"), Arrays.asList(
				text(change, R.id.id_Complaint_Change_HosName), text(change, R.id.id_Complaint_Change_HosLevel),
				text(change, R.id.id_Complaint_Change_HosAddress), text(change, R.id.id_Complaint_Change_Name),
				text(change, R.id.id_Complaint_Change_Phone), text(change, R.id.id_Complaint_Change_Address)));
		// Nine digits are refused before any server call is made.
		type(change, R.id.id_Complaint_Change_Phone, "138001380");
		assertEquals("请输入正确的电话号码(手机要11位,座机前面要加上区号)!!", toastOf(change, R.id.id_Complaint_Change_Submit));
		type(change, R.id.id_Complaint_Change_Phone, "13800138001");
		type(change, R.id.id_Complaint_Change_Name, "赵小六");
		level(change, R.id.id_Complaint_Change_HosLevelLL, 1);
		// Corrections are sent through createComplaint as well, so failing it shows the
		// correction's own failure toast.
		AppServer.Method real = server.methods.put("createComplaint", in -> {
			throw new AppServer.Flag(-1);
		});
		assertEquals("修改信息失败,请重试!!", toastOf(change, R.id.id_Complaint_Change_Submit));
		server.methods.put("createComplaint", real);
		change.findViewById(R.id.id_Complaint_Change_Submit).performClick();
		// The screen finishes only after the server has accepted the correction.
		Robo.until(change::isFinishing);
		// The detail updates from the result intent that the correction screen returned.
		shadowOf(detail).receiveResult(asked, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		assertEquals(Arrays.asList("投诉人:赵小六", "电话:13800138001"), Arrays.asList(
				text(detail, R.id.id_Complaint_Detail_User_Name), text(detail, R.id.id_Complaint_Detail_User_Phone)));
		JSONObject stored = server.find("complaints", "id", "1");
		// The list still holds 3 complaints: the correction updated complaint 1 in place instead
		// of adding a new one.
		assertEquals(Arrays.asList("赵小六", "13800138001", "三级乙等医院", "0", 3), Arrays.asList(stored.getString("userName"),
				stored.getString("phone"), stored.getString("hosRank"), stored.getString("assist"), server.list("complaints").size()));
	}
}
