/*
 * Shows chosen images in a grid, followed by an "add picture" cell until maxSize images are
 * present. Images are loaded from their complete path through AppContext's loader and loader
 * options. Both the image and the delete icon are tagged with the cell position, and clicks are
 * passed to optional listeners. A listener can tell the add cell from an image cell by checking
 * whether that position equals images.size().
 */
package com.albevel.app.adapter.gridview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.bean.UploadImage;

import java.util.ArrayList;

public class MedicalRecordAddAdapter extends BaseAdapter{
    private ArrayList<UploadImage> images;
    private AppContext appContext;
    private View.OnClickListener imageListener;
    private LayoutInflater inflater;
    private View.OnClickListener deleteListener;
    private int maxSize;
    public void setImageListener(View.OnClickListener listener){
        this.imageListener=listener;
    }
    public void setDeleteListener(View.OnClickListener listener){
        this.deleteListener=listener;
    }
    public MedicalRecordAddAdapter(AppContext app,LayoutInflater inflater,ArrayList<UploadImage> images,int maxSize){
        this.appContext=app;
        this.inflater=inflater;
        this.images=images;
        this.maxSize=maxSize;
    }
    @Override
    public int getCount() {
        // Worked example with maxSize 9: 3 images give 4 cells (3 images plus the add cell), and 9
        // images give 9 cells with no add cell.
        int size=images.size();
        if(size==this.maxSize){
            return this.maxSize;
        }
        return size+1;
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
            view=inflater.inflate(R.layout.griditem_add,viewGroup,false);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        // The trailing add cell shows the add icon and hides its delete icon.
        if(i==images.size()){
            holder.img.setImageResource(R.drawable.icon_addpic_focused);
            holder.deleteIco.setVisibility(View.GONE);
            if(i==this.maxSize){
                holder.img.setVisibility(View.GONE);
            }
        }else{
            UploadImage image=images.get(i);
            // The image cell's delete icon is made visible again, since this cell may have been
            // recycled from the add cell.
            this.appContext.getLoader().displayImage(image.getImageCompletePath(),holder.img,this.appContext.getLoaderOption());
            holder.deleteIco.setVisibility(View.VISIBLE);
        }
        holder.img.setTag(Integer.valueOf(i));
        holder.deleteIco.setTag(Integer.valueOf(i));
        return view;
    }
    private class ViewHolder{
        ImageView img;
        ImageButton deleteIco;
        public ViewHolder(View view){
            img=(ImageView)view.findViewById(R.id.id_GridItem_Img);
            deleteIco=(ImageButton)view.findViewById(R.id.id_GridItem_Delete);
            // The wrappers check for null at click time, so the listeners can be set or changed
            // after cells already exist.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(imageListener!=null){
                        imageListener.onClick(view);
                    }
                }
            });
            deleteIco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(deleteListener!=null){
                        deleteListener.onClick(view);
                    }
                }
            });
        }
    }
}
