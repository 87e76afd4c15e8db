package com.albevel.app;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import com.albevel.app.activity.GuideActivity;
import com.albevel.app.activity.StartActivity;
import com.albevel.app.widget.photozoom.ViewPagerFixed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import appserver.AppServer;

/**
 * The start: runs StartActivity under Robolectric against a freshly started server stand-in,
 * follows it to the screen it reaches (through the guide on a first start), and prints that
 * screen and writes its picture to target/start.png.
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.data=FILE] [-Dstart.again=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppServer server = AppServer.fromFile(new File(System.getProperty("start.data", "stubs/server/start.json")))
				.start(0).proxy();
		// Marks the first start as already done, before StartActivity reads it.
		if (Boolean.getBoolean("start.again")) {
			AppConfig.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putBoolean("firstState", false).commit();
		}
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		// next waits for StartActivity to start another screen, and open builds that screen.
		screen = Robo.open(Robo.next(screen));
		if (screen instanceof GuideActivity) {
			System.out.println("reached " + screen.getClass().getSimpleName() + ": " + Robo.texts(screen.getWindow().getDecorView()));
			((ViewPagerFixed) screen.findViewById(R.id.id_Guide_ViewPager)).setCurrentItem(4, false);
			screen.findViewById(R.id.id_Guide_PagerItem_Entry).performClick();
			screen = Robo.open(Robo.next(screen));
		}
		if (screen instanceof TabActivity) {
			// Shows the current tab's activity inside the host, which Robolectric alone leaves
			// empty.
			Activity tab = Robo.tab((TabActivity) screen);
			System.out.println("tab " + tab.getClass().getSimpleName());
		}
		// let the screen's own calls to the server come back
		final int[] rounds = {0};
		// 60 rounds with 50ms sleeps between them, about 3s, for the replies to arrive and be
		// handled.
		Robo.until(() -> ++rounds[0] == 60);
		for (String[] call : server.calls) {
			System.out.println("server call: " + call[0] + " " + call[1]);
		}
		System.out.println("reached " + screen.getClass().getSimpleName() + ": " + Robo.texts(screen.getWindow().getDecorView()));
		Robo.png(screen, new File("target/start.png"));
		System.out.println("picture: target/start.png");
		server.stop();
	}
}
