/*
 * Spinner adapter over a list of Dict entries passed in by the caller. Each row shows the entry's
 * label, not a name, in the shared spinner_item layout. The list reference is stored, not copied.
 */
package com.albevel.app.adapter.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.FindDoctorEntity.Dict;

import java.util.ArrayList;

public class SpDictAdapter extends SpinnerBaseAdapter {

	private ArrayList<Dict> dictData;
	
	public SpDictAdapter(Context context, ArrayList<Dict> datas) {
		super(context);
		this.dictData = datas;
	}

	@Override
	public int getCount() {
		return dictData.size();
	}

	@Override
	public Object getItem(int position) {
		return dictData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Only a newly inflated row creates a holder. A recycled row reads back the holder set on
		// it earlier.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.spinner_item, null, false);
			holder.item = (TextView) convertView.findViewById(R.id.idSpinnerItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Dict rows show getLabel, unlike the other spinner adapters, which show getName.
		holder.item.setText(dictData.get(position).getLabel());
		
		return convertView;
	}
}
