/*
 * Shows the images in the shared static list SelectImageUtil.uploadImages as thumbnails, followed
 * by one extra cell that shows an add-picture icon. The adapter holds no copy of that list, so
 * code that changes it must call a notify method afterwards. Taps on a photo and on its delete
 * button are passed to the two listener interfaces with the position from the last bind. Both
 * listeners must be set before binding, or no click listeners are attached.
 */
package com.albevel.app.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.albevel.app.R;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.util.BitmapManager;
import com.albevel.app.util.SelectImageUtil;

public class RecipeUploadImageAdapter extends RecyclerView.Adapter<RecipeUploadImageAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Created in the constructor and used by onBindViewHolder to load each thumbnail from the
     * image's original path and thumbnail path.
     */
    private BitmapManager bitmapManager;
    /**
     * Gets the position of a tapped cell. This includes the add cell, whose position equals the
     * list size.
     */
    private ImageOnCLickListener onCLickListener;
    /**
     * Gets the position of the image whose delete button was tapped. The button is hidden on the
     * add cell, so it is only tapped on image cells.
     */
    private ImageDeleteListener deleteListener;

    public void setOnCLickListener(ImageOnCLickListener onCLickListener) {
        this.onCLickListener = onCLickListener;
    }

    public void setDeleteListener(ImageDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public RecipeUploadImageAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        bitmapManager = new BitmapManager();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;
        public ImageButton delete;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.id_RecyclerItem_Recipe_Upload_Image);
            delete = (ImageButton) itemView.findViewById(R.id.id_RecyclerItem_Recipe_Upload_Delete);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.recycleritem_upload_image, null, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // 根据position的值加载图片，如果是最后一个（size()==position）加载添加按钮
        if (position == SelectImageUtil.uploadImages.size()) {
            // With 3 images, positions 0 to 2 show thumbnails and position 3 shows this add icon
            // with its delete button hidden.
            viewHolder.photo.setImageResource(R.drawable.icon_addpic_focused);
            viewHolder.delete.setVisibility(View.GONE);
        } else {
            // Only reached when position is less than the list size, so get stays in range.
            UploadImage image = SelectImageUtil.uploadImages.get(position);
            // 加载缩略图
            bitmapManager.loadLocalBitmap(image.getImagePath(), image.getThumbnailPath(), viewHolder.photo);
            // 为删除按钮设置位置标记并显示
            viewHolder.delete.setTag(position);
            // Visibility is set in both branches because a recycled holder may last have shown
            // either the add cell or an image cell.
            viewHolder.delete.setVisibility(View.VISIBLE);
        }

        // If either listener is missing, this bind sets no click listeners at all.
        if (deleteListener != null && onCLickListener != null) {
            viewHolder.photo.setOnClickListener(new ItemImageOnClickListener(position));
            viewHolder.delete.setOnClickListener(new DeleteImageOnClickListener(position));
        }
    }

    @Override
    public int getItemCount() {
        // One more than the image count for the trailing add cell, so an empty list still shows
        // one cell at position 0.
        return SelectImageUtil.uploadImages.size() + 1;
    }

    /**
     * 为图片添加点击监听器
     */
    private class ItemImageOnClickListener implements View.OnClickListener {

        /**
         * Fixed when the row is bound and passed to the listener unchanged.
         */
        private int position;

        public ItemImageOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onCLickListener.onClick(position);
        }
    }

    /**
     * 为删除按钮添加点击监听器
     */
    private class DeleteImageOnClickListener implements View.OnClickListener {

        private int position;

        public DeleteImageOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            deleteListener.delete(position);
        }
    }

    /**
     * 图片删除监听器
     */
    public interface ImageDeleteListener {
        public void delete(int position);
    }

    /**
     * 单击图片监听器
     */
    public interface ImageOnCLickListener {
        public void onClick(int position);
    }
}
