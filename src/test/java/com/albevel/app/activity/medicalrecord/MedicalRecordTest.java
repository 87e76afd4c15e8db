/*
 * Drives the medical-record screens under Robolectric against an AppServer built from a records
 * fixture. Each test opens the host activity, works its upload tab or its list tab, and checks
 * both the views and what the server stored or was sent. Before each test a login is saved and
 * external storage is reported mounted; after each, Robo.settle runs on the server before it
 * stops, so late replies stay inside their own test. The helpers share the steps: toastOf clicks
 * and returns the newer toast, list switches tabs and waits for the first page, change opens an
 * edit choice and records its request intent, and back hands a finished screen's result to its
 * starter.
 */
package com.albevel.app.activity.medicalrecord;

import static com.albevel.app.Robo.photo;
import static com.albevel.app.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.other.ShowImageViewPagerActivity;
import com.albevel.app.activity.other.album.AlbumFolderActivity;
import com.albevel.app.activity.other.album.AlbumImagesActivity;
import com.albevel.app.bean.MedicalRecord;
import com.albevel.app.bean.User;
import com.albevel.app.util.AbFileUtil;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

/** Medical records: upload the pages and text, my records, the record's pictures and text changed. */
@RunWith(RobolectricTestRunner.class)
public class MedicalRecordTest {

	/**
	 * Prefix of every picture URL the server stores, so an expected URL is F plus a name such as
	 * case13_1.jpg.
	 */
	private static final String F = AppServer.FILE_URL;
	private AppServer server;
	/**
	 * The Robolectric application cast to AppContext; it saves the login and locates the
	 * medical-record directory where local photo copies are written.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// The tests expect this fixture to fill a first page of ten records and a second page with
		// one more, with record 12 first and record 10 second.
		server = Robo.server("/records.json");
		User user = new User();
		user.setLoginName("chenjing");
		user.setLoginToken("token-cj");
		// Saved before any activity is built, so the upload test finds this login name on the
		// stored record.
		app.saveLoginInfo(user);
		// The photo steps and the local copies write files, so storage must read as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	private static String toastOf(View clicked) {
		// The count is taken before the click, so the wait only ends on a toast raised after it;
		// reading the latest toast without this could return one from an earlier step.
		int shown = ShadowToast.shownToastCount();
		clicked.performClick();
		Robo.until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static View popup() {
		// The main looper is idled first, so a popup shown from a posted message exists before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Passes a finished screen's result back to the one that started it. */
	private static void back(Activity from, Activity to, Intent asked) {
		// Uses the original request intent with the code and data that from set, so from must
		// already have set its result, for example after it finishes.
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static MedicalRecordActivity open() {
		// setup takes the host through create, start and resume before any view is looked up.
		MedicalRecordActivity host = Robolectric.buildActivity(MedicalRecordActivity.class).setup().get();
		Robo.tab(host);
		return host;
	}

	/** The list tab, its first page in. */
	private static ListView list(MedicalRecordActivity host) {
		// The list is a tab of the host, reached by clicking its radio button; the title check
		// shows the switch happened.
		host.findViewById(R.id.id_Patient_Record_Radio).performClick();
		assertEquals("病历列表", text(host, R.id.title));
		ListView list = Robo.tab(host).findViewById(R.id.patient_Records_LV);
		// Ten rows is one full first page, the page size being 10 as the paging test reads from
		// the requests.
		Robo.until(() -> rows(list) == 10);
		return list;
	}

	private static int rows(ListView list) {
		// The list wraps its adapter in a HeaderViewListAdapter for the pull header and footer;
		// counting the wrapped adapter counts records only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static List<String> row(ListView list, int item) {
		// Position 0 of the list's own adapter is the header, so record item sits at item + 1;
		// row(list, 0) is the first record.
		return Robo.texts(list.getAdapter().getView(item + 1, null, list));
	}

	private static GridView grid(Activity detail) {
		return detail.findViewById(R.id.id_Medical_Record_Detail_ImgGV);
	}

	private static List<Object> images(GridView grid) {
		List<Object> images = new ArrayList<>();
		// A grid that is not VISIBLE gives an empty list even if its adapter has items, since the
		// visibility is part of the loop condition.
		for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getAdapter().getCount(); i++) {
			images.add(grid.getAdapter().getItem(i));
		}
		return images;
	}

	private List<String> calls(String method) {
		List<String> found = new ArrayList<>();
		// Each call is a pair: [0] the method name, [1] the request body as JSON text; matching
		// bodies come back in the order they were sent.
		for (String[] call : server.calls) {
			if (call[0].equals(method)) {
				found.add(call[1]);
			}
		}
		return found;
	}

	/** Fills the upload form: the text and a photo. */
	private static MedicalRecordUploadActivity fill(MedicalRecordActivity host, String content) throws Exception {
		MedicalRecordUploadActivity form = Robo.tab(host);
		((EditText) form.findViewById(R.id.id_Upload_Content)).setText(content);
		// The counter shows the text length over a 100-character limit; the four characters of the
		// upload test's text give "4/100".
		assertEquals(content.length() + "/100", text(form, R.id.id_Upload_Content_Num));
		photo(form, form.findViewById(R.id.id_Upload_Image_CameraRL));
		// One photo out of a limit of twelve, the same limit the last test runs into.
		assertEquals("1/12", text(form, R.id.id_Upload_Image_Num));
		return form;
	}

	@Test
	public void aRecordsTextAndPhotoArePostedAndTheListShowsItWithTheServersPicture() throws Exception {
		MedicalRecordActivity host = open();
		View submit = host.findViewById(R.id.id_Patient_Submit);
		// Submitting before any photo is taken is refused with a warning toast.
		assertEquals("请先对病历拍照!!", toastOf(submit));
		MedicalRecordUploadActivity form = fill(host, "头痛两天");
		assertEquals("上传成功！", toastOf(submit));
		// The new record gets id 13, and its first picture is stored under the name case13_1.jpg.
		Robo.until(() -> server.files.containsKey("case13_1.jpg"));
		// The login name, text and picture list are joined into one string so a single assertion
		// shows every field that differs.
		JSONObject stored = server.find("cases", "id", 13);
		assertEquals("chenjing 头痛两天 [\"" + F + "case13_1.jpg\"]", stored.getString("loginName") + " "
				+ stored.getString("state") + " " + stored.getJSONArray("pics"));
		// After a successful upload the form resets: the text is empty and the camera tile is
		// visible again.
		assertEquals("", text(form, R.id.id_Upload_Content));
		assertEquals(View.VISIBLE, form.findViewById(R.id.id_Upload_Image_CameraRL).getVisibility());

		ListView list = list(host);
		assertEquals("头痛两天", row(list, 0).get(0));
		// Position 1 is the first record, the header being at 0; the new record now heads the
		// list.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		MedicalRecordDetailActivity detail = Robo.open(Robo.next(Robo.tab(host)));
		assertEquals("头痛两天", text(detail, R.id.id_Medical_Record__Detail_Content));
		// The detail shows the server's URL for the picture, not the phone's copy.
		assertEquals(Arrays.asList(F + "case13_1.jpg"), images(grid(detail)));
	}

	@Test
	public void photosThatCouldNotBePostedAreShownFromTheirLocalCopiesFromTheFirst() throws Exception {
		MedicalRecordActivity host = open();
		// An empty text: the record has only its photo.
		fill(host, "");
		// the server takes the text but refuses the photos
		AppServer.Upload posted = server.uploads.get("/case");
		server.uploads.put("/case", (fields, files) -> {
			if (!files.isEmpty()) {
				// Any post that carries files fails with Flag(-1), so the record is stored but its
				// photo is not.
				throw new AppServer.Flag(-1);
			}
			return posted.post(fields, files);
		});
		assertEquals("上传成功！", toastOf(host.findViewById(R.id.id_Patient_Submit)));
		// The kept copy is named after the record id and the photo's index, 13_1.jpg for record
		// 13's first photo.
		File copy = new File(AbFileUtil.getMedicalRecordDir(app), "13_1.jpg");
		Robo.until(copy::exists);

		// A record with no pictures and an empty text, so the detail can only find images on disk.
		MedicalRecord record = new MedicalRecord();
		record.setId("13");
		record.setState("");
		record.setPics(new ArrayList<String>());
		MedicalRecordDetailActivity detail = Robolectric.buildActivity(MedicalRecordDetailActivity.class,
				new Intent(app, MedicalRecordDetailActivity.class).putExtra("record", record)).setup().get();
		assertEquals(Arrays.asList("file://" + copy.getPath()), images(grid(detail)));
		// An empty text hides the content view.
		assertEquals(View.GONE, detail.findViewById(R.id.id_Medical_Record__Detail_Content).getVisibility());
	}

	@Test
	public void myRecordsComeNewestFirstPageByPageRefreshOnAPullAndALongPressDeletesOne() {
		MedicalRecordActivity host = open();
		// a finger on the screen: the refresh's scroll to the top shows the pull header
		ReflectionHelpers.callInstanceMethod(host.getWindow().getDecorView().getParent(), "ensureTouchModeLocally",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		ListView list = list(host);
		// A row shows three texts: the record's content, the hospital, department and doctor line,
		// and the visit date.
		assertEquals("[咳嗽三天，低烧, 浙江省人民医院  呼吸内科  王医生, 就诊日期:2015-03-20]", row(list, 0).toString());
		assertEquals("复查", row(list, 1).get(0));

		// pulled down from the top: the first page again; then the next page at the end
		Robo.settle(server); // the tab's own refresh of the first page has come in
		// Only getCases calls after this count belong to the pull and the scroll.
		int loads = calls("getCases").size();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then a move and up at y 600: a 590-pixel drag from the top of the list,
		// which the list takes as a pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 600, 0));
		Robo.until(() -> calls("getCases").size() > loads);
		Robo.scrollToFooter(server, list);
		// Eleven rows means the second page added one record, titled 病历1.
		Robo.until(() -> rows(list) == 11);
		assertEquals("病历1", row(list, 10).get(0));
		List<String> pages = new ArrayList<>();
		// The two calls after loads are the pull's and the footer's; their pageInfo shows page 1
		// then page 2, both of size 10.
		for (String call : calls("getCases").subList(loads, loads + 2)) {
			JSONObject page = JSONObject.parseObject(call).getJSONObject("pageInfo");
			pages.add(page.getString("currentPage") + "/" + page.getString("pageSize"));
		}
		assertEquals("[1/10, 2/10]", pages.toString());

		// The long press is sent straight to the listener at position 1, the first record, id 12.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals("删除病历成功!!", toastOf(ShadowDialog.getLatestDialog().findViewById(R.id.id_Dialog_Positive_Btn)));
		assertNull(server.find("cases", "id", 12));
		// The delete request for a whole record carries "[]" as its pics field.
		assertEquals("[]", JSONObject.parseObject(calls("deleCase").get(0)).getString("pics"));
		// The list reloads after the delete, so the second record's text now heads it.
		Robo.until(() -> "复查".equals(row(list, 0).get(0)));
	}

	/** Opens a choice of the detail's edit popup and the screen it starts. */
	private static <T extends Activity> T change(MedicalRecordDetailActivity detail, int choice, Intent[] asked) {
		// The edit button opens a popup whose items are the change choices; choice is one item's
		// id.
		detail.findViewById(R.id.id_Medical_Record_Detail_EditBtn).performClick();
		popup().findViewById(choice).performClick();
		// The request intent goes to asked[0], an out parameter, so the caller can later pass the
		// screen's result back with back().
		asked[0] = shadowOf(detail).getNextStartedActivityForResult().intent;
		return Robo.open(asked[0]);
	}

	@Test
	public void theDetailsPicturesAreDeletedAddedAndItsTextEditedAndTheListReloads() throws Exception {
		MedicalRecordActivity host = open();
		ListView list = list(host);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// The controller is kept so the test can pause, stop and destroy the detail at its end.
		ActivityController<MedicalRecordDetailActivity> opened = Robolectric.buildActivity(
				MedicalRecordDetailActivity.class, Robo.next(Robo.tab(host))).setup();
		MedicalRecordDetailActivity detail = opened.get();
		GridView grid = grid(detail);
		assertEquals(Arrays.asList(F + "case12_1.jpg", F + "case12_2.jpg", F + "case12_3.jpg"), images(grid));
		// Tapping picture 1 starts the pager screen at position 1 with the grid's full URL list.
		grid.performItemClick(null, 1, 0);
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowImageViewPagerActivity.class.getName() + " 1 " + images(grid), big.getComponent().getClassName()
				+ " " + big.getIntExtra("position", -1) + " " + big.getStringArrayListExtra("imageUrl"));

		// delete the first and third pictures
		Intent[] asked = new Intent[1];
		MedicalRecordChangeDeleteActivity delete = change(detail, R.id.id_PopWindow_Medical_Record_Detail_Delete, asked);
		View deleteBtn = delete.findViewById(R.id.id_Medical_Record_Change_DeleteBtn);
		// With nothing ticked, the delete button only warns.
		assertEquals("请选择要删除的图片!!", toastOf(deleteBtn));
		GridView ticks = delete.findViewById(R.id.id_Medical_Record_Change_Delete_ImgGV);
		// Ticks positions 0 and 2, that is case12_1.jpg and case12_3.jpg.
		for (int i : new int[]{0, 2}) {
			((ToggleButton) ticks.getAdapter().getView(i, null, ticks).findViewById(R.id.id_GridItem_Toggle)).performClick();
		}
		deleteBtn.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_Dialog_Positive_Btn).performClick();
		Robo.until(delete::isFinishing);
		// The deleted pictures are sent as a JSON array of strings, each itself the JSON text of
		// an object with a url key, hence the double escaping.
		assertEquals("[\"{\\\"url\\\":\\\"" + F + "case12_1.jpg\\\"}\",\"{\\\"url\\\":\\\"" + F + "case12_3.jpg\\\"}\"]",
				JSONObject.parseObject(calls("deleCase").get(0)).getString("pics"));
		// The server keeps only the picture that was not ticked.
		assertEquals("[\"" + F + "case12_2.jpg\"]", server.find("cases", "id", 12).getString("pics"));
		back(delete, detail, asked[0]);
		assertEquals(Arrays.asList(F + "case12_2.jpg"), images(grid));

		// add a photo
		MedicalRecordChangeUploadActivity upload = change(detail, R.id.id_PopWindow_Medical_Record_Detail_Upload, asked);
		// One picture stored, so 12 − 1 = 11 more may be added.
		assertEquals("您已上传1张,还可上传11张", text(upload, R.id.id_Medical_Record_Change_Add_Num));
		RecyclerView photos = upload.findViewById(R.id.id_Medical_Record_Change_Upload_ImgRV);
		// The looper is idled so the RecyclerView lays out its children before getChildAt(0) is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The first child is the add tile; the photo is taken from it.
		photo(upload, photos.getChildAt(0).findViewById(R.id.id_GridItem_Img));
		upload.findViewById(R.id.id_Medical_Record_Change_UploadBtn).performClick();
		Robo.until(() -> server.find("cases", "id", 12).getJSONArray("pics").size() == 2);
		// The new picture is appended after the kept one and stored as case12_1.jpg.
		assertEquals("[\"" + F + "case12_2.jpg\",\"" + F + "case12_1.jpg\"]", server.find("cases", "id", 12).getString("pics"));
		// Two seconds of main-looper time pass before the success toast is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("上传成功!!", ShadowToast.getTextOfLatestToast());
		back(upload, detail, asked[0]);
		assertEquals(2, images(grid).size());

		// the text, left as it was: the list still reloads for the pictures' changes
		MedicalRecordChangeMsgActivity msg = change(detail, R.id.id_PopWindow_Medical_Record_Detail_Edit, asked);
		// The form opens on the record's seven-character text: "7/100".
		assertEquals("7/100", text(msg, R.id.id_Upload_Content_Num));
		((EditText) msg.findViewById(R.id.id_Upload_Content)).setText("咳嗽三天，低烧，已退");
		// Three more characters make 10.
		assertEquals("10/100", text(msg, R.id.id_Upload_Content_Num));
		((EditText) msg.findViewById(R.id.id_Upload_Content)).setText("咳嗽三天，低烧");
		msg.findViewById(R.id.id_Medical_Record_Change_Msg_Submit).performClick();
		Robo.until(msg::isFinishing);
		back(msg, detail, asked[0]);
		assertEquals("咳嗽三天，低烧", text(detail, R.id.id_Medical_Record__Detail_Content));
		// Counted just before the detail is destroyed, so the wait sees the reload that follows
		// it.
		int loads = calls("getCases").size();
		opened.pause().stop().destroy();
		Robo.until(() -> calls("getCases").size() > loads);
	}

	@Test
	public void theTextIsChangedOnTheServerAndTheDetailShowsIt() throws Exception {
		MedicalRecordActivity host = open();
		ListView list = list(host);
		// Position 2 is the second record, id 10.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		MedicalRecordDetailActivity detail = Robo.open(Robo.next(Robo.tab(host)));
		Intent[] asked = new Intent[1];
		MedicalRecordChangeMsgActivity msg = change(detail, R.id.id_PopWindow_Medical_Record_Detail_Edit, asked);
		((EditText) msg.findViewById(R.id.id_Upload_Content)).setText(" 复查，恢复良好 ");
		msg.findViewById(R.id.id_Medical_Record_Change_Msg_Submit).performClick();
		Robo.until(msg::isFinishing);
		assertEquals("复查，恢复良好", server.find("cases", "id", 10).getString("state"));
		// Editing the text leaves the record's twelve pictures in place, which the last test
		// relies on.
		assertEquals(12, server.find("cases", "id", 10).getJSONArray("pics").size());
		back(msg, detail, asked[0]);
		assertEquals("复查，恢复良好", text(detail, R.id.id_Medical_Record__Detail_Content));
		// edited again: the form opens on the new text
		msg = change(detail, R.id.id_PopWindow_Medical_Record_Detail_Edit, asked);
		// The form opens on the new text, so the detail's record itself changed, not only its
		// view.
		assertEquals("复查，恢复良好", text(msg, R.id.id_Upload_Content));
	}

	/** Thirteen pictures in the album's one folder. */
	private void pictures() throws Exception {
		// Thirteen is one more than the twelve a record may hold.
		for (int i = 1; i <= 13; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".png");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
			// One bucket id for every picture, so the album shows a single folder.
			values.put(MediaStore.Images.Media.BUCKET_ID, "DCIM".hashCode());
			// Distinct modification times, 1 to 13, give each picture its own place in time order.
			values.put(MediaStore.Images.Media.DATE_MODIFIED, i);
			Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			String path;
			// The path the provider assigned is read back, and a real PNG is written there so the
			// album can decode each entry.
			try (Cursor row = app.getContentResolver().query(picture, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
				row.moveToFirst();
				path = row.getString(0);
			}
			new File(path).getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(path)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void aRecordHoldsTwelvePicturesAtMost() throws Exception {
		pictures();
		MedicalRecordActivity host = open();
		MedicalRecordUploadActivity form = Robo.tab(host);
		form.findViewById(R.id.id_Upload_Image_CameraRL).performClick();
		popup().findViewById(R.id.item_popupwindows_Album).performClick();
		Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
		AlbumFolderActivity folders = Robo.open(album);
		GridView folderGrid = folders.findViewById(R.id.id_Upload_Folder_GV);
		// The single folder from pictures().
		Robo.until(() -> folderGrid.getAdapter().getCount() == 1);
		folderGrid.performItemClick(null, 0, 0);
		Intent opened = shadowOf(folders).getNextStartedActivityForResult().intent;
		AlbumImagesActivity images = Robo.open(opened);
		GridView grid = images.findViewById(R.id.id_Album_ImagesGV);
		// All thirteen are toggled; the thirteenth is refused with a toast.
		for (int i = 0; i < 13; i++) {
			((ToggleButton) grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_UF_Toggle)).performClick();
		}
		assertEquals("您只能选择上传12张图片!", ShadowToast.getTextOfLatestToast());
		images.findViewById(R.id.id_Album_Images_Select).performClick();
		// Results travel back in order: the images screen to the folder screen, then the folder
		// screen to the form.
		back(images, folders, opened);
		back(folders, form, album);
		// Twelve chosen, the limit reached.
		assertEquals("12/12", text(form, R.id.id_Upload_Image_Num));
		assertEquals(12, ((RecyclerView) form.findViewById(R.id.id_Upload_Image_RV)).getAdapter().getItemCount());

		// a record with twelve takes no more
		ListView list = list(host);
		// Record 10, which holds twelve pictures.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		MedicalRecordDetailActivity detail = Robo.open(Robo.next(Robo.tab(host)));
		detail.findViewById(R.id.id_Medical_Record_Detail_EditBtn).performClick();
		// Choosing upload on a record with twelve pictures gives a toast instead of a screen.
		assertEquals("您只能存放12张病历!!", toastOf(popup().findViewById(R.id.id_PopWindow_Medical_Record_Detail_Upload)));
	}
}
