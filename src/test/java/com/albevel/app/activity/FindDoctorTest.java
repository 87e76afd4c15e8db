/*
 * Drives the find-doctor screens against an AppServer from /doctors.json, logged in as zhangsan.
 * It checks the conditions screen's cascading spinners, the query it sends on, and the doctor,
 * visiting-time and ranking lists that follow. Spinner choices go through choose, which waits for
 * the label to show and for the hospital spinner to refill, because area and level choices reload
 * it. Lists are compared as their flattened texts from Robo.texts, ignoring pull headers and
 * footers.
 */
package com.albevel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.Robo;
import com.albevel.app.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/** Find a doctor: the doctor or expert conditions, the doctors found, their visiting times and the hospital rankings. */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorTest {

	private AppServer server;

	@Before
	public void start() throws Exception {
		// The login is saved before every test, so each screen runs as a logged-in user.
		server = Robo.server("/doctors.json");
		User user = new User();
		user.setLoginName("zhangsan");
		user.setLoginToken("token-z");
		((AppContext) RuntimeEnvironment.getApplication()).saveLoginInfo(user);
	}

	@After
	public void stop() {
		Robo.settle(server); // no reply of this test reaches the next one
		server.stop();
	}

	private static List<String> texts(Activity screen) {
		return Robo.texts(screen.getWindow().getDecorView());
	}

	/** The labels a spinner offers. */
	private static List<String> items(Activity screen, int id) {
		// Each label is the first text of the view the adapter builds for that position, so the
		// result follows the adapter's order.
		Spinner spinner = screen.findViewById(id);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			items.add(Robo.texts(spinner.getAdapter().getView(i, null, spinner)).get(0));
		}
		return items;
	}

	/**
	 * Picks the spinner's item, its selection told once as the layout does (Robolectric's setSelection(int)
	 * tells it twice), and waits for its label on the screen and for the hospitals it reloads.
	 */
	private static void choose(Activity screen, int id, String label) {
		((Spinner) screen.findViewById(id)).setSelection(items(screen, id).indexOf(label), false);
		// A null spinner, or one with no adapter, passes the second part of the wait, so choose
		// also works on screens that have no hospital list. The label must match an item exactly,
		// or indexOf gives -1.
		Spinner hospitals = screen.findViewById(R.id.idHospitalSp);
		Robo.until(() -> texts(screen).contains(label)
				&& (hospitals == null || hospitals.getAdapter() == null || hospitals.getAdapter().getCount() > 0));
	}

	/** The conditions screen of the find-doctor button, with its lists loaded. */
	private static FindDoctorConditionsActivity conditions(int button) {
		// Each find-doctor button opens the same conditions screen, configured by the button that
		// was clicked.
		FindDoctorActivity find = Robolectric.buildActivity(FindDoctorActivity.class).setup().get();
		find.findViewById(button).performClick();
		FindDoctorConditionsActivity screen = Robo.open(shadowOf(find).getNextStartedActivity());
		// Loading ends when none of the six spinners has an adapter with zero items; spinners
		// without an adapter yet do not block the wait.
		Robo.until(() -> {
			for (int id : new int[]{R.id.idProvince, R.id.idOffice, R.id.idHospitalSp, R.id.idJobTitle,
					R.id.idHospitalLevel, R.id.idSpecialistLevel}) {
				Spinner spinner = screen.findViewById(id);
				if (spinner.getAdapter() != null && spinner.getAdapter().getCount() == 0) {
					return false;
				}
			}
			return true;
		});
		return screen;
	}

	/** The rows' texts once the list is loaded (without its pull header and footer). */
	private static List<String> rows(Activity screen, int id) {
		ListView list = screen.findViewById(id);
		// Waits until there is at least one data row and every position has a laid-out child, so
		// getChildAt covers all rows. For a header, one doctor and a footer, the count is 3, and
		// only i = 1 is read.
		Robo.until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
				&& list.getChildCount() == list.getCount());
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.addAll(Robo.texts(list.getChildAt(i)));
		}
		return rows;
	}

	@Test
	public void eachButtonOpensItsConditions() {
		// The screen's first text is its title, which tells the common and expert variants apart.
		assertEquals("普通医生查询", texts(conditions(R.id.commonBtn)).get(0));
		FindDoctorConditionsActivity experts = conditions(R.id.specialistBtn);
		assertEquals("专家查询", texts(experts).get(0));
		assertEquals(View.GONE, experts.findViewById(R.id.idHospitalFL).getVisibility());
		assertEquals(View.VISIBLE, experts.findViewById(R.id.idRankingLL).getVisibility());
	}

	@Test
	public void chosenConditionsFindTheirDoctors() {
		FindDoctorConditionsActivity screen = conditions(R.id.commonBtn);
		assertEquals("[不限, 内科, 心内科, 外科]", items(screen, R.id.idOffice).toString());
		assertEquals("[不限, 主任医师, 主治医师]", items(screen, R.id.idJobTitle).toString());
		assertEquals("[不限, 协和医院, 中山医院, 天河医院, 广州医院]", items(screen, R.id.idHospitalSp).toString());
		// Each area level narrows the next: province, then city, then county. The county and then
		// the hospital level cut the hospital list down.
		choose(screen, R.id.idProvince, "广东省");
		choose(screen, R.id.idCity, "广州市");
		choose(screen, R.id.idCounty, "天河区");
		assertEquals("[不限, 中山医院, 天河医院]", items(screen, R.id.idHospitalSp).toString());
		choose(screen, R.id.idHospitalLevel, "三级甲等");
		assertEquals("[不限, 中山医院]", items(screen, R.id.idHospitalSp).toString());
		choose(screen, R.id.idHospitalSp, "中山医院");
		choose(screen, R.id.idOffice, "心内科");
		choose(screen, R.id.idJobTitle, "主任医师");
		choose(screen, R.id.idRegistration, "难");
		choose(screen, R.id.idAges, "35-45");
		screen.findViewById(R.id.idLookTimeFL).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 is March; it shows as 2015年3月6日 and is sent as
		// seeDate 2015-3-6.
		date.updateDate(2015, 2, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robo.until(() -> texts(screen).contains("2015年3月6日"));
		screen.findViewById(R.id.idQuery).performClick();

		Intent found = shadowOf(screen).getNextStartedActivity();
		// Comparing parsed JSON ignores key order; each value is the code the server data gives
		// the chosen item, e.g. hospitalID h2 for 中山医院.
		assertEquals(JSON.parseObject("{areaID: '440106', technicalID: '11', jobTitle: '1', hosRank: '33', register: '1',"
				+ " downAge: '35', upAge: '45', is_expert: '1', expert_rank: '', hospitalID: 'h2', seeDate: '2015-3-6'}"),
				JSON.parseObject(found.getStringExtra("query")));
		// 45 is past the band, and 赵强 sees no one on Fridays
		assertEquals("[李明, 职称:主任医师(教授), 科室:心内科, 医院:中山医院]", rows(Robo.open(found), R.id.id_Doctor_LV).toString());
	}

	@Test
	public void expertsFoundShowTheirVisitingTimes() {
		FindDoctorConditionsActivity screen = conditions(R.id.specialistBtn);
		assertEquals("[不限, 国家级, 省级]", items(screen, R.id.idSpecialistLevel).toString());
		choose(screen, R.id.idSpecialistLevel, "国家级");
		choose(screen, R.id.idOffice, "心内科");
		screen.findViewById(R.id.idQuery).performClick();
		DoctorActivity doctors = Robo.open(shadowOf(screen).getNextStartedActivity());
		assertEquals("[陈教授, 职称:主任医师(教授), 科室:心内科, 医院:协和医院]", rows(doctors, R.id.id_Doctor_LV).toString());

		ListView list = doctors.findViewById(R.id.id_Doctor_LV);
		// Position 1 is the first doctor after the pull header; clicking it opens that doctor's
		// visiting times.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("[出诊时间, 星期二, 下午, 星期四, 上午]", texts(Robo.open(Robo.next(doctors))).toString());
	}

	@Test
	public void visitingTimesMarkEachHalfDay() {
		// Each digit is a weekday, followed by a for morning or p for afternoon. 5a5p merges into
		// a single Friday line, and 7 is Sunday.
		Intent times = new Intent(RuntimeEnvironment.getApplication(), LookTimeActivity.class).putExtra("lookTime", "1a3p5a5p7p");
		assertEquals("[出诊时间, 星期一, 上午, 星期三, 下午, 星期五, 上午和下午, 星期日, 下午]",
				texts(Robo.open(times)).toString());
	}

	@Test
	public void rankingsOverallAndByDepartment() {
		FindDoctorConditionsActivity screen = conditions(R.id.specialistBtn);
		screen.findViewById(R.id.idHospitalRanking).performClick();
		HospitalRankingActivity overall = Robo.open(shadowOf(screen).getNextStartedActivity());
		assertEquals("[No.1协和医院, No.2广州医院, No.3中山医院]", rows(overall, R.id.idAcHospital_RankingView).toString());

		screen.findViewById(R.id.idSpecialRanking).performClick();
		HospitalRankingActivity special = Robo.open(shadowOf(screen).getNextStartedActivity());
		assertEquals("[内科, 心内科, 外科]", items(special, R.id.idTechnicalSp).toString());
		choose(special, R.id.idTechnicalSp, "心内科");
		assertEquals("[No.1中山医院, No.2协和医院]", rows(special, R.id.idAcHospital_RankingView).toString());
		// 外科 and back to 心内科 before the replies, the list moved a line meanwhile: 心内科's ranks alone
		Spinner departments = special.findViewById(R.id.idTechnicalSp);
		// Positions 2 and 1 are 外科 and 心内科 in the list shown above. Calling the listener directly
		// fires both requests back to back, with no wait between them.
		departments.getOnItemSelectedListener().onItemSelected(departments, null, 2, 0);
		departments.getOnItemSelectedListener().onItemSelected(departments, null, 1, 0);
		ListView ranks = special.findViewById(R.id.idAcHospital_RankingView);
		// Shifts the list down one pixel while keeping its height.
		ranks.layout(ranks.getLeft(), ranks.getTop() + 1, ranks.getRight(), ranks.getBottom() + 1);
		Robo.settle(server);
		assertEquals("[No.1中山医院, No.2协和医院]", rows(special, R.id.idAcHospital_RankingView).toString());

		// opened without the conditions' departments, it asks for the tree itself and flattens it
		HospitalRankingActivity asked = Robo.open(new Intent(screen, HospitalRankingActivity.class).putExtra("type", 2));
		Robo.until(() -> ((Spinner) asked.findViewById(R.id.idTechnicalSp)).getAdapter().getCount() > 0);
		assertEquals("[内科, 心内科, 外科]", items(asked, R.id.idTechnicalSp).toString());
	}

	@Test
	public void municipalityAndUnlimitedLevelKeepTheirArea() {
		FindDoctorConditionsActivity screen = conditions(R.id.commonBtn);
		// For a municipality, the county spinner lists its districts directly and the hospitals
		// follow them.
		choose(screen, R.id.idProvince, "北京市");
		assertEquals("[不限, 东城区]", items(screen, R.id.idCounty).toString());
		assertEquals("[不限, 协和医院]", items(screen, R.id.idHospitalSp).toString());
		// back from a province's city, the municipality's districts again stand for the province
		choose(screen, R.id.idProvince, "广东省");
		choose(screen, R.id.idCity, "广州市");
		choose(screen, R.id.idProvince, "北京市");
		// The city frame stays hidden for a municipality, even after a province's city was chosen
		// before.
		assertEquals(View.GONE, screen.findViewById(R.id.idCityFL).getVisibility());
		assertEquals("[不限, 协和医院]", items(screen, R.id.idHospitalSp).toString());
		choose(screen, R.id.idHospitalLevel, "二级甲等");
		// No hospital in the area has the 二级甲等 level, leaving only the unlimited entry; choosing
		// 不限 restores the list.
		assertEquals("[不限]", items(screen, R.id.idHospitalSp).toString());
		choose(screen, R.id.idHospitalLevel, "不限");
		assertEquals("[不限, 协和医院]", items(screen, R.id.idHospitalSp).toString());
		screen.findViewById(R.id.idQuery).performClick();
		String query = shadowOf(screen).getNextStartedActivity().getStringExtra("query");
		// With no district chosen, the area sent is the municipality's own ID, and the unlimited
		// level sends an empty hosRank.
		assertEquals("110000", JSON.parseObject(query).getString("areaID"));
		assertEquals("", JSON.parseObject(query).getString("hosRank"));
	}
}
