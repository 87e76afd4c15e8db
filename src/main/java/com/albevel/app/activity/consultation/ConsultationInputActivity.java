/*
 * Collects a consultation message's text and a few images, then hands them to the chat screen
 * rather than sending them itself. Images arrive through onActivityResult from ImageSelectUtil: an
 * album pick replaces the current selection, while a camera shot is added to it. setImageShow
 * swaps the camera placeholder for the image row and its "n/4" counter. On submit, dataCheck
 * validates the input and sendMessage packs consulId, text and image paths into JSON for
 * ConsultationChatActivity, then closes this screen.
 */
package com.albevel.app.activity.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.recyclerview.ImageUploadAdapter;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.UIHelper;
import com.albevel.app.util.popupwindow.ImageSelectUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 已经选择了用户分享的图片，这里的照片没有进行处理
 */

public class ConsultationInputActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    //注意：这里不要用ContentView来替代，弹出窗口的时候需要作为Parent使用
    private View parentView;
    private AppContext appContext;
    /* 图片选择 */
    private ImageSelectUtil imageSelectUtil;
    private ArrayList<UploadImage> images;
    private ImageUploadAdapter imageAdapter;
    /* 本地图片保存路径 */
    private String uploadDir;
    /* 接诊id */
    private String consulId;
    private EditText contentET;
    private RelativeLayout cameraRL;
    private TextView imageMsg;
    private TextView imageNum;
    private RecyclerView imageRV;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_consultation_input, null, false);
        setContentView(parentView);
        // The order matters: initData sets the adapter on imageRV and the hint on imageMsg, which
        // initView has just looked up, and initListener needs the imageAdapter that initData
        // creates.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        contentET = (EditText) findViewById(R.id.id_Consultation_Input_Content);
        /* 图片选择 */
        cameraRL = (RelativeLayout) findViewById(R.id.id_Upload_Image_CameraRL);
        imageRV = (RecyclerView) findViewById(R.id.id_Upload_Image_RV);
        imageNum = (TextView) findViewById(R.id.id_Upload_Image_Num);
        imageMsg = (TextView) findViewById(R.id.id_Upload_Image_Msg);
        /* 提交按钮 */
        submit = (Button) findViewById(R.id.id_Consultation_Input_Submit);
        /* 图片列表 */
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRV.setLayoutManager(manager);
        imageRV.setHasFixedSize(true);
    }

    private void initData() {
        appContext = (AppContext) this.getApplication();
        mContext = this;
        uploadDir = AbFileUtil.getUploadDir(this);

        images = new ArrayList<>();
        // The adapter and the image picker below both hold this same images list, so the picker
        // and deletes act on the list the adapter draws; replacing the list object would split
        // them. The upload limit of 4 matches the "/4" counters and the hint text.
        imageAdapter = new ImageUploadAdapter(this, images, ConfigConstants.CONSULTATION_IMG_MAX_SIZE);
        imageRV.setAdapter(imageAdapter);

        /* 接诊id */
        Intent intent = getIntent();
        // If the caller sent no "consulId", this is null, and sendMessage puts it into the JSON as
        // it is.
        consulId = intent.getStringExtra("consulId");
        /* 图片选择 */
        imageSelectUtil = new ImageSelectUtil(this, ConfigConstants.CONSULTATION_IMG_MAX_SIZE, parentView, images);
        /* 提示信息 */
        imageMsg.setText("请选择要上传的图片,最多可上传4张");
    }

    private void initListener() {
        cameraRL.setOnClickListener(this);
        submit.setOnClickListener(this);
        imageAdapter.setImageOnCLickListener(new ImageItemOnClickListener());
        imageAdapter.setImageDeleteListener(new ImageItemDeleteOnClickListener());
    }

    /**
     * Passing true shows the image row and a counter built from the current list size, so call it
     * only after the list has changed; passing false brings the camera placeholder back.
     */
    private void setImageShow(boolean flag) {
        if (flag) {
            cameraRL.setVisibility(View.GONE);
            imageRV.setVisibility(View.VISIBLE);
            imageNum.setVisibility(View.VISIBLE);
            imageNum.setText(images.size() + "/4");
        } else {
            cameraRL.setVisibility(View.VISIBLE);
            imageRV.setVisibility(View.GONE);
            imageNum.setVisibility(View.GONE);
        }
    }

    private class ImageItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag holds the item's position. A tag equal to images.size() is the slot one past
            // the last image, and it opens the picker. For example, with 2 images, tag 2 opens the
            // picker, while tags 0 and 1 only refresh the counter.
            int position = (int) v.getTag();
            int size = images.size();
            if (position == size) {
                imageSelectUtil.show();
            } else {
                imageNum.setText(size + "/4");
            }
        }
    }

    private class ImageItemDeleteOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // The position comes from the tag, so the removal affects the same entry the adapter
            // shows at that index.
            images.remove(position);
            imageAdapter.notifyItemRemoved(position);
            // Items after the removed one move down by one, so they are rebound from position
            // onward and their views get their new indices.
            imageAdapter.notifyItemRangeChanged(position, imageAdapter.getItemCount());
            int size = images.size();
            // Removing the last image hides the empty row and brings the camera placeholder back.
            if (size == 0) {
                setImageShow(false);
            } else {
                imageNum.setText(size + "/4");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_Upload_Image_CameraRL:
                imageSelectUtil.show();
                break;
            case R.id.id_Consultation_Input_Submit:
                /* 给提交按钮添加监听 */
                dataCheck();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture returns early, so the current images stay as they are.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ImageSelectUtil.ALBUM_ACTION_CODE:
                // The album returns the whole selection, so the list is cleared before refilling
                // it. For example, with 2 images held and 3 returned, the list ends up with
                // exactly those 3.
                images.clear();
                images.addAll((ArrayList<UploadImage>) data.getSerializableExtra("images"));
                setImageShow(true);
                imageAdapter.notifyDataSetChanged();
                break;
            case ImageSelectUtil.CAMERA_ACTION_CODE:
                // A camera shot is added after any existing images. If the picker has no photo
                // file, nothing happens and no message is shown.
                File photoFile = imageSelectUtil.getPhotoFile();
                if (photoFile != null) {
                    String path = photoFile.getPath();
                    if (TextUtils.isEmpty(path)) {
                        showToastMessage("没有找到拍照后的图片!!");
                        return;
                    }
                    UploadImage uploadImage = new UploadImage(path, photoFile);
                    images.add(uploadImage);
                    setImageShow(true);
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private void dataCheck() {
        // The text is trimmed first, so input made only of spaces counts as empty and is rejected.
        String content = contentET.getText().toString().trim();
        if ("".equals(content)) {
            showToastMessage("咨询内容不能为空!!");
            return;
        }
        if (!appContext.isNetworkConnected()) {
            showToastMessage(getResources().getString(R.string.network_not_connected));
        }
        // The message is sent only when checkLogin returns true and the upload directory path is
        // not empty.
        if (checkLogin(appContext)) {
            if (TextUtils.isEmpty(uploadDir)) {
                showToastMessage("存储卡不存在");
            } else {
                sendMessage(content);
            }
        }
    }

    private void sendMessage(String content) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("consulId", consulId);
        jsonObject.put("content", content);
        JSONArray array = new JSONArray();
        // Only the local paths are sent, in the order the images appear in the list; the files
        // themselves are not uploaded here.
        for (int i = 0; i < images.size(); i++) {
            array.add(images.get(i).getImagePath());
        }
        jsonObject.put("imagePath", array);

        Intent intent = new Intent(mContext, ConsultationChatActivity.class);
        intent.putExtra("inputData", jsonObject.toJSONString());
        intent.putExtra("flag", true);
        startActivity(intent);
        // This screen closes after starting the chat, so pressing back from the chat does not
        // return to it.
        finish();
    }

}
