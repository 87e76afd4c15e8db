/*
 * Renders GiveMedicalPartakeRecord entries as list rows using the same holder-and-tag reuse
 * pattern as the other adapters. Each record supplies three things: its event gives the image and
 * name, its param gives the drug count, and its status code picks one of six fixed status texts.
 * The LayoutInflater comes from the passed Context, while AppContext only provides the image
 * loader and its options.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.bean.GiveMedicalPartakeRecord;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 我参与的送药活动数据
 */
public class GiveMedicalPartakeAdapter extends BaseAdapter {

    private AppContext appContext; //全局Context

    private LayoutInflater inflater;
    private PullToRefreshListView listView;
    private ArrayList<GiveMedicalPartakeRecord> partakeRecords;

    /**
     * Two contexts are taken: the plain Context builds the inflater, and appContext is used only
     * for image loading in getView.
     */
    public GiveMedicalPartakeAdapter(AppContext appContext, Context context, PullToRefreshListView listView, ArrayList<GiveMedicalPartakeRecord> partakeRecords) {
        this.appContext = appContext;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.partakeRecords = partakeRecords;
    }

    @Override
    public int getCount() {
        return partakeRecords.size();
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
        if (null == convertView) {
            // The row is inflated against listView without being attached, so the layout's root
            // params apply. The holder is built once per new row.
            convertView = inflater.inflate(R.layout.listitem_give_medical_partake, listView, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GiveMedicalPartakeRecord record = partakeRecords.get(position);
        // The record's event and param must both be non-null, since their getters are called
        // unguarded below.
        GiveMedicalEvent event = record.getEvent();
        //加载图片,这里内部已经处理了图片异步加载,方式错误,不做任何处理
        appContext.getLoader().displayImage(event.getListImgUrl(), holder.img,
                appContext.getLoaderOption());
        holder.name.setText(event.getName());
        // Only the drug count is shown, with no unit, e.g. "参与活动的药品数量:3".
        holder.num.setText("参与活动的药品数量:" + record.getParam().getDrugNum());
        // Five status constants have their own texts. Any other code, including one the constants
        // do not cover, falls to default and shows "状态:已经领取药品". Because every branch sets text, a
        // reused row never keeps its old status.
        switch (record.getStatus()) {
            case GiveMedicalPartakeRecord.STATUS_EXAMINING: { //未审核
                holder.status.setText("状态:审核中");
                break;
            }
            case GiveMedicalPartakeRecord.STATUS_PASS: { //通过
                holder.status.setText("状态:通过");
                break;
            }
            case GiveMedicalPartakeRecord.STATUS_NOT_PASS: { //不通过
                holder.status.setText("状态:不通过");
                break;
            }
            case GiveMedicalPartakeRecord.STATUS_DISTRIBUTION: { //配送
                holder.status.setText("状态:药已经配送");
                break;
            }
            case GiveMedicalPartakeRecord.STATUS_TO_STORE: { //到达药房
                holder.status.setText("状态:已经配送至药店");
                break;
            }
            default: { //领取
                holder.status.setText("状态:已经领取药品");
                break;
            }
        }

        return convertView;
    }

    /**
     * Caches the four child views found once at inflation.
     */
    private class ViewHolder {
        private ImageView img;
        private TextView name;
        private TextView num;
        private TextView status;

        public ViewHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.id_Item_Give_Medical_Partake_Img);
            name = (TextView) convertView.findViewById(R.id.id_Item_Give_Medical_Partake_Name);
            num = (TextView) convertView.findViewById(R.id.id_Item_Give_Medical_Partake_Num);
            status = (TextView) convertView.findViewById(R.id.id_Item_Give_Medical_Partake_Status);
        }
    }
}
