/*
 * Grid adapter that loads each image URL in the list into a fixed-height cell, using the app-wide
 * loader, options and shared listener. Cells are recycled, and each keeps its ImageView in the
 * view's tag, so a reused cell only needs a new image request.
 */
package com.albevel.app.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.albevel.app.AppContext;
import com.albevel.app.R;

import java.util.ArrayList;

/**
 * 病历详情中图片的网格适配器
 */
public class MedicalRecordDetailAdapter extends BaseAdapter {
    private AppContext appContext;
    private LayoutInflater inflater;
    private ArrayList<String> urls;
    /**
     * Width supplied by the caller, used only to derive the cell height.
     */
    private int width;

    public MedicalRecordDetailAdapter(AppContext appContext, Context context, ArrayList<String> urls, int width) {
        this.appContext = appContext;
        this.inflater = LayoutInflater.from(context);
        this.urls = urls;
        this.width = width;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int i) {
        return urls.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView img;
        if (view == null) {
            // The height is set only when a cell is first inflated. For example, a width of 1080
            // gives 1080 / 3 - 30 = 330 pixels for every row.
            view = inflater.inflate(R.layout.item_medical_record_detail_image, viewGroup, false);
            // 三列显示,每格高度为宽度的三分之一减30
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 3 - 30));
            img = (ImageView) view.findViewById(R.id.id_GridItem_Medical_Record_Img);
            view.setTag(img);
        } else {
            img = (ImageView) view.getTag();
        }
        // A recycled cell gets a new request for its URL, which replaces any pending request on
        // that ImageView.
        appContext.getLoader().displayImage(urls.get(i), img, appContext.getLoaderOption(), appContext.imageListener);
        return view;
    }
}
