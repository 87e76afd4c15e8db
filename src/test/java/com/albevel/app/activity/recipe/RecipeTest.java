/*
 * Covers the prescription feature under Robolectric: the upload form with area wheels, camera
 * photo and voice note, the records list with paging, the reply screens, the red dot, and drug
 * search or scan. start() logs in a user, gives the location manager a network fix, mounts
 * external storage and makes every media source report 3000 ms, so recording and playback can run.
 * stop() settles the server so no late reply reaches the next test. Helpers open the host and wait
 * for the profile to fill the form, drag wheels by rows, record for a given time and read list
 * rows past the pull header. The tests check both the screens and the server's stored records and
 * logged calls.
 */
package com.albevel.app.activity.recipe;

import static com.albevel.app.Robo.photo;
import static com.albevel.app.Robo.popup;
import static com.albevel.app.Robo.text;
import static com.albevel.app.Robo.toastOf;
import static com.albevel.app.Robo.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;


import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.CaptureActivity;
import com.albevel.app.activity.DrugSearchActvitity;
import com.albevel.app.bean.BookDrug;
import com.albevel.app.bean.DrugSearch;
import com.albevel.app.bean.RecipeFeedback;
import com.albevel.app.bean.User;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.widget.areaselect.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import appserver.AppServer;

/** Prescriptions: the form with its photos, voice note and area, my prescriptions, the stores' replies. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

	private AppServer server;
	/**
	 * The test application, cast to AppContext for saveLoginInfo.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = Robo.server("/recipe.json");
		User user = new User();
		user.setLoginName("wangfang");
		user.setLoginToken("token-wf");
		app.saveLoginInfo(user);
		// the device's fix, and an SD card for the camera's photo
		LocationManager locations = app.getSystemService(LocationManager.class);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(120.1551);
		here.setLatitude(30.2741);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports a 3000 ms duration with no preparation delay, so a MediaPlayer
		// can prepare and start here.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/** The prescription screen, its form filled from the profile. */
	private static RecipeActivity open() {
		RecipeActivity host = Robolectric.buildActivity(RecipeActivity.class).setup().get();
		RecipeUploadActivity form = Robo.tab(host);
		// Setting up the host builds the form tab. The wait ends once the name field holds text
		// from the profile, which later asserts rely on.
		Robo.until(() -> text(form, R.id.id_Recipe_Upload_Name).length() > 0);
		return host;
	}

	/** Drags the wheel up by rows rows, as a finger does. */
	private static void drag(WheelView wheel, int rows) {
		// A row is a ninth of the wheel height, and the touch starts at mid-height. For example, a
		// 900 px wheel gives row 100 and y 450, and dragging 2 rows moves to 450 - 200 - 1 = 249.
		int row = wheel.getHeight() / 9, y = wheel.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The extra pixel makes the move slightly more than the given number of rows.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - rows * row - 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - rows * row - 1, 0));
	}

	private static boolean shows(View wheel, String name) {
		return Robo.texts(wheel).contains(name);
	}

	/** Picks the area on the three wheels: the province's, city's and county's rows after "---". */
	private static void area(Activity form, int province, int city, int county) {
		// Opens the area popup and drags the province wheel first, then the city and county wheels
		// in turn.
		form.findViewById(R.id.id_Recipe_Upload_AreaLL).performClick();
		View wheels = popup().getContentView();
		WheelView provinces = wheels.findViewById(R.id.id_PopWindow_Area_Province);
		WheelView cities = wheels.findViewById(R.id.id_PopWindow_Area_City);
		drag(provinces, province);
		// The city wheel is dragged only after it lists 杭州市, and the county wheel likewise after
		// it lists 西湖区.
		Robo.until(() -> shows(cities, "杭州市"));
		drag(cities, city);
		Robo.until(() -> shows(wheels.findViewById(R.id.id_PopWindow_Area_County), "西湖区"));
		drag(wheels.findViewById(R.id.id_PopWindow_Area_County), county);
		// Complete writes the picked province-city-county into the form's area text.
		wheels.findViewById(R.id.id_PopWindow_Area_Complete).performClick();
	}

	/** Records a voice note of the given seconds and confirms it. */
	private static void record(RecipeUploadActivity form, int seconds) {
		// The tape button opens the recording dialog.
		form.findViewById(R.id.id_Recipe_Upload_Tape).performClick();
		Dialog tape = ShadowDialog.getLatestDialog();
		assertTrue(tape.isShowing());
		// The clock advances by the seconds plus 100 ms, so 3 becomes 3100 ms, just past the third
		// second, while 0 becomes 100 ms, under one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
		tape.findViewById(R.id.id_Dialog_Tape_Confirm).performClick();
		assertFalse(tape.isShowing());
	}

	private static int drawable(View image) {
		// Returns the resource id the image's drawable was created from, which tells the play icon
		// from the pause icon.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static void fill(Activity form) {
		type(form, R.id.id_Recipe_Upload_Drug_Name, "阿莫西林胶囊");
		type(form, R.id.id_Recipe_Upload_Drug_Manufacturer, "珠海联邦制药");
		type(form, R.id.id_Recipe_Upload_Drug_Quantity, "0.25g*24粒");
		type(form, R.id.id_Recipe_Upload_Drug_Number, "3");
	}

	private static int rows(ListView list) {
		// The list carries a header, so rows are counted on the wrapped adapter, which excludes
		// it.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A row's texts (after the pull header). */
	private static List<String> row(ListView list, int item) {
		// Position item + 1 skips the header at position 0.
		return Robo.texts(list.getAdapter().getView(item + 1, null, list));
	}

	@Test
	public void aPrescriptionWithAPhotoAndAVoiceNoteIsPostedStoredAndListed() throws Exception {
		RecipeActivity host = open();
		RecipeUploadActivity form = Robo.tab(host);
		// a profile without an area: the province wheel is still filled
		assertEquals("13600136000", text(form, R.id.id_Recipe_Upload_Phone));
		assertEquals("文三路1号", text(form, R.id.id_Recipe_Upload_Address));
		type(form, R.id.id_Recipe_Upload_Address, "文三路8号");
		// Rows 2, 1 and 1 past the placeholder pick 浙江省, 杭州市 and 西湖区, as the next assert shows.
		area(form, 2, 1, 1);
		assertEquals("浙江省-杭州市-西湖区", text(form, R.id.id_Recipe_Upload_Area));
		fill(form);
		type(form, R.id.id_Recipe_Upload_Content, "饭后服用");
		// Robo.photo takes a camera photo through the tile. The counter then reads 1/6 and the
		// list holds 2 items.
		photo(form, form.findViewById(R.id.id_Upload_Image_CameraRL));
		assertEquals("1/6", text(form, R.id.id_Upload_Image_Num));
		assertEquals(2, ((RecyclerView) form.findViewById(R.id.id_Upload_Image_RV)).getAdapter().getItemCount());

		record(form, 3);
		assertEquals("3秒", text(form, R.id.id_Recipe_Upload_Tape_Time));
		assertEquals(View.VISIBLE, form.findViewById(R.id.id_Recipe_Upload_Tape_End).getVisibility());
		// Once a note is recorded the end controls are visible, and play switches the icon to
		// pause.
		form.findViewById(R.id.id_Recipe_Upload_Tape_Play).performClick();
		assertEquals(R.drawable.ico_tape_pause, drawable(form.findViewById(R.id.id_Recipe_Upload_Tape_Play)));

		// toastOf clicks submit and returns the toast text.
		assertEquals("提交成功!!", toastOf(form, R.id.id_Recipe_Upload_Submit));
		// The new prescription gets id 13. Its voice file 13.mp3 is awaited on the server before
		// the stored record is read.
		Robo.until(() -> server.files.containsKey("13.mp3"));
		JSONObject stored = server.find("prescriptions", "preID", "13");
		assertEquals("wangfang", stored.getString("loginName"));
		List<String> fields = new ArrayList<>();
		// The keys are read in this order so the values line up with the expected list, which ends
		// with addition, the content 饭后服用.
		for (String key : "drugName drugFactory quantity drugNumber name mobile address province city county addition".split(" ")) {
			fields.add(stored.getString(key));
		}
		assertEquals("[阿莫西林胶囊, 珠海联邦制药, 0.25g*24粒, 3, 王芳, 13600136000, 文三路8号, 浙江省, 杭州市, 西湖区, 饭后服用]",
				fields.toString());
		// Quotes are stripped so the JSON array compares as plain text. The one photo is stored as
		// 13_1.jpg.
		assertEquals("[" + AppServer.FILE_URL + "13_1.jpg]", stored.getJSONArray("pics").toString().replace("\"", ""));
		assertEquals(AppServer.FILE_URL + "13.mp3", stored.getString("voice"));
		assertTrue(server.files.get("13_1.jpg").length > 0);
		// the contact data are saved to the profile; the form is emptied
		Robo.until(() -> "西湖区".equals(server.find("users", "loginName", "wangfang").getString("county")));
		assertEquals("文三路8号", server.find("users", "loginName", "wangfang").getString("street"));
		assertEquals("", text(form, R.id.id_Recipe_Upload_Drug_Name));
		// The area falls back to its placeholder 省-市-区.
		assertEquals("省-市-区", text(form, R.id.id_Recipe_Upload_Area));

		host.findViewById(R.id.id_Recipe_Tab_Record).performClick();
		RecipeListActivity records = Robo.tab(host);
		ListView list = records.findViewById(R.id.id_Recipe_Feedback_LV);
		// The first page holds ten rows, and the new prescription is on top.
		Robo.until(() -> rows(list) == 10);
		assertEquals("阿莫西林胶囊", row(list, 0).get(0));
	}

	@Test
	public void theFormAsksForTheDrugACountAPhoneAndAnAreaBeforePosting() {
		RecipeUploadActivity form = Robo.tab(open());
		// Each click checks one rule in turn: drug name, then count (0 is refused), then phone
		// length (10 digits is refused), then area.
		assertEquals("请输入预订的药品名称!!", toastOf(form, R.id.id_Recipe_Upload_Submit));
		fill(form);
		type(form, R.id.id_Recipe_Upload_Drug_Number, "0");
		assertEquals("请输入预订药品的数量!!", toastOf(form, R.id.id_Recipe_Upload_Submit));
		type(form, R.id.id_Recipe_Upload_Drug_Number, "1");
		type(form, R.id.id_Recipe_Upload_Phone, "1360013600");
		assertEquals("请输入正确的电话号码(手机是11位,座机前面要加上区号)!!", toastOf(form, R.id.id_Recipe_Upload_Submit));
		type(form, R.id.id_Recipe_Upload_Phone, "13600136000");
		assertEquals("请选择您所在地区!!", toastOf(form, R.id.id_Recipe_Upload_Submit));
		// The server still holds 12 prescriptions, so no refused submit reached it.
		assertEquals(12, server.list("prescriptions").size());
	}

	@Test
	public void aVoiceNoteUnderASecondIsDroppedOneStopsAt60SecondsAndOneCanBeDeleted() {
		RecipeUploadActivity form = Robo.tab(open());
		File tapes = new File(AbFileUtil.getTapeDir(form));
		// Zero seconds means 100 ms on the clock. That is too short, so the toast shows, the start
		// button comes back and no file is kept.
		record(form, 0);
		assertEquals("时间太短,录音失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, form.findViewById(R.id.id_Recipe_Upload_Tape_Start).getVisibility());
		assertEquals(0, tapes.list().length);

		form.findViewById(R.id.id_Recipe_Upload_Tape).performClick();
		// 61 seconds runs past the cap. The dialog closes by itself, the time reads 60秒 and one
		// file is kept.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("60秒", text(form, R.id.id_Recipe_Upload_Tape_Time));
		assertEquals(View.VISIBLE, form.findViewById(R.id.id_Recipe_Upload_Tape_End).getVisibility());
		assertEquals(1, tapes.list().length);

		form.findViewById(R.id.id_Recipe_Upload_Tape_Delete).performClick();
		// Delete asks first. The positive button removes the file and shows the start button
		// again.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_Dialog_Positive_Btn).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.id_Recipe_Upload_Tape_Start).getVisibility());
		assertEquals(0, tapes.list().length);

		// back on the dialog cancels the recording; leaving the screen stops one
		form.findViewById(R.id.id_Recipe_Upload_Tape).performClick();
		Dialog tape = ShadowDialog.getLatestDialog();
		tape.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(View.VISIBLE, form.findViewById(R.id.id_Recipe_Upload_Tape_Start).getVisibility());
		assertEquals(0, tapes.list().length);
		form.findViewById(R.id.id_Recipe_Upload_Tape).performClick();
		// Destroying the form while a recording runs must close the dialog.
		new Instrumentation().callActivityOnDestroy(form);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The records tab, its first page in. */
	private static ListView records(RecipeActivity host) {
		// Switches to the records tab and waits for the first page of ten rows.
		host.findViewById(R.id.id_Recipe_Tab_Record).performClick();
		ListView list = Robo.tab(host).findViewById(R.id.id_Recipe_Feedback_LV);
		Robo.until(() -> rows(list) == 10);
		return list;
	}

	@Test
	public void myPrescriptionsComeNewestFirstPageByPageEachWithItsUnreadReplies() {
		ListView list = records(open());
		// Row 0 ends with its unread count 2, while row 1 has no unread count.
		assertEquals("[感冒灵颗粒, 2015-03-20 09:30:00, 2]", row(list, 0).toString());
		assertEquals("[处方药10, 2015-03-10 10:00:00]", row(list, 1).toString());

		// Scrolling to the footer asks for page 2, which adds one row, for 11 in all.
		Robo.scrollToFooter(server, list);
		Robo.until(() -> rows(list) == 11);
		assertEquals("处方药1", row(list, 10).get(0));
		List<String> pages = new ArrayList<>();
		// server.calls holds each call's name and JSON body. Each getPreHandleRet call's pageInfo
		// gives currentPage/pageSize, here 1/10 and then 2/10.
		for (String[] call : server.calls) {
			if (call[0].equals("getPreHandleRet")) {
				JSONObject page = JSONObject.parseObject(call[1]).getJSONObject("pageInfo");
				pages.add(page.getString("currentPage") + "/" + page.getString("pageSize"));
			}
		}
		assertEquals("[1/10, 2/10]", pages.toString());

		// back from a prescription, the list starts again at page 1
		new Instrumentation().callActivityOnResume((Activity) list.getContext());
		Robo.until(() -> rows(list) == 10);
		assertEquals("感冒灵颗粒", row(list, 0).get(0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePrescriptionShowsItsPhotosVoiceAndRepliesAndReadingOneLowersTheUnreadCount() {
		RecipeActivity host = open();
		ListView list = records(host);
		// Position 1 is the first row after the header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// The click starts the reply screen from the records tab, and the reply screen is built
		// from that started intent.
		ActivityController<RecipeFeedbackActivity> opened = Robolectric.buildActivity(RecipeFeedbackActivity.class,
				Robo.next(Robo.tab(host))).setup();
		RecipeFeedbackActivity feedback = opened.get();
		assertEquals("感冒灵颗粒", text(feedback, R.id.id_Recipe_Feedback_Drug_Name));
		assertEquals("数量　　：2", text(feedback, R.id.id_Recipe_Feedback_Num));
		assertEquals("饭后服用", text(feedback, R.id.id_Recipe_Feedback_Message));
		ListView replies = feedback.findViewById(R.id.id_Recipe_Feedback_Records);
		// Three replies load from the server.
		Robo.until(() -> replies.getCount() == 3);
		// it opens at the top, the drug's lines in sight (laid out for real with native graphics)
		assertEquals(0, ((View) feedback.findViewById(R.id.id_Recipe_Feedback_Drug_Name).getParent().getParent()).getScrollY());
		List<Integer> unread = new ArrayList<>();
		// A visibility of 0 means VISIBLE and 8 means GONE: the first two replies are unread and
		// the third is read.
		for (int i = 0; i < 3; i++) {
			unread.add(replies.getAdapter().getView(i, null, replies).findViewById(R.id.id_ListItem_Recipe_Feedback_ReadNotice).getVisibility());
		}
		assertEquals("[0, 0, 8]", unread.toString());

		// the server's photos, full screen
		RecyclerView photos = feedback.findViewById(R.id.id_Recipe_Feedback_RV);
		assertEquals(2, photos.getAdapter().getItemCount());
		// Idling lets the RecyclerView lay out its children before getChildAt is used.
		shadowOf(Looper.getMainLooper()).idle();
		photos.getChildAt(1).findViewById(R.id.id_Recipe_Feedback_Image).performClick();
		assertTrue(popup().isShowing());
		// The back key closes the full-screen photo popup.
		feedback.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertFalse(popup().isShowing());
		// the server's voice note
		assertEquals(DataSource.toDataSource("http://www.medapp.example/files/11.mp3"), played(feedback));

		// the priced reply, read
		List<Intent> sent = parcelled(feedback);
		// The monitor was added before this click, so the started intent is captured as a
		// parcelled copy holding the reply as sent.
		replies.performItemClick(replies.getAdapter().getView(0, null, replies), 0, 0);
		RecipeFeedbackDetailActivity priced = Robo.open(sent.get(0));
		assertEquals(Arrays.asList("仁和大药房", "地址：杭州市西湖区文三路10号", "电话：0571-88000001"), Arrays.asList(
				text(priced, R.id.id_Recipe_Feedback_Detail_Title), text(priced, R.id.id_Recipe_Feedback_Detail_Address),
				text(priced, R.id.id_Recipe_Feedback_Detail_Phone)));
		ListView drugs = priced.findViewById(R.id.id_Recipe_Feedback_Detail_DrugLV);
		// 12.5 × 2 = 25.0 for the one drug, which is also the total.
		assertEquals("[感冒灵颗粒, 厂家：华润三九医药, 规格：10g*9袋, 价格：12.5￥ X 2 = 25.0￥]",
				Robo.texts(drugs.getAdapter().getView(0, null, drugs)).toString());
		assertEquals("合计：25.0￥", text(priced, R.id.id_Recipe_Feedback_Detail_TotalPrice));
		// Opening the reply marks it read on the server, and the test waits for readFlag to become
		// 1.
		Robo.until(() -> server.list("preReplies").getJSONObject(0).getIntValue("readFlag") == 1);
		priced.findViewById(R.id.id_Recipe_Feedback_Detail_Call).performClick();
		Intent call = shadowOf(priced).getNextStartedActivity();
		// Call dials the store's number with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL + " tel:0571-88000001", call.getAction() + " " + call.getData());

		// back on the replies the row reads read; the records tab chosen again counts one unread
		opened.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, replies.getChildAt(0).findViewById(R.id.id_ListItem_Recipe_Feedback_ReadNotice).getVisibility());
		host.findViewById(R.id.id_Recipe_Tab_Record).performClick();
		// The first row's unread count drops from 2 to 1.
		Robo.until(() -> row(list, 0).contains("1"));

		// the text reply from a store without a phone
		replies.performItemClick(replies.getAdapter().getView(1, null, replies), 1, 0);
		RecipeFeedbackDetailActivity text = Robo.open(Robo.next(feedback));
		assertEquals("回复：暂时缺货，明天到货", text(text, R.id.id_Recipe_Feedback_Detail_Content));
		assertEquals(View.GONE, text.findViewById(R.id.id_Recipe_Feedback_Detail_Call).getVisibility());
		assertEquals(View.GONE, text.findViewById(R.id.id_Recipe_Feedback_Detail_DrugLL).getVisibility());
	}

	/**
	 * The intents the activity starts, as the system gets them: parcelled at once (Robolectric hands
	 * on the extras' objects themselves, so a later change to them would show through).
	 */
	private static List<Intent> parcelled(Activity from) {
		List<Intent> sent = new ArrayList<>();
		((Instrumentation) ReflectionHelpers.getField(from, "mInstrumentation")).addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				Parcel parcel = Parcel.obtain();
				// Writing into a Parcel and reading back gives a separate Intent whose extras hold
				// their values as of this moment.
				intent.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				sent.add(Intent.CREATOR.createFromParcel(parcel));
				// The class loader lets the copy unparcel app classes such as RecipeFeedback.
				sent.get(sent.size() - 1).setExtrasClassLoader(RecipeFeedback.class.getClassLoader());
				parcel.recycle();
				// Returning null lets the start go ahead as usual.
				return null;
			}
		});
		return sent;
	}

	/** Plays the voice note and returns what the player was given. */
	private static DataSource played(RecipeFeedbackActivity feedback) {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The listener collects the shadow of each MediaPlayer created from now on.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		feedback.findViewById(R.id.id_Recipe_Feedback_Tape_Play).performClick();
		// Waits until the first player is STARTED, which the 3000 ms media info from start()
		// allows.
		Robo.until(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(R.drawable.ico_tape_pause, drawable(feedback.findViewById(R.id.id_Recipe_Feedback_Tape_PlayBtn)));
		return players.get(0).getDataSource();
	}

	@Test
	public void localCopiesOfThePhotosAndVoiceComeFirstAndAreNotMixedWithTheServers() throws Exception {
		// Empty files named after prescription 11 are placed in the upload and tape folders.
		File photo = new File(AbFileUtil.getUploadDir(app), "11_2.png");
		File voice = new File(AbFileUtil.getTapeDir(app), "11.mp3");
		new FileOutputStream(photo).close();
		new FileOutputStream(voice).close();
		BookDrug recipe = new BookDrug(server.find("prescriptions", "preID", "11"));
		RecipeFeedbackActivity feedback = Robolectric.buildActivity(RecipeFeedbackActivity.class,
				new Intent(app, RecipeFeedbackActivity.class).putExtra("recipe", recipe)).setup().get();
		// Only one photo shows: the local 11_2.png is used in place of the server's two, not added
		// to them.
		assertEquals(1, ((RecyclerView) feedback.findViewById(R.id.id_Recipe_Feedback_RV)).getAdapter().getItemCount());
		// The voice note plays from the local path instead of the server's url.
		assertEquals(DataSource.toDataSource(voice.getPath()), played(feedback));
	}

	@Test
	public void repliesComingAfterTheUserLeftAndCameBackAreListedOnce() {
		// The latch holds back the getPreHandleStore reply until the screen has gone from pause to
		// resume.
		CountDownLatch left = new CountDownLatch(1);
		AppServer.Method real = server.methods.get("getPreHandleStore");
		server.methods.put("getPreHandleStore", in -> {
			try {
				left.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Once released, the request goes on to the original method.
			return real.call(in);
		});
		ActivityController<RecipeFeedbackActivity> opened = Robolectric.buildActivity(RecipeFeedbackActivity.class,
				new Intent(app, RecipeFeedbackActivity.class).putExtra("recipe", new BookDrug(server.find("prescriptions", "preID", "11")))).setup();
		// This cycle happens while the first load is still held, so the resume can ask again.
		opened.pause().stop().restart().start().resume();
		left.countDown();
		// Both loads are settled; the list must show 3 replies, not 6.
		Robo.settle(server);
		assertEquals(3, ((ListView) opened.get().findViewById(R.id.id_Recipe_Feedback_Records)).getCount());
	}

	@Test
	public void theRedDotMarksNewRepliesUntilTheRecordsAreShown() {
		// The flag under the user's login name marks new replies. It is set before opening, so the
		// dot shows.
		new PreferenceUtil(app).putBoolean("wangfang_recipe", true);
		RecipeActivity host = open();
		View dot = host.findViewById(R.id.id_Recipe_Red_Dot);
		assertEquals(View.VISIBLE, dot.getVisibility());
		records(host);
		assertEquals(View.GONE, dot.getVisibility());
		// Showing the records clears the flag to false.
		assertFalse(new PreferenceUtil(app).getBoolean("wangfang_recipe", true));

		host.findViewById(R.id.id_Recipe_Tab_Book).performClick();
		// A broadcast with type 1 leaves the dot hidden, while type 0 shows it again.
		app.sendBroadcast(new Intent("new.message.state.action").putExtra("type", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, dot.getVisibility());
		app.sendBroadcast(new Intent("new.message.state.action").putExtra("type", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	@Test
	public void aDrugFoundBySearchOrByScanFillsTheForm() {
		RecipeActivity host = open();
		// An empty search box gives a toast and starts nothing.
		assertEquals("请输入要搜索的药品!!", toastOf(host, R.id.id_SearchBtn));
		type(host, R.id.etSearch, "感冒");
		host.findViewById(R.id.id_SearchBtn).performClick();
		Intent search = shadowOf(host).getNextStartedActivityForResult().intent;
		// The typed text goes to the search screen as the extra content.
		assertEquals(DrugSearchActvitity.class.getName() + " 感冒", search.getComponent().getClassName() + " " + search.getStringExtra("content"));

		// scanned from the records tab: the code is searched, the pick shows on the form's tab
		records(host);
		host.findViewById(R.id.id_ScanBtn).performClick();
		Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A scan result's code is searched directly.
		shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "6901234567892"));
		search = shadowOf(host).getNextStartedActivityForResult().intent;
		DrugSearchActvitity found = Robo.open(search);
		ListView drugs = found.findViewById(R.id.id_Drug_Price_Search_LV);
		Robo.until(() -> drugs.getCount() == 3);
		// Clicking row 1 picks 感冒灵颗粒 and sets the search screen's result, which is then passed
		// back to the host.
		drugs.getAdapter().getView(1, null, drugs).performClick();
		shadowOf(host).receiveResult(search, shadowOf(found).getResultCode(), shadowOf(found).getResultIntent());
		RecipeUploadActivity form = Robo.tab(host);
		// The host switches to the form tab, tagged new_Fragment.
		assertEquals("new_Fragment", host.getTabHost().getCurrentTabTag());
		assertEquals("[感冒灵颗粒, 华润三九医药, 10g*9袋]", Arrays.asList(text(form, R.id.id_Recipe_Upload_Drug_Name),
				text(form, R.id.id_Recipe_Upload_Drug_Manufacturer), text(form, R.id.id_Recipe_Upload_Drug_Quantity)).toString());

		// filed, the form forgets the picked drug and the area: a drug typed next has no id
		type(form, R.id.id_Recipe_Upload_Drug_Number, "1");
		area(form, 2, 1, 1);
		assertEquals("提交成功!!", toastOf(form, R.id.id_Recipe_Upload_Submit));
		fill(form);
		type(form, R.id.id_Recipe_Upload_Name, "王芳");
		type(form, R.id.id_Recipe_Upload_Phone, "13600136000");
		type(form, R.id.id_Recipe_Upload_Address, "文三路1号");
		// After posting, the area is forgotten, so the typed drug is refused until an area is set
		// again.
		assertEquals("请选择您所在地区!!", toastOf(form, R.id.id_Recipe_Upload_Submit));
		form.findViewById(R.id.id_Recipe_Upload_AreaLL).performClick();
		// One row down the province wheel is enough to replace the placeholder area.
		drag(popup().getContentView().findViewById(R.id.id_PopWindow_Area_Province), 1);
		Robo.until(() -> !text(form, R.id.id_Recipe_Upload_Area).equals("省-市-区"));
		assertEquals("提交成功!!", toastOf(form, R.id.id_Recipe_Upload_Submit));
		// Prescription 13 carries the picked drug's id D1, while 14 has an empty drugId.
		assertEquals("D1", server.find("prescriptions", "preID", "13").getString("drugId"));
		assertEquals("", server.find("prescriptions", "preID", "14").getString("drugId"));
	}

	@Test
	public void aDrugSearchedAfterOpeningFromASearchOrANoticeStaysOnTheForm() {
		DrugSearch other = new DrugSearch();
		other.setName("阿莫西林胶囊");
		// Two launches are tried: one from a notice, which shows the records, and one from a
		// search carrying a drug in data, which fills the form.
		for (Intent launch : Arrays.asList(new Intent().putExtra("onclick_Notice_Key", true),
				new Intent().putExtra("recipe_SearchKey", true).putExtra("data", new DrugSearch(server.find("drugs", "id", "D1"))))) {
			ActivityController<RecipeActivity> opened = Robolectric.buildActivity(RecipeActivity.class,
					launch.setClass(app, RecipeActivity.class)).create();
			RecipeActivity host = opened.get();
			RecipeUploadActivity form = Robo.tab(host);
			opened.start().postCreate(null).resume();
			// first what the launch asked for: the found drug, or the records
			assertTrue(launch.hasExtra("data") ? text(form, R.id.id_Recipe_Upload_Drug_Name).equals("感冒灵颗粒")
					: host.getTabHost().getCurrentTabTag().equals("record_Fragment"));
			type(host, R.id.etSearch, "阿莫西林");
			host.findViewById(R.id.id_SearchBtn).performClick();
			Intent search = shadowOf(host).getNextStartedActivityForResult().intent;
			// The host is stopped while the search screen is on top, and the result arrives before
			// the restart.
			opened.pause().stop();
			shadowOf(host).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("data", other));
			opened.restart().start().resume();
			// After the restart the form tab shows the newly searched drug, not the launch's drug
			// or the records tab.
			assertEquals("new_Fragment", host.getTabHost().getCurrentTabTag());
			assertEquals("阿莫西林胶囊", text(form, R.id.id_Recipe_Upload_Drug_Name));
		}
	}
}
