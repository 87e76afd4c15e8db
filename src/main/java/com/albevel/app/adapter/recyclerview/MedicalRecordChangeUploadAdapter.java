/*
 * Grid of locally chosen medical record images, each with a delete button, plus a trailing add
 * tile while fewer than maxSize images are chosen. Every image loads from local files through
 * BitmapManager. Each holder sizes its image from the screen width once, at creation, so
 * setScreenWidth must be called before the list creates holders. Image and delete taps go to
 * caller-set listeners, which find the row through the view's position tag.
 */
package com.albevel.app.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.albevel.app.R;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.util.BitmapManager;

import java.util.ArrayList;

public class MedicalRecordChangeUploadAdapter extends BaseRecyclerAdapter<MedicalRecordChangeUploadAdapter.ViewHolder> {
    private ArrayList<UploadImage> images;

    private BitmapManager manager;

    private int maxSize;

    private int screenWidth;

    private View.OnClickListener imageListener;
    private View.OnClickListener deleteListener;

    /**
     * Read at tap time, so it may be set before or after rows are shown.
     */
    public void setImageListener(View.OnClickListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public MedicalRecordChangeUploadAdapter(Context context, ArrayList<UploadImage> uploadImages, int maxSize) {
        super(context);
        images = uploadImages;
        this.maxSize = maxSize;
        manager = new BitmapManager();
    }

    /**
     * Holders already created keep the height they were given, and only holders created later use
     * a new width.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.recycleritem_medical_record_upload, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position equal to the image count is the add tile, which has no delete button.
        if (position == images.size()) {
            holder.img.setImageResource(R.drawable.icon_addpic_focused);
            holder.deleteIco.setVisibility(View.GONE);
            if (position == maxSize) {
                holder.img.setVisibility(View.GONE);
            }
        } else {
            UploadImage uploadImage = images.get(position);
            // Loads from the image's file path together with its thumbnail path.
            manager.loadLocalBitmap(uploadImage.getImagePath(), uploadImage.getThumbnailPath(), holder.img);
            holder.img.setVisibility(View.VISIBLE);
            holder.deleteIco.setVisibility(View.VISIBLE);
        }
        // Position tags let the image and delete listeners find which image was tapped.
        holder.img.setTag(position);
        holder.deleteIco.setTag(position);
    }

    @Override
    public int getItemCount() {
        int size = images.size();
        // Example with maxSize 9: four images give 5 rows, the fifth being the add tile, while
        // nine images give 9 rows and no add tile.
        return size == maxSize ? maxSize : size + 1;
    }

    protected class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        public ImageButton deleteIco;
        public ImageView img;

        public ViewHolder(View itemView) {

            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.id_GridItem_Img);
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Example: a screenWidth of 1080 gives an image height of 1080 / 3 - 30 = 330 pixels.
            params.height = screenWidth / 3 - 30;
            img.setLayoutParams(params);
            deleteIco = (ImageButton) itemView.findViewById(R.id.id_GridItem_Delete);
            img.setOnClickListener(this);
            deleteIco.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_GridItem_Img:
                    if (imageListener != null) {
                        imageListener.onClick(v);
                    }
                    break;

                case R.id.id_GridItem_Delete:
                    if (deleteListener != null) {
                        deleteListener.onClick(v);
                    }
                    break;

                default:
                    // Taps on the row outside the image and delete button land here and are
                    // dropped, so this adapter never calls the base item-click listener.
                    break;
            }
        }
    }
}
