/*
 * Shows a grid of image URLs through the app-wide loader, options and image listener held by
 * AppContext. Clicks on a cell's image or delete button are passed on to listeners supplied
 * through the setters. The image is tagged with its position and the delete button with its URL,
 * so a listener can tell which cell was tapped. A listener has to be set before cells are created,
 * because each ViewHolder attaches its click wrapper only if that listener was non-null when the
 * holder was built.
 */
package com.albevel.app.adapter.gridview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.albevel.app.AppContext;
import com.albevel.app.R;

import java.util.ArrayList;

public class AlbumImageAdapterNo extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList<String> imageUrl;
    private int resource;
    private AppContext app;
    private GridView gridView;
    private View.OnClickListener deleteListener,imageClickListener;

    /**
     * If this is still null when a cell's holder is built, that cell never gets a delete handler.
     * Replacing a non-null listener later does take effect, because the wrapper reads the field at
     * click time.
     */
    public void setDeleteListener(View.OnClickListener listener)
    {
        this.deleteListener=listener;
    }
    public void setImageClickListener(View.OnClickListener listener)
    {
        this.imageClickListener=listener;
    }
    /**
     * res is the item layout id and must contain id_Item_Image and id_Item_Delete. Cells are
     * inflated against gv without being attached to it.
     */
    public AlbumImageAdapterNo(GridView gv,Context context,ArrayList<String> list,int res,AppContext app)
    {
        this.gridView=gv;
        this.inflater=LayoutInflater.from(context);
        this.imageUrl=list;
        this.resource=res;
        this.app=app;
    }
    @Override
    public int getCount() {
        // A null list is treated as empty.
        if(imageUrl==null)
            return 0;
        return imageUrl.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            view=inflater.inflate(this.resource,gridView,false);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        String str=imageUrl.get(position);
        app.loader.displayImage(str,holder.image,app.options,app.imageListener);
        holder.image.setBackgroundColor(Color.TRANSPARENT);
        // Both tags are set again on every bind so that a recycled cell reports its current item.
        // For example, tapping delete in the third cell gives the listener the URL at index 2 as
        // the view's tag.
        holder.image.setTag(position);
        holder.delete.setTag(str);
        return view;
    }
    private class ViewHolder{
        ImageView image;
        ImageButton delete;
        public ViewHolder(View view){
            image=(ImageView)view.findViewById(R.id.id_Item_Image);
            delete=(ImageButton)view.findViewById(R.id.id_Item_Delete);
            if(deleteListener!=null){
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteListener.onClick(view);
                    }
                });
            }
            if(imageClickListener!=null){
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageClickListener.onClick(view);
                    }
                });
            }
        }
    }
}
