/*
 * Shows a list of image URLs as a swipeable, zoomable gallery inside a PopupWindow. Each URL gets
 * one prebuilt page layout that holds a PhotoView. The adapter attaches these layouts to the pager
 * on demand and starts the image load for that position. The URL list and the layout list are
 * shared state that must stay the same length, so every data change rebuilds the layouts and then
 * calls notifyDataSetChanged. Tapping an image dismisses the popup, and leaving a page resets that
 * page's zoom.
 */
package com.albevel.app.api.popup_window;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.widget.photozoom.PhotoView;
import com.albevel.app.widget.photozoom.PhotoViewAttacher;
import com.albevel.app.widget.photozoom.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 文件名称     	  ：PagerViewPW
 * 文件描述  	  ：用PopupWindow显示ViewPager
 */
public class PagerViewPW {
    /**
     * PhotoView of the most recently selected page, kept so its zoom can be undone when the user
     * swipes away from it.
     */
    private PhotoView tmpPhotoView = null;
    /**
     * One page layout per URL, in the same order as imageUrls, with each layout's tag holding its
     * PhotoView. getCount reads imageUrls but instantiateItem indexes this list, so both must have
     * equal size.
     */
    private ArrayList<View> imageLayouts;
    private PopupWindow pop;
    private ImagePagerAdapter pagerAdapter;
    private ViewPagerFixed pager;
    private AppContext app;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * This is the same list object the caller passed to the constructor; cleanData(ArrayList)
     * edits it in place rather than replacing it.
     */
    private ArrayList<String> imageUrls;

    public PagerViewPW(Context mContext, AppContext app, ArrayList<String> imageUrls) {
        this.app = app;
        this.mContext = mContext;
        this.imageUrls = imageUrls;
        inflater = LayoutInflater.from(mContext);
        initView();
    }

    private void initView() {
        initPopWindow();
        initPhotoView();
    }

    private void initPopWindow() {
        View layout = inflater.inflate(R.layout.activity_show_image_viewpager, null, false);
        pager = (ViewPagerFixed) layout.findViewById(R.id.id_Show_Image_Pager);

        pagerAdapter = new ImagePagerAdapter();
        pager.setAdapter(pagerAdapter);
        pop = new PopupWindow(mContext);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        pop.setFocusable(false);
        pop.setOutsideTouchable(true);
        pop.setContentView(layout);
        // On dismiss the adapter is refreshed. Because getItemPosition returns POSITION_NONE,
        // every page is removed and the stored layouts are added again, with their images
        // requested again.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pagerAdapter.notifyDataSetChanged();
            }
        });

        pager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Builds one page layout for each URL held at construction, and gives each PhotoView tap
     * listeners that close the popup.
     */
    private void initPhotoView() {
        imageLayouts = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < imageUrls.size(); i++) {
            View layout = inflater.inflate(R.layout.pageritem_uploaded_image, null, false);
            PhotoView photoView = (PhotoView) layout.findViewById(R.id.id_PagerItem_Image);
            photoView.setOnPhotoTapListener(new PhotoTapListener());
            photoView.setOnViewTapListener(new ViewTapListener());
            layout.setTag(photoView);
            imageLayouts.add(layout);
        }

    }

    /**
     * Replaces the URLs and rebuilds every page. The new URLs are copied before the list is
     * cleared, so the same list that was given to the constructor may be passed.
     */
    public void cleanData(ArrayList<String> imageUrls) {
        ArrayList<String> newUrls = new ArrayList<>(imageUrls);
        // Clearing the field also empties the caller's original list, which is why the copy is
        // taken first; afterwards that list holds the new URLs.
        this.imageUrls.clear();
        this.imageUrls.addAll(newUrls);

        imageLayouts.clear();
        // The parameter and the field now hold the same elements, so either size gives the same
        // count; for example, three URLs produce three fresh layouts.
        for (int i = 0; i < imageUrls.size(); i++) {
            View layout = inflater.inflate(R.layout.pageritem_uploaded_image, null, false);
            PhotoView photoView = (PhotoView) layout.findViewById(R.id.id_PagerItem_Image);
            photoView.setOnPhotoTapListener(new PhotoTapListener());
            photoView.setOnViewTapListener(new ViewTapListener());
            layout.setTag(photoView);
            imageLayouts.add(layout);
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds every page for the current URLs without changing them, so new PhotoViews replace
     * the old ones.
     */
    public void cleanData() {
        imageLayouts.clear();
        for (int i = 0; i < imageUrls.size(); i++) {
            View layout = inflater.inflate(R.layout.pageritem_uploaded_image, null, false);
            PhotoView photoView = (PhotoView) layout.findViewById(R.id.id_PagerItem_Image);
            photoView.setOnPhotoTapListener(new PhotoTapListener());
            photoView.setOnViewTapListener(new ViewTapListener());
            layout.setTag(photoView);
            imageLayouts.add(layout);
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * potion is the index of the page to show, and it is applied after the popup appears centered
     * in the window that parentView belongs to.
     */
    public void showPopPager(View parentView, int potion) {
        pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        pager.setCurrentItem(potion);
    }

    public void showPopPager(View parentView, int potion, ArrayList<String> imageUrls) {
        // A null list keeps the current pages; otherwise the pages are rebuilt before showing, so
        // potion indexes the new list.
        if (imageUrls != null) {
            cleanData(imageUrls);
        }
        pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        pager.setCurrentItem(potion);
    }

    public void closePopPager() {
        pop.dismiss();
    }



    public boolean isShowing(){
        return pop.isShowing();
    }


    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself as the key, so a page matches its key
            // only by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the prebuilt layout for this position instead of inflating one, so the same
            // View object is added again after each destroyItem.
            View layout = imageLayouts.get(position);
            PhotoView photoView = (PhotoView) layout.getTag();
            ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.id_PagerItem_Progerss);
            // A new load starts on each instantiation, with a listener bound to this page's own
            // progress bar.
            app.loader.displayImage(imageUrls.get(position), photoView, app.options, new ImageLoderListener(progressBar));

            container.addView(layout);
            return layout;
        }

        // 在此，不使用已有的view缓存，重新进行加载
        @Override
        public int getItemPosition(Object object) {
            // Forcing a rebuild means each notifyDataSetChanged destroys all live pages and calls
            // instantiateItem again, which also requests their images again.
            return POSITION_NONE;
        }

        /**
         * Shows the page's progress bar while loading and hides it once loading ends, whether it
         * failed or completed.
         */
        private class ImageLoderListener extends SimpleImageLoadingListener {
            private ProgressBar progressBar;

            public ImageLoderListener(ProgressBar progressBar) {
                this.progressBar = progressBar;
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                switch (failReason.getType()) {
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dismisses the popup on a view tap reported by the PhotoView.
     */
    private class ViewTapListener implements PhotoViewAttacher.OnViewTapListener {

        @Override
        public void onViewTap(View view, float x, float y) {
            pop.dismiss();
        }
    }




    /**
     * Dismisses on a photo tap as well, so both tap callbacks close the popup.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            pop.dismiss();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            PhotoView photoView = (PhotoView) imageLayouts.get(position).getTag();
            // On the first selection there is no earlier page to reset, so this page is only
            // remembered.
            if (tmpPhotoView == null) {
                tmpPhotoView = photoView;
            } else {
                // If the page being left is zoomed, for example at scale 2.0, it is zoomed back to
                // 1.0, so it is unzoomed when the user swipes back to it.
                if (tmpPhotoView.getScale() != 1.0f) {
                    tmpPhotoView.zoomTo(1.0f, tmpPhotoView.getX(), tmpPhotoView.getY());
                }
                tmpPhotoView = photoView;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


}
