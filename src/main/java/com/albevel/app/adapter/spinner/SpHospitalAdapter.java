/*
 * Spinner adapter over a list of Hospital entries passed in by the caller, showing each hospital's
 * name in the spinner_item layout. The list reference is kept, so the counts and items follow any
 * change the caller makes to that list.
 */
package com.albevel.app.adapter.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.FindDoctorEntity.Hospital;

import java.util.ArrayList;

public class SpHospitalAdapter extends SpinnerBaseAdapter {

	private ArrayList<Hospital> hospitalData;
	
	public SpHospitalAdapter(Context context, ArrayList<Hospital> datas) {
		super(context);
		hospitalData = datas;
	}

	@Override
	public int getCount() {
		
		return hospitalData.size();
	}

	@Override
	public Object getItem(int position) {
		
		return hospitalData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// The holder is built once per inflated row and kept in its tag. Later binds of a recycled
		// row only reset the text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.spinner_item, null, false);
			holder.item = (TextView) convertView.findViewById(R.id.idSpinnerItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.item.setText(hospitalData.get(position).getName());
		
		return convertView;
	}

	
}
