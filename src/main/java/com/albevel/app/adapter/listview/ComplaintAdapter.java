/*
 * List adapter for complaints that shows each hospital's name and address and a row of progress
 * labels built from the complaint's disposal steps. Rows are recycled through a ViewHolder, and
 * the hospital name view carries the Complaint in its tag for click handlers.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.Complaint;
import com.albevel.app.bean.ComplaintDispose;

import java.util.ArrayList;

/**
 * 我的投诉列表适配器:显示投诉的医院和处理进度
 */
public class ComplaintAdapter extends BaseListAdapter {
	private ArrayList<Complaint> complaints;

	public ComplaintAdapter(Context context, ArrayList<Complaint> complaints, ListView listView) {
		// No item layout is passed to the base class; getView inflates item_complaint itself with
		// the inherited inflater and list view.
		super(context, null, listView);
		this.complaints = complaints;
	}

	@Override
	public int getCount() {
		return complaints == null ? 0 : complaints.size();
	}

	@Override
	public Object getItem(int position) {
		return complaints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_complaint, listView, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Complaint complaint = complaints.get(position);
		// 点击列表项时从医院名称的tag中取出投诉
		holder.hosName.setText(complaint.getHosName());
		holder.hosName.setTag(complaint);
		holder.hosAddress.setText("医院地址:" + complaint.getHosAddress());

		// 处理进度:已完成及正在处理的步骤为蓝色,尚未处理的为灰色
		holder.steps.removeAllViews();
		// The step views are rebuilt on every bind after the container is cleared, so a recycled
		// row never keeps labels from the complaint it showed before.
		for (ComplaintDispose dispose : complaint.getDisposes()) {
			TextView step = new TextView(context);
			step.setText(dispose.getLabel());
			step.setPadding(0, 0, 20, 0);
			// A step counts as reached when its status is at most the complaint's status. For
			// example, a complaint with status 2 colors steps 1 and 2 blue and step 3 grey.
			step.setTextColor(dispose.getStatus() <= complaint.getStatus()
					? Color.parseColor("#38a5ff") : Color.parseColor("#999999"));
			holder.steps.addView(step);
		}
		return convertView;
	}

	private static class ViewHolder extends BaseListAdapter.ViewHolder {
		public TextView hosName;
		public TextView hosAddress;
		public LinearLayout steps;

		public ViewHolder(View layout) {
			super(layout);
			hosName = (TextView) layout.findViewById(R.id.id_Complaint_Item_HosName);
			hosAddress = (TextView) layout.findViewById(R.id.id_Complaint_Item_HosAddress);
			steps = (LinearLayout) layout.findViewById(R.id.id_Complaint_Item_Steps);
		}
	}
}
