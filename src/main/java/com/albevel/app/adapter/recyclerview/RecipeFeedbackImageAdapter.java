/*
 * Shows recipe feedback images from a list of URLs, loading each through the AppContext's image
 * loader and options. It is a standalone adapter with its own inflater and click interface rather
 * than the shared base. A click on an image reports the view and the position captured when the
 * row was bound.
 */
package com.albevel.app.adapter.recyclerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.albevel.app.AppContext;
import com.albevel.app.R;

import java.util.ArrayList;

public class RecipeFeedbackImageAdapter extends RecyclerView.Adapter<RecipeFeedbackImageAdapter.ViewHolder> {
    private ArrayList<String> imageUrls;
    private LayoutInflater inflater;
    private AppContext app;
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;

    public void setmOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public RecipeFeedbackImageAdapter(Context context, ArrayList<String> ulrs, AppContext appContext) {
        imageUrls = ulrs;
        inflater = LayoutInflater.from(context);
        app = appContext;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null root, the layout's own layout_ attributes are not applied, and the layout
        // manager supplies default params instead.
        View layout = inflater.inflate(R.layout.recycleritem_recipe_feedback_images, null, false);
        ViewHolder viewHolder = new ViewHolder(layout);
        // The holder's image field is filled here rather than in the holder constructor, so
        // holders made elsewhere would have no image view.
        viewHolder.recipeImage = (ImageView) layout.findViewById(R.id.id_Recipe_Feedback_Image);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        try {
            // Any exception from the loader is printed and the row keeps whatever image it had, so
            // one bad URL does not stop the list from binding.
            app.loader.displayImage(imageUrls.get(i), holder.recipeImage, app.options, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The click listener is attached only if one was set before this bind, so setting it later
        // affects rows only when they are bound again.
        if (mOnItemClickLitener != null) {
            // A new listener per bind captures position i, so a row clicked after items move
            // reports the position it had at its last bind.
            holder.recipeImage.setOnClickListener(new RecipeImageOnClickListener(i));
        }
    }

    @Override
    public int getItemCount() {
        // The URL list must be non-null.
        return imageUrls.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView recipeImage;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ImageLoderListener extends SimpleImageLoadingListener {
        public ImageLoderListener() {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            switch (failReason.getType()) {
                default:
                    return;
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }
    }

    private class RecipeImageOnClickListener implements View.OnClickListener {
        private int position;

        public RecipeImageOnClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View v) {
            mOnItemClickLitener.onItemClick(v, position);
        }
    }

    public interface OnItemClickLitener {
        public void onItemClick(View view, int position);
    }
}
