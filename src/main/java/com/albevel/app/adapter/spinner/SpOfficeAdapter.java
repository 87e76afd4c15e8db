/*
 * Spinner adapter over a list of Office entries passed in by the caller, showing each office name
 * in the shared spinner_item layout. The stored list is the caller's own, so changes to it show on
 * the next refresh.
 */
package com.albevel.app.adapter.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.FindDoctorEntity.Office;

import java.util.ArrayList;

public class SpOfficeAdapter extends SpinnerBaseAdapter {

	private ArrayList<Office> officeData;
	
	public SpOfficeAdapter(Context context, ArrayList<Office> officeData) {
		super(context);
		this.officeData = officeData;
	}

	@Override
	public int getCount() {
		return officeData.size();
	}

	@Override
	public Object getItem(int position) {
		return officeData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// The holder is created and tagged only when no view is recycled. Otherwise it is read
		// back from the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.spinner_item, null, false);
			holder.item = (TextView) convertView.findViewById(R.id.idSpinnerItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.item.setText(officeData.get(position).getName());
		
		return convertView;
	}

}
