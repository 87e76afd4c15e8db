/*
 * Shows a list of demand strings in a dialog, each row with a label and a checkbox, and only the
 * row whose position equals selectDemand is checked. Callers change the selection through
 * setSelectDemand. They read a row's checkbox through getViewHoder, which works only on a view
 * this adapter produced. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.app.R;

import java.util.ArrayList;

/**
 * 需求对话框适配器
 * ClassName: DemandDialogAdapter
 */
public class DemandDialogAdapter extends BaseListAdapter {
	private ArrayList<String> demands;
	private int selectDemand;
	/**
	 * This field shadows the base class listView and is used as the inflation parent.
	 */
	private ListView listView;

	public DemandDialogAdapter(Context context, ListView listView,
				ArrayList<String> demands, int selectDemand){
		super(context);
    	this.demands = demands;
    	this.selectDemand = selectDemand;
    	this.listView = listView;
	}
    
    public void setSelectDemand(int selectDemand) {
		// Only stores the index; the checkboxes change once the list rebinds its rows.
		this.selectDemand = selectDemand;
	}

	public int getSelectDemand() {
		return selectDemand;
	}
	
    public CheckBox getViewHoder(View view) {
    	return ((ViewHolder)view.getTag()).checkBox;
    }

	@Override
	public int getCount() {
		return demands == null? 0:demands.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        
        if(convertView == null){
        	convertView = layoutInflater.inflate(R.layout.item_dialog_consultation_n_i, listView, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder)convertView.getTag();
        }
        //更新view
        holder.content.setText(demands.get(position));
        // Set on every bind so a recycled row drops a stale check; an index of -1 or past the end
        // checks no row.
        holder.checkBox.setChecked(position == selectDemand);
        
        return convertView;
    }
    
    /**
     * 需求列表项的ViewHolder
     */
    private static class ViewHolder extends BaseListAdapter.ViewHolder{
    	private TextView content;
    	private CheckBox checkBox;
    	
    	public ViewHolder(View layout) {
    		super(layout);
    		this.content = (TextView)layout.findViewById(R.id.id_Dialog_Consultation_N_I_Name);
    		this.checkBox = (CheckBox)layout.findViewById(R.id.id_Dialog_Consultation_N_I_CheckBox);
    	}
    }
}
