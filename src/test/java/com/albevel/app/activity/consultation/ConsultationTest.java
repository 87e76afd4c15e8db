/*
 * Robolectric tests of online consultation, run against a server loaded from consultation.json
 * with a logged-in user and external storage reported as mounted. The helpers reach the ListView
 * inside each PullToRefreshListView, whose position 0 is the pull header, and build rows with
 * getView to read their texts. pull drags a list to refresh it. back hands a finished screen's
 * result to its starter, and push feeds a notification straight into JPushReceiver. The checks
 * read the server's consultations and consulMsgs lists, its stored files, and the page parameters
 * in server.calls.
 */
package com.albevel.app.activity.consultation;

import static com.albevel.app.Robo.text;
import static com.albevel.app.Robo.toastOf;
import static com.albevel.app.Robo.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.other.DialogListActivity;
import com.albevel.app.activity.other.ImageShowActivity;
import com.albevel.app.bean.User;
import com.albevel.app.receiver.JPushReceiver;
import com.albevel.app.widget.refreshable.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;
import cn.jpush.android.api.JPushInterface;

/** Online consultation: the tabs and their red mark, opening one, the question, the chat, my consultations. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {

	private AppServer server;
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = Robo.server("/consultation.json");
		User user = new User();
		user.setLoginName("wangfang");
		user.setLoginToken("token-wf");
		// The new-consultation form fills its phone field from this stored phone.
		user.setPhone("13600136000");
		app.saveLoginInfo(user);
		// The picture features run with storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/** Taps a button of the photo popup window. */
	private static void popup(int button) {
		// Drains the main looper so the popup has been shown before the latest popup window is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** Passes a finished screen's result back to the one that started it. */
	private static void back(Activity from, Activity to, Intent asked) {
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The rows' data (after the pull header). */
	private static int rows(ListView list) {
		// getCount includes the pull header, so one is taken off.
		return list.getCount() - 1;
	}

	private static List<String> row(ListView list, int item) {
		return Robo.texts(list.getAdapter().getView(item + 1, null, list));
	}

	/** Each chat row's last text: its message (an image row: its time). */
	private static List<String> messages(ListView list) {
		List<String> found = new ArrayList<>();
		for (int i = 0; i < rows(list); i++) {
			List<String> texts = row(list, i);
			found.add(texts.get(texts.size() - 1));
		}
		return found;
	}

	/** Scrolls to the top and drags the list down past its header. */
	private static void pull(Activity screen, int id) {
		PullToRefreshListView view = screen.findViewById(id);
		view.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Drags from y 10 past twice a 60 dp height plus 20 px; at density 1 this is 150.
		float y = 10 + 2 * 60 * screen.getResources().getDisplayMetrics().density + 20;
		// The three events share one down time, with event times 10 ms apart.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y, 0));
	}

	/** The getMsgsByConsultationId calls' pages: currentPage/addNum. */
	private List<String> historyPages() {
		List<String> pages = new ArrayList<>();
		// Locks the list while iterating, since the server may add calls from another thread.
		synchronized (server.calls) {
			for (String[] call : server.calls) {
				if (call[0].equals("getMsgsByConsultationId")) {
					JSONObject page = JSONObject.parseObject(call[1]).getJSONObject("pageInfo");
					// The page number and addNum joined with a slash, for example "2/2".
					pages.add(page.getString("currentPage") + "/" + page.getString("addNum"));
				}
			}
		}
		return pages;
	}

	/** The messages of a consultation on the server: content, or "pic" and the picture's size. */
	private List<String> stored(String consulID) {
		List<String> found = new ArrayList<>();
		for (Object o : server.list("consulMsgs")) {
			JSONObject msg = (JSONObject) o;
			if (consulID.equals(msg.getString("consulID"))) {
				// A message with no pictures is recorded by its content; otherwise by its first
				// picture's URL.
				String pic = msg.getJSONArray("pics").isEmpty() ? null : msg.getJSONArray("pics").getString(0);
				found.add(pic == null ? msg.getString("content")
						: "pic " + (server.files.get(pic.substring(AppServer.FILE_URL.length())).length > 0));
			}
		}
		return found;
	}

	private static boolean red(RadioButton button) {
		Drawable top = button.getCompoundDrawables()[1];
		// Drawables are compared by constant state, so a loaded copy of the red icon counts as
		// red.
		return top.getConstantState().equals(RuntimeEnvironment.getApplication()
				.getDrawable(R.drawable.widget_bar_consultation_record_red).getConstantState());
	}

	private void push(int type) {
		new JPushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + "}"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPushedReplyTurnsTheRecordTabRedUntilAChatIsRead() {
		ActivityController<ConsultationActivity> opened = Robolectric.buildActivity(ConsultationActivity.class).setup();
		ConsultationActivity host = opened.get();
		RadioButton record = host.findViewById(R.id.id_Consultation_Record_Radio);
		assertEquals("医药咨询", text(host, R.id.title));
		push(10);
		assertFalse(red(record));
		// Type 10 left the record tab plain, while type 9 turns it red.
		push(9);
		assertTrue(red(record));

		record.performClick();
		assertEquals("咨询列表", text(host, R.id.title));
		// a bar as the main one: no radio circle, the checked tab in its own colour
		assertNull(record.getButtonDrawable());
		assertNotEquals(((RadioButton) host.findViewById(R.id.id_Consultation_New_Radio)).getCurrentTextColor(),
				record.getCurrentTextColor());
		ConsultationRecordActivity records = Robo.tab(host);
		ListView list = list(records, R.id.id_Consultation_Record_LV);
		Robo.until(() -> rows(list) == 10);
		// Position 1 is the first consultation, after the header.
		list.performItemClick(null, 1, 0);
		Robo.open(Robo.next(records));
		// The red mark is checked again on resume, after a chat has been read.
		opened.pause().resume();
		assertFalse(red(record));
	}

	/** Ticks the departments at these rows in the picker (the tree flattened: 内科, 心内科, 消化内科, 外科). */
	private static void offices(ConsultationNewInfoActivity form, int... rows) {
		// Waits until the four departments have loaded, by reading the form's private list.
		Robo.until(() -> ReflectionHelpers.<List<?>>getField(form, "offices").size() == 4);
		form.findViewById(R.id.id_Consultation_New_Info_Office_LL).performClick();
		Intent asked = Robo.next(form);
		ConsultationNIOfficeActivity offices = Robo.open(asked);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rv = offices.findViewById(R.id.id_Dialog_Consultation_NI_RV);
		for (int row : rows) {
			// Indices into the flattened tree; rows 1 and 3 are "心内科" and "外科".
			rv.getChildAt(row).performClick();
		}
		offices.findViewById(R.id.id_Dialog_Consultation_NI_Sure).performClick();
		back(offices, form, asked);
	}

	@Test
	public void aNewConsultationWithItsDepartmentsAndDemandIsStoredAndAsksTheQuestion() {
		ConsultationActivity host = Robolectric.buildActivity(ConsultationActivity.class).setup().get();
		ConsultationNewActivity start = Robo.tab(host);
		start.findViewById(R.id.id_Consultation_New_Start).performClick();
		ConsultationNewInfoActivity form = Robo.open(Robo.next(start));
		assertEquals("13600136000", text(form, R.id.id_Consultation_New_Info_Phone));
		type(form, R.id.id_Consultation_New_Info_Name, "王芳");
		type(form, R.id.id_Consultation_New_Info_Address, "文三路1号");
		type(form, R.id.id_Consultation_New_Info_Unit, "西湖小学");
		type(form, R.id.id_Consultation_New_Info_Hospital, "浙一医院");
		type(form, R.id.id_Consultation_New_Info_message, "胸闷气短");
		type(form, R.id.id_Consultation_New_Info_Drug, "阿司匹林");

		offices(form, 1, 3);
		assertEquals("心内科,外科", text(form, R.id.id_Consultation_New_Info_Office));

		form.findViewById(R.id.id_Consultation_New_Info_Demand_LL).performClick();
		Intent asked = Robo.next(form);
		DialogListActivity demands = Robo.open(asked);
		ListView choices = demands.findViewById(R.id.id_Dialog_Consultation_NI_LV);
		// Row 2 is shown as "优质治疗方案" and stored as demandCode 3.
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		back(demands, form, asked);
		assertEquals("优质治疗方案", text(form, R.id.id_Consultation_New_Info_Demand));

		form.findViewById(R.id.id_Consultation_New_Info_Sure).performClick();
		Intent question = Robo.next(form);
		// The fixture holds 13 consultations, so the new one gets id 14.
		assertEquals(ConsultationInputActivity.class.getName() + " 14",
				question.getComponent().getClassName() + " " + question.getStringExtra("consulId"));
		assertTrue(form.isFinishing());
		JSONObject c = server.find("consultations", "consulID", "14");
		List<Object> fields = new ArrayList<>();
		for (String key : "loginName realName phone homeAddress workUnit hos illnessName demandCode historyDrug techIds".split(" ")) {
			fields.add(c.get(key));
		}
		// techIds holds the ids of the two ticked departments, in the order shown.
		assertEquals("[wangfang, 王芳, 13600136000, 文三路1号, 西湖小学, 浙一医院, 胸闷气短, 3, 阿司匹林, [\"11\",\"2\"]]",
				fields.toString());
	}

	@Test
	public void theFormAsksForAPhoneTheIllnessADepartmentAndADemandFirst() {
		ConsultationNewInfoActivity form = Robolectric.buildActivity(ConsultationNewInfoActivity.class).setup().get();
		int sure = R.id.id_Consultation_New_Info_Sure;
		type(form, R.id.id_Consultation_New_Info_Phone, "1360013600");
		assertEquals("请输入正确的电话号码(手机要11位,座机前面要加上区号)!!", toastOf(form, sure));
		type(form, R.id.id_Consultation_New_Info_Phone, "13600136000");
		assertEquals("请输入病情说明!!", toastOf(form, sure));
		type(form, R.id.id_Consultation_New_Info_message, "胸闷");
		assertEquals("请选择科室!!", toastOf(form, sure));
		offices(form, 3);
		assertEquals("请选择需求!!", toastOf(form, sure));
		// Still 13: none of the refused submits stored anything.
		assertEquals(13, server.list("consultations").size());
	}

	/** Two pictures in the media store's DCIM folder. */
	private void pictures() throws Exception {
		for (int i = 1; i <= 2; i++) {
			ContentValues values = new ContentValues();
			values.put(Media.DISPLAY_NAME, "IMG_" + i + ".png");
			values.put(Media.MIME_TYPE, "image/png");
			values.put(Media.RELATIVE_PATH, "DCIM/");
			// The same bucket id for both pictures, so the folder grid shows one folder.
			values.put(Media.BUCKET_ID, "DCIM".hashCode());
			values.put(Media.DATE_MODIFIED, i);
			Uri picture = app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			// the file written where the store says it is
			File file;
			try (Cursor c = app.getContentResolver().query(picture, new String[]{Media.DATA}, null, null, null)) {
				// The file is written at the path the media store gives for the new entry.
				file = new File(c.moveToFirst() ? c.getString(0) : null);
			}
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// A small real PNG, so loading and uploading it has actual bytes to work with.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void theQuestionWithAlbumPicturesOpensTheChatWhichSendsThemAll() throws Exception {
		pictures();
		ConsultationInputActivity input = Robolectric.buildActivity(ConsultationInputActivity.class,
				new Intent().putExtra("consulId", "11")).setup().get();
		assertEquals("咨询内容不能为空!!", toastOf(input, R.id.id_Consultation_Input_Submit));
		type(input, R.id.id_Consultation_Input_Content, "请看化验单");

		input.findViewById(R.id.id_Upload_Image_CameraRL).performClick();
		popup(R.id.item_popupwindows_Album);
		Intent album = Robo.next(input);
		// Up to 4 pictures may be picked.
		assertEquals(4, album.getIntExtra("maxSize", 0));
		Activity folders = Robo.open(album);
		GridView folderGrid = folders.findViewById(R.id.id_Upload_Folder_GV);
		Robo.until(() -> folderGrid.getAdapter().getCount() == 1);
		folderGrid.performItemClick(null, 0, 0);
		// The folder screen opens its images for a result, which is passed back through both
		// screens.
		Intent opened = shadowOf(folders).getNextStartedActivityForResult().intent;
		Activity images = Robo.open(opened);
		GridView grid = images.findViewById(R.id.id_Album_ImagesGV);
		for (int i = 0; i < 2; i++) {
			((ToggleButton) grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_UF_Toggle)).performClick();
		}
		images.findViewById(R.id.id_Album_Images_Select).performClick();
		back(images, folders, opened);
		back(folders, input, album);
		// Two pictures picked out of a maximum of four.
		assertEquals("2/4", text(input, R.id.id_Upload_Image_Num));

		input.findViewById(R.id.id_Consultation_Input_Submit).performClick();
		ConsultationChatActivity chat = Robo.open(Robo.next(input));
		assertTrue(input.isFinishing());
		ListView list = list(chat, R.id.id_Consultation_Chat_LV);
		// Four rows: the text, the two pictures, and the automatic reply.
		assertEquals(4, rows(list));
		assertEquals("请看化验单", messages(list).get(0));
		assertEquals("已收到您的留言,我们会尽快给您回复。", messages(list).get(3));
		// Two fixture messages plus three sent. The three may be stored in any order, so they are
		// sorted before the comparison.
		Robo.until(() -> stored("11").size() == 5);
		List<String> sent = stored("11").subList(2, 5);
		sent.sort(null);
		assertEquals("[pic true, pic true, 请看化验单]", sent.toString());
	}

	@Test
	public void aTextAndACameraPictureAreSentStoredAndComeBackInTheHistoryWhereThePictureOpensFullScreen() throws Exception {
		Intent intent = new Intent(app, ConsultationChatActivity.class).putExtra("consulId", "11");
		ConsultationChatActivity chat = Robo.open(intent);
		ListView list = list(chat, R.id.id_Consultation_Chat_LV);
		Robo.until(() -> rows(list) == 2);
		assertEquals(Arrays.asList("孩子发烧怎么办", "多喝水，注意观察体温"), messages(list));

		type(chat, R.id.id_Consultation_Chat_ET, "还需要吃药吗");
		chat.findViewById(R.id.id_Consultation_Chat_Send).performClick();
		// The input box is cleared once the text has been sent.
		Robo.until(() -> text(chat, R.id.id_Consultation_Chat_ET).isEmpty());
		assertEquals("还需要吃药吗", messages(list).get(2));

		Robo.photo(chat, chat.findViewById(R.id.id_Consultation_Chat_Image));
		// The picture row appears at once, before its upload has been stored.
		assertEquals(4, rows(list));
		Robo.until(() -> stored("11").size() == 4);
		assertEquals("[孩子发烧怎么办, 多喝水，注意观察体温, 还需要吃药吗, pic true]", stored("11").toString());

		ConsultationChatActivity again = Robo.open(intent);
		ListView history = list(again, R.id.id_Consultation_Chat_LV);
		Robo.until(() -> rows(history) == 4);
		assertEquals("还需要吃药吗", messages(history).get(2));
		// Position 4 is the fourth row, which is the picture.
		history.performItemClick(null, 4, 0);
		Intent show = Robo.next(again);
		// Index 15 of consulMsgs is the picture stored just now, and its URL is what the viewer
		// receives.
		String url = server.list("consulMsgs").getJSONObject(15).getJSONArray("pics").getString(0);
		assertEquals(ImageShowActivity.class.getName() + " " + url,
				show.getComponent().getClassName() + " " + show.getStringExtra("imageUrl"));
		ImageView image = Robo.<Activity>open(show).findViewById(R.id.id_Image_Show_Img);
		Robo.until(() -> image.getDrawable() != null);
	}

	@Test
	public void theHistoryComesTenAtATimeOlderOnPullDownWithoutRepeatingWhatWasSentMeanwhile() throws Exception {
		ConsultationChatActivity chat = Robo.open(new Intent(app, ConsultationChatActivity.class).putExtra("consulId", "12"));
		ListView list = list(chat, R.id.id_Consultation_Chat_LV);
		// Consultation 12 holds twelve messages; the first page shows the newest ten, "消息3" to
		// "消息12".
		Robo.until(() -> rows(list) == 10);
		assertEquals("消息3", messages(list).get(0));
		assertEquals("消息12", messages(list).get(9));
		type(chat, R.id.id_Consultation_Chat_ET, "新问题");
		chat.findViewById(R.id.id_Consultation_Chat_Send).performClick();
		Robo.until(() -> rows(list) == 11);
		Robo.photo(chat, chat.findViewById(R.id.id_Consultation_Chat_Image));
		// Twelve fixture messages plus the text and the picture sent above.
		Robo.until(() -> stored("12").size() == 14);
		Robo.settle(server);

		pull(chat, R.id.id_Consultation_Chat_LV);
		// The pull adds only "消息1" and "消息2", with no repeats of the messages already shown.
		Robo.until(() -> rows(list) == 14);
		assertEquals(Arrays.asList("消息1", "消息2", "消息3"), messages(list).subList(0, 3));
		assertEquals("新问题", messages(list).get(12));
		// the last page came back short: a further pull asks for nothing
		pull(chat, R.id.id_Consultation_Chat_LV);
		Robo.until(() -> !((PullToRefreshListView) chat.findViewById(R.id.id_Consultation_Chat_LV)).isRefreshing());
		// The first load asked for page 1 with addNum 0. The pull asked for page 2 with addNum 2,
		// for the two messages sent in between. The short reply meant the second pull asked for
		// nothing.
		assertEquals("[1/0, 2/2]", historyPages().toString());
	}

	@Test
	public void aHistoryPullOfflineOrFailingEndsAndTheNextPullAsksForThatPageAgain() {
		ConsultationChatActivity chat = Robo.open(new Intent(app, ConsultationChatActivity.class).putExtra("consulId", "12"));
		PullToRefreshListView view = chat.findViewById(R.id.id_Consultation_Chat_LV);
		Robo.until(() -> rows(view.getRefreshableView()) == 10);
		ConnectivityManager net = app.getSystemService(ConnectivityManager.class);
		NetworkInfo on = net.getActiveNetworkInfo();
		// With no active network the pull ends without calling the server.
		shadowOf(net).setActiveNetworkInfo(null);
		pull(chat, R.id.id_Consultation_Chat_LV);
		Robo.until(() -> !view.isRefreshing());
		shadowOf(net).setActiveNetworkInfo(on);
		AppServer.Method history = server.methods.put("getMsgsByConsultationId", in -> {
			throw new AppServer.Flag(-1);
		});
		pull(chat, R.id.id_Consultation_Chat_LV);
		Robo.until(() -> "获取咨询数据失败!!".equals(ShadowToast.getTextOfLatestToast()) && !view.isRefreshing());
		server.methods.put("getMsgsByConsultationId", history);
		pull(chat, R.id.id_Consultation_Chat_LV);
		Robo.until(() -> rows(view.getRefreshableView()) == 12);
		// The offline pull made no call, the failing pull asked for page 2, and the retry asked
		// for page 2 again, which brought the list to 12 rows.
		assertEquals("[1/0, 2/0, 2/0]", historyPages().toString());
	}

	@Test
	public void aNewConsultationsFirstMessageThatFailsToSendSaysSo() {
		// Every upload to "/consul" fails with code -1.
		server.uploads.put("/consul", (fields, files) -> {
			throw new AppServer.Flag(-1);
		});
		Robo.open(new Intent(app, ConsultationChatActivity.class).putExtra("flag", true)
				.putExtra("inputData", "{\"content\":\"请看化验单\",\"consulId\":\"11\",\"imagePath\":[]}"));
		Robo.until(() -> "发送失败!!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myConsultationsComePageByPageTheUnreadOneMarkedAndARowOpensItsChat() {
		ConsultationActivity host = Robolectric.buildActivity(ConsultationActivity.class).setup().get();
		host.findViewById(R.id.id_Consultation_Record_Radio).performClick();
		ConsultationRecordActivity records = Robo.tab(host);
		ListView list = list(records, R.id.id_Consultation_Record_LV);
		Robo.until(() -> rows(list) == 10);
		// Each row reads: reply mark, time, title. The newest consultation comes first.
		assertEquals("[有新回复, 2015-04-12 10:00:00, 咨询12]", row(list, 0).toString());
		assertEquals("[没有新回复, 2015-04-11 10:00:00, 咨询11]", row(list, 1).toString());
		// a next page that fails is asked for again at the next scroll to the end
		AppServer.Method pages = server.methods.put("getConsultations", in -> {
			throw new AppServer.Flag(-1);
		});
		Robo.scrollToFooter(server, list);
		Robo.until(() -> "加载咨询记录失败!!".equals(ShadowToast.getTextOfLatestToast()));
		server.methods.put("getConsultations", pages);

		Robo.scrollToFooter(server, list);
		// The retried page 2 adds the last two consultations.
		Robo.until(() -> rows(list) == 12);
		assertEquals("咨询1", row(list, 11).get(2));

		// Position 1 is consultation 12, which has the unread reply.
		list.performItemClick(null, 1, 0);
		Intent chat = Robo.next(records);
		assertEquals(ConsultationChatActivity.class.getName() + " 12",
				chat.getComponent().getClassName() + " " + chat.getStringExtra("consulId"));
		ListView history = list(Robo.open(chat), R.id.id_Consultation_Chat_LV);
		Robo.until(() -> rows(history) == 10);

		// pulled down: page 1 again, the reply now read
		pull(records, R.id.id_Consultation_Record_LV);
		Robo.until(() -> rows(list) == 10 && row(list, 0).get(0).equals("没有新回复"));
	}
}
