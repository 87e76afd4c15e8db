/*
 * Exercises the app's full-screen image viewers: the pager screen opened from a medical record's
 * detail, the pager popup used by the prescription feedback screen and built directly, and the
 * single-image screen opened from a chat. setUp serves a.png, b.png and c.png from the server,
 * each with the bytes of one drawable from the app's resources. page waits until a pager page's
 * image has a drawable before a test taps or zooms it. tap sends a down and up at a view's centre
 * and then advances the main looper by a second, so a close handled after the touch has run before
 * finishing is checked.
 */
package com.albevel.app.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.consultation.ConsultationChatActivity;
import com.albevel.app.activity.medicalrecord.MedicalRecordDetailActivity;
import com.albevel.app.activity.recipe.RecipeFeedbackActivity;
import com.albevel.app.api.popup_window.PagerViewPW;
import com.albevel.app.bean.BookDrug;
import com.albevel.app.bean.MedicalRecord;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.widget.photozoom.PhotoView;
import com.albevel.app.widget.refreshable.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import appserver.AppServer;

/** The full-screen images: the pager screen, the prescription's pager popup and the chat's single image. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewersTest {

	/**
	 * Three URLs under the server's file URL, matching the files put in setUp.
	 */
	private static final String A = AppServer.FILE_URL + "a.png", B = AppServer.FILE_URL + "b.png",
			C = AppServer.FILE_URL + "c.png";

	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = Robo.server(null);
		for (String name : new String[] {"a", "b", "c"}) {
			server.files.put(name + ".png", png());
		}
	}

	@After
	public void tearDown() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	private static byte[] png() throws Exception {
		// Reads a resource PNG so every served or written image decodes; the path is relative, so
		// the tests must run from the module directory.
		return Files.readAllBytes(Paths.get("src/main/res/drawable/ico_qq.png"));
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// The view's centre, in its own coordinates.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// One second of main-looper time, so anything the touch posts with a delay of up to a
		// second runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The pager's page at this position, once its image has loaded (ViewPager lays page p out p widths along). */
	private static PhotoView page(ViewPager pager, int p) {
		PhotoView[] found = new PhotoView[1];
		Robo.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				// Page p is the child whose left edge is p pager widths along; the width check
				// keeps an unlaid-out pager, where p × 0 = 0, from matching every child.
				if (child.getLeft() == p * pager.getWidth() && pager.getWidth() > 0) {
					found[0] = child.findViewById(R.id.id_PagerItem_Image);
				}
			}
			// The wait repeats until the page is found and its image has loaded.
			return found[0] != null && found[0].getDrawable() != null;
		});
		return found[0];
	}

	/** A medical record's detail with these images, the image at this position tapped: the viewer it opens. */
	private static ShowImageViewPagerActivity viewRecord(MedicalRecord record, int position) {
		Activity detail = Robolectric.buildActivity(MedicalRecordDetailActivity.class,
				new Intent().putExtra("record", record)).setup().get();
		GridView grid = detail.findViewById(R.id.id_Medical_Record_Detail_ImgGV);
		// Tapping the grid at this position starts the pager screen.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		return Robo.open(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void recordImagesOpenAtTheTappedOneAndATapCloses() {
		MedicalRecord record = new MedicalRecord();
		record.setId("5");
		record.setPics(new ArrayList<>(Arrays.asList(A, B, C)));
		ShowImageViewPagerActivity viewer = viewRecord(record, 1);
		// The server URLs are passed to the viewer unchanged.
		assertEquals(Arrays.asList(A, B, C), viewer.getIntent().getStringArrayListExtra("imageUrl"));
		ViewPager pager = viewer.findViewById(R.id.id_Show_Image_Pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		tap(page(pager, 1));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void localRecordImagesAndTheBackKey() throws Exception {
		String dir = AbFileUtil.getMedicalRecordDir(RuntimeEnvironment.getApplication());
		// Local copies are named after the record id and an index; a .png and a .jpg name are both
		// picked up.
		Files.write(Paths.get(dir, "6_1.png"), png());
		Files.write(Paths.get(dir, "6_2.jpg"), png());
		MedicalRecord record = new MedicalRecord();
		record.setId("6");
		record.setPics(new ArrayList<String>());
		ShowImageViewPagerActivity viewer = viewRecord(record, 0);
		assertEquals(Arrays.asList("file://" + dir + "/6_1.png", "file://" + dir + "/6_2.jpg"),
				viewer.getIntent().getStringArrayListExtra("imageUrl"));
		ViewPager pager = viewer.findViewById(R.id.id_Show_Image_Pager);
		assertEquals(0, pager.getCurrentItem());
		// Waits for the first page's image before the back key is sent.
		page(pager, 0);
		// onKeyDown is called directly with a back key press.
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void prescriptionImagesPopUpResetZoomAndClose() {
		BookDrug recipe = new BookDrug(JSON.parseObject("{preID: '9', drugName: '络活喜', pics: ['" + A + "', '" + B + "']}"));
		RecipeFeedbackActivity screen = Robolectric.buildActivity(RecipeFeedbackActivity.class,
				new Intent().putExtra("recipe", recipe)).setup().get();
		RecyclerView images = screen.findViewById(R.id.id_Recipe_Feedback_RV);
		// Tapping the second image opens the popup at position 1.
		images.getChildAt(1).findViewById(R.id.id_Recipe_Feedback_Image).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewPager pager = popup.getContentView().findViewById(R.id.id_Show_Image_Pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// a zoomed page is back at its size when the pager leaves it
		PhotoView second = page(pager, 1);
		// Zooms to twice the size about the top-left corner.
		second.zoomTo(2f, 0, 0);
		assertEquals(2f, second.getScale(), 0.001f);
		pager.setCurrentItem(0, false);
		// Leaving the page sets its scale back to 1.
		assertEquals(1f, second.getScale(), 0.001f);
		tap(page(pager, 0));
		assertFalse(popup.isShowing());

		// back closes the popup, not the screen
		images.getChildAt(0).findViewById(R.id.id_Recipe_Feedback_Image).performClick();
		assertTrue(popup.isShowing());
		// Back closes the popup first, so the screen stays open.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(popup.isShowing());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void pagerPopupShownWithTheListItWasGivenAndGrew() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<String> urls = new ArrayList<>(Arrays.asList(A));
		PagerViewPW viewer = new PagerViewPW(screen, (AppContext) screen.getApplication(), urls);
		// B is added after the popup is built, and the same list is passed again to showPopPager.
		urls.add(B);
		viewer.showPopPager(screen.getWindow().getDecorView(), 1, urls);
		ViewPager pager = Robo.popup().getContentView().findViewById(R.id.id_Show_Image_Pager);
		// The pager holds both URLs, and page 1, b.png, loads.
		assertEquals(2, pager.getAdapter().getCount());
		page(pager, 1);
	}

	@Test
	public void chatImageShowsFullScreenAndATapCloses() throws Exception {
		File file = new File(AbFileUtil.getImageDownloadDir(RuntimeEnvironment.getApplication()), "chat.png");
		Files.write(file.toPath(), png());
		// The chat's input JSON carries the image as a local path.
		String input = "{content: '请看处方', consulId: '3', imagePath: ['" + file.getPath() + "']}";
		ConsultationChatActivity chat = Robolectric.buildActivity(ConsultationChatActivity.class,
				new Intent().putExtra("flag", true).putExtra("inputData", input)).setup().get();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.id_Consultation_Chat_LV)).getRefreshableView();
		// the header, the text, then the image
		list.performItemClick(list.getChildAt(2), 2, 0);
		Activity shown = Robo.open(shadowOf(chat).getNextStartedActivity());
		assertEquals("file://" + file.getPath(), shown.getIntent().getStringExtra("imageUrl"));
		ImageView image = shown.findViewById(R.id.id_Image_Show_Img);
		// Waits for the image to load before it is tapped.
		Robo.until(() -> image.getDrawable() != null);
		image.performClick();
		assertTrue(shown.isFinishing());
	}
}
