/*
 * Lists consultation records, one inflated row each showing a new-reply state, the creation date
 * and the message. The list passed in is the one displayed, and addFirst and addLast mutate it in
 * place. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.ConsultationRecord;

import java.util.ArrayList;

/**
 * 咨询记录适配器
 * ClassName: ConsultationRecordAdapter
 */
public class ConsultationRecordAdapter extends BaseListAdapter {
    private ArrayList<ConsultationRecord> records;

    public ConsultationRecordAdapter(Context context, ArrayList<ConsultationRecord> records){
        super(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records == null? 0:records.size();
    }
    
    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the item id.
        return id;
    }
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if(convertView == null){
        	convertView = layoutInflater.inflate(R.layout.listitem_consultation_record, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder)convertView.getTag();
        }
        //更新view
        ConsultationRecord record = records.get(position);
        // A true status flags a new reply in red; otherwise the fixed parsed colour is used. Both
        // branches set colour and text, so a recycled row never keeps the other state's look.
        if(record.isStatus()) {
            holder.state.setTextColor(Color.RED);
            holder.state.setText("有新回复");
        } else {
            holder.state.setTextColor(Color.parseColor("#FFB3B2B0"));
            holder.state.setText("没有新回复");
        }
        holder.time.setText(record.getCreateDate());
        holder.message.setText(record.getMessage());
        
        return convertView;
    }

    /**
     * 记录首部增加一条记录
     * @param record
     */
    public void addFirst(ConsultationRecord record) {
        // Inserts at index 0, shifting existing records down. The list redraws only once the
        // caller calls notifyDataSetChanged, which neither method does.
        records.add(0,record);
    }

    /**
     * 记录尾部增加一条记录
     * @param record
     */
    public void addLast(ConsultationRecord record) {
        records.add(record);
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder extends BaseListAdapter.ViewHolder{
    	public TextView state;
    	public TextView time;
    	public TextView message;

        public ViewHolder(View layout) {
            super(layout);
            state = (TextView)layout.findViewById(R.id.id_Consultation_Record_Item_State);
            time = (TextView)layout.findViewById(R.id.id_Consultation_Record_Item_Time);
            message = (TextView)layout.findViewById(R.id.id_Consultation_Record_Item_Content);
        }
    }
}
