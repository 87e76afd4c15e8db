/*
 * List adapter for medical records. Each row shows the record's description, a line joining
 * getHos, getTechn and getDoctor, and the visit date. Rows reuse a ViewHolder kept in the view's
 * tag.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.MedicalRecord;

import java.util.ArrayList;

/**
 * 病历列表适配器
 */
public class MedicalRecordsAdapter extends BaseListAdapter {
	private ArrayList<MedicalRecord> records;

	public MedicalRecordsAdapter(Context context, ListView listView, ArrayList<MedicalRecord> records) {
		super(context, null, listView);
		this.records = records;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against listView with attachToRoot false, so the item's layout params come
			// from its XML.
			convertView = layoutInflater.inflate(R.layout.item_medical_record, listView, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MedicalRecord record = records.get(position);
		// 标题显示病情说明(上传时填写的内容)；点击、长按列表项时从标题的tag中取出病历
		holder.name.setText(record.getState());
		holder.name.setTag(record);
		// The parts are joined with two spaces; a null part prints as the text "null".
		holder.hos.setText(record.getHos() + "  " + record.getTechn() + "  " + record.getDoctor());
		holder.date.setText("就诊日期:" + record.getSeeDate());
		return convertView;
	}

	private static class ViewHolder extends BaseListAdapter.ViewHolder {
		public TextView name;
		public TextView hos;
		public TextView date;

		public ViewHolder(View layout) {
			super(layout);
			name = (TextView) layout.findViewById(R.id.idPatient_Record_LVitem);
			hos = (TextView) layout.findViewById(R.id.id_Medical_Record_Item_Hos);
			date = (TextView) layout.findViewById(R.id.id_Medical_Record_Item_Date);
		}
	}
}
