/*
 * Shows a grid of image URLs so the user can mark images for deletion. Tapping a cell's toggle
 * adds its URL to deleteUrls or removes it, and shows or hides the cell's select icon. The caller
 * reads the marked URLs through getDeleteUrls. Each bind restores the toggle and icon from
 * deleteUrls, so recycled cells show the right state.
 */
package com.albevel.app.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.albevel.app.AppContext;
import com.albevel.app.R;

import java.util.ArrayList;

public class MedicalRecordDeleteAdapter extends BaseAdapter{
    private ArrayList<String> deleteUrls;
    private ArrayList<String> urls;
    private AppContext appContext;
    private LayoutInflater inflater;
    /**
     * Returns the adapter's live list, which keeps changing as toggles are clicked.
     */
    public ArrayList<String> getDeleteUrls() {
        return deleteUrls;
    }
    /**
     * Used only to work out the height of each cell.
     */
    private int width;

    public MedicalRecordDeleteAdapter(AppContext appContext,Context context,int width,ArrayList<String> list){
        this.appContext=appContext;
        this.inflater=LayoutInflater.from(context);
        this.urls=list;
        this.deleteUrls=new ArrayList<String>();
        this.width=width;
    }
    @Override
    public int getCount() {
        if(this.urls==null){
            return 0;
        }
        return this.urls.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            view=inflater.inflate(R.layout.griditem_select,viewGroup,false);
            // The cell height is width/3 - 30. For example, a width of 1080 gives cells 330 px
            // tall. It is set only when a cell is inflated, and recycled cells keep it.
            AbsListView.LayoutParams param=new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(this.width/3-30));
            view.setLayoutParams(param);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        String url=this.urls.get(i);
        this.appContext.getLoader().displayImage(url,holder.img,this.appContext.getLoaderOption());
        holder.toggleButton.setTag(url);
        // Matching is by string equality, so duplicate URLs in urls share one selection state.
        holder.toggleButton.setChecked(this.deleteUrls.contains(url));
        if(this.deleteUrls.contains(url)){
            holder.selectIco.setVisibility(View.VISIBLE);
        }else{
            holder.selectIco.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder{
        private ImageView img;
        private ToggleButton toggleButton;
        private ImageView selectIco;

        public ViewHolder(View view){
            img=(ImageView)view.findViewById(R.id.id_GridItem_Img);
            toggleButton=(ToggleButton)view.findViewById(R.id.id_GridItem_Toggle);
            selectIco=(ImageView)view.findViewById(R.id.id_GridItem_Ico);
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL comes from the tag set at bind time, so a recycled toggle acts on
                    // its current image. isChecked already holds the state after this click.
                    // remove drops only the first matching entry.
                    String url=(String)view.getTag();
                    if(toggleButton.isChecked()){
                        deleteUrls.add(url);
                        selectIco.setVisibility(View.VISIBLE);
                    }else{
                        deleteUrls.remove(url);
                        selectIco.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
