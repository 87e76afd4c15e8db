/*
 * Spinner adapter over a list of AgeLimit entries passed in by the caller, showing each entry's
 * name in the shared spinner_item layout. The list is kept by reference, so changes the caller
 * makes to it show on the next refresh.
 */
package com.albevel.app.adapter.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.FindDoctorEntity.AgeLimit;

import java.util.ArrayList;

public class SpAgeLimitAdapter extends SpinnerBaseAdapter {

	private ArrayList<AgeLimit> ageLimitData;
	
	public SpAgeLimitAdapter(Context context, ArrayList<AgeLimit> datas) {
		super(context);
		ageLimitData = datas;
	}
	
	@Override
	public int getCount() {
		return ageLimitData.size();
	}

	@Override
	public Object getItem(int position) {
		return ageLimitData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates the row and stores its holder in the tag only for a new view. Recycled views
		// get their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.spinner_item, null, false);
			holder.item = (TextView) convertView.findViewById(R.id.idSpinnerItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.item.setText(ageLimitData.get(position).getName());
		
		return convertView;
	}

}
