/*
 * Exercises drug search, the store results and their detail and map screens against an in-process
 * AppServer from /drugs.json, with the app's location set before every test. Tests move between
 * screens by reading the intents each one started and opening them with Robo, or by handing
 * results back through receiveResult. Login state, network state and installed map apps are
 * changed mid-test through LocationTest's helpers and the Robolectric shadows. Failures are forced
 * by swapping a server handler for one that throws, then restoring the saved one, and requests are
 * inspected through calls.
 */
package com.albevel.app.activity;

import static com.albevel.app.activity.LocationTest.calls;
import static com.albevel.app.activity.LocationTest.install;
import static com.albevel.app.activity.LocationTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.givemedical.GiveMedicalEventDetailActivity;
import com.albevel.app.activity.recipe.RecipeActivity;
import com.albevel.app.activity.recipe.RecipeUploadActivity;
import com.albevel.app.bean.DrugSearch;
import com.albevel.app.bean.GiveMedicalEvent;
import com.amap.api.location.AMapLocation;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/** Drug search and picking, the stores that stock a drug, a drug's details and one store on the map. */
@RunWith(RobolectricTestRunner.class)
public class DrugsTest {

	private AppServer server;
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = Robo.server("/drugs.json");
		// the fix the app got when it started
		app.setLocation(new AMapLocation(LocationTest.fix()));
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the window's decor view, so views anywhere on the screen are found.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The drug search's rows (after the pull header, before the footer). */
	private static List<View> rows(ListView list) {
		// Each row is bound fresh from the adapter with no convertView, so it is a detached view;
		// a count of 4 yields positions 1 and 2 only.
		List<View> rows = new ArrayList<>();
		for (int i = 1; i < list.getCount() - 1; i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	@Test
	public void aDrugPickedFromTheSearchFillsTheRecipeForm() {
		login(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity home = Robo.tab(main);
		((EditText) home.findViewById(R.id.etSearch)).setText("感冒");
		home.findViewById(R.id.id_SearchBtn).performClick();
		// The search is started for a result, which is how the picked drug travels back to the
		// home tab.
		Intent searching = shadowOf(home).getNextStartedActivityForResult().intent;
		DrugSearchActvitity search = Robo.open(searching);
		ListView list = search.findViewById(R.id.id_Drug_Price_Search_LV);
		// A count of 4 is the header, two drugs and the footer.
		Robo.until(() -> list.getCount() == 4);
		// The first request carries the typed name and a page size of 20; the paging test below
		// relies on that size.
		assertEquals("感冒", calls(server, "getDrugsInfoByName").get(0).getJSONObject("drugInfo").getString("name"));
		assertEquals(20, calls(server, "getDrugsInfoByName").get(0).getJSONObject("pageInfo").getIntValue("pageSize"));
		View row = rows(list).get(0);
		assertEquals("感冒灵颗粒 10g*9袋", text(row, R.id.id_Item_Search_Title));
		assertEquals("￥12.50", text(row, R.id.id_Item_Search_YwtPrice));

		// While logged in, a click on a row finishes the search with RESULT_OK and the picked
		// drug, marked with type 1.
		row.performClick();
		assertTrue(search.isFinishing());
		Intent picked = shadowOf(search).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals(1, picked.getIntExtra("type", 0));
		// Handing that result back to home makes it start RecipeActivity. Its upload tab is taken
		// right after create, and the later start, postCreate and resume fill the tab's name,
		// maker and quantity fields.
		shadowOf(home).receiveResult(searching, Activity.RESULT_OK, picked);
		Intent recipe = shadowOf(home).getNextStartedActivity();
		assertEquals(RecipeActivity.class.getName(), recipe.getComponent().getClassName());
		ActivityController<RecipeActivity> controller = Robolectric.buildActivity(RecipeActivity.class, recipe).create();
		RecipeUploadActivity form = Robo.tab(controller.get());
		controller.start().postCreate(null).resume();
		assertEquals("感冒灵颗粒", text(form, R.id.id_Recipe_Upload_Drug_Name));
		assertEquals("华润三九医药", text(form, R.id.id_Recipe_Upload_Drug_Manufacturer));
		assertEquals("10g*9袋", text(form, R.id.id_Recipe_Upload_Drug_Quantity));
		// the form's own call for the user's contact data comes back before the test ends
		Robo.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aScannedCodeFindsItsDrugWhoseEventOpensAndPickingAsksForALogin() {
		DrugSearchActvitity search = Robolectric.buildActivity(DrugSearchActvitity.class).setup().get();
		ListView list = search.findViewById(R.id.id_Drug_Price_Search_LV);
		// Without a search extra, the list loads to 5 entries, i.e. three drugs between header and
		// footer.
		Robo.until(() -> list.getCount() == 5);
		// only a drug with an event shows the event's icon
		assertEquals(View.GONE, rows(list).get(0).findViewById(R.id.id_Item_Search_DrugIco).getVisibility());

		search.findViewById(R.id.id_ScanBtn).performClick();
		Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scan's result is faked with a code extra. The search copies the code into its field
		// and reloads to a single drug (count 3).
		shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "6907654321098"));
		Robo.until(() -> list.getCount() == 3);
		assertEquals("6907654321098", ((EditText) search.findViewById(R.id.etSearch)).getText().toString());
		View row = rows(list).get(0);
		assertEquals("感冒清热颗粒 12g*10袋", text(row, R.id.id_Item_Search_Title));

		// Without a login, picking a row leaves the search open and starts the login screen
		// instead.
		row.performClick();
		assertFalse(search.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		login(app);
		View icon = row.findViewById(R.id.id_Item_Search_DrugIco);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Clearing the queue drops the earlier login intent, so the next started activity read is
		// the event screen.
		shadowOf(search).clearNextStartedActivities();
		icon.performClick();
		Intent event = Robo.next(search);
		assertEquals(GiveMedicalEventDetailActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("感冒清热颗粒免费领", ((GiveMedicalEvent) event.getParcelableExtra("event")).getName());
		assertEquals("E1", calls(server, "getActivityByID").get(0).getString("activityID"));
	}

	@Test
	public void aNextPageThatFailedOfflineOrOnTheServerIsAskedForAgain() {
		// Adds 21 drugs; the 21st has no prices. With the page size of 20, the first page gives 20
		// rows (count 22 with header and footer), and the last drug only arrives with page 2
		// (count 23).
		for (int i = 1; i <= 21; i++) {
			server.list("drugs").add(JSONObject.parseObject("{\"id\":\"V" + i + "\",\"name\":\"维生素C片\""
					+ (i < 21 ? ",\"cPrice\":\"6.00\",\"ywtPrice\":\"5.00\"}" : "}")));
		}
		DrugSearchActvitity search = Robolectric.buildActivity(DrugSearchActvitity.class,
				new Intent().putExtra("content", "维生素")).setup().get();
		ListView list = search.findViewById(R.id.id_Drug_Price_Search_LV);
		Robo.until(() -> list.getCount() == 22);
		TextView footer = search.findViewById(R.id.listview_foot_more);
		ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
		NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		// With no active network, the footer's load fails locally and offers a retry.
		network.setActiveNetworkInfo(null);
		Robo.scrollToFooter(server, list);
		assertEquals("加载失败，请重试", footer.getText().toString());
		network.setActiveNetworkInfo(online);
		// put returns the handler it replaces, which is kept to restore the working method
		// afterwards.
		AppServer.Method real = server.methods.put("getDrugsInfoByName", in -> {
			throw new AppServer.Flag(-1);
		});
		Robo.scrollToFooter(server, list);
		Robo.until(() -> "加载药品数据失败,请重试!!".equals(ShadowToast.getTextOfLatestToast()));
		server.methods.put("getDrugsInfoByName", real);
		Robo.scrollToFooter(server, list);
		Robo.until(() -> list.getCount() == 23);
		// The third request (index 2) asks for page 2. The offline attempt sent no request, and
		// the server failure did not advance the page.
		assertEquals(2, calls(server, "getDrugsInfoByName").get(2).getJSONObject("pageInfo").getIntValue("currentPage"));
		// the last drug has no prices: a recycled row bound to it shows none
		View row = rows(list).get(0);
		// Position 21 is the priceless drug, after the header and the 20 first-page rows. Binding
		// it into a row that showed a priced drug must clear the price, not keep the old one.
		list.getAdapter().getView(21, row, list);
		assertEquals("", text(row, R.id.id_Item_Search_YwtPrice));
	}

	private static SearchResultActivity results(int type, String key) {
		SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("type", type).putExtra("key", key)).setup().get();
		ExpandableListView list = screen.findViewById(R.id.listview);
		// The expandable list gets its adapter only once the reply is in, so the wait marks the
		// end of loading.
		Robo.until(() -> list.getExpandableListAdapter() != null);
		return screen;
	}

	@Test
	public void storesStockingADrugGiveItsDetailsACodeAndTheMap() {
		login(app);
		// Type 1 searches by drug name; type 2, used below, searches by barcode through
		// getDrugsBarCode.
		SearchResultActivity screen = results(1, "感冒");
		ExpandableListAdapter stores = ((ExpandableListView) screen.findViewById(R.id.listview)).getExpandableListAdapter();
		List<String> found = new ArrayList<>();
		// Each group is a store and its first child the drug it stocks. Joining them as store:drug
		// checks both order and pairing in one comparison.
		for (int g = 0; g < stores.getGroupCount(); g++) {
			found.add(text(stores.getGroupView(g, true, null, null), R.id.name) + ":"
					+ text(stores.getChildView(g, 0, true, null, null), R.id.name));
		}
		assertEquals("[仁和大药房:感冒灵颗粒, 海王星辰:感冒灵颗粒, 九州通药房:感冒清热颗粒, 胡庆余堂:感冒灵颗粒]", found.toString());
		View drug = stores.getChildView(1, 0, true, null, null);
		assertEquals("价格：12.5￥", text(drug, R.id.id_Price));

		// the drug's code, at its store on the map
		drug.findViewById(R.id.bt_coupon_code).performClick();
		MapActivity map = Robo.open(Robo.next(screen));
		assertEquals("优惠码：S02000001", text(map, R.id.disCode));
		// The discount-code record the server stored names drug D1, so the code was requested for
		// the clicked drug.
		assertEquals("D1", server.list("discountCodes").getJSONObject(0).getJSONArray("drugInfos").getJSONObject(0).getString("id"));

		// the drug's details, and its code from there
		drug.findViewById(R.id.llDrug).performClick();
		DrugDetailActivity detail = Robo.open(shadowOf(screen).getNextStartedActivity());
		assertEquals("开水冲服，一次1袋，一日3次", text(detail, R.id.usage));
		detail.findViewById(R.id.btnNav).performClick();
		map = Robo.open(Robo.next(detail));
		assertEquals("优惠码：S02000002", text(map, R.id.disCode));
		assertEquals("地　址：杭州市西湖区文三路20号", text(map, R.id.address));
		AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Index 0 is the store's marker; the other marker is the user's own position, clicked as
		// index 1 in the next test.
		assertEquals(2, amap.getMapScreenMarkers().size());
		// the store's marker opens its window, which a tap on it or on the map closes
		Marker marker = amap.getMapScreenMarkers().get(0);
		amap.clickMarker(marker);
		assertEquals("优惠码：S02000002", text(marker.getInfoWindow(), R.id.disCode));
		// Tapping the open window closes it; the marker is then reopened so a tap on the map can
		// close it too.
		amap.clickInfoWindow(marker);
		assertNull(marker.getInfoWindow());
		amap.clickMarker(marker);
		amap.clickMap(null);
		assertNull(marker.getInfoWindow());

		// the store's phone and the route in the map app found (Google's here)
		map.findViewById(R.id.btnPhone).performClick();
		assertEquals("tel:0571-88000002", shadowOf(map).getNextStartedActivity().getDataString());
		// With Google Maps installed, the route opens its MapsActivity, and the start address is
		// the fix set before the test.
		install("com.google.android.apps.maps");
		map.findViewById(R.id.btnNav).performClick();
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals("com.google.android.maps.MapsActivity", route.getComponent().getClassName());
		assertTrue(route.getDataString(), route.getDataString().contains("saddr=30.2741,120.1551"));

		// the drug's heart
		drug.findViewById(R.id.img_fav).performClick();
		// The heart posts one collect record naming the user, collect type 1, the store S02 and
		// the drug D1.
		Robo.until(() -> server.list("collects").size() == 1);
		assertEquals("{\"loginName\":\"wangfang\",\"collectType\":\"1\",\"orgID\":\"S02\",\"drugId\":\"D1\"}",
				server.list("collects").getJSONObject(0).toJSONString());
	}

	@Test
	public void aBarcodeFindsItsStoresWhoseRouteGoesToTheFirstInstalledMapApp() {
		SearchResultActivity screen = results(2, "6909876543210");
		assertEquals("6909876543210", calls(server, "getDrugsBarCode").get(0).getJSONObject("drugInfo").getString("barcode"));
		screen.findViewById(R.id.frame_btn_map).performClick();
		// Idling lets the map screen that the button shows add its markers before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
		assertEquals("海王星辰", map.getMapScreenMarkers().get(0).getTitle());
		map.clickMarker(map.getMapScreenMarkers().get(0));
		assertEquals("海王星辰", text(map.getMapScreenMarkers().get(0).getInfoWindow(), R.id.title));
		login(app);
		// Each pass installs one map app and clears old alert dialogs, so the wait below sees this
		// pass's dialog. It then expects the route to start that app's package.
		for (String maps : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
			install(maps);
			ShadowAlertDialog.reset();
			screen.findViewById(R.id.btnNav).performClick();
			// the own position tapped while the code is on its way: the route goes to the store still
			map.clickMarker(map.getMapScreenMarkers().get(1));
			Robo.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(maps, shadowOf(screen).getNextStartedActivity().getPackage());
			// Reselects the store, so the next pass starts with the store chosen again.
			map.clickMarker(map.getMapScreenMarkers().get(0));
		}

		// another code: its failed search is asked again, and the map shows its stores, none chosen
		AppServer.Method real = server.methods.put("getDrugsBarCode", in -> {
			throw new AppServer.Flag(-1);
		});
		((EditText) screen.findViewById(R.id.txt_search)).setText("6901234567892");
		screen.findViewById(R.id.id_SearchBtn).performClick();
		Robo.until(() -> app.getString(R.string.loading_data_failed).equals(ShadowToast.getTextOfLatestToast()));
		server.methods.put("getDrugsBarCode", real);
		screen.findViewById(R.id.id_SearchBtn).performClick();
		Robo.until(() -> map.getMapScreenMarkers().size() == 4);
		assertEquals("仁和大药房", map.getMapScreenMarkers().get(0).getTitle());
		// With no store chosen after the new search, the phone button starts nothing.
		screen.findViewById(R.id.btnPhone).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// no store has it: the message box, which asks for a login first
		((EditText) screen.findViewById(R.id.txt_search)).setText("0000000000000");
		screen.findViewById(R.id.id_SearchBtn).performClick();
		// With no matching store, the no-data panel replaces the result panel.
		Robo.until(() -> screen.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.llResult).getVisibility());
		screen.findViewById(R.id.tvLeaveMSG).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Once logged out, the same link shows a login prompt toast and opens the login screen
		// instead of the feedback screen.
		app.cleanLoginInfo();
		screen.findViewById(R.id.tvLeaveMSG).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
