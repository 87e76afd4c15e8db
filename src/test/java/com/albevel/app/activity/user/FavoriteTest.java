/*
 * Robolectric tests for the favourites and coupon screens reached from the User tab, run against a
 * local AppServer that is seeded before each test and stopped after it. Each test first puts
 * favourite rows into the server's "collects" list through collect(), then drives the screens by
 * clicking views and waiting on Robo.until until the server's replies fill the lists. One test
 * follows a favourite from the store list to the map and the discount code it shows, then checks
 * the same codes again in my coupons. The other checks that the store list loads a second page.
 */
package com.albevel.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.DrugDetailActivity;
import com.albevel.app.activity.LocationTest;
import com.albevel.app.activity.MainActivity;
import com.albevel.app.activity.MapActivity;
import com.albevel.app.activity.SearchResultActivity;
import com.amap.api.location.AMapLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import appserver.AppServer;

/** My favourites (stores, and drugs by store) and my coupons, from the User tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	/**
	 * Made fresh in start() and stopped in stop(), so each test sees only the rows it seeds
	 * itself.
	 */
	private AppServer server;
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Seeds the server from the drugs fixture, then fixes the device location and logs in,
		// because the favourites and distances asked for below depend on both.
		server = Robo.server("/drugs.json");
		// Store distances such as "2.22KM" in the first test are measured from this fixed
		// location.
		app.setLocation(new AMapLocation(LocationTest.fix()));
		LocationTest.login(app);
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/**
	 * Adds a favourite row for the logged-in user straight into the server's collects list; a null
	 * drug leaves out drugId, so the row names a store only.
	 */
	private void collect(String type, String store, String drug) {
		JSONObject collect = new JSONObject();
		collect.put("loginName", "wangfang");
		collect.put("collectType", type);
		collect.put("orgID", store);
		if (drug != null) {
			collect.put("drugId", drug);
		}
		server.list("collects").add(collect);
	}

	/**
	 * Finds the TextView with the given id inside a row view and returns its text as a plain
	 * String.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens an entry of the User tab. */
	private static Activity entry(MainActivity main, int id) {
		// Switches to the User tab, clicks one of its entries, then opens the activity that click
		// started so the test can drive it.
		main.findViewById(R.id.main_menu_user).performClick();
		UserActivity user = Robo.tab(main);
		user.findViewById(id).performClick();
		return Robo.open(shadowOf(user).getNextStartedActivity());
	}

	@Test
	public void aFavouriteDrugAndStoreAreListedAndGiveCodesShownInMyCoupons() {
		// A store favourite of type "2", the type the paging test also uses for stores, seeded
		// before the drug favourite the search screen adds.
		collect("2", "S02", null);
		// a drug's heart among the stores that stock it
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("type", 1).putExtra("key", "阿莫西林")).setup().get();
		ExpandableListView found = results.findViewById(R.id.listview);
		Robo.until(() -> found.getExpandableListAdapter() != null);
		// Builds the first store row under the first drug group and clicks its favourite icon; the
		// server then holds the store row plus this drug row, which is what the next wait checks.
		found.getExpandableListAdapter().getChildView(0, 0, true, null, null).findViewById(R.id.img_fav).performClick();
		Robo.until(() -> server.list("collects").size() == 2);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity favourites = entry(main, R.id.id_User_Collection_FL);
		ListView shops = favourites.findViewById(R.id.listview_shop);
		Robo.until(() -> shops.getCount() == 3);
		// Row 1 is built directly from the adapter, so its name and distance can be read without
		// laying out the list.
		View shop = shops.getAdapter().getView(1, null, shops);
		assertEquals("海王星辰", text(shop, R.id.name));
		assertEquals("2.22KM", text(shop, R.id.distance));
		shop.findViewById(R.id.bt_coupon_code).performClick();
		MapActivity map = Robo.open(Robo.next(favourites));
		assertEquals("海王星辰", text(map.getWindow().getDecorView(), R.id.name));
		// This is the first code handed out for store S02; the drug route below gets S02000002,
		// one higher.
		assertEquals("优惠码：S02000001", text(map.getWindow().getDecorView(), R.id.disCode));

		favourites.findViewById(R.id.frame_btn_medicine).performClick();
		ExpandableListView drugs = favourites.findViewById(R.id.listview_medicine);
		Robo.until(() -> drugs.getExpandableListAdapter() != null);
		ExpandableListAdapter byStore = drugs.getExpandableListAdapter();
		// The drugs tab groups favourites by store: group 0 is the store, child 0 the drug saved
		// above.
		assertEquals("海王星辰", text(byStore.getGroupView(0, true, null, null), R.id.name));
		View drug = byStore.getChildView(0, 0, true, null, null);
		assertEquals("阿莫西林胶囊", text(drug, R.id.name));
		assertEquals("价格：21.0￥", text(drug, R.id.id_Price));
		drug.findViewById(R.id.llDrug).performClick();
		DrugDetailActivity detail = Robo.open(shadowOf(favourites).getNextStartedActivity());
		detail.findViewById(R.id.btnNav).performClick();
		map = Robo.open(Robo.next(detail));
		assertEquals("优惠码：S02000002", text(map.getWindow().getDecorView(), R.id.disCode));

		// my coupons: this user's codes by store
		server.list("discountCodes").add(JSONObject.parseObject("{\"loginName\":\"other\",\"orgID\":\"S01\","
				+ "\"promoCode\":\"S01000009\",\"createDate\":\"2015-03-01 10:00:00\"}"));
		Activity coupons = entry(main, R.id.id_User_Code_FL);
		ExpandableListView codes = coupons.findViewById(R.id.listview);
		Robo.until(() -> codes.getExpandableListAdapter() != null);
		ExpandableListAdapter mine = codes.getExpandableListAdapter();
		// One group only, since the other user's S01 code is filtered out; its header counts this
		// user's two S02 codes.
		assertEquals(1, mine.getGroupCount());
		assertEquals("海王星辰(2)", text((ViewGroup) mine.getGroupView(0, true, null, null)));
		// Child 1 is the second code, shown with the first ten characters of its createDate, for
		// example "2015-03-01 10:00:00" would show as "2015-03-01".
		assertEquals("优惠码：S02000002    获取日期：" + server.list("discountCodes").getJSONObject(1).getString("createDate")
				.substring(0, 10), ((TextView) mine.getChildView(0, 1, true, null, null)).getText().toString());
	}

	/**
	 * Reads the first text Robo.texts finds in a group row.
	 */
	private static String text(ViewGroup row) {
		return Robo.texts(row).get(0);
	}

	@Test
	public void favouriteStoresLoadTheNextPage() {
		// Store ids run S01 to S12, one favourite for each.
		for (int i = 1; i <= 12; i++) {
			collect("2", String.format("S%02d", i), null);
		}
		Activity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = favourites.findViewById(R.id.listview_shop);
		Robo.until(() -> list.getCount() == 12);
		// Scrolling to the footer asks the server for the next page; the list then grows from 12
		// to 14 entries.
		Robo.scrollToFooter(server, list);
		Robo.until(() -> list.getCount() == 14);
		assertEquals("张同泰", text(list.getAdapter().getView(9, null, list), R.id.name));
		assertEquals("一心堂", text(list.getAdapter().getView(11, null, list), R.id.name));
		// Entry 13, the last, is the footer, which now shows the load-full text.
		assertEquals(app.getString(R.string.load_full), text(list.getAdapter().getView(13, null, list), R.id.listview_foot_more));
	}
}
