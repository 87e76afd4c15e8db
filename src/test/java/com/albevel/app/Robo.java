package com.albevel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** What the tests share: the server stand-in, the main looper and reading a screen. */
public final class Robo {

	private Robo() {
	}

	/** A server stand-in on a free port with the data of a test resource (null: none), the app pointed at it. */
	public static AppServer server(String resource) throws IOException {
		JSONObject db = null;
		if (resource != null) {
			try (InputStream in = Robo.class.getResourceAsStream(resource)) {
				db = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
			}
		}
		return new AppServer(db).start(0).proxy();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Copies 8 KiB at a time until read reports the end of the stream.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the main looper until the condition holds, while the app's threads call the server. */
	public static void until(BooleanSupplier done) {
		// At most 400 rounds with 50ms sleeps, about 20s, before failing. The condition is checked
		// after each idle, so work posted to the main looper has run first.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the app has called the server no more for a while and has handled the replies. */
	public static void settle(AppServer server) {
		// last[0] holds the call count seen last; it starts at -1 so the first check never counts.
		// last[1] counts the checks in a row with no new calls.
		final int[] last = {-1, 0};
		until(() -> {
			int now = server.calls.size();
			last[1] = now == last[0] ? last[1] + 1 : 0;
			last[0] = now;
			// Six quiet checks in a row, about 300ms with the sleeps between them.
			return last[1] >= 6;
		});
	}

	/**
	 * Scrolls the list to its footer as a finger does, the scroll ending there: once the app's calls
	 * have settled (a late reply that redraws the rows would undo the scroll) and the footer is the
	 * last row shown.
	 */
	public static void scrollToFooter(AppServer server, ListView list) {
		settle(server);
		list.setSelection(list.getCount() - 1);
		// Waits until layout shows the last row.
		until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// setSelection doesn't report a scroll as ended, so the idle state is handed to the list's
		// scroll listener directly.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits for the activity to start another one and returns its intent. */
	public static Intent next(Activity activity) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call waits for a new
		// start.
		until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The class is loaded by name from the intent's component, which must be set.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Weak keys let finished hosts be collected along with their tab activities. Each tag's
	 * activity is created once and reused when its tab returns.
	 */
	private static final Map<TabActivity, Map<String, Activity>> TABS = new WeakHashMap<>();

	/**
	 * Shows the current tab's activity inside a TabActivity, as its LocalActivityManager does on a
	 * device (Robolectric's TabHost only records the tabs' intents), and keeps doing so when the
	 * tab changes; returns the activity shown.
	 */
	public static <T extends Activity> T tab(final TabActivity host) {
		// Replaces any tab-change listener the host had set.
		host.getTabHost().setOnTabChangedListener(tag -> show(host));
		return show(host);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T show(TabActivity host) {
		TabHost tabs = host.getTabHost();
		Map<String, Activity> children = TABS.computeIfAbsent(host, h -> new HashMap<>());
		Activity child = children.get(tabs.getCurrentTabTag());
		if (child == null) {
			Intent intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
			try {
				Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
				// Brought up to resumed without visible(): its decor view is shown inside the
				// host's tab content rather than in its own window.
				child = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			children.put(tabs.getCurrentTabTag(), child);
		}
		FrameLayout content = host.findViewById(android.R.id.tabcontent);
		// Only the current tab's view stays in the content.
		content.removeAllViews();
		content.addView(child.getWindow().getDecorView());
		// So the host reports the child as its current activity.
		shadowOf(host).setCurrentActivity(child);
		return (T) child;
	}

	/** The text of a screen's text view. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types into a screen's field. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks a screen's view and returns the toast it shows. */
	public static String toastOf(Activity screen, int id) {
		// Counted before the click, so an earlier toast isn't mistaken for this one.
		int shown = ShadowToast.shownToastCount();
		screen.findViewById(id).performClick();
		until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The popup window shown last. */
	public static PopupWindow popup() {
		// Idles first, so a popup posted to the main looper is shown.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Takes a photo from the picker the view opens: the camera writes a picture where the app asked. */
	public static void photo(Activity screen, View picker) throws IOException {
		picker.performClick();
		popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// The click must have started the camera for a result. The result is handed back only
		// after the file is written.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI's path is used as a file path, so it must be a file URI.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			// A plain 40x30 PNG is written as the photo.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The texts of the visible text views, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A view that isn't visible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are left out. Views are read depth-first, each parent before its children.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Draws the activity's window into a PNG file. */
	public static void png(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// The window must be laid out first, because createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Creates the parent folder if it is missing. An existing file is overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
