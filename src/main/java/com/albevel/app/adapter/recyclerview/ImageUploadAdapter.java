/*
 * Grid for picking images to upload, where every chosen image gets a tile with a delete button. An
 * add tile follows while fewer than maxSize images are chosen. Images load through the AppContext
 * loader when one is given, and otherwise from local files through BitmapManager. Taps on the
 * image or the delete button go to two caller-set listeners, each receiving the tapped view with
 * the row position as its tag. Taps elsewhere on the row go to the base item-click listener.
 */
package com.albevel.app.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.util.BitmapManager;

import java.util.ArrayList;

public class ImageUploadAdapter extends BaseRecyclerAdapter<ImageUploadAdapter.ViewHolder> {
    private ArrayList<UploadImage> images;

    private BitmapManager manager;

    private int maxSize;

    private View.OnClickListener mImageOnCLickListener;
    private View.OnClickListener mImageDeleteListener;

    public ImageUploadAdapter(Context context, ArrayList<UploadImage> uploadImages, int maxSize) {
        // Without an AppContext, binding takes the local-file path through BitmapManager.
        super(context);
        images = uploadImages;
        this.maxSize = maxSize;
        manager = new BitmapManager();
    }

    public ImageUploadAdapter(AppContext appContext, Context context, ArrayList<UploadImage> uploadImages, int maxSize) {
        // This constructor creates no BitmapManager, so the AppContext passed here must be
        // non-null for bound images to load.
        super(context, appContext);
        images = uploadImages;
        this.maxSize = maxSize;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.recycleritem_upload_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row one past the last image is the add tile, and its delete button is hidden.
        if (position == images.size()) {
            holder.image.setImageResource(R.drawable.icon_addpic_focused);
            holder.delete.setVisibility(View.GONE);
            if (position == maxSize) {
                holder.image.setVisibility(View.GONE);
            }
        } else {
            UploadImage uploadImage = images.get(position);
            // A loader-backed image comes from its complete path. A local one comes from its file
            // path plus a thumbnail path.
            if (appContext != null) {
                appContext.getLoader().displayImage(uploadImage.getImageCompletePath(), holder.image, appContext.getLoaderOption());
            } else {
                manager.loadLocalBitmap(uploadImage.getImagePath(), uploadImage.getThumbnailPath(), holder.image);
            }
            // Set explicitly because a recycled holder may come from a tile that had these views
            // hidden.
            holder.image.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
        }
        // Both tags carry the row position, which is how the shared image and delete listeners
        // learn which image was tapped.
        holder.image.setTag(position);
        holder.delete.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Example with maxSize 3: two images give 3 rows, the last being the add tile, while three
        // images give 3 rows and no add tile.
        return images.size() == maxSize ? maxSize : images.size() + 1;
    }

    public void setImageOnCLickListener(View.OnClickListener imageOnCLickListener) {
        mImageOnCLickListener = imageOnCLickListener;
    }

    public void setImageDeleteListener(View.OnClickListener imageDeleteListener) {
        mImageDeleteListener = imageDeleteListener;
    }

    protected class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        public ImageButton delete;
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.id_RecyclerItem_Recipe_Upload_Image);
            delete = (ImageButton) itemView.findViewById(R.id.id_RecyclerItem_Recipe_Upload_Delete);

            // Image and delete taps come to this holder's onClick, which routes them by view id.
            image.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_RecyclerItem_Recipe_Upload_Image:
                    if (mImageOnCLickListener != null) {
                        mImageOnCLickListener.onClick(v);
                    }
                    break;

                case R.id.id_RecyclerItem_Recipe_Upload_Delete:
                    if (mImageDeleteListener != null) {
                        mImageDeleteListener.onClick(v);
                    }
                    break;

                default:
                    // Reached through the itemView listener set in the base holder, meaning taps
                    // outside the image and delete views.
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(v, getPosition());
                    }
                    break;
            }
        }
    }
}
