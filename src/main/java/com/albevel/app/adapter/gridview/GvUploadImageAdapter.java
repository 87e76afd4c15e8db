/*
 * Shows the images held in the static SelectImageUtil.uploadImages list, which is read on every
 * getCount and getView, so the adapter keeps no copy of its own. Each cell loads its image through
 * BitmapManager, and its delete button is tagged with the cell position. One shared DeleteListener
 * turns a tap into UpPhotoDeleteListener.deletePhoto(position).
 */
package com.albevel.app.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.albevel.app.R;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.util.BitmapManager;
import com.albevel.app.util.SelectImageUtil;

public class GvUploadImageAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private int resource;
    private DeleteListener deleteListener;
    private BitmapManager bitmapManager;
    /**
     * Must be set before any delete button is tapped, because DeleteListener calls it without a
     * null check.
     */
    public UpPhotoDeleteListener photoDeleteListener;
    private GridView uploadGripView;

    public void setPhotoDeleteListener(UpPhotoDeleteListener photoDeleteListener) {
        this.photoDeleteListener = photoDeleteListener;
    }

    public GvUploadImageAdapter(Context context,int res,GridView gv){
        this.inflater=LayoutInflater.from(context);
        this.resource=res;
        // A single listener instance serves every cell. The position it reports comes from the
        // tapped button's tag.
        this.deleteListener=new DeleteListener();
        this.bitmapManager=new BitmapManager();
        this.uploadGripView=gv;
    }
    @Override
    public int getCount() {
        return SelectImageUtil.uploadImages.size();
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
            holder=new ViewHolder();
            view=inflater.inflate(resource,uploadGripView,false);
            holder.photo=(ImageView)view.findViewById(R.id.id_Upload_Photo_Item);
            holder.delete=(ImageButton)view.findViewById(R.id.id_Upload_Photo_Delete);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        UploadImage image=SelectImageUtil.uploadImages.get(i);
        bitmapManager.loadLocalBitmap(image.getImagePath(), image.getThumbnailPath(), holder.photo);
        // The position is tagged again on every bind because recycled cells move between
        // positions. For example, a cell reused for index 4 reports 4.
        holder.delete.setTag(Integer.valueOf(i));
        holder.delete.setOnClickListener(deleteListener);
        return view;
    }
    /**
     * It is static since it touches no adapter state. delete is declared as an ImageView but holds
     * the layout's ImageButton, which is a subclass of ImageView.
     */
    private static class ViewHolder{
        public ImageView photo;
        public ImageView delete;
    }
    private class DeleteListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            photoDeleteListener.deletePhoto((Integer)view.getTag());
        }
    }
    public interface UpPhotoDeleteListener{
        public void deletePhoto(int position);
    }
}
