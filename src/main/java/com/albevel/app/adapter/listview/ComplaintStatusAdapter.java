/*
 * Shows a complaint's handling steps as a vertical timeline. Each ComplaintDispose in the list
 * becomes one inflated row, and its status is compared with the currentStatus given at
 * construction to pick the icon and the colour of the connector line. Rows are recycled through a
 * ViewHolder stored as the view's tag, and the connector below the last row is hidden so the
 * timeline ends there.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.app.R;
import com.albevel.app.bean.ComplaintDispose;

import java.util.ArrayList;

public class ComplaintStatusAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Status of the step in progress: steps with a lower status count as done, an equal one as
     * current, and a higher one as pending.
     */
    private int currentStatus;//当前状态
    private ListView listView;
    private ArrayList<ComplaintDispose> disposes;

    public ComplaintStatusAdapter(Context context, ListView listView,
				ArrayList<ComplaintDispose> disposes, int currentStatus) {
        this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.disposes = disposes;
		this.currentStatus = currentStatus;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
        return disposes == null?0:disposes.size();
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
        	// Inflates against the stored ListView with attachToRoot false, so the row gets layout
        	// params for that parent but is returned unattached, as the adapter contract expects.
        	convertView = inflater.inflate(R.layout.listitem_complaint_status, listView, false);  
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder)convertView.getTag();
        }
        ComplaintDispose dispose = disposes.get(position);

        //小于 已完成
        //等于 正在处理中
        //大于 尚未处理中
        int status = dispose.getStatus();
        //更新view
        holder.flag.setText(dispose.getLabel());
        holder.msg.setText(dispose.getOpinion());
        // Example: with currentStatus 2, a step with status 1 gets the done icon and the blue
        // line, status 2 gets the in-progress icon, and status 3 gets the pending icon; both of
        // the latter get the pale line.
        if(status < currentStatus) {
            //已完成
            holder.setIcoStyle(
                    R.drawable.ico_item_complaint_status_1,
                    "#38a5ff");
        } else if(status == currentStatus) {
            //正在处理中
            holder.setIcoStyle(
                    R.drawable.ico_item_complaint_status_3,
                    "#cceefd");
        } else {
            //尚未处理中
            holder.setIcoStyle(
                    R.drawable.ico_item_complaint_status_2,
                    "#cceefd");
        }

        //最后一项隐藏连接线
        if(disposes.size() == position+1) {
            holder.line.setVisibility(View.GONE);
        } else {
            // Rows are recycled, so the line must be made visible again here, or a view reused
            // from the last row would keep it hidden.
            holder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
    
    private class ViewHolder{
    	private TextView flag;
    	private TextView msg;
    	private ImageView img;
    	private View line;

        public ViewHolder(View layout) {
            this.img =
                    (ImageView)layout.findViewById(R.id.id_Item_Complaint_Status_Img);
            this.line =
                    layout.findViewById(R.id.id_Item_Complaint_Status_Line);
            this.flag = (TextView)layout.findViewById(R.id.id_Item_Complaint_Status_Flag);
            this.msg = (TextView)layout.findViewById(R.id.id_Item_Complaint_Status_Msg);
        }

        /**
         * Sets the status icon and parses the hex colour string for the connector line on every
         * bind.
         */
        public void setIcoStyle(int icoImg, String lineColor) {
            this.img.setImageResource(icoImg);
            this.line.setBackgroundColor(Color.parseColor(lineColor));
        }
    }
}
