/*
 * Shows a full-screen popup with camera, album and cancel choices for picking images, and starts
 * the activity for the choice made. The camera path creates a new .jpg path under cameraDir, keeps
 * it in photoFile and starts the system capture with CAMERA_ACTION_CODE. The album path opens
 * AlbumFolderActivity with maxSize and the images already chosen, using ALBUM_ACTION_CODE. Results
 * come back to mActivity's onActivityResult, where getPhotoFile gives the file a camera result was
 * written to. Every click in the popup dismisses it.
 */
package com.albevel.app.util.popupwindow;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.other.album.AlbumFolderActivity;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择util
 */
public class ImageSelectUtil implements View.OnClickListener {
    //拍照返回类型
    public static final int CAMERA_ACTION_CODE = 0x0001;
    //相册返回类型
    public static final int ALBUM_ACTION_CODE = 0x0002;

    //选择图片的回调类型
    public static final int IMAGES_BACK_TYPE = 0x0;
    public static final int CANCEL_BACK_TYPE = 0x1;
    public static final int NORMAL_BACK_TYPE = 0x2; //用于标签一些非法情况下的默认回调

    //回调结果中key，从该key中获取选择的相册图片
    public static final String IMAGES_DATA_KEY = "images";
    public static final String BACK_KEY = "type";

    //最大选择图片数，传入相册页面，从相册中带回（最终数据）
    public static final String IMAGE_SIZE_KEY = "maxSize";
    /**
     * Passed to the album page under IMAGE_SIZE_KEY and readable through getMaxSize.
     */
    private int maxSize; //最大选择的图片数量
    //从activity和view获取，view用于学校popupWindow位置，activity用于弹出dialog，通过拍照等方法回调
    private BaseActivity mActivity;

    //拍照的存放照片目录
    private String cameraDir;
    /**
     * Null until the camera option has been chosen; each camera attempt replaces it with a new
     * file name.
     */
    private File photoFile;
    //解析View的工具类
    private LayoutInflater inflater;

    private View parentView;
    //弹出窗口
    private PopupWindow pop;
    //已选的图片集合
    private ArrayList<UploadImage> images;

    /**
     * @param activity
     * @param maxSize  最多选择的照片数量 ，也可以通过从intent中获取最大值（相册中调用）
     */
    public ImageSelectUtil(BaseActivity activity, int maxSize, View parentView, ArrayList<UploadImage> images) {
        this.mActivity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.maxSize = maxSize;
        this.parentView = parentView;
        this.images = images;
        // Resolved once in the constructor, so every photo taken goes to this directory.
        cameraDir = AbFileUtil.getImageDownloadDir(mActivity);

        initView();
    }

    private void initView() {
        View layout = inflater.inflate(R.layout.popwindow_upload_photo, null, false);
        // Fills the screen, so a tap on the surrounding layout reaches onClick and closes the
        // popup.
        pop = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.transparent));
        //设置PopupWindow外部区域是否可触摸
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.id_Upload_Image_popwindow_layout);
        Button camera = (Button) layout.findViewById(R.id.item_popupwindows_camera);
        Button album = (Button) layout.findViewById(R.id.item_popupwindows_Album);
        Button cacel = (Button) layout.findViewById(R.id.item_popupwindows_cancel);

        relativeLayout.setOnClickListener(this);
        camera.setOnClickListener(this);
        album.setOnClickListener(this);
        cacel.setOnClickListener(this);
    }

    /**
     * 获取最大图片
     *
     * @return
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * 如果是照相选择图片，则返回拍照文件
     *
     * @return
     */
    public File getPhotoFile() {
        return photoFile;
    }

    @Override
    public void onClick(View v) {
        // Camera and album start an activity; the cancel button and the background layout only
        // fall through to dismiss.
        switch (v.getId()) {

            //拍照
            case R.id.item_popupwindows_camera:
                openCamera();

                break;
            //相册
            case R.id.item_popupwindows_Album:
                openAlbum();
                break;
        }
        dismiss();
    }

    /**
     * 显示
     */
    public void show() {
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 销毁
     */
    public void dismiss() {
        pop.dismiss();
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        Intent intent = new Intent(mActivity, AlbumFolderActivity.class);
        intent.putExtra(IMAGE_SIZE_KEY, maxSize);
        intent.putExtra(IMAGES_DATA_KEY, images);
        mActivity.startActivityForResult(intent, ALBUM_ACTION_CODE);
    }

    /**
     * 打开相机 拍照
     */
    private void openCamera() {
        // Requires mounted external storage, because the photo is written to a file there.
        // photoFile is set before the capture starts, so the caller can read it when the
        // CAMERA_ACTION_CODE result arrives. If no camera activity can be started, the exception
        // is caught and a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                photoFile = new File(cameraDir, ImageUtils.getTempFileName() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                mActivity.startActivityForResult(intent, CAMERA_ACTION_CODE);
            } catch (Exception e) {
                mActivity.showToastMessage("未找到系统相机程序");
            }
        } else {
            mActivity.showToastMessage("没有可用的存储卡");
        }
    }


}
