/*
 * Lets the user photograph or pick medical record images, type a description and upload both in
 * two requests. A broadcast with the submit action, received only while the screen is resumed,
 * starts doUpload. doUpload sends only the text fields on a worker thread and hands the server's
 * flag and caseID to uploadHandler on the main thread. On success the handler clears the form and
 * passes a snapshot of the images to doUploadImage, which sends them under that caseID. The images
 * list is shared by the adapter, the selector and the listeners, so each change to it is followed
 * by an adapter notify call.
 */
package com.albevel.app.activity.medicalrecord;

import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.constants.URLs;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.AppException;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.recyclerview.ImageUploadAdapter;
import com.albevel.app.api.ApiClient;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.bean.User;
import com.albevel.app.dao.UploadDao;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.AppDBHelperUtil;
import com.albevel.app.util.ImageUtils;
import com.albevel.app.util.popupwindow.ImageSelectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MedicalRecordUploadActivity extends BaseActivity {

    /**
     * Action string that the submit receiver is registered for in onResume; a broadcast with this
     * action starts the upload.
     */
    private static final String MEDICAL_RECORD_SUBMIT_ACTION = "medical_record_submit_action";

    private View parentView; // 主view
    private RelativeLayout cameraRL; // 相机按钮Layout
    private ImageUploadAdapter imageAdapter;
    private RecyclerView imageRV; // 病历图片RV
    private TextView imageNum; // 病历图片数量
    private EditText contentET; // 病历内容ET
    private TextView contentNum; // 病历内容字符数量
    private TextView imageMsg; // 显示的Message
    private TextView noticeMsg1;
    private Context mContext;
    private AppContext appContext;
    /**
     * One list instance, created in initData and handed to both the adapter and ImageSelectUtil;
     * it is cleared or refilled in place and never replaced, so both keep seeing current contents.
     */
    private ArrayList<UploadImage> images;
    private ImageSelectUtil imageSelectUtil; // 图片选择工具
    /**
     * Folder where the renamed copies of the images are written before the second upload.
     */
    private String uploadDir; // 上传图片的文件夹

    private UploadDao uploadDao; // 上传Dao

    // 上传的Handler
    private Handler uploadHandler = new Handler() {

        // Runs on the main thread with the code put in the bundle by doUpload. Code 0 is the
        // server's success flag, 4 means the login failed, and anything else, including 65535 and
        // -1 set for exceptions, shows the retry toast.
        public void handleMessage(android.os.Message msg) {
            closeWaitDialog();
            Bundle bundle = msg.getData();
            switch (bundle.getInt("code")) {
                case 0:
                    showToastMessage("上传成功！");
                    contentET.setText("");
                    // The images are copied before the shared list is cleared, because
                    // doUploadImage runs later on another thread and needs the paths the user just
                    // submitted.
                    ArrayList<UploadImage> uploadImages = new ArrayList<>();
                    uploadImages.addAll(images);
                    images.clear();
                    imageAdapter.notifyDataSetChanged();
                    setImageShow(false);
                    doUploadImage(uploadImages, bundle.getString("caseId"));
                    break;
                case 4:
                    showToastMessage(R.string.login_failure);
                    appContext.loginFailure(mContext);
                    break;
                default:
                    showToastMessage("上传失败，请重试!!");
                    break;
            }

        }
    };

    // 发出请求的广播
    private BroadcastReceiver submitReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 判断有图片后查看是否登录
            if (images.size() <= 0) {
                showToastMessage("请先对病历拍照!!");
                return;
            }
            // 判断是否登录
            else if (!checkLogin(appContext)) {
                return;
            } else {
                doUpload();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(
                R.layout.activity_medical_record_upload, null);
        setContentView(parentView);
        initView();
        initData();
        initListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so a submit broadcast is handled only while
        // this screen is in the foreground, and every registration is matched by exactly one
        // unregistration.
        registerReceiver(submitReciver, new IntentFilter(
                MEDICAL_RECORD_SUBMIT_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(submitReciver);
    }

    // 初始化view
    private void initView() {
        cameraRL = (RelativeLayout) findViewById(R.id.id_Upload_Image_CameraRL);
        imageRV = (RecyclerView) findViewById(R.id.id_Upload_Image_RV);
        imageNum = (TextView) findViewById(R.id.id_Upload_Image_Num);
        contentET = (EditText) findViewById(R.id.id_Upload_Content);
        contentNum = (TextView) findViewById(R.id.id_Upload_Content_Num);
        imageMsg = (TextView) findViewById(R.id.id_Upload_Image_Msg);

        noticeMsg1 = (TextView) findViewById(R.id.id_Upload_Notice_Msg_1);

        // A horizontal layout, so the images are shown as a single scrolling row.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRV.setLayoutManager(manager);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        images = new ArrayList<>();
        // The maximum count goes to the adapter and to ImageSelectUtil, and it also appears in the
        // two notice texts below, so the screen and the selector use the same limit.
        imageAdapter = new ImageUploadAdapter(this, images,
                ConfigConstants.MEDICAL_RECORD_IMG_MAX_SIZE);
        imageRV.setAdapter(imageAdapter);

        uploadDir = AbFileUtil.getMedicalRecordDir(this);
        uploadDao = new UploadDao(this, AppDBHelperUtil.HELPER_VERSION);

        imageMsg.setText("请上传病历,最多可上传"
                + ConfigConstants.MEDICAL_RECORD_IMG_MAX_SIZE + "张");
        noticeMsg1.setText("1." + "拍照或相册选择病历照片,数量最多为"
                + ConfigConstants.MEDICAL_RECORD_IMG_MAX_SIZE + "张,点击上传按钮上传病历信息。");
        // 图片选择功能初始化
        imageSelectUtil = new ImageSelectUtil(this,
                ConfigConstants.MEDICAL_RECORD_IMG_MAX_SIZE, parentView, images);

    }

    private void initListener() {
        cameraRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageSelectUtil.show();
            }
        });
        // 内容输入监听
        contentET.addTextChangedListener(new ContentChangeListener());
        // 图片item监听
        imageAdapter.setImageOnCLickListener(new ImageItemOnClickListener());
        // 图片item的删除监听
        imageAdapter
                .setImageDeleteListener(new ImageItemDeleteOnClickListener());
    }

    /**
     * 动态显示图片部分
     * 
     * @param isShow
     *            true,就显示图片区域，false显示相机
     */
    private void setImageShow(boolean isShow) {
        // Shows either the camera button or the image row with its counter, but not both. For
        // example, 2 images with a maximum of 9 gives the counter "2/9".
        if (isShow) {
            cameraRL.setVisibility(View.GONE);
            imageRV.setVisibility(View.VISIBLE);
            imageNum.setVisibility(View.VISIBLE);
            imageNum.setText(images.size() + "/"
                    + ConfigConstants.MEDICAL_RECORD_IMG_MAX_SIZE);
        } else {
            cameraRL.setVisibility(View.VISIBLE);
            imageRV.setVisibility(View.GONE);
            imageNum.setVisibility(View.GONE);
        }
    }

    /**
     * 上传
     */
    private void doUpload() {

        // 开启等待框
        showWaitDialog("正在上传中，请等待...");
        // The request runs off the main thread, and the result comes back only through
        // uploadHandler, which also closes the wait dialog opened above.
        new Thread() {
            public void run() {

                Map<String, Object> params = new HashMap<String, Object>();

                User user = appContext.getLoginInfo();
                params.put("nickname", user.getNickname());
                params.put("loginName", user.getLoginName());
                params.put("loginToken", user.getLoginToken());

                // The hospital, doctor, date and caseID fields are sent empty. An empty caseID in
                // this first request gets a caseID back from the server in the response.
                params.put("hos", "");
                params.put("techn", "");
                params.put("doctor", "");
                params.put("seeDate", "");
                params.put("state", contentET.getText().toString().trim());
                params.put("caseID", "");

                Message message = new Message();
                Bundle bundle = new Bundle();
                try {
                    String json = ApiClient.uploadInfo(appContext, params,
                            null, URLs.MEDICAL_RECORD);
                    // A reply without caseID or flag leaves caseId null or the code 0. A parse
                    // failure or a null reply is caught below and becomes code -1.
                    JSONObject js = JSONObject.parseObject(json);
                    bundle.putString("caseId", js.getString("caseID"));
                    bundle.putInt("code", js.getIntValue("flag"));

                } catch (AppException e) {
                    // 65535 matches no case in uploadHandler, so it falls to the default failure
                    // toast.
                    bundle.putInt("code", 65535);
                } catch (Exception e) {
                    bundle.putInt("code", -1);
                }
                message.setData(bundle);
                uploadHandler.sendMessage(message);
            }

        }.start();

    }

    /**
     * Second request: sends only the caseID from the first request plus the image files, with the
     * user fields empty. If the flag is 0, the local copies are deleted. On any other flag, or on
     * an exception, the caseID, URL and file map are saved through uploadDao, so the copies stay
     * on disk.
     */
    private void doUploadImage(final ArrayList<UploadImage> images,
            final String caseId) {
        new Thread() {
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();

                params.put("nickname", "");
                params.put("loginName", "");
                params.put("loginToken", "");

                params.put("hos", "");
                params.put("techn", "");
                params.put("doctor", "");
                params.put("seeDate", "");
                params.put("state", "");
                params.put("caseID", caseId);

                Map<String, File> files = new HashMap<String, File>();

                // Images are numbered in list order, so the first image gets suffix 1.
                for (int i = 0; i < images.size(); i++) {
                    UploadImage upi = images.get(i);
                    // Each file is named caseId_number.type from 1, e.g. "77_1.jpg", "77_2.png", as the
                    // detail screen looks for local copies; names stay unique and serve as map keys.
                    File tempFile = ImageUtils.createImageFile(
                            upi.getImagePath(), uploadDir, caseId + "_" + (i + 1)
                                    + "." + upi.getImageType());
                    // A second image that produces the same file name would replace the earlier
                    // entry in the map, so each name must be unique.
                    files.put(tempFile.getName(), tempFile);
                }

                try {
                    String json = ApiClient.uploadInfo(appContext, params,
                            files, URLs.MEDICAL_RECORD);
                    JSONObject js = JSONObject.parseObject(json);
                    if (js.getIntValue("flag") == 0) {
                        ImageUtils.deleteFiles(files);
                    } else {
                        uploadDao.addUploadData(caseId,
                                URLs.MEDICAL_RECORD, files);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    uploadDao.addUploadData(caseId,
                            URLs.MEDICAL_RECORD, files);
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadDao.addUploadData(caseId,
                            URLs.MEDICAL_RECORD, files);
                }
            }
        }.start();
    }

    /**
     * 图片点之后的删除
     */
    private class ImageItemDeleteOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag holds the adapter position of the clicked delete button.
            int pos = (int) v.getTag();
            images.remove(pos);
            imageAdapter.notifyItemRemoved(pos);
            // Items from pos onward are rebound after the removal. Without this, an item that
            // moved up could keep its old index, and a later delete would remove the wrong image.
            // For example, after deleting index 1 of 4, the old index 3 becomes 2.
            imageAdapter.notifyItemRangeChanged(pos,
                    imageAdapter.getItemCount());

            int imageNum = images.size();
            // Removing the last image switches back to the camera button. Otherwise only the
            // counter is refreshed.
            if (imageNum == 0) {
                setImageShow(false);
            } else {
                MedicalRecordUploadActivity.this.imageNum
                        .setText(imageNum
                                + "/"
                                + ConfigConstants.MEDICAL_RECORD_IMG_MAX_SIZE);
            }
        }

    }

    /**
     * 图片单击监听
     */
    private class ImageItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A position equal to the list size is the slot after the last image. With 3 images,
            // tags 0 to 2 open the large view and tag 3 opens the selector again.
            int pos = (int) v.getTag();
            int imageNum = images.size();
            if (pos == imageNum) {
                imageSelectUtil.show();
            } else {
                showBigImage(images, new ArrayList<String>(), pos);
            }
        }

    }

    /**
     * 内容输入监听
     */
    private class ContentChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts characters, including spaces, against a limit of 100. For example, 37
            // characters give "37/100". No length limit is enforced here.
            String content = s.toString();
            int num = content.length();
            contentNum.setText(num + "/"
                    + 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent mIntent) {
        // A cancelled camera or album result returns without changing the list.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case ImageSelectUtil.CAMERA_ACTION_CODE:
                // 拍照完成后
                File photoFile = imageSelectUtil.getPhotoFile();
                if (photoFile != null) {
                    String imagePath = photoFile.getPath();
                    if (TextUtils.isEmpty(imagePath)) {
                        showToastMessage("没有找到拍照后的图片!!");
                    } else {
                        images.add(new UploadImage(imagePath, photoFile));
                        setImageShow(true);
                        imageAdapter.notifyDataSetChanged();
                    }

                }
                break;
            case ImageSelectUtil.ALBUM_ACTION_CODE:
                // 相册选择后
                images.clear();
                ArrayList<UploadImage> srcImages = (ArrayList<UploadImage>) mIntent
                        .getSerializableExtra("images");
                images.addAll(srcImages);
                setImageShow(true);
                imageAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }
}
