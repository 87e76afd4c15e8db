/*
 * Walks the photo picker under Robolectric, from the prescription form through the folder list,
 * the image grid and the preview gallery. Each screen's result is passed back by hand with back(),
 * using the intent that started it. pictures() writes eight PNGs into the media store and onto
 * disk in two buckets, so the folder list shows two folders with counts. start() logs a user in,
 * and stop() settles the server. The single test checks the six-photo limit, a deletion in the
 * preview, and what the form shows once the chain of results returns.
 */
package com.albevel.app.activity.other.album;

import static com.albevel.app.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.recipe.RecipeActivity;
import com.albevel.app.activity.recipe.RecipeUploadActivity;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

/** Picking photos from the album: folders, ticking up to the limit, preview, delete and confirm. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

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
		// Stores the login name and token before any screen is built.
		app.saveLoginInfo(user);
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/** Pictures saved to the media store and written where it keeps them: an older one under Pictures, 7 under DCIM (bucket ids as the scanner gives them). */
	private void pictures() throws Exception {
		// Image 1 goes to Pictures and images 2 to 8 go to DCIM, giving counts 1 and 7.
		// DATE_MODIFIED i makes the DCIM images the newer ones.
		for (int i = 1; i <= 8; i++) {
			String bucket = i > 1 ? "DCIM" : "Pictures";
			ContentValues values = new ContentValues();
			values.put(Media.DISPLAY_NAME, "IMG_" + i + ".png");
			values.put(Media.MIME_TYPE, "image/png");
			values.put(Media.RELATIVE_PATH, bucket + "/");
			// BUCKET_ID is the folder name's hashCode, so all images in one folder share one id.
			values.put(Media.BUCKET_ID, bucket.hashCode());
			values.put(Media.DATE_MODIFIED, i);
			Uri picture = app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			String path;
			// The resolver fills DATA with a file path for the inserted row, and the picture bytes
			// are written to that path.
			try (Cursor saved = app.getContentResolver().query(picture, new String[]{Media.DATA}, null, null, null)) {
				saved.moveToFirst();
				path = saved.getString(0);
			}
			// Parent folders are made first, because FileOutputStream cannot create a file in a
			// missing directory.
			new File(path).getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(path)) {
				// A 40x30 bitmap compressed to PNG gives each entry a real image file.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Passes a finished screen's result back to the one that started it. */
	private static void back(Activity from, Activity to, Intent asked) {
		// Sends the finished screen's result code and intent, matched to the intent that started
		// it, so the receiver handles it as the answer to its own request.
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void photosTickedInAFolderUpToTheLimitPreviewedAndOneDeletedComeBackToTheForm() throws Exception {
		pictures();
		RecipeActivity host = Robolectric.buildActivity(RecipeActivity.class).setup().get();
		RecipeUploadActivity form = Robo.tab(host);
		// The camera tile opens a popup. Idling runs its show, so getLatestPopupWindow returns it.
		form.findViewById(R.id.id_Upload_Image_CameraRL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Album).performClick();
		Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
		// The form allows six photos and passes that limit as maxSize.
		assertEquals(6, album.getIntExtra("maxSize", 0));

		AlbumFolderActivity folders = Robo.open(album);
		GridView folderGrid = folders.findViewById(R.id.id_Upload_Folder_GV);
		// The test waits until both folders are listed. DCIM, with 7 images, comes first.
		Robo.until(() -> folderGrid.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("DCIM", "7"), Robo.texts(folderGrid.getAdapter().getView(0, null, folderGrid)));
		assertEquals(Arrays.asList("Pictures", "1"), Robo.texts(folderGrid.getAdapter().getView(1, null, folderGrid)));
		folderGrid.performItemClick(null, 0, 0);
		Intent opened = shadowOf(folders).getNextStartedActivityForResult().intent;
		AlbumImagesActivity images = Robo.open(opened);
		assertEquals("DCIM", text(images, R.id.id_Album_Images_Title));
		GridView grid = images.findViewById(R.id.id_Album_ImagesGV);
		// Seven images are ticked. The seventh is refused with the limit toast, leaving 6 of 6.
		for (int i = 0; i < 7; i++) {
			((ToggleButton) grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_UF_Toggle)).performClick();
		}
		assertEquals("您只能选择上传6张图片!", ShadowToast.getTextOfLatestToast());
		assertEquals("已选择(6/6)", text(images, R.id.id_Album_Images_Notice));

		images.findViewById(R.id.id_Album_Images_Preview).performClick();
		Intent previewed = shadowOf(images).getNextStartedActivityForResult().intent;
		AlbumGalleryActivity gallery = Robo.open(previewed);
		// The gallery opens at the first of the six ticked images, and deleting it leaves 5.
		assertEquals("1/6", text(gallery, R.id.id_Upload_Gallery_Message));
		gallery.findViewById(R.id.id_Upload_Gallery_Delete).performClick();
		assertEquals("1/5", text(gallery, R.id.id_Upload_Gallery_Message));
		gallery.findViewById(R.id.back).performClick();
		// a device's result carries a copy of the list
		Intent result = shadowOf(gallery).getResultIntent();
		// Without this copy the images screen would receive the gallery's own list object, and a
		// change on one side would show on the other.
		result.putExtra("images", new ArrayList<>((List<UploadImage>) result.getSerializableExtra("images")));
		back(gallery, images, previewed);
		// The returned list no longer holds the deleted photo, so the count reads 5 of 6.
		assertEquals("已选择(5/6)", text(images, R.id.id_Album_Images_Notice));
		images.findViewById(R.id.id_Album_Images_Preview).performClick();
		previewed = shadowOf(images).getNextStartedActivityForResult().intent;
		gallery = Robo.open(previewed);
		// Select confirms the five. The results then travel from gallery to images to folders to
		// form, each matched to the intent that started that screen.
		gallery.findViewById(R.id.id_Upload_Gallery_Select).performClick();

		back(gallery, images, previewed);
		back(images, folders, opened);
		back(folders, form, album);
		// Five photos arrive. The adapter counts one item more than the photos, as in RecipeTest,
		// where 1/6 shows 2 items.
		assertEquals("5/6", text(form, R.id.id_Upload_Image_Num));
		assertEquals(6, ((RecyclerView) form.findViewById(R.id.id_Upload_Image_RV)).getAdapter().getItemCount());
	}
}
