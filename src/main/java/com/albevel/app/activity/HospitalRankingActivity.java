/*
 * Shows a national hospital ranking in one of two modes chosen by the launching intent's "type"
 * extra: an overall list, or a per-department list picked from a spinner. Both modes request data
 * through getData, whose callback parses the reply's "dataList" array and, by a numeric mode code,
 * fills the matching list and refreshes its adapter. In department mode the spinner's department
 * list comes either from the intent as JSON or from a department request. Each spinner selection
 * clears the shown ranks and sends a new request, and speParams marks which reply is still wanted.
 */
package com.albevel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.adapter.listview.HospitalAdapter;
import com.albevel.app.adapter.listview.SpecialHospitalAdapter;
import com.albevel.app.adapter.spinner.SpOfficeAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.FindDoctorEntity.Hospital;
import com.albevel.app.bean.FindDoctorEntity.Office;
import com.albevel.app.bean.FindDoctorEntity.SpecialHospital;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院排名Activity(全部 或 专科)
 * 
 * */
public class HospitalRankingActivity extends BaseActivity {

	private TextView title;
	protected AppContext appContext;
	private ListView rankingLV;
	private FrameLayout technicalFL;
	private TextView technicalTV;
	private Spinner technicalSp;
	private HospitalAdapter rankingAdapter;
	private SpecialHospitalAdapter speRankingAdapter;
	private SpOfficeAdapter technicalAdapter;
	private ArrayList<Hospital> rankingData;
	private ArrayList<SpecialHospital> speRankingData;
	private ArrayList<Office> technicalData;
	/**
	 * Compared by reference in getData, so only the reply to this exact params object is shown.
	 */
	private WebServiceParams speParams;// 最后所选科室的排名请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hopital_ranking);
		appContext = (AppContext) getApplication();
		Intent intent = getIntent();
		// A missing extra gives 1, the overall list; 2 selects department mode, and any other
		// value sets up neither list.
		int type = intent.getIntExtra("type", 1);
		initView(type, intent);
	}

	/**
	 * 初始化view控件
	 * */
	private void initView(int type, Intent intent) {
		((ImageView) findViewById(R.id.back))
				.setOnClickListener(UIHelper.finish(this));
		technicalFL = (FrameLayout) findViewById(R.id.idTechnicalFL);
		title = (TextView) findViewById(R.id.idAcHospital_Ranking_Title);
		rankingLV = (ListView) findViewById(R.id.idAcHospital_RankingView);
		// One params object serves whichever first request the chosen mode makes.
		WebServiceParams params = new WebServiceParams();
		switch (type) {
		case 1:// 全国医院综合前50排名列表
			rankingData = new ArrayList<Hospital>();
			rankingAdapter = new HospitalAdapter(appContext, rankingData);
			title.setText("全国医院综合排名前50");
			technicalFL.setVisibility(View.GONE);
			rankingLV.setAdapter(rankingAdapter);
			// 获取全国医院综合排名前50列表
			params.setMethod("getHospitalTop50");
			params.setParam(null);
			getData(params, 1);
			break;
		case 2:// 全国各个科室的医院排名列表
			technicalSp = (Spinner) findViewById(R.id.idTechnicalSp);
			technicalTV = (TextView) findViewById(R.id.idTechnicalTV);
			technicalData = new ArrayList<Office>();
			speRankingData = new ArrayList<SpecialHospital>();
			speRankingAdapter = new SpecialHospitalAdapter(appContext,
					speRankingData);
			technicalAdapter = new SpOfficeAdapter(appContext, technicalData);
			technicalSp.setAdapter(technicalAdapter);
			rankingLV.setAdapter(speRankingAdapter);
			technicalSp.setOnItemSelectedListener(new TechnicalSelectListener());
			title.setText("全国专科医院排名前50");
			// Taps anywhere on the frame open the spinner's dropdown.
			technicalFL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					technicalSp.performClick();
				}
			});
			// 判断来自那一个(全国专科医院总排名 或 某一个专科医院排名)
			int DataSize = intent.getIntExtra("DataSize", 0);
			if (DataSize > 0) {
				String departments = intent.getStringExtra("technicalData");
				technicalData.addAll(com.alibaba.fastjson.JSON.parseArray(
						departments, Office.class));
				technicalAdapter.notifyDataSetChanged();
			} else {// 先获取科室
				params.setMethod("getDepartments");
				JSONObject json = new JSONObject();
				json.put("pid", "");
				params.setParam(json.toJSONString());
				getData(params, 3);
			}
			break;
		}
	}

	/*
	 * 获取数据方法
	 * */
	private void getData(final WebServiceParams params, final int type) {
		// Result codes: 0 carries the reply text in msg.obj, 65535 and -1 show error toasts, and
		// any other code is ignored.
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0 :
					String result = msg.obj.toString();
					JSONArray jsonArray = JSONArray.parseObject(
							result).getJSONArray(
							"dataList");
					switch (type) {
					case 1:// 解析全国医院综合前50排名列表数据
							List<Hospital> list = com.alibaba.fastjson.JSON.parseArray(
									jsonArray.toJSONString(), Hospital.class);
							for (Hospital hospital : list) {
								// Only ranks up to 50 are kept: a hospital ranked 50 is added, one
								// ranked 51 is skipped.
								if (hospital.getRanking() <= 50) {
									rankingData.add(hospital);
								}
							}
							rankingAdapter.notifyDataSetChanged();
						break;
					case 2:// 全国各个科室的医院排名列表
							// If the user picks department A and then B before A's reply arrives,
							// speParams already points at B's params, so A's reply falls through
							// here without touching the list.
							if (params != speParams) {// 已换了科室
								break;
							}
							List<SpecialHospital> slist = com.alibaba.fastjson.JSON
									.parseArray(jsonArray.toJSONString(),
											SpecialHospital.class);
							for (SpecialHospital specialHospital : slist) {
								// Same rank cap as the overall list; entries are appended to
								// whatever speRankingData holds, which is why the spinner listener
								// clears it before each request and an earlier department's reply
								// is dropped.
								if (specialHospital.getRanking() <= 50) {
									speRankingData.add(specialHospital);
								}
							}
						speRankingAdapter.notifyDataSetChanged();
						break;
					case 3:
							// The department tree is flattened into technicalData, so spinner
							// positions follow the flattened order.
							getAllOfficeData(jsonArray, technicalData);
							technicalAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
					break;
				case 65535:
					UIHelper.ToastMessage(HospitalRankingActivity.this,
							"网络异常！");
					break;
				case -1:
					UIHelper.ToastMessage(HospitalRankingActivity.this,
							"系统异常，请重试！");
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * 获取全部科室
	 * 
	 * @param arrData
	 */

	private void getAllOfficeData(JSONArray arrData,
			ArrayList<Office> officeData) {
		// Walks the tree depth first, adding each node before its children. For
		// [A{childs:[A1,A2]}, B] the list becomes A, A1, A2, B. A node without a "childs" array
		// passes null into the recursive call, which this check stops.
		if (arrData != null) {
			for (int i = 0; i < arrData.size(); i++) {
				JSONObject json = arrData.getJSONObject(i);
				JSONArray jsonArr = json.getJSONArray("childs");
				com.albevel.app.bean.FindDoctorEntity.Office officeEntity = new com.albevel.app.bean.FindDoctorEntity.Office(
						json.getString("id"), json.getString("name"),
						json.getString("state"));
				officeData.add(officeEntity);
				getAllOfficeData(jsonArr, officeData);
			}
		}
	}

	/**
	 * 科室选择框监听
	 * 
	 */
	private class TechnicalSelectListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Old results are cleared first, because getData appends, and the next department's
			// ranks would otherwise mix into the list; only the last request's reply is shown.
			speRankingData.clear();
			speRankingAdapter.notifyDataSetChanged();
			// Position indexes technicalData directly, which is the same list the spinner adapter
			// shows.
			Office office = technicalData
					.get(position);
			technicalTV.setText(office.getName());
			WebServiceParams params = new WebServiceParams();
			params.setMethod("getSpecialHospitalTop50");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("technicalID", office.getId());
			params.setParam(jsonObject.toJSONString());
			// Must be assigned before getData so the callback's identity check recognises this
			// request as the current one.
			speParams = params;
			getData(params, 2);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
