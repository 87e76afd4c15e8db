/*
 * Shows the doctors that match a search passed in as the JSON extra "query", ten per page, with
 * pull-to-refresh and with load-more when the footer is reached. onCreate adds the stored login
 * fields to that query and loads page 1. getDoctorData writes the page into the same shared query
 * object and calls the getDoctors web service, and its handler merges the results into the doctors
 * list behind the adapter. The list view's tag holds the load state (1 more available, 2 loading,
 * 3 all loaded, 4 empty), which the scroll listener checks before asking for the next page.
 * Tapping a doctor opens LookTimeActivity with that doctor's visiting times.
 */
package com.albevel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.adapter.listview.DoctorAdapter;
import com.albevel.app.api.PageInfoParam;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.FindDoctorEntity.Doctor;
import com.albevel.app.bean.User;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 找医生查询结果:按"query"条件分页(每页10条)查询医生,点击医生查看出诊时间
 */
public class DoctorActivity extends BaseActivity {
	private AppContext appContext;
	private Context mContext;
	private PullToRefreshListView doctorLV;
	private View lvFooter;
	private TextView lvFooterContent;
	private ProgressBar lvFooterProgress;
	private ArrayList<Doctor> doctors;
	private DoctorAdapter adapter;
	private JSONObject query;// 查询条件
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor);
		appContext = (AppContext) getApplication();
		mContext = this;

		findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
		doctorLV = (PullToRefreshListView) findViewById(R.id.id_Doctor_LV);
		lvFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvFooterContent = (TextView) lvFooter.findViewById(R.id.listview_foot_more);
		lvFooterProgress = (ProgressBar) lvFooter.findViewById(R.id.listview_foot_progress);
		doctorLV.addFooterView(lvFooter);

		doctors = new ArrayList<Doctor>();
		adapter = new DoctorAdapter(this, doctors, R.layout.item_doctor, appContext);
		doctorLV.setAdapter(adapter);
		doctorLV.setOnItemClickListener(new DoctorItemClickListener());
		doctorLV.setOnScrollListener(new DoctorScrollListener());
		doctorLV.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down always reloads page 1; the success handler then resets currentPage and
				// clears the list.
				getDoctorData(1, 2);
			}
		});

		query = JSONObject.parseObject(getIntent().getStringExtra("query"));
		User user = appContext.getLoginInfo();
		// The login fields go into the same query object that is sent with every page request.
		query.put("loginName", user.getLoginName());
		query.put("nickname", user.getNickname());
		query.put("loginToken", user.getLoginToken());
		currentPage = 1;
		// action: 1首次加载 2下拉刷新 3加载下一页
		getDoctorData(currentPage, 1);
	}

	private void getDoctorData(int pageIndex, final int action) {
		if (!checkNetworkConnected(appContext)) {
			doctorLV.dataLoadingFailed(mContext, doctorLV, lvFooterContent, lvFooterProgress, action);
			return;
		}
		// The query object is reused across requests, so each call overwrites pageInfo with the
		// page now requested and a page size of 10.
		query.put("pageInfo", new PageInfoParam(pageIndex, 10));
		WebServiceParams params = new WebServiceParams(query.toJSONString(), "getDoctors");
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// A missing dataList is treated as an empty page, not as an error.
					String list = JSONObject.parseObject(msg.obj.toString()).getString("dataList");
					List<Doctor> data = list == null ? new ArrayList<Doctor>() : JSON.parseArray(list, Doctor.class);
					// The first load and a refresh replace the list; only load-more (action 3)
					// appends to it.
					if (action != 3) {
						currentPage = 1;
						doctors.clear();
					}
					doctors.addAll(data);
					// 满10条可能还有下一页(1),否则已全部加载(3)
					if (data.size() == 10) {
						doctorLV.setTag(1);
						lvFooterContent.setText(R.string.load_more);
					} else {
						doctorLV.setTag(3);
						lvFooterContent.setText(R.string.load_full);
					}
					// An empty list after merging overrides the earlier state with 4. For example,
					// a first load that returns 0 rows sets 3 and then 4.
					if (doctors.isEmpty()) {
						doctorLV.setTag(4);
						lvFooterContent.setText(R.string.load_empty);
					}
					adapter.notifyDataSetChanged();
					doctorLV.loadingEnd(mContext, doctorLV, lvFooterProgress, action);
					break;
				// Code 4 is handled as an expired login: the stored login is cleared and the login
				// screen opened before the list is marked as failed.
				case 4:
					showToastMessage(R.string.login_failure);
					appContext.loginFailure(mContext);
					doctorLV.dataLoadingFailed(mContext, doctorLV, lvFooterContent, lvFooterProgress, action);
					break;
				default:
					showToastMessage(R.string.loading_data_failed);
					doctorLV.dataLoadingFailed(mContext, doctorLV, lvFooterContent, lvFooterProgress, action);
					break;
				}
			}
		});
	}

	private class DoctorItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 忽略下拉头部和底部加载视图的点击
			if (position == 0 || view == lvFooter) {
				return;
			}
			// Position 0 is the pull-to-refresh header, so list position 3 maps to doctors index
			// 2.
			Doctor doctor = doctors.get(position - 1);
			// A doctor with no visit date gets a toast instead of an empty schedule screen.
			if (TextUtils.isEmpty(doctor.getSeeDate())) {
				showToastMessage("该医生暂无出诊时间");
				return;
			}
			Intent intent = new Intent(mContext, LookTimeActivity.class);
			intent.putExtra("lookTime", doctor.getSeeDate());
			startActivity(intent);
		}
	}

	private class DoctorScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			doctorLV.onScrollStateChanged(view, scrollState);
			// With no data the footer shows the empty state, and scrolling never starts a page
			// load.
			if (doctors.isEmpty()) {
				return;
			}
			boolean scrollEnd = false;
			try {
				// Any exception while locating the footer is treated as not being at the end.
				scrollEnd = view.getPositionForView(lvFooter) == view.getLastVisiblePosition();
			} catch (Exception e) {
				scrollEnd = false;
			}
			// Only state 1 loads more. Setting 2 at once keeps repeated scroll events from
			// requesting the same page again while a request is in flight.
			if (scrollEnd && StringUtils.toInt(doctorLV.getTag()) == 1) {
				doctorLV.setTag(2);
				lvFooterContent.setText(R.string.load_ing);
				lvFooterProgress.setVisibility(View.VISIBLE);
				// currentPage advances before the request; after the first page of ten, page 2 is
				// requested.
				currentPage++;
				getDoctorData(currentPage, 3);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Forwarded so the pull-to-refresh header can follow the scroll position.
			doctorLV.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
