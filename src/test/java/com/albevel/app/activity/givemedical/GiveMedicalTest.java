/*
 * Robolectric tests that drive the free-medicine screens against a local AppServer seeded from a
 * JSON fixture. They cover browsing events, joining one, booking a drug, listing, deleting and
 * editing the user's records, the pickup QR code, form checks, an offline pull and the records red
 * dot. Each test starts with a fresh server and a saved login, and the @After step settles and
 * stops that server. Shared helpers tap list rows past the pull-list header, run the disease,
 * store and area pickers and hand their results back to the form. Most checks read the stored
 * server record back as one space-joined string of fields.
 */
package com.albevel.app.activity.givemedical;

import static com.albevel.app.Robo.photo;
import static com.albevel.app.Robo.popup;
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.LoginActivity;
import com.albevel.app.activity.other.share.ShareActivity;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.bean.User;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.widget.PullToRefreshListViewTest;
import com.albevel.app.widget.areaselect.WheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import appserver.AppServer;

/** Free-medicine events: the events, joining one, booking a drug, my records and their routes. */
@RunWith(RobolectricTestRunner.class)
public class GiveMedicalTest {

	/**
	 * Rebuilt in start for every test and read by the helpers. Tests swap its upload handlers and
	 * inspect its tables and uploaded files.
	 */
	private AppServer server;
	/**
	 * The running Robolectric application, cast so tests can save and clear the login.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Every test starts from the same fixture data, so fixed counts such as three joins, two
		// bookings and four stored records hold at each test's start.
		server = Robo.server("/givemedical.json");
		User user = new User();
		user.setLoginName("wangfang");
		user.setLoginToken("token-wf");
		// Forms prefill from this login and the join and booking gates check it. Its login name
		// comes back as the first stored field of every new record.
		app.saveLoginInfo(user);
		// External storage reads as mounted in every test, so the photo steps run with a mounted
		// card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/** The device's location fix, beside the store 仁和大药房. */
	private void fix() {
		LocationManager locations = app.getSystemService(LocationManager.class);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// These coordinates are the fix that store distances are measured from. Without fix(),
		// submitting a join ends on the location-failure toast, as the last form test shows.
		here.setLongitude(120.1551);
		here.setLatitude(30.2741);
		// The provider is both enabled and given a last known location, so code that checks either
		// one sees the fix.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/** Taps the row (data rows from 0) of a pull list and returns the screen it opens. */
	private static Intent tap(Activity screen, ListView list, int item) {
		// The pull list has one header row at adapter position 0, so data row n sits at position n
		// + 1. For example, item 0 builds and clicks position 1.
		list.performItemClick(list.getAdapter().getView(item + 1, null, list), item + 1, 0);
		// Whatever the click started is returned as an Intent so the caller can open or inspect
		// it.
		return Robo.next(screen);
	}

	private static int rows(ListView list) {
		// Unwrapping the HeaderViewListAdapter counts only data rows. With the three fixture
		// events this returns 3, not 4.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static List<String> row(ListView list, int item) {
		// Builds a fresh row view (no convertView) at the same header-shifted position as tap and
		// returns its texts in order.
		return Robo.texts(list.getAdapter().getView(item + 1, null, list));
	}

	/** Opens the picker (DialogListActivity) the view starts and chooses its row. */
	private static void choose(Activity form, int id, int item) {
		form.findViewById(id).performClick();
		// The view starts the picker for a result, so its intent is later needed to route the
		// answer back.
		Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity picker = Robo.open(open);
		ListView list = picker.findViewById(R.id.id_Dialog_Consultation_NI_LV);
		// The picker list has no header, so the child and its position are used unshifted, unlike
		// tap.
		list.performItemClick(list.getChildAt(item), item, 0);
		// Robolectric does not carry a result between activities here, so the picker's result code
		// and intent are handed to the form by hand.
		shadowOf(form).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks the store (by distance from 0) in the store picker the view opens. */
	private static void store(Activity form, int id, int item) {
		form.findViewById(id).performClick();
		Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity picker = Robo.open(open);
		ListView list = picker.findViewById(R.id.id_Give_Medical_Input_DrugStoreLV);
		// The clicks wait until both stores have arrived from the server. Clicking earlier would
		// hit an empty list.
		Robo.until(() -> rows(list) == 2);
		// The store list has a header, so the row is shifted by one as in tap. Item 0 is the store
		// nearest the fix.
		list.performItemClick(list.getAdapter().getView(item + 1, null, list), item + 1, 0);
		shadowOf(form).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void drag(WheelView wheel, int rows) {
		// The height is split into ninths for one row step. For a 900-pixel wheel, row = 100 and y
		// = 450, and dragging 2 rows moves the finger up to 450 - 200 - 1 = 249.
		int row = wheel.getHeight() / 9, y = wheel.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp and x = 10. Only the vertical travel between down
		// and move changes the selection.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - rows * row - 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - rows * row - 1, 0));
	}

	/** Picks 浙江省-杭州市-西湖区 on the area wheels the view opens. */
	private static void area(Activity form, int id) {
		form.findViewById(id).performClick();
		View wheels = popup().getContentView();
		WheelView cities = wheels.findViewById(R.id.id_PopWindow_Area_City);
		WheelView counties = wheels.findViewById(R.id.id_PopWindow_Area_County);
		// Each wheel is filled only after the one before it settles. The steps therefore
		// alternate: wait for the next list's name to appear, then drag.
		Robo.until(() -> Robo.texts(wheels).contains("浙江省"));
		// Two rows down on the province wheel, then one row each on city and county. The form then
		// shows 浙江省-杭州市-西湖区.
		drag(wheels.findViewById(R.id.id_PopWindow_Area_Province), 2);
		Robo.until(() -> Robo.texts(cities).contains("杭州市"));
		drag(cities, 1);
		Robo.until(() -> Robo.texts(counties).contains("西湖区"));
		drag(counties, 1);
		// Complete writes the joined area text into the form field.
		wheels.findViewById(R.id.id_PopWindow_Area_Complete).performClick();
	}

	/** The give-medical screen on its events tab, the events in. */
	private static GiveMedicalEventsListActivity events(GiveMedicalActivity host) {
		host.findViewById(R.id.id_Give_Medical_Radio_Event).performClick();
		// Robo.tab returns the activity hosted in the tab the radio button just selected.
		GiveMedicalEventsListActivity events = Robo.tab(host);
		// Waits for all three fixture events, so callers can tap any row at once.
		Robo.until(() -> rows(events.findViewById(R.id.id_Give_Medical_Events_List_LV)) == 3);
		return events;
	}

	/** My records tab of the screen, both lists in. */
	private static GiveMedicalRecordListActivity records(GiveMedicalActivity host) {
		host.findViewById(R.id.id_Give_Medical_Radio_List).performClick();
		GiveMedicalRecordListActivity records = Robo.tab(host);
		// Both lists are filled before returning. Tests that switch to the bookings list can then
		// read its rows without waiting.
		Robo.until(() -> rows(records.findViewById(R.id.id_Give_Medical_Record_Partake_LV)) > 0
				&& rows(records.findViewById(R.id.id_Give_Medical_Record_Bespeak_LV)) > 0);
		return records;
	}

	private static GiveMedicalActivity open() {
		// setup() runs the activity through create, start and resume, so its tabs and buttons are
		// live.
		return Robolectric.buildActivity(GiveMedicalActivity.class).setup().get();
	}

	@Test
	public void aJoinReachesTheServerWithItsPhotoAndShowsInMyRecords() throws Exception {
		fix();
		GiveMedicalActivity host = open();
		host.findViewById(R.id.id_Give_Medical_Share).performClick();
		Intent share = shadowOf(host).getNextStartedActivity();
		// Joining class name and extra into one string checks both in one assertion. The host's
		// share uses type 2 and the event details' share uses type 3.
		assertEquals(ShareActivity.class.getName() + " 2", share.getComponent().getClassName() + " " + share.getIntExtra("type", 0));

		GiveMedicalEventsListActivity events = events(host);
		ListView list = events.findViewById(R.id.id_Give_Medical_Events_List_LV);
		assertTrue(row(list, 0).contains("降压药八折购"));
		// a bar as the main one: no radio circle, the checked tab in its own colour
		RadioButton event = host.findViewById(R.id.id_Give_Medical_Radio_Event);
		assertNull(event.getButtonDrawable());
		assertNotEquals(((RadioButton) host.findViewById(R.id.id_Give_Medical_Radio_List)).getCurrentTextColor(),
				event.getCurrentTextColor());
		// This intent is kept so the details' result can be delivered back to the events tab at
		// the end.
		Intent opened = tap(events, list, 0);
		GiveMedicalEventDetailActivity detail = Robo.open(opened);
		assertEquals(Arrays.asList("硝苯地平控释片", "￥32.5", "厂家:拜耳医药保健有限公司", "形式:买药打8折", "地区:浙江省杭州市西湖区",
				"时间:2015-03-01到2015-12-31", "条件:凭高血压处方"), Arrays.asList(text(detail, R.id.id_Give_Medical_Event_Detail_Drug_Name),
				text(detail, R.id.id_Give_Medical_Event_Detail_Drug_Price), text(detail, R.id.id_Give_Medical_Event_Detail_Factory),
				text(detail, R.id.id_Give_Medical_Event_Detail_Modality), text(detail, R.id.id_Give_Medical_Event_Detail_Area),
				text(detail, R.id.id_Give_Medical_Event_Detail_Time), text(detail, R.id.id_Give_Medical_Event_Detail_Condition)));
		detail.findViewById(R.id.id_Give_Medical_Event_Detail_Share).performClick();
		assertEquals(3, shadowOf(detail).getNextStartedActivity().getIntExtra("type", 0));
		detail.findViewById(R.id.id_Give_Medical_Event_Detail_AgreementBtn).performClick();
		assertEquals(GiveMedicalEventAgreementActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		((CheckBox) detail.findViewById(R.id.id_Give_Medical_Event_Detail_AgreementCB)).setChecked(true);
		detail.findViewById(R.id.id_Give_Medical_Event_Detail_PartakeBtn).performClick();
		// Kept to route the form's result back to the details screen below.
		Intent join = Robo.next(detail);
		GiveMedicalPartakeInputActivity form = Robo.open(join);
		// The name and phone are filled from the server after the form opens, so the test waits
		// before asserting.
		Robo.until(() -> text(form, R.id.id_Give_Medical_Partake_Input_Name).equals("王芳"));
		assertEquals("13600136000", text(form, R.id.id_Give_Medical_Partake_Input_Phone));
		type(form, R.id.id_Give_Medical_Partake_Input_DrugNum, "3");
		choose(form, R.id.id_Give_Medical_Partake_Input_DiseaseLL, 1);
		assertEquals("糖尿病", text(form, R.id.id_Give_Medical_Partake_Input_Disease));
		store(form, R.id.id_Give_Medical_Partake_Input_DrugStoreLL, 0);
		assertEquals("仁和大药房", text(form, R.id.id_Give_Medical_Partake_Input_DrugStore));
		area(form, R.id.id_Give_Medical_Partake_Input_AreaLL);
		assertEquals("浙江省-杭州市-西湖区", text(form, R.id.id_Give_Medical_Partake_Input_Area));
		photo(form, form.findViewById(R.id.id_Upload_Image_CameraRL));
		// toastOf clicks submit and returns the toast it shows, here the success text.
		assertEquals("提交信息成功!!", toastOf(form, R.id.id_Give_Medical_Partake_Input_SubmitBtn));
		// The new join gets record id 5. Its first photo is uploaded as 5_0.jpg, and the record is
		// read only after that file lands.
		Robo.until(() -> server.files.containsKey("5_0.jpg"));
		JSONObject stored = server.find("records", "id", "5");
		StringBuilder fields = new StringBuilder();
		// Each key's value is followed by a space, so the expected string ends in one. getWay 1
		// with storeID S1 is the store-pickup case chosen above.
		for (String key : "loginName activityID name mobile drugNumber chronicDisease getWay storeID provinceID cityID countyID status url".split(" ")) {
			fields.append(stored.getString(key)).append(' ');
		}
		assertEquals("wangfang E1 王芳 13600136000 3 tnb 1 S1 33 3301 330106 0 [\"" + AppServer.FILE_URL + "5_0.jpg\"] ",
				fields.toString());

		// the form's answer closes the details and brings up my records
		shadowOf(detail).receiveResult(join, shadowOf(form).getResultCode(), null);
		assertTrue(detail.isFinishing());
		shadowOf(events).receiveResult(opened, shadowOf(detail).getResultCode(), null);
		// Draining the main looper runs the tab switch posted by the events tab before the radio
		// state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) host.findViewById(R.id.id_Give_Medical_Radio_List)).isChecked());
		GiveMedicalRecordListActivity records = Robo.tab(host);
		ListView joins = records.findViewById(R.id.id_Give_Medical_Record_Partake_LV);
		// Three fixture joins plus the new one, which is data row 3.
		Robo.until(() -> rows(joins) == 4);
		assertEquals("[降压药八折购, 参与活动的药品数量:3, 状态:审核中]", row(joins, 3).toString());
	}

	@Test
	public void aBookingReachesTheServerWithItsPhotoAndShowsInMyRecords() throws Exception {
		fix();
		GiveMedicalActivity host = open();
		GiveMedicalEventsListActivity events = events(host);
		events.findViewById(R.id.id_Give_Medical_Events_List_Bespeak).performClick();
		GiveMedicalBespeakInputActivity form = Robo.open(shadowOf(events).getNextStartedActivityForResult().intent);
		assertEquals("我要预约", text(form, R.id.title));
		Robo.until(() -> text(form, R.id.id_Give_Medical_Bespeak_Input_Name).equals("王芳"));
		type(form, R.id.id_Give_Medical_Bespeak_Input_DrugName, "格列美脲片");
		type(form, R.id.id_Give_Medical_Bespeak_Input_DrugNum, "2");
		choose(form, R.id.id_Give_Medical_Bespeak_Input_DiseaseLL, 1);
		choose(form, R.id.id_Give_Medical_Bespeak_Input_StyleLL, 1);
		type(form, R.id.id_Give_Medical_Bespeak_Input_Address, "文三路8号");
		area(form, R.id.id_Give_Medical_Bespeak_Input_AreaLL);
		photo(form, form.findViewById(R.id.id_Upload_Image_CameraRL));
		// A new booking is submitted with a plain click. The checks below rely on the server
		// record and on the form finishing.
		form.findViewById(R.id.id_Give_Medical_Bespeak_Input_SubmitBtn).performClick();
		// The booking becomes apply 3 with its photo stored as 3_0.jpg.
		Robo.until(() -> server.files.containsKey("3_0.jpg"));
		JSONObject stored = server.find("applys", "id", "3");
		StringBuilder fields = new StringBuilder();
		for (String key : "loginName drugName drugNumber phone chronicDisease getWay address storeID countyID status url".split(" ")) {
			fields.append(stored.getString(key)).append(' ');
		}
		// The double space is the empty storeID, since a booking takes no store. getWay 2 comes
		// from the second style row.
		assertEquals("wangfang 格列美脲片 2 13600136000 tnb 2 文三路8号  330106 0 [\"" + AppServer.FILE_URL + "3_0.jpg\"] ",
				fields.toString());
		assertTrue(form.isFinishing());

		GiveMedicalRecordListActivity records = records(host);
		// The records tab shows joins by default. This button switches to the bookings list and
		// makes it visible.
		records.findViewById(R.id.id_Give_Medical_Record_BespeakBtn).performClick();
		ListView bookings = records.findViewById(R.id.id_Give_Medical_Record_Bespeak_LV);
		assertEquals(View.VISIBLE, bookings.getVisibility());
		// Two fixture bookings plus the new one at data row 2. No event matches it yet.
		assertEquals("[格列美脲片, 预约的药品数量:2, 审核状态:审核中, 暂无活动]", row(bookings, 2).toString());
	}

	@Test
	public void aLongPressDeletesARecordOrBookingAfterTheDialogButNotAPassedJoin() {
		GiveMedicalRecordListActivity records = records(open());
		ListView joins = records.findViewById(R.id.id_Give_Medical_Record_Partake_LV);
		assertEquals(3, rows(joins));
		// The listener is called directly with adapter positions, which count the header. Position
		// 1 is the first data row, a passed join, and it only toasts.
		joins.getOnItemLongClickListener().onItemLongClick(joins, null, 1, 0);
		assertEquals("您参与的活动已通过审核,不能删除!!", ShadowToast.getTextOfLatestToast());
		joins.getOnItemLongClickListener().onItemLongClick(joins, null, 3, 0);
		// Position 3 is the third join, record 3. Deletion runs only after the dialog's positive
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_Dialog_Positive_Btn).performClick();
		Robo.until(() -> rows(joins) == 2);
		assertEquals("删除记录成功!!", ShadowToast.getTextOfLatestToast());
		// The record is gone from the server, not just from the list.
		assertNull(server.find("records", "id", "3"));

		records.findViewById(R.id.id_Give_Medical_Record_BespeakBtn).performClick();
		ListView bookings = records.findViewById(R.id.id_Give_Medical_Record_Bespeak_LV);
		// Position 2 is the second booking, apply 2. After it is deleted only apply 1 is left, and
		// the stored records stay at three.
		bookings.getOnItemLongClickListener().onItemLongClick(bookings, null, 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_Dialog_Positive_Btn).performClick();
		Robo.until(() -> rows(bookings) == 1);
		assertEquals(Arrays.asList("1"), Arrays.asList(server.list("applys").getJSONObject(0).getString("id")));
		assertEquals(3, server.list("records").size());
	}

	@Test
	public void aPassedJoinShowsThePickupQrCodeOfItsIdAndItsDetails() throws Exception {
		GiveMedicalRecordListActivity records = records(open());
		ListView joins = records.findViewById(R.id.id_Give_Medical_Record_Partake_LV);
		// Row 0 is the passed join whose code is decoded below.
		assertEquals("[二甲双胍免费领, 参与活动的药品数量:2, 状态:通过]", row(joins, 0).toString());
		GiveMedicalPartakeSuccessActivity success = Robo.open(tap(records, joins, 0));
		assertEquals("您参与的活动审核已通过", text(success, R.id.id_Give_Medical_Partake_Success_StatusMsg));
		assertEquals("取药地址：杭州市西湖区文三路10号", text(success, R.id.id_Give_Medical_Partake_Success_Address));
		assertEquals("赠送数量：2盒", text(success, R.id.id_Give_Medical_Partake_Success_SendNum));
		// The QR code is read straight from the ImageView's bitmap.
		Bitmap code = ((BitmapDrawable) ((ImageView) success.findViewById(R.id.id_Give_Medical_Partake_Success_CodeImg)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// Fully transparent pixels have RGB 0, which reads as black to the luminance source.
			// They become opaque white so the code stands on a light background.
			pixels[i] = pixels[i] >>> 24 == 0 ? 0xffffffff : pixels[i];
		}
		// The decoded text is the join's record id, 1.
		assertEquals("1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
		success.findViewById(R.id.id_Give_Medical_Partake_Success_CodeLL).performClick();
		// Tapping the code opens a popup, checked only for being shown.
		assertTrue(popup().isShowing());

		// The join's own details open in another screen, filled from the server, so the test waits
		// for the disease before reading the rest.
		success.findViewById(R.id.id_Give_Medical_Partake_Success_PartakeLL).performClick();
		GiveMedicalPartakeSuccessInfoActivity info = Robo.open(shadowOf(success).getNextStartedActivity());
		Robo.until(() -> text(info, R.id.id_Give_Medical_Partake_Success_Info_Disease).equals("糖尿病"));
		assertEquals(Arrays.asList("王芳", "13600136000", "2盒", "仁和大药房", "浙江省-杭州市-西湖区"), Arrays.asList(
				text(info, R.id.id_Give_Medical_Partake_Success_Info_Name), text(info, R.id.id_Give_Medical_Partake_Success_Info_Phone),
				text(info, R.id.id_Give_Medical_Partake_Success_Info_Num), text(info, R.id.id_Give_Medical_Partake_Success_Info_StyleContent),
				text(info, R.id.id_Give_Medical_Partake_Success_Info_Area)));
	}

	@Test
	public void aRejectedJoinShowsTheOpinionAndIsResubmittedForReviewAgain() throws Exception {
		fix();
		GiveMedicalRecordListActivity records = records(open());
		ListView joins = records.findViewById(R.id.id_Give_Medical_Record_Partake_LV);
		// Data row 1 is the rejected join, record 2. Its screen shows the reviewer's opinion.
		GiveMedicalPartakeFailedActivity failed = Robo.open(tap(records, joins, 1));
		assertEquals("　处方照片不清晰,请重新上传", text(failed, R.id.id_Give_Medical_Partake_Failed_Msg));
		failed.findViewById(R.id.id_Give_Medical_Partake_Failed_UpdateBtn).performClick();
		// Resubmitting opens the join form titled with that join's event and prefilled from the
		// stored record.
		GiveMedicalPartakeInputActivity form = Robo.open(Robo.next(failed));
		assertEquals("他汀买二送一", text(form, R.id.title));
		Robo.until(() -> text(form, R.id.id_Give_Medical_Partake_Input_Disease).equals("高血压"));
		// The stored area has only two parts, so the field shows 浙江省-杭州市 with no county.
		assertEquals(Arrays.asList("3", "文三路1号", "浙江省-杭州市"), Arrays.asList(text(form, R.id.id_Give_Medical_Partake_Input_DrugNum),
				text(form, R.id.id_Give_Medical_Partake_Input_Address), text(form, R.id.id_Give_Medical_Partake_Input_Area)));
		// A new photo replaces the unclear one. The edit then toasts its own success text, not the
		// join's.
		photo(form, form.findViewById(R.id.id_Upload_Image_CameraRL));
		assertEquals("修改信息成功!!", toastOf(form, R.id.id_Give_Medical_Partake_Input_SubmitBtn));
		Robo.until(() -> server.files.containsKey("2_0.jpg"));
		// After the edit the record's status is 0 again, the value a fresh join also gets.
		assertEquals(0, server.find("records", "id", "2").getIntValue("status"));

		// one still under review opens its form directly
		Intent edit = tap(records, joins, 2);
		// Row 2, under review, skips the failed screen and opens the form with type 3.
		assertEquals(GiveMedicalPartakeInputActivity.class.getName() + " 3", edit.getComponent().getClassName() + " " + edit.getIntExtra("type", 0));
	}

	@Test
	public void aBookingWithAnEventOpensItAndTheJoinKeepsTheBookingsPhotosAndOthersOpenTheirForm() throws Exception {
		fix();
		GiveMedicalRecordListActivity records = records(open());
		records.findViewById(R.id.id_Give_Medical_Record_BespeakBtn).performClick();
		ListView bookings = records.findViewById(R.id.id_Give_Medical_Record_Bespeak_LV);
		// Row 0 is a passed booking that already has a matching event, shown in its last text.
		assertEquals("[硝苯地平控释片, 预约的药品数量:4, 审核状态:通过, 已有类似的活动]", row(bookings, 0).toString());
		Intent edit = tap(records, bookings, 1);
		assertEquals(GiveMedicalBespeakInputActivity.class.getName(), edit.getComponent().getClassName());
		// Row 1 opens the booking form in update mode, without going through an event.
		assertTrue(edit.getBooleanExtra("updateFlag", false));

		// A booking with an event opens that event's details. Joining from there carries the
		// booking's data.
		GiveMedicalEventDetailActivity detail = Robo.open(tap(records, bookings, 0));
		assertEquals("降压药八折购", text(detail, R.id.title));
		((CheckBox) detail.findViewById(R.id.id_Give_Medical_Event_Detail_AgreementCB)).setChecked(true);
		detail.findViewById(R.id.id_Give_Medical_Event_Detail_PartakeBtn).performClick();
		GiveMedicalPartakeInputActivity form = Robo.open(Robo.next(detail));
		Robo.until(() -> text(form, R.id.id_Give_Medical_Partake_Input_Disease).equals("高血压"));
		// The form takes the booking's count, delivery style, area and photos. 1/6 shows the
		// booking's one photo carried over.
		assertEquals(Arrays.asList("4", "送货上门", "浙江省-杭州市-西湖区", "1/6"), Arrays.asList(text(form, R.id.id_Give_Medical_Partake_Input_DrugNum),
				text(form, R.id.id_Give_Medical_Partake_Input_Style), text(form, R.id.id_Give_Medical_Partake_Input_Area),
				text(form, R.id.id_Upload_Image_Num)));
		List<String> posted = Collections.synchronizedList(new ArrayList<>());
		// The stored handler is wrapped so every /joinAct post still reaches it and its recodeID
		// field is recorded.
		AppServer.Upload join = server.uploads.get("/joinAct");
		// Posts are added from the server's handler and read by the test's wait loop, hence the
		// synchronized list.
		server.uploads.put("/joinAct", (fields, files) -> {
			Object reply = join.post(fields, files);
			posted.add(fields.get("recodeID"));
			return reply;
		});
		assertEquals("提交信息成功!!", toastOf(form, R.id.id_Give_Medical_Partake_Input_SubmitBtn));
		// the photos' post (none new) names the record made
		assertTrue(form.isFinishing());
		Robo.until(() -> posted.size() == 2);
		// The first post has an empty recodeID and creates the record. The second names the new
		// record, 5.
		assertEquals("[, 5]", posted.toString());
		assertEquals(5, server.list("records").size());
		// The record made from apply 1 keeps the booking's photo 1_0.png as its url, with the
		// booking's count and county.
		JSONObject stored = server.find("records", "applyID", "1");
		assertEquals("E1 4 330106 [\"" + AppServer.FILE_URL + "1_0.png\"]", stored.getString("activityID") + " "
				+ stored.getString("drugNumber") + " " + stored.getString("countyID") + " " + stored.getString("url"));
	}

	/** Submits the form with its post failing once, then again: the second toast. */
	private String failThenSubmit(Activity form, String path, int submit) {
		// put returns the handler it replaces, which is saved so the path can be restored after
		// the failure.
		AppServer.Upload post = server.uploads.put(path, (fields, files) -> {
			// Every post to this path fails while this handler is in place.
			throw new AppServer.Flag(-1);
		});
		assertEquals("提交失败，请重试!!", toastOf(form, submit));
		server.uploads.put(path, post);
		// Toasts are counted before the retry, so only a toast from the second submit counts.
		int shown = ShadowToast.shownToastCount();
		form.findViewById(submit).performClick();
		// A successful retry either finishes the form or toasts. Whichever comes first ends the
		// wait.
		Robo.until(() -> form.isFinishing() || ShadowToast.shownToastCount() > shown);
		// An empty string means the form finished with no new toast, as a successful booking
		// submit does.
		return ShadowToast.shownToastCount() > shown ? ShadowToast.getTextOfLatestToast() : "";
	}

	@Test
	public void anEditThatFailsToSubmitKeepsItsOldPhotosForTheRetry() {
		fix();
		String old = AppServer.FILE_URL + "2_0.png";
		// Apply 2 gets one old photo url, so the test can see whether a failed edit loses it.
		server.find("applys", "id", "2").put("url", Arrays.asList(old));
		GiveMedicalRecordListActivity records = records(open());
		// Data row 2 is record 3, still under review, so its form opens directly.
		GiveMedicalPartakeInputActivity join = Robo.open(tap(records, records.findViewById(R.id.id_Give_Medical_Record_Partake_LV), 2));
		Robo.until(() -> text(join, R.id.id_Give_Medical_Partake_Input_Disease).equals("高血压"));
		assertEquals("修改信息成功!!", failThenSubmit(join, "/joinAct", R.id.id_Give_Medical_Partake_Input_SubmitBtn));
		records.findViewById(R.id.id_Give_Medical_Record_BespeakBtn).performClick();
		GiveMedicalBespeakInputActivity booking = Robo.open(tap(records, records.findViewById(R.id.id_Give_Medical_Record_Bespeak_LV), 1));
		Robo.until(() -> text(booking, R.id.id_Give_Medical_Bespeak_Input_Disease).equals("糖尿病"));
		// The booking edit succeeds on retry with no toast, which is why the expected text is
		// empty.
		assertEquals("", failThenSubmit(booking, "/actApply", R.id.id_Give_Medical_Bespeak_Input_SubmitBtn));
		// After a failed then retried submit, each record keeps its photo url: 3_0.jpg on record 3
		// and the old url on apply 2.
		assertEquals("[\"" + AppServer.FILE_URL + "3_0.jpg\"] [\"" + old + "\"]", server.find("records", "id", "3").getString("url")
				+ " " + server.find("applys", "id", "2").getString("url"));
	}

	@Test
	public void anOfflinePullOfTheEventsEndsWithTheNetworkMessage() {
		// The pull helper drags by touch, which needs touch mode on.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		GiveMedicalEventsListActivity events = events(open());
		ListView list = events.findViewById(R.id.id_Give_Medical_Events_List_LV);
		// With no active network, the pull is refused with the not-connected toast.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		PullToRefreshListViewTest.drag(list, 10, 400);
		assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		// Adapter position 0 is the pull header. Its first text is back to the idle pull prompt.
		assertEquals("[下拉可以刷新]", Robo.texts(list.getAdapter().getView(0, null, list)).subList(0, 1).toString());
	}

	@Test
	public void joiningNeedsTheAgreementALoginAndAnEventNotJoinedYet() {
		GiveMedicalEventsListActivity events = events(open());
		ListView list = events.findViewById(R.id.id_Give_Medical_Events_List_LV);
		// Data row 1 is an event this user has already joined.
		GiveMedicalEventDetailActivity detail = Robo.open(tap(events, list, 1));
		// The checks come in order: the agreement first, then a repeat join, then the login.
		assertEquals("请同意活动协议!!", toastOf(detail, R.id.id_Give_Medical_Event_Detail_PartakeBtn));
		((CheckBox) detail.findViewById(R.id.id_Give_Medical_Event_Detail_AgreementCB)).setChecked(true);
		assertEquals("您已经参加过该活动了,不能再参加!!", toastOf(detail, R.id.id_Give_Medical_Event_Detail_PartakeBtn));
		app.cleanLoginInfo();
		// The returned toast is ignored. Once logged out, the click must start the login screen.
		toastOf(detail, R.id.id_Give_Medical_Event_Detail_PartakeBtn);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Booking from the events list also needs a login.
		events.findViewById(R.id.id_Give_Medical_Events_List_Bespeak).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theJoinFormAsksForEachFieldAndTheStorePickerWorksBeforeALocationFix() throws Exception {
		GiveMedicalEvent event = new GiveMedicalEvent(server.find("events", "id", "E1"));
		// The form is built directly with the event as its only extra, without going through the
		// events list.
		GiveMedicalPartakeInputActivity form = Robolectric.buildActivity(GiveMedicalPartakeInputActivity.class,
				new Intent().putExtra("event", event)).setup().get();
		Robo.until(() -> text(form, R.id.id_Give_Medical_Partake_Input_Name).equals("王芳"));
		int submit = R.id.id_Give_Medical_Partake_Input_SubmitBtn;
		// Each empty or invalid field stops the submit with its own toast, and the steps fill them
		// in order.
		type(form, R.id.id_Give_Medical_Partake_Input_Name, "");
		assertEquals("请输入您的姓名!!", toastOf(form, submit));
		type(form, R.id.id_Give_Medical_Partake_Input_Name, "王芳");
		// Ten digits fail the phone check, and eleven pass below.
		type(form, R.id.id_Give_Medical_Partake_Input_Phone, "1360013600");
		assertEquals("请输入正确的电话号码(手机要11位,座机前面要加上区号)!!", toastOf(form, submit));
		type(form, R.id.id_Give_Medical_Partake_Input_Phone, "13600136000");
		assertEquals("请输入您需要的药品数量!!", toastOf(form, submit));
		type(form, R.id.id_Give_Medical_Partake_Input_DrugNum, "1");
		assertEquals("请选择您的疾病!!", toastOf(form, submit));
		choose(form, R.id.id_Give_Medical_Partake_Input_DiseaseLL, 0);
		assertEquals("请选择您取药的药店!!", toastOf(form, submit));
		// Store 1 is picked before any location fix, so the picker must load its stores without
		// one.
		store(form, R.id.id_Give_Medical_Partake_Input_DrugStoreLL, 1);
		assertEquals("请选择您所在地区!!", toastOf(form, submit));
		choose(form, R.id.id_Give_Medical_Partake_Input_StyleLL, 1);
		// Choosing style row 1 hides the store field and asks for an address instead.
		assertEquals(View.GONE, form.findViewById(R.id.id_Give_Medical_Partake_Input_DrugStoreLL).getVisibility());
		assertEquals("请输入您的详细地址!!", toastOf(form, submit));
		type(form, R.id.id_Give_Medical_Partake_Input_Address, "文三路8号");
		area(form, R.id.id_Give_Medical_Partake_Input_AreaLL);
		assertEquals("请上传处方或病理图片!!", toastOf(form, submit));
		photo(form, form.findViewById(R.id.id_Upload_Image_CameraRL));
		// With every field valid but no location fix, submit fails on location.
		assertEquals("获取当前位置信息失败!!", toastOf(form, submit));
		// No record was added, so the server still has its four fixture records.
		assertEquals(4, server.list("records").size());
	}

	@Test
	public void theRecordsRedDotFollowsTheFlagAndGiveMedicalMessages() {
		PreferenceUtil prefs = new PreferenceUtil(app);
		// The user's give-medical flag is set before the screen opens. The records radio button
		// should then show its red icon.
		prefs.putBoolean("wangfang_give_medical", true);
		ActivityController<GiveMedicalActivity> opened = Robolectric.buildActivity(GiveMedicalActivity.class).setup();
		GiveMedicalActivity host = opened.get();
		RadioButton list = host.findViewById(R.id.id_Give_Medical_Radio_List);
		assertEquals(R.drawable.widget_bar_consultation_record_red, shadowOf(list.getCompoundDrawables()[1]).getCreatedFromResId());
		records(host);
		// Opening the records tab clears both the red icon and the flag.
		assertEquals(R.drawable.widget_bar_consultation_record, shadowOf(list.getCompoundDrawables()[1]).getCreatedFromResId());
		assertFalse(prefs.getBoolean("wangfang_give_medical", true));

		// on the records a prescription message leaves the flag, a give-medical one clears it
		prefs.putBoolean("wangfang_give_medical", true);
		// A type 0 message leaves the flag set while the records tab is open. Type 10 clears it,
		// and idle() delivers each broadcast before the flag is read.
		app.sendBroadcast(new Intent("new.message.state.action").putExtra("type", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("wangfang_give_medical", false));
		app.sendBroadcast(new Intent("new.message.state.action").putExtra("type", 10));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("wangfang_give_medical", true));

		events(host);
		app.sendBroadcast(new Intent("new.message.state.action").putExtra("type", 10));
		shadowOf(Looper.getMainLooper()).idle();
		// On the events tab the same type 10 message brings the red icon back.
		assertEquals(R.drawable.widget_bar_consultation_record_red, shadowOf(list.getCompoundDrawables()[1]).getCreatedFromResId());

		// back on the screen after another: a successful apply asks the list for one refresh
		opened.pause().resume();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Broadcasts sent before this point are skipped. Only refresh actions caused by the apply
		// broadcast are counted, and exactly one is expected.
		int from = sent.size(), refreshes = 0;
		app.sendBroadcast(new Intent(GiveMedicalActivity.APPLY_SUCCESS_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent : sent.subList(from, sent.size())) {
			refreshes += "on_refresh_action".equals(intent.getAction()) ? 1 : 0;
		}
		assertEquals(1, refreshes);
	}
}
