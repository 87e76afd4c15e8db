/*
 * Calls the list adapters' getView directly with a plain ListView as parent and checks what each
 * row binds and keeps on reuse. It then opens the medical record detail screen and checks that its
 * image grid lays out every cell. A null convertView asks for a fresh row. Passing a row back in
 * tests reuse, where state left over from the previous item would show. The grid test idles the
 * main looper after setup, so layout and posted work finish before anything is measured.
 */
package com.albevel.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.activity.medicalrecord.MedicalRecordDetailActivity;
import com.albevel.app.adapter.listview.ComplaintAdapter;
import com.albevel.app.adapter.listview.FavoriteShopAdapter;
import com.albevel.app.adapter.listview.GiveMedicalDrugStoreAdapter;
import com.albevel.app.adapter.listview.MedicalRecordsAdapter;
import com.albevel.app.bean.Complaint;
import com.albevel.app.bean.ComplaintDispose;
import com.albevel.app.bean.MedicalRecord;
import com.albevel.app.bean.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GridAndAdaptersTest {

	/**
	 * A minimal shop whose name is derived from its id, so rows can be told apart by their text.
	 */
	private static Shop shop(String id) {
		Shop shop = new Shop();
		shop.setId(id);
		shop.setName("药店" + id);
		return shop;
	}

	/** The rows carry what the list screens read back on a click: the item as the title's tag, the chosen store. */
	@Test
	public void listRowsBindTheirItems() {
		// A bare activity supplies the context and theme for inflating rows.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);

		Complaint complaint = new Complaint("c1", "第一医院", "中山路1号", "三甲", "张三", "138", "x",
				new ArrayList<>(Arrays.asList(new ComplaintDispose("受理", "", 1))), 1, "2016-01-01");
		View row = new ComplaintAdapter(activity, new ArrayList<>(Arrays.asList(complaint)), list).getView(0, null, list);
		TextView hosName = row.findViewById(R.id.id_Complaint_Item_HosName);
		assertEquals("第一医院", hosName.getText().toString());
		// assertSame requires the very complaint object as the tag, not an equal copy.
		assertSame(complaint, hosName.getTag());

		MedicalRecord record = new MedicalRecord();
		record.setName("感冒");
		row = new MedicalRecordsAdapter(activity, list, new ArrayList<>(Arrays.asList(record))).getView(0, null, list);
		assertSame(record, row.findViewById(R.id.idPatient_Record_LVitem).getTag());

		// 复用的行也按自己的药店勾选
		GiveMedicalDrugStoreAdapter stores = new GiveMedicalDrugStoreAdapter(activity, list,
				new ArrayList<>(Arrays.asList(shop("s1"), shop("s2"))), "s2");
		row = stores.getView(1, null, list);
		CheckBox chosen = row.findViewById(R.id.id_Give_Medical_DrugStore_Item_Check);
		assertTrue(chosen.isChecked());
		// assertSame shows the adapter rebound the passed-in row, so the checkbox already looked
		// up still belongs to it.
		assertSame(row, stores.getView(0, row, list));
		assertFalse(chosen.isChecked());
		assertEquals("药店s1", ((TextView) row.findViewById(R.id.id_Give_Medical_DrugStore_Item_Name)).getText().toString());

		// 复用的行不留上一家药店的距离
		Shop near = shop("s3");
		near.setDistance("1.2");
		FavoriteShopAdapter favourites = new FavoriteShopAdapter(activity, new ArrayList<>(Arrays.asList(near, shop("s4"))));
		row = favourites.getView(0, null, list);
		// s4 has no distance set, so rebinding the s3 row to it must empty the distance text
		// rather than keep "1.2".
		favourites.getView(1, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.distance)).getText().toString());
	}

	/** The record's images in MyGridView inside the detail screen's ScrollView: a cell per URL, every row laid out. */
	@Test
	public void detailGridShowsEveryImage() {
		MedicalRecord record = new MedicalRecord();
		record.setId("r1");
		ArrayList<String> pics = new ArrayList<>();
		// Seven URLs point at a path with no files, so the assertions rest on the cell count and
		// layout, not on any image loading.
		for (int i = 0; i < 7; i++) {
			pics.add("file:///none/" + i + ".jpg");
		}
		record.setPics(pics);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicalRecordDetailActivity.class)
				.putExtra("record", record);
		Activity activity = Robolectric.buildActivity(MedicalRecordDetailActivity.class, intent).setup().get();
		// Idling lets layout and posted work finish before the grid is measured.
		shadowOf(Looper.getMainLooper()).idle();
		MyGridView grid = activity.findViewById(R.id.id_Medical_Record_Detail_ImgGV);
		assertEquals(7, grid.getAdapter().getCount());
		// Seven children means every cell was laid out, and the last child's bottom within the
		// grid's height means no row is cut off.
		assertEquals(7, grid.getChildCount());
		assertTrue(grid.getChildAt(6).getBottom() <= grid.getHeight());
	}
}
