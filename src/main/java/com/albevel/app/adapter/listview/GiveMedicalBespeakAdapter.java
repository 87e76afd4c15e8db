/*
 * Shows a user's bookings for drug giveaway events, one row per record. Each row loads the event's
 * list image through the loader and options held by AppContext. It also shows the drug name and
 * quantity from the record's parameters, a review label from the examine status, and a coloured
 * activity label from the record status. Rows are recycled through a holder kept in the view tag.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.bean.GiveMedicalBespeakRecord;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;

public class GiveMedicalBespeakAdapter extends BaseAdapter {
	private ArrayList<GiveMedicalBespeakRecord> bespeakRecords;
	private PullToRefreshListView listView;
	private LayoutInflater inflater;
	private AppContext appContext;

	public GiveMedicalBespeakAdapter(AppContext appContext, Context context, PullToRefreshListView listView, ArrayList<GiveMedicalBespeakRecord> bespeakRecords) {
		this.appContext = appContext;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.bespeakRecords = bespeakRecords;
	}

	@Override
	public int getCount() {
		return bespeakRecords.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int id) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			// Passing the list as parent with attachToRoot false gives the row its layout
			// parameters from the list, while the list itself adds the row.
			convertView = inflater.inflate(R.layout.listitem_give_medical_bespeak, listView, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GiveMedicalBespeakRecord record = bespeakRecords.get(position);
		final GiveMedicalEvent event = record.getEvent();
		
		// The image loads asynchronously into the row's ImageView, and each record must have an
		// event, since its list image URL is read here.
		appContext.getLoader().displayImage(event.getListImgUrl(), holder.img, appContext.getLoaderOption());
		holder.name.setText(record.getParam().getDrugName());
		holder.num.setText("预约的药品数量:" + record.getParam().getDrugNum());
		// Review status 0 shows pending, 1 approved and 2 rejected, and no other value changes the
		// text.
		switch(record.getExamine().getStatus()) {
		case 0:
			holder.examinStatus.setText("审核状态:审核中");
			break;
		case 1:
			holder.examinStatus.setText("审核状态:通过");
			break;
		case 2: 
			holder.examinStatus.setText("审核状态:不通过");
			break;
		}
		// The label colour is set in every branch because a recycled row could still be red from
		// an earlier "similar activity" record; the other two states use opaque grey #FF626262.
		switch(record.getStatus()) {
		case GiveMedicalBespeakRecord.STATUS_NOT:
			holder.status.setTextColor(Color.parseColor("#FF626262"));
			holder.status.setText("暂无活动");
			break;
		case GiveMedicalBespeakRecord.STATUS_CONTACTING:
			holder.status.setTextColor(Color.parseColor("#FF626262"));
			holder.status.setText("正在联系厂家中");
			break;
		case GiveMedicalBespeakRecord.STATUS_HAVE: 
			holder.status.setTextColor(Color.RED);
			holder.status.setText("已有类似的活动");
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Looks up the five row views once, when the row is first inflated.
	 */
	private class ViewHolder {
		private ImageView img;
		private TextView name;
		private TextView num;
		private TextView examinStatus;
		private TextView status;

		public ViewHolder (View view) {
			img = (ImageView) view.findViewById(R.id.id_Item_Give_Medical_Bespeak_Img);
			name = (TextView) view.findViewById(R.id.id_Item_Give_Medical_Bespeak_Name);
			num = (TextView) view.findViewById(R.id.id_Item_Give_Medical_Bespeak_Num);
			examinStatus = (TextView) view.findViewById(R.id.id_Item_Give_Medical_Bespeak_ExamineStatus);
			status = (TextView) view.findViewById(R.id.id_Item_Give_Medical_Bespeak_Status);
		}
	}
	
}
