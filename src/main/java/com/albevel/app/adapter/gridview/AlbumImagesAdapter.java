/*
 * Shows local images in a grid, each with a toggle and a "chosen" overlay that reflect whether the
 * image is in the caller's selectImages list. Each cell's thumbnail is loaded through
 * BitmapManager, and its toggle is tagged with the bound UploadImage. Toggle clicks go through
 * ToggleClickListener to the OnItemClickListener, which receives the new checked state, the image
 * and that cell's overlay. The adapter only reads selectImages and never changes it, so the
 * listener has to keep that list in step for later binds to show the right state.
 */
package com.albevel.app.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.albevel.app.R;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.util.BitmapManager;

import java.util.ArrayList;

public class AlbumImagesAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private  ArrayList<UploadImage> images;
    private BitmapManager bitmapManager;
    private ArrayList<UploadImage> selectImages;
    private OnItemClickListener onItemClickListener;

    /**
     * Both lists are shared by reference with the caller, and selectImages is checked again on
     * every getView.
     */
    public AlbumImagesAdapter(Context context, ArrayList<UploadImage> images,ArrayList<UploadImage> selectImages){
        this.images=images;
        this.inflater=LayoutInflater.from(context);
        this.bitmapManager=new BitmapManager();
        this.selectImages=selectImages;
    }
    @Override
    public int getCount() {
        return images.size();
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
            view=inflater.inflate(R.layout.griditem_upload_folder_images,viewGroup,false);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        UploadImage image=images.get(i);
        String imagePath=image.getImagePath();
        holder.image.setTag(imagePath);
        bitmapManager.loadLocalBitmap(imagePath,image.getThumbnailPath(), holder.image);
        holder.toggle.setTag(image);
        // The loop stops at the first entry whose path equals this image's path. Entries that
        // don't match set the cell to unchecked as the loop passes them. For example, with
        // selected paths [a, b] and image b, the a pass unchecks the cell and the b pass checks it
        // and breaks. Each selected image needs a non-null path for equals.
        if(selectImages.size()>0){
            for (UploadImage selectImage : selectImages){
                if(selectImage.getImagePath().equals(image.getImagePath())){
                    holder.toggle.setChecked(true);
                    holder.choose.setVisibility(View.VISIBLE);
                    break;
                }else {
                     holder.toggle.setChecked(false);
                    holder.choose.setVisibility(View.GONE);
                }
            }
        }else {
            holder.toggle.setChecked(false);
            holder.choose.setVisibility(View.GONE);
        }
     return view;
    }
    private class ViewHolder{
        ImageView image;
        ToggleButton toggle;
        ImageView choose;
        public ViewHolder(View view){
            image=(ImageView)view.findViewById(R.id.id_UF_Image);
            toggle=(ToggleButton)view.findViewById(R.id.id_UF_Toggle);
            choose=(ImageView)view.findViewById(R.id.id_UF_Choose);
            // One listener is bound per holder and keeps that cell's overlay. The image it reports
            // comes from the toggle's tag, which each bind refreshes, so a recycled cell reports
            // its current image.
            toggle.setOnClickListener(new ToggleClickListener(choose));
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    public  interface OnItemClickListener
    {
        /**
         * isChecked is the toggle's state after the click has already flipped it.
         */
        void onItemClick(ToggleButton v, boolean isChecked, UploadImage image,ImageView choose);
    }
    private class ToggleClickListener implements View.OnClickListener
    {
        private ImageView choose;

        public ToggleClickListener(ImageView choose){
            this.choose=choose;
        }
        @Override
        public void onClick(View v) {
            if (!(v instanceof ToggleButton))
            {
                return;
            }
            ToggleButton button=(ToggleButton)v;
            // With no listener the toggle still flips its own checked state, but the overlay and
            // the selection stay unchanged.
            if (onItemClickListener != null)
            {
                onItemClickListener.onItemClick(button, button.isChecked(), (UploadImage) button.getTag(),choose);
            }
        }
    }
}
