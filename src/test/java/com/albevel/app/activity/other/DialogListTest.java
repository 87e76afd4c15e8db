/*
 * Checks the list picker activity through two of its callers, the complaint form and the partake
 * form. Each test clicks the caller's row that starts the picker, opens the started intent with
 * Robo.open, and taps a row or the space around the list. choose returns the picker's result
 * intent, which the test hands back through receiveResult so the caller's own views update. marked
 * reads the checkboxes of the shown rows to tell which row the picker marks as the current choice.
 */
package com.albevel.app.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.activity.complaint.ComplaintNewActivity;
import com.albevel.app.activity.givemedical.GiveMedicalPartakeInputActivity;
import com.albevel.app.bean.GiveMedicalEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

/** The list picker: its title, rows and marked row, and the chosen row returned with the type. */
@RunWith(RobolectricTestRunner.class)
public class DialogListTest {

	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = Robo.server(null);
	}

	@After
	public void tearDown() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	/** The marked rows' positions among those shown. */
	private static List<Integer> marked(ListView list) {
		List<Integer> marked = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((CheckBox) list.getChildAt(i).findViewById(R.id.id_Dialog_Consultation_N_I_CheckBox)).isChecked()) {
				// Adds the first visible position, so the result is an adapter position rather
				// than a child index.
				marked.add(list.getFirstVisiblePosition() + i);
			}
		}
		return marked;
	}

	/** Picks the row in the picker the intent opens: the result the caller gets. */
	private static Intent choose(Intent intent, int row) {
		Activity picker = Robo.open(intent);
		ListView list = picker.findViewById(R.id.id_Dialog_Consultation_NI_LV);
		// row serves as both child index and list position, which holds only while the list starts
		// at position 0.
		list.performItemClick(list.getChildAt(row), row, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Returned for the test to deliver to the caller through receiveResult.
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void complaintPicksTheHospitalLevel() {
		ComplaintNewActivity form = Robolectric.buildActivity(ComplaintNewActivity.class).setup().get();
		View level = form.findViewById(R.id.id_Complaint_New_HosLevelLL);
		level.performClick();
		Intent open = shadowOf(form).getNextStartedActivity();
		Activity picker = Robo.open(open);
		assertEquals("医院等级", ((TextView) picker.findViewById(R.id.id_Dialog_Consultation_NI_Title)).getText().toString());
		ListView list = picker.findViewById(R.id.id_Dialog_Consultation_NI_LV);
		// Only the first three rows are compared.
		assertEquals(Arrays.asList("三级甲等医院", "三级乙等医院", "三级丙等医院"), Robo.texts(list).subList(0, 3));
		// On a first open no row is marked.
		assertEquals(Arrays.asList(), marked(list));
		// a tap beside the list closes it with no choice
		picker.findViewById(R.id.id_Dialog_List_LL).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

		// The same intent is opened again in a new picker; row 3 is the fourth level, which the
		// form then shows as 二级甲等医院.
		Intent chosen = choose(open, 3);
		assertEquals(3, chosen.getIntExtra("position", -1));
		shadowOf(form).receiveResult(open, Activity.RESULT_OK, chosen);
		assertEquals("二级甲等医院", ((TextView) form.findViewById(R.id.id_Complaint_New_HosLevel)).getText().toString());

		// the next time the chosen level is marked
		level.performClick();
		Activity again = Robo.open(shadowOf(form).getNextStartedActivity());
		// The reopened picker marks position 3, so the form passes its earlier choice.
		assertEquals(Arrays.asList(3), marked(again.findViewById(R.id.id_Dialog_Consultation_NI_LV)));
	}

	@Test
	public void partakeFormGetsItsPickersTypeBack() {
		// The event is built from JSON with an id, a name and an activityModality value.
		GiveMedicalEvent event = new GiveMedicalEvent(JSON.parseObject("{id: '7', name: '降压药赠送', activityModality: 2}"));
		GiveMedicalPartakeInputActivity form = Robolectric.buildActivity(GiveMedicalPartakeInputActivity.class,
				new Intent().putExtra("event", event)).setup().get();
		form.findViewById(R.id.id_Give_Medical_Partake_Input_StyleLL).performClick();
		ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("取药方式", open.intent.getStringExtra("title"));
		Intent chosen = choose(open.intent, 1);
		// The picker returns the type it was given, so the form can tell which of its pickers
		// answered.
		assertEquals(GiveMedicalPartakeInputActivity.STYLE_DIALOG_TYPE, chosen.getIntExtra("type", 0));
		shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, chosen);
		assertEquals("送货上门", ((TextView) form.findViewById(R.id.id_Give_Medical_Partake_Input_Style)).getText().toString());
		// Choosing row 1 also reveals the address block.
		assertEquals(View.VISIBLE, form.findViewById(R.id.id_Give_Medical_Partake_Input_AddressLL).getVisibility());
	}
}
