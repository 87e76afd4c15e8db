/*
 * Adds new images to an existing medical record, capped so that existing plus new images never
 * exceed the configured maximum. Images come from the camera, appended one at a time, or from an
 * album picker, which returns the whole selection; both feed one list shared by the grid adapter
 * and the picker helper. Uploading copies each image into a record-specific directory, posts it
 * with the record id on a worker thread, and queues the files in a local upload store when the
 * request does not succeed. A delayed handler then closes the wait dialog and returns the chosen
 * image paths to the caller.
 */
package com.albevel.app.activity.medicalrecord;

import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.constants.URLs;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.AppException;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.recyclerview.MedicalRecordChangeUploadAdapter;
import com.albevel.app.api.ApiClient;
import com.albevel.app.bean.MedicalRecord;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.dao.UploadDao;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.AppDBHelperUtil;
import com.albevel.app.util.ImageUtils;
import com.albevel.app.util.SelectImageUtil;
import com.albevel.app.util.UIHelper;
import com.albevel.app.util.popupwindow.ImageSelectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改病历上传activity
 *
 */
public class MedicalRecordChangeUploadActivity extends BaseActivity {

    private AppContext appContext;
    private Context mContext;
    private RecyclerView imageRV;
    private TextView imageNum;
    private Button uploadBtn;
    private MedicalRecordChangeUploadAdapter imageAdapter;

    /**
     * This list is shared with both the adapter and ImageSelectUtil, so it must be changed in
     * place; replacing it would cut them off from it.
     */
    private ArrayList<UploadImage> images;
    private ImageSelectUtil imageSelectUtil;
    private UploadDao uploadDao;
    private String uploadDir;
    private View parentView;
    private MedicalRecord record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept because ImageSelectUtil needs a parent view to anchor its popup.
        parentView = getLayoutInflater().inflate(R.layout.activity_medical_record_change_upload,
                null);
        setContentView(parentView);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空静态变量
        SelectImageUtil.destroyData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        uploadBtn = (Button) findViewById(R.id.id_Medical_Record_Change_UploadBtn);
        imageNum = (TextView) findViewById(R.id.id_Medical_Record_Change_Add_Num);
        imageRV = (RecyclerView) findViewById(R.id.id_Medical_Record_Change_Upload_ImgRV);
        // Images are laid out three per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        imageRV.setLayoutManager(manager);
        imageRV.setHasFixedSize(true);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        images = new ArrayList<>();
        record = (MedicalRecord) getIntent().getSerializableExtra("medicalRecord");
        // Remaining slots are the maximum minus the record's current pictures; with a maximum of 9
        // and 4 pictures, 5 more can be added, and that number limits both the adapter and the
        // picker.
        int size = ConfigConstants.MEDICAL_RECORD_IMG_MAX_SIZE - record.getPics().size();
        imageNum.setText("您已上传" + record.getPics().size() + "张,还可上传" + size + "张");
        imageAdapter = new MedicalRecordChangeUploadAdapter(this, images, size);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        imageAdapter.setScreenWidth(dm.widthPixels);
        imageRV.setAdapter(imageAdapter);
        imageSelectUtil = new ImageSelectUtil(this, size, parentView, images);
        uploadDao = new UploadDao(this, AppDBHelperUtil.HELPER_VERSION);
        uploadDir = AbFileUtil.getMedicalRecordDir(this);
    }

    private void initListener() {
        uploadBtn.setOnClickListener(new UploadBtnOnClickListener());
        imageAdapter.setImageListener(new ImageItemOnClickListener());
        imageAdapter.setDeleteListener(new ImageDeleteOnClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照返回
                case ImageSelectUtil.CAMERA_ACTION_CODE:
                    File file = imageSelectUtil.getPhotoFile();
                    // If the camera helper did not keep a file, the result is ignored without a
                    // message.
                    if (file != null) {
                        String path = file.getPath();
                        if (TextUtils.isEmpty(path)) {
                            showToastMessage("没有找到拍照后的图片!!");
                        } else {
                            // Camera shots are appended, so earlier selections stay.
                            images.add(new UploadImage(path, file));
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // 相册选择返回
                case ImageSelectUtil.ALBUM_ACTION_CODE:
                    // The album picker returns its full selection, so the list is replaced instead
                    // of appended to; "images" must be present in the result, because it is cast
                    // and added with no check.
                    images.clear();
                    images.addAll((ArrayList<UploadImage>) data.getSerializableExtra("images"));
                    imageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
        // The superclass runs after the local handling for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 修改病历图片
     */
    private void uploadData() {
        showWaitDialog("上传中,请等待...");
        // The handler message is scheduled when the upload starts, so the wait dialog closes and
        // the result returns after 2000 ms, whatever stage the worker thread has reached.
        handler.sendEmptyMessageDelayed(0, 2000);
        new Thread() {

            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // As in the description editor, only caseID carries a value; the other fields are
                // sent empty.
                String id = record.getId();
                params.put("nickname", "");
                params.put("loginName", "");
                params.put("loginToken", "");
                params.put("hos", "");
                params.put("techn", "");
                params.put("doctor", "");
                params.put("seeDate", "");
                params.put("state", "");
                params.put("caseID", id);

                Map<String, File> files = new HashMap<>();

                for (int i = 0; i < images.size(); i++) {
                    UploadImage image = images.get(i);
                    // Each image is copied under a name made from the record id and its position,
                    // e.g. record "42" with a second image of type "jpg" becomes "42_2.jpg"; names
                    // are unique within one upload, so no map entry is overwritten.
                    File file = ImageUtils.createImageFile(image.getImagePath(),
                            uploadDir, id + "_" + (i + 1) + "." + image.getImageType());
                    files.put(file.getName(), file);
                }

                try {
                    String result = ApiClient.uploadInfo(appContext, params, files,
                            URLs.MEDICAL_RECORD);
                    int code = JSONObject.parseObject(result).getIntValue("flag");
                    // Only flag 0 deletes the copies and returns early; any other flag or an
                    // exception falls through to queueing.
                    if (code == 0) {
                        //上传成功
                        ImageUtils.deleteFiles(files);
                        return;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The copied files are kept and stored with the record id and endpoint in the
                // local upload store, so they can be sent again later.
                uploadDao.addUploadData(id, URLs.MEDICAL_RECORD, files);
            }
        }.start();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeWaitDialog();
            showToastMessage("上传成功!!");
            Intent intent = new Intent();
            ArrayList<String> imageUrls = new ArrayList<String>();
            // The full paths of the chosen images are returned, not server URLs, so the caller can
            // show them at once.
            for (UploadImage image: images) {
                imageUrls.add(image.getImageCompletePath());
            }
            intent.putExtra("imageUrls", imageUrls);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 照片上传删除监听事件
     */
    private class ImageDeleteOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag holds the cell position, and casting it to int makes remove take an index
            // rather than look for an object.
            int position = (int) v.getTag();
            images.remove(position);
            imageAdapter.notifyItemRemoved(position);
            // The later cells are rebound because each stores its position in its tag; without
            // this their tags would point one past the right image.
            imageAdapter.notifyItemRangeChanged(position, imageAdapter.getItemCount());
        }
    }

    /**
     * 图片上传item监听
     */
    private class ImageItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            // A tag equal to the list size marks the cell after the last image, which opens the
            // picker; any other position opens that image full size.
            if (images.size() == position) {
                imageSelectUtil.show();
            } else {
                showBigImage(images, new ArrayList<String>(), position);
            }
        }
    }

    /**
     * 病历上传提交
     */
    private class UploadBtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Uploading needs at least one new image; otherwise only a toast appears.
            if (images.size() > 0) {
                uploadData();
            } else {
                showToastMessage("请选择要上传的病历图片!!");
            }
        }
    }
}
