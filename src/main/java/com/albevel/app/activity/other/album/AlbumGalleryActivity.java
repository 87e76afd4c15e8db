/*
 * Shows a pager preview of the images in the passed list and lets the user page through, delete or
 * confirm them. A counter shows the current page over the total, built from location (current
 * index) and size, which PagerChangeListener and deleteImage keep up to date. Every exit sets
 * RESULT_OK with the list: select sends type 0, while the back key and back button send type 2.
 * These are the codes that AlbumFolderActivity's onActivityResult switches on. The adapter
 * inflates a fresh page on each instantiation and loads its image from the UploadImage's complete
 * path.
 */
package com.albevel.app.activity.other.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.widget.photozoom.PhotoView;
import com.albevel.app.widget.photozoom.ViewPagerFixed;

import java.util.ArrayList;

public class AlbumGalleryActivity extends BaseActivity implements View.OnClickListener {

    private AppContext                 appContext;
    private Context                    mContext;
    private LayoutInflater             inflater;

    private ViewPagerFixed             pagerFixed;
    private PhotoView                  tmpPhotoView;
    private Button                     select;
    private Button                     delete;
    private TextView                   message;

    /**
     * This is the same list object received in the Intent extra; deletions change it, and it is
     * the list returned in the result.
     */
    private ArrayList<UploadImage>     images;
    private ArrayList<View>            imageViews;
    /**
     * Index of the page on screen; it starts at 0 and onPageSelected sets it.
     */
    private int                        location;
    /**
     * Cached images.size(). The adapter's getCount returns it, so it must be updated before
     * notifyDataSetChanged.
     */
    private int                        size;
    private UploadPagerAdapter         pagerAdapter;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        this.setContentView(R.layout.activity_upload_gallery);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onRestart() {
        // Re-applies the button state when the user comes back to this screen.
        setSelectBtnState();
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the current list with type 2 instead of just closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        pagerFixed = (ViewPagerFixed) findViewById(R.id.id_Upload_Gallery_Pager);
        select = (Button) findViewById(R.id.id_Upload_Gallery_Select);
        select.setPressed(true);
        delete = (Button) findViewById(R.id.id_Upload_Gallery_Delete);
        message = (TextView) findViewById(R.id.id_Upload_Gallery_Message);
    }

    private void initData() {
        appContext = (AppContext) this.getApplication();
        mContext = this;
        inflater = this.getLayoutInflater();
        Intent intent = this.getIntent();
        images = (ArrayList<UploadImage>) intent.getSerializableExtra("images");
        size = images.size();
        // The counter starts at page 1; with 5 images it reads "1/5".
        message.setText("1/" + size);

        pagerAdapter = new UploadPagerAdapter();
        pagerFixed.setAdapter(pagerAdapter);
        imageViews = new ArrayList<View>();
        setSelectBtnState();
    }

    private void initListener() {
        pagerFixed.setOnPageChangeListener(new PagerChangeListener());
        this.findViewById(R.id.back).setOnClickListener(this);
        delete.setOnClickListener(this);
        select.setOnClickListener(this);
    }

    private void setSelectBtnState() {
        // Only sets the enabled look when the list is not empty; an empty list leaves the button
        // as the layout defines it.
        if (images.size() > 0) {
            select.setPressed(true);
            select.setClickable(true);
            select.setTextColor(Color.WHITE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            back();
            break;
        case R.id.id_Upload_Gallery_Delete:
            deleteImage();
            break;
        case R.id.id_Upload_Gallery_Select:
            selectImage();
            break;
        }

    }


    /**
     * 删除图片
     */
    private void deleteImage() {
        // Removes the image at the current index, then refreshes size before the adapter asks for
        // the count.
        images.remove(location);
        size = images.size();
        // Deleting the last remaining image leaves through back, which returns the empty list with
        // type 2.
        if (size == 0) {
            back();
        } else {
            // For example, with 3 images on page 2 (location 1), deleting leaves size 2 and the
            // counter reads "2/2". If the last page was deleted, location equals size and the
            // counter text is left unchanged here.
            if (location != size) {
                message.setText((location + 1) + "/" + size);
            }
            // Because getItemPosition returns POSITION_NONE, the pager rebuilds every page from
            // the shortened list.
            pagerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 选择图片 type: 0 ：确定 1： 取消 2： 返回 images： 操作后的图片集合
     */
    private void selectImage() {
        Intent intent = new Intent();
        intent.putExtra("images", images);
        intent.putExtra("type", 0);
        this.setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * 返回 type: 0 ：确定 1： 取消 2： 返回 images： 操作后的图片集合
     */
    private void back(){
        Intent intent = new Intent();
        intent.putExtra("images", images);
        intent.putExtra("type", 2);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    private class UploadPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page layout is inflated on every call; destroyItem only detaches it from the
            // container.
            View view = inflater.inflate(R.layout.pageritem_uploaded_image, null, false);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.id_PagerItem_Image);
            ProgressBar progerss = (ProgressBar) view.findViewById(R.id.id_PagerItem_Progerss);
            appContext.getLoader().displayImage(images.get(position).getImageCompletePath(),
                    photoView, appContext.getLoaderOption(), new ImageLoaderListener(progerss));
            container.addView(view);

            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be recreated on notifyDataSetChanged, so after a deletion each
            // index shows the right image.
            return POSITION_NONE;
        }

        /**
         * Keeps the progress bar visible while the image loads and hides it once loading
         * completes, fails or is cancelled.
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

    private class PagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps location in sync for deleteImage and shows a 1-based counter; for example,
            // position 0 of 4 reads "1/4".
            location = position;
            message.setText(position + 1 + "/" + size);
            select.setPressed(true);
        }
    }
}
