/*
 * Shows a full-screen pager of images whose URLs come in the starting Intent, opened at a given
 * index. initData inflates one page layout per URL up front and stores its PhotoView in the
 * layout's tag. As a result, the adapter only fetches an existing view and starts a load when a
 * page is shown. Images load through the application's shared loader, and an ImageLoaderListener
 * toggles each page's ProgressBar. The back key, a tap on the photo and a tap on the view around
 * it all call closeViewer.
 */
package com.albevel.app.activity.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.widget.photozoom.PhotoView;
import com.albevel.app.widget.photozoom.PhotoViewAttacher;
import com.albevel.app.widget.photozoom.ViewPagerFixed;

import java.util.ArrayList;

public class ShowImageViewPagerActivity extends BaseActivity {

    /**
     * Intent extra keys for a string list of image URLs and the index of the page to show first.
     */
    public static final String SEND_URL_KEY = "imageUrl";
    public static final String SEND_POSITION_KEY = "position";

    /**
     * imageUrls and imageLayouts are parallel lists: index i of each belongs to page i.
     */
    private ArrayList<String> imageUrls;
    private ArrayList<View> imageLayouts;
    private AppContext appContext;
    private Context mContext;
    private ViewPagerFixed pager;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_show_image_viewpager);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the viewer closes through closeViewer instead of the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.closeViewer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        pager = (ViewPagerFixed) this.findViewById(R.id.id_Show_Image_Pager);
    }

    private void initData() {
        appContext = (AppContext) this.getApplication();
        mContext = this;
        inflater = getLayoutInflater();

        Intent data = this.getIntent();
        imageUrls = new ArrayList<String>();
        // The URL extra must be present; addAll on a null list throws NullPointerException.
        imageUrls.addAll(data.getStringArrayListExtra(SEND_URL_KEY));
        imageLayouts = new ArrayList<View>();
        View tmpLayout;
        PhotoView photoView;
        for (int i = 0; i < imageUrls.size(); i++) {
            // Pages are inflated without a parent; the pager attaches them in instantiateItem.
            tmpLayout = this.inflater.inflate(R.layout.pageritem_uploaded_image, null, false);
            photoView = (PhotoView) tmpLayout.findViewById(R.id.id_PagerItem_Image);
            photoView.setOnPhotoTapListener(new PhotoTapListener());
            photoView.setOnViewTapListener(new ViewTapListener());

            // The tag lets instantiateItem reach the PhotoView without another findViewById.
            tmpLayout.setTag(photoView);
            imageLayouts.add(tmpLayout);
        }

        // The count is fixed at construction, so an empty URL list gives a pager with no pages.
        ImageViewPagerAdapter pagerAdapter = new ImageViewPagerAdapter(imageUrls.size());
        pager.setAdapter(pagerAdapter);
        // If no position is sent, the first image opens.
        pager.setCurrentItem(data.getIntExtra(SEND_POSITION_KEY, 0));
    }

    /**
     * Both lists are emptied before finish, so this activity no longer holds the page views and
     * URLs.
     */
    private void closeViewer() {
        this.imageUrls.clear();
        this.imageLayouts.clear();
        this.finish();
    }

    private class ViewTapListener implements PhotoViewAttacher.OnViewTapListener {
        @Override
        public void onViewTap(View view, float x, float y) {
            closeViewer();
        }
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            closeViewer();
        }
    }

    /**
     * Serves pages from imageLayouts by index, with the page count set once at creation.
     */
    private class ImageViewPagerAdapter extends PagerAdapter {

        private int size;

        public ImageViewPagerAdapter(int size) {
            this.size = size;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the view inflated for this index in initData. A new load starts every time
            // the page is instantiated, for example after the page was destroyed when it scrolled
            // out of range.
            View tmpLayout = imageLayouts.get(position);
            PhotoView photoView = (PhotoView) tmpLayout.getTag();
            ProgressBar progerss = (ProgressBar) tmpLayout.findViewById(R.id.id_PagerItem_Progerss);
            appContext.getLoader().displayImage(imageUrls.get(position), photoView,
                    appContext.getLoaderOption(), new ImageLoaderListener(progerss));
            container.addView(tmpLayout);

            return tmpLayout;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on a data refresh, so it
            // rebuilds all pages.
            return POSITION_NONE;
        }
    }

    /**
     * Shows the page's progress bar while its image loads and hides it when loading ends for any
     * reason: completed, failed or cancelled.
     */
    private class ImageLoaderListener extends SimpleImageLoadingListener {
        private ProgressBar progressBar;

        public ImageLoaderListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
