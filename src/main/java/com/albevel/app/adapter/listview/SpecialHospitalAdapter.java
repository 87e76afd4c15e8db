/*
 * Feeds a list of specialist hospitals through a spinner-style base adapter, showing one text row
 * per hospital built from its rank and name. Rows are recycled through a holder kept in the view's
 * tag.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.adapter.spinner.SpinnerBaseAdapter;
import com.albevel.app.bean.FindDoctorEntity.SpecialHospital;

import java.util.ArrayList;

/**
 * 专科医院排名列表的适配器
 * 
 */
public class SpecialHospitalAdapter extends SpinnerBaseAdapter {

	private ArrayList<SpecialHospital> hospitalData;

	public SpecialHospitalAdapter(Context context,
			ArrayList<SpecialHospital> datas) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The inflater is inherited from SpinnerBaseAdapter. Passing false means the row is
			// not attached to any parent while it is inflated.
			convertView = inflater.inflate(
					R.layout.listitem_hospital_ranking, null, false);

			holder.item = (TextView) convertView
					.findViewById(R.id.idHospital_RankingItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SpecialHospital sh = hospitalData.get(position);
		// The rank and the name are joined without a separator. For example, rank 3 gives "No.3"
		// followed directly by the name.
		holder.item.setText("No." + sh.getSepRank()+ sh.getName());

		return convertView;
	}

}
