/*
 * Shows Hospital entries as single-line rows in the form "No." plus ranking plus name. It relies
 * on the inflater and constructor of SpinnerBaseAdapter, and keeps the list passed in as its data
 * source.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.adapter.spinner.SpinnerBaseAdapter;
import com.albevel.app.bean.FindDoctorEntity.Hospital;

import java.util.ArrayList;

public class HospitalAdapter extends SpinnerBaseAdapter {
    private ArrayList<Hospital> hospitalData;

    public HospitalAdapter(Context context, ArrayList<Hospital> datas) {
        super(context);
        this.hospitalData = datas;
    }

    @Override
    public int getCount() {
        return hospitalData.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters, this returns the real Hospital, so a caller can cast the
        // selected item back to it.
        return hospitalData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            // With a null root, the XML root's layout params are not applied when the row is
            // inflated.
            convertView = inflater.inflate(R.layout.listitem_hospital_ranking, null, false);
            viewHolder.item = (TextView) convertView.findViewById(R.id.idHospital_RankingItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Hospital hospital = hospitalData.get(position);
        // There is no separator, so ranking 3 and name "A" display as "No.3A".
        viewHolder.item.setText("No." + hospital.getRanking() + hospital.getName());
        return convertView;
    }
}
