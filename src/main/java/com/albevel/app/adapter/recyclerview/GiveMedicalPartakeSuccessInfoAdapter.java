/*
 * Shows a list of image URLs, loading each into its row through the AppContext image loader and
 * keeping the URL on the image view as its tag.
 */
package com.albevel.app.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albevel.app.AppContext;
import com.albevel.app.R;

import java.util.ArrayList;

public class GiveMedicalPartakeSuccessInfoAdapter extends BaseRecyclerAdapter<GiveMedicalPartakeSuccessInfoAdapter.ViewHolder> {
    private ArrayList<String> imageUrls;
    private RecyclerView recyclerView;

    public GiveMedicalPartakeSuccessInfoAdapter(Context context, AppContext appContext, RecyclerView recyclerView, ArrayList<String> ulrs) {
        // appContext must be non-null, because every bind calls its loader.
        super(context, appContext);
        this.recyclerView = recyclerView;
        imageUrls = ulrs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the RecyclerView given at construction rather than the parent argument.
        // With attachToRoot false, that view only supplies layout params.
        return new ViewHolder(layoutInflater.inflate(R.layout.recycleritem_recipe_feedback_images, recyclerView, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String ulr = imageUrls.get(position);

        appContext.getLoader().displayImage(ulr, holder.img, appContext.getLoaderOption());
        // The URL tag lets a click handler on the image find which picture was tapped.
        holder.img.setTag(ulr);
    }

    @Override
    public int getItemCount() {
        // The URL list must be non-null, since there is no null guard here.
        return imageUrls.size();
    }

    protected class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.id_Recipe_Feedback_Image);
        }
    }
}
