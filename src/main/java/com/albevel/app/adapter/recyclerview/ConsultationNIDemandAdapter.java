/*
 * Single-choice list of demand strings: the row whose index equals selectDemand shows a checked
 * box, and every other row is unchecked. selectedList is created empty and is only handed out
 * through its getter.
 */
package com.albevel.app.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albevel.app.R;

import java.util.ArrayList;

public class ConsultationNIDemandAdapter extends BaseRecyclerAdapter<ConsultationNIDemandAdapter.ViewHolder> {
    private ArrayList<String> demandList;
    private ArrayList<String> selectedList;

    /**
     * Defaults to 0, so the first row shows checked until setSelectDemand is called. A value
     * outside 0..count-1 leaves every box unchecked.
     */
    private int selectDemand;


    public ConsultationNIDemandAdapter(Context context, ArrayList<String> con) {
        super(context);
        demandList = con;
        selectedList = new ArrayList<>();
    }

    public ArrayList<String> getSelectedList() {
        return selectedList;
    }

    public void setSelectDemand(int selectDemand) {
        // Only stores the index, so rows redraw only after the caller notifies the adapter.
        this.selectDemand = selectDemand;
    }

    public int getSelectDemand() {
        return selectDemand;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_dialog_consultation_n_i, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(demandList.get(position));
        // Example: selectDemand 2 checks row 2. setChecked runs on every bind, so boxes reused
        // from other rows are cleared.
        holder.checkBox.setChecked(selectDemand == position);
    }

    @Override
    public int getItemCount() {
        return demandList == null ? 0 : demandList.size();
    }

    protected class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        private TextView name;
        private CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.id_Dialog_Consultation_N_I_Name);
            checkBox = (CheckBox) itemView.findViewById(R.id.id_Dialog_Consultation_N_I_CheckBox);
            // The row view's tag holds its CheckBox, so a click handler on the row can reach it.
            itemView.setTag(checkBox);
        }
    }
}
