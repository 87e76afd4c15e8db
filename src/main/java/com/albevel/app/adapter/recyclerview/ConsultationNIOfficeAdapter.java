/*
 * Multi-choice list of offices, where a box is checked when the office is in selectedList. That
 * list may be the caller's own, so both sides see the same selection.
 */
package com.albevel.app.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.FindDoctorEntity.Office;

import java.util.ArrayList;

public class ConsultationNIOfficeAdapter extends BaseRecyclerAdapter<ConsultationNIOfficeAdapter.ViewHolder> {
    private ArrayList<Office> officesList;
    private ArrayList<Office> selectedList;

    public ConsultationNIOfficeAdapter(Context context, ArrayList<Office> con, ArrayList<Office> selectedList) {
        super(context);
        officesList = con;

        // A null selection becomes an empty list, so the contains check in onBindViewHolder never
        // meets null.
        if (selectedList == null) {
            this.selectedList = new ArrayList<>();
        } else {
            // Keeps the caller's list object, not a copy, so changes made by either side show
            // after the next bind.
            this.selectedList = selectedList;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_dialog_consultation_n_i, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Office office = officesList.get(position);
        holder.name.setText(office.getName());
        // Membership uses Office.equals. Every bind sets the box explicitly, so recycled rows do
        // not keep an old state.
        holder.checkBox.setChecked(selectedList.contains(office));
    }

    @Override
    public int getItemCount() {
        return officesList == null ? 0 : officesList.size();
    }

    protected class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        private TextView name;
        private CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.id_Dialog_Consultation_N_I_Name);
            checkBox = (CheckBox) itemView.findViewById(R.id.id_Dialog_Consultation_N_I_CheckBox);
            // The row tag holds the CheckBox, for a click handler that only has the row view.
            itemView.setTag(checkBox);
        }
    }
}
