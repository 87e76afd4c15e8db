/*
 * Spinner adapter over a list of Area entries passed in by the caller, showing each name in the
 * spinner_item layout. The list reference is stored as is, so later edits to it show when the
 * spinner redraws.
 */
package com.albevel.app.adapter.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.FindDoctorEntity.Area;

import java.util.ArrayList;

public class SpAreaAdapter extends SpinnerBaseAdapter {

	private ArrayList<Area> areaDatas;
	
	public SpAreaAdapter(Context context, ArrayList<Area> areaDatas) {
		super(context);
		this.areaDatas = areaDatas;
	}

	@Override
	public int getCount() {
		return areaDatas.size();
	}

	@Override
	public Area getItem(int position) {
		return areaDatas.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row gets a holder saved in its tag, so recycled rows skip the view lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.spinner_item, null, false);
			holder.item = (TextView) convertView.findViewById(R.id.idSpinnerItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.item.setText(areaDatas.get(position).getName());
		
		return convertView;
	}

}
