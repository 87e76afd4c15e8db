/*
 * Drives the Location tab against an AppServer loaded from /drugs.json, with the device position
 * set by fix(). It checks the nearby-store list and its paging, the store markers on the map with
 * dialling and navigation, and a store row's discount code and favourite. locationTab sets things
 * up in order: the position is placed before MainActivity is built, the test waits until the app
 * holds a location, and only then is the Location tab opened. calls parses the JSON the app sent
 * to the server, and server.list shows the records the server stored.
 */
package com.albevel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.bean.DrugStore;
import com.albevel.app.bean.User;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/** The Location tab: the stores near the fix, as a paged list and as markers, and what a store offers. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private AppServer server;
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// A fresh server with the store data for each test.
		server = Robo.server("/drugs.json");
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/** Logs in as the data file's user. */
	public static void login(AppContext app) {
		User user = new User();
		user.setLoginName("wangfang");
		user.setPassword("123456");
		user.setLoginToken("token-wf");
		app.saveLoginInfo(user);
	}

	/** The device's fix at the West Lake, as the network provider reports it. */
	public static Location fix() {
		LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(120.1551);
		here.setLatitude(30.2741);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		return here;
	}

	/** Installs an app by its package name (a map app the navigation looks for). */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** What the app sent with each call of the method. */
	public static List<JSONObject> calls(AppServer server, String method) {
		List<JSONObject> sent = new ArrayList<>();
		for (String[] call : server.calls) {
			if (call[0].equals(method)) {
				sent.add(JSONObject.parseObject(call[1]));
			}
		}
		return sent;
	}

	/**
	 * The position must exist before MainActivity starts, and the wait on app.getLocation ensures
	 * the app has it before the Location tab asks for stores.
	 */
	private LocationActivity locationTab() {
		fix();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robo.until(() -> app.getLocation() != null);
		Robo.tab(main);
		main.findViewById(R.id.main_menu_location).performClick();
		return Robo.tab(main);
	}

	/**
	 * Skips the first and the last positions, the header and footer rows, and reads each name from
	 * a freshly built row view, so a list of 12 gives 10 names.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 1; i < list.getCount() - 1; i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	@Test
	public void storesNearTheFixInDistanceOrderPageByPage() {
		ListView list = locationTab().findViewById(R.id.listview_shop);
		// 12 rows are the header, the first page of ten stores and the footer.
		Robo.until(() -> list.getCount() == 12);
		assertEquals("[仁和大药房, 海王星辰, 老百姓大药房, 九州通药房, 华东医药, 同仁堂药店, 胡庆余堂, 方回春堂, 张同泰, 国药控股]",
				names(list).toString());
		// Position 1 is the first store, the nearest to the device position.
		assertEquals("距离：1.11KM", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.distance)).getText());
		// The first request sends the position as strings under user, with x the longitude and y
		// the latitude.
		assertEquals("{\"x\":\"120.1551\",\"y\":\"30.2741\"}", calls(server, "getNearbyStore").get(0).getString("user"));

		// scrolled to the footer: the next page
		Robo.scrollToFooter(server, list);
		// Two more stores make 14 rows; they are appended after the first ten, so names 10 and 11
		// come from the new page.
		Robo.until(() -> list.getCount() == 14);
		assertEquals("[一心堂, 益丰大药房]", names(list).subList(10, 12).toString());
		// The second request asks for page 2.
		assertEquals(2, calls(server, "getNearbyStore").get(1).getJSONObject("pageInfo").getIntValue("currentPage"));
	}

	@Test
	public void aStoreOnTheMapDialsAndNavigatesWithACode() {
		LocationActivity screen = locationTab();
		ListView list = screen.findViewById(R.id.listview_shop);
		Robo.until(() -> list.getCount() == 12);
		screen.findViewById(R.id.frame_btn_map).performClick();
		// Runs the work posted by the switch to the map before the markers are read.
		shadowOf(Looper.getMainLooper()).idle();
		AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
		List<Marker> markers = map.getMapScreenMarkers();
		// the ten stores and the user's own position
		assertEquals(11, markers.size());
		assertEquals("仁和大药房", markers.get(0).getTitle());
		// A marker click fills the store panel with the prefixed store name and opens the marker's
		// info window with the bare name.
		map.clickMarker(markers.get(0));
		assertEquals("药店：仁和大药房", ((TextView) screen.findViewById(R.id.flMap).findViewById(R.id.name)).getText());
		assertEquals("仁和大药房", ((TextView) markers.get(0).getInfoWindow().findViewById(R.id.title)).getText());

		screen.findViewById(R.id.btnPhone).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		// The phone button dials directly with ACTION_CALL, using the store's number as a tel:
		// URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88000001", call.getDataString());

		// navigation: no map app, then not logged in, then the code and the route in the map app
		screen.findViewById(R.id.btnNav).performClick();
		assertEquals("在您的手机上没有找到提供API导航的地图软件!", ShadowToast.getTextOfLatestToast());
		// With a map app installed, the next press gets past the first check but opens the login
		// screen, because no login is saved.
		install("com.autonavi.minimap");
		screen.findViewById(R.id.btnNav).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		login(app);
		// Logged in, the press asks the server for a discount code for the chosen store.
		screen.findViewById(R.id.btnNav).performClick();
		// the own position tapped while the code is on its way: the route goes to the store still
		map.clickMarker(markers.get(10));
		// The code arrives in a dialog once the server reply is handled; the test checks the code
		// the server stored.
		Robo.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("S01000001", server.list("discountCodes").getJSONObject(0).getString("promoCode"));
		// The dialog's negative button leads on to the route; idling then runs the start of the
		// map app.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent route = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", route.getPackage());
		// The route starts at the device position (slat/slon) and ends at the store's address, not
		// at the own-position marker tapped before; the whole URI is the failure message.
		assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?")
				&& route.getDataString().contains("slat=30.2741&slon=120.1551") && route.getDataString().contains("dname=杭州市西湖区文三路10号"));
	}

	@Test
	public void aStoreRowGivesACodeOnTheMapAndBecomesAFavourite() {
		LocationActivity screen = locationTab();
		ListView list = screen.findViewById(R.id.listview_shop);
		Robo.until(() -> list.getCount() == 12);
		// The row of position 2, the second store, is built once and its buttons are pressed
		// several times.
		android.view.View row = list.getAdapter().getView(2, null, list);

		// not logged in: the login screen
		row.findViewById(R.id.bt_coupon_code).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		login(app);
		row.findViewById(R.id.bt_coupon_code).performClick();
		// After login the code is fetched, and the map screen opens with the code under disCode
		// and the store under drugStore.
		Intent map = Robo.next(screen);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("S02000001", map.getStringExtra("disCode"));
		assertEquals("海王星辰", ((DrugStore) map.getParcelableExtra("drugStore")).getName());
		// The server stored the issued code under the logged-in user.
		assertEquals("wangfang", server.list("discountCodes").getJSONObject(0).getString("loginName"));

		row.findViewById(R.id.img_fav).performClick();
		// The favourite request completes in the background, so the test waits for the stored
		// record.
		Robo.until(() -> server.list("collects").size() == 1);
		// The whole stored JSON text is compared, so the record may hold only the login name,
		// collectType 2 and the store's orgID.
		assertEquals("{\"loginName\":\"wangfang\",\"collectType\":\"2\",\"orgID\":\"S02\"}",
				server.list("collects").getJSONObject(0).toJSONString());
	}
}
