/*
 * Binds a list of GiveMedicalEvent objects to rows of a PullToRefreshListView, one row per event.
 * getCount reports the list size, and getView inflates a row only when no recycled view is
 * offered, caching its child views in a ViewHolder stored as the row's tag. Each call then refills
 * every field from the event at that position, loading the image through the loader and options
 * held by AppContext. The events list is stored as passed, not copied, so the adapter always reads
 * the caller's current contents.
 */
package com.albevel.app.adapter.listview;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 送药活动列表数据
 */
public class GiveMedicalListAdapter extends BaseAdapter {
    private AppContext appContext; //全局Context
    private LayoutInflater inflater;
    private ArrayList<GiveMedicalEvent> events;
    /**
     * Used only as the parent for inflation, so the row's root layout params are resolved against
     * this list.
     */
    private PullToRefreshListView listView;

    public GiveMedicalListAdapter(AppContext appContext, LayoutInflater inflater, ArrayList<GiveMedicalEvent> events, PullToRefreshListView listView) {
        this.appContext = appContext;
        this.inflater = inflater;
        this.events = events;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // The events list must be non-null; unlike the recipe adapters there is no null check
        // here.
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new row and holder are
        // built once. Otherwise the holder comes from the tag. Every field is still set below
        // because a reused row shows the values of its previous position.
        if (null == convertView) {
            // With attachToRoot false the row is not added to listView; the list adds it itself
            // after getView returns.
            convertView = inflater.inflate(R.layout.listitem_give_medical_event, listView, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GiveMedicalEvent event = events.get(position);

        // A new listener instance is created for each bind. Its completion callback does nothing
        // and its failure callback only defers to the superclass.
        appContext.getLoader().displayImage(event.getListImgUrl(), holder.img, appContext.getLoaderOption(),
                new ImageLoadingListener());
        holder.name.setText(event.getName());
        // getDrug must be non-null. The unit is appended to both counts, so a total of 100 with
        // unit "瓶" shows "总数量:100瓶".
        String unit = event.getDrug().getUnit();
        holder.totalNum.setText("总数量:" + event.getTotalNum() + unit);
        holder.surplusNum.setText("剩余数量:" + event.getSurplusNum() + unit);
        holder.manNum.setText("参与人数:" + event.getManNum());
        // Start and end are joined unchanged, giving "时间:" + start + "到" + end.
        holder.time.setText("时间:" + event.getStartTime() + "到" + event.getEndTime());
        return convertView;
    }

    /**
     * Holds the six child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private ImageView img;
        private TextView name;
        private TextView totalNum;
        private TextView surplusNum;
        private TextView manNum;
        private TextView time;

        public ViewHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.id_Item_Give_Medical_List_Img);
            name = (TextView) convertView.findViewById(R.id.id_Item_Give_Medical_List_Name);
            totalNum = (TextView) convertView.findViewById(R.id.id_Item_Give_Medical_List_TotalNum);
            surplusNum = (TextView) convertView.findViewById(R.id.id_Item_Give_Medical_List_SurplusNum);
            manNum = (TextView) convertView.findViewById(R.id.id_Item_Give_Medical_List_ManNum);
            time = (TextView) convertView.findViewById(R.id.id_Item_Give_Medical_List_Time);
        }
    }

    private class ImageLoadingListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
        }
    }

}
