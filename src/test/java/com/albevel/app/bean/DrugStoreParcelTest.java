/*
 * Builds a DrugStore and a Company, writes both into one Parcel, rewinds it, and reads them back
 * in the same order. fill sets every Company field from an id, so the two objects carry different
 * values. assertCompany checks those same fields on each copy read back. A read that consumes more
 * or fewer values than were written would show up as wrong fields in the object that follows. The
 * store adds a delivery flag, a distance, a coupon list and a drug list on top of the company
 * fields.
 */
package com.albevel.app.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A drug store and a company as the beans and intents carry them: written and read back in one parcel. */
@RunWith(RobolectricTestRunner.class)
public class DrugStoreParcelTest {

	/**
	 * DrugStore is passed here too, so it is a Company and shares these fields.
	 */
	private static void fill(Company c, String id) {
		c.setId(id);
		c.setName("仁和药房" + id);
		c.setAddress("解放路" + id);
		c.setMaster("王" + id);
		c.setEmail(id + "@a.cn");
		c.setPhone("1380013800" + id);
		c.setTelePhone("0571-" + id);
		c.setCoordinate(new Coordinate(120.1, 30.2, Coordinate.COORDINATE_TYPE_GAODE));
		c.setLogoUrl("logo" + id + ".png");
	}

	private static void assertCompany(Company c, String id) {
		assertEquals(id, c.id);
		assertEquals("仁和药房" + id, c.name);
		assertEquals("解放路" + id, c.address);
		assertEquals("王" + id, c.master);
		assertEquals(id + "@a.cn", c.email);
		assertEquals("1380013800" + id, c.phone);
		assertEquals("0571-" + id, c.telePhone);
		// Only the latitude is compared, with a delta of 0, so the double must come back exactly.
		assertEquals(30.2, c.coordinate.getLatitude(), 0);
		assertEquals("logo" + id + ".png", c.logoUrl);
	}

	@Test
	public void roundTrip() {
		DrugStore store = new DrugStore();
		fill(store, "1");
		store.setDelivery(true);
		store.setDistance(2.5);
		Coupon coupon = new Coupon();
		coupon.setPromoCode("A100");
		coupon.setCreateDate("2015-06-01");
		store.getCodes().add(coupon);
		Drug drug = new Drug();
		drug.setId("d1");
		store.getDrugs().add(drug);
		Company company = new Company();
		fill(company, "2");

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(store, 0);
		parcel.writeParcelable(company, 0);
		// Reading starts where writing left off unless the position is rewound to 0.
		parcel.setDataPosition(0);
		// The class loader lets readParcelable find the bean's CREATOR.
		DrugStore readStore = parcel.readParcelable(DrugStore.class.getClassLoader());
		Company readCompany = parcel.readParcelable(Company.class.getClassLoader());
		// Recycle returns the parcel to the pool once both objects have been read.
		parcel.recycle();

		assertCompany(readStore, "1");
		assertTrue(readStore.isDelivery());
		assertEquals(2.5, readStore.getDistance(), 0);
		ArrayList<Coupon> codes = readStore.getCodes();
		assertEquals(1, codes.size());
		assertEquals("A100", codes.get(0).getPromoCode());
		assertEquals("2015-06-01", codes.get(0).getCreateDate());
		assertEquals("d1", readStore.getDrugs().get(0).getId());
		assertCompany(readCompany, "2");
	}
}
