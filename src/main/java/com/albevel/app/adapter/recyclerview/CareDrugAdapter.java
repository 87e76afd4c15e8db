/*
 * Lists drug types with a check mark on those the user cares about. The selection starts as a copy
 * of the user's care types and is exposed for the caller to edit and read back. Binding syncs each
 * DrugType's select flag with membership in that selection.
 */
package com.albevel.app.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.DrugType;
import com.albevel.app.bean.UserInfo;

import java.util.ArrayList;

public class CareDrugAdapter extends BaseRecyclerAdapter<CareDrugAdapter.ViewHolder> {
    private ArrayList<DrugType> careDrugs;
    private ArrayList<DrugType> selectedDrug;

    public CareDrugAdapter(Context context, ArrayList<DrugType> drugTypes, UserInfo user) {
        super(context);
        careDrugs = drugTypes;
        // A separate list, so edits to the selection leave the list returned by
        // user.getCareTypes() as it was, though the DrugType objects themselves are shared.
        selectedDrug = new ArrayList<>();
        selectedDrug.addAll(user.getCareTypes());
    }

    public ArrayList<DrugType> getSelectedDrug() {
        // Returns the live selection, so after changing it the caller must notify the adapter to
        // redraw the check marks.
        return selectedDrug;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.listitem_care_drug, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DrugType drugType = careDrugs.get(position);
        holder.drugName.setText(drugType.getName());
        // Membership uses DrugType.equals. Binding also writes the result into the item's select
        // flag, so flags are current only for rows that have been bound.
        if (selectedDrug.contains(drugType)) {
            drugType.setSelect(true);
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            drugType.setSelect(false);
            holder.checkImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return careDrugs == null ? 0 : careDrugs.size();
    }

    public DrugType getItemData(int position) {
        return careDrugs.get(position);
    }

    protected class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        public TextView drugName;
        public ImageView checkImage;

        public ViewHolder(View itemView) {

            super(itemView);

            drugName = (TextView) itemView.findViewById(R.id.tvName);
            checkImage = (ImageView) itemView.findViewById(R.id.ivCheck);
            // Code holding just the clicked row view can reach its check mark through getTag.
            itemView.setTag(checkImage);
        }
    }
}
