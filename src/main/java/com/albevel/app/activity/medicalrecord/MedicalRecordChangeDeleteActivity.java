/*
 * Lets the user mark images of an existing medical record and delete them from the server after a
 * confirmation dialog. The record arrives serialized in the "medicalRecord" intent extra, and its
 * picture list feeds a grid adapter that collects the URLs the user marks. The delete button opens
 * the dialog only when at least one URL is marked; confirming sends a "deleCase" web service call.
 * On success the marked URLs are returned to the caller with RESULT_OK so it can update its own
 * copy of the record.
 */
package com.albevel.app.activity.medicalrecord;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.gridview.MedicalRecordDeleteAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.MedicalRecord;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.dialog.MyDialog;

/**
 * 修改病历图片删除activity
 *
 */
public class MedicalRecordChangeDeleteActivity extends BaseActivity {

    private AppContext appContext;
    private GridView gridView;
    private Button deleteBtn;
    private MedicalRecord record;
    private Context mContext;
    private MedicalRecordDeleteAdapter imageAdapter;
    private MyDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record_change_delete);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        gridView = (GridView) findViewById(R.id.id_Medical_Record_Change_Delete_ImgGV);
        deleteBtn = (Button) findViewById(R.id.id_Medical_Record_Change_DeleteBtn);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        // The caller must supply this extra; initData reads record.getPics() straight after, with
        // no fallback when it is missing.
        record = (MedicalRecord) getIntent().getSerializableExtra("medicalRecord");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width is passed so the adapter can size grid cells to the display.
        imageAdapter = new MedicalRecordDeleteAdapter(appContext, this, dm.widthPixels,
                record.getPics());
        gridView.setAdapter(imageAdapter);

        MyDialog.Builder builder = new MyDialog.Builder(this);
        // The dialog is 90% of the screen width, e.g. 972 pixels on a 1080-pixel-wide display; the
        // cast truncates any fraction.
        deleteDialog = builder.setDialogWidth((int) (dm.widthPixels * 0.9))
                .setTitle("您确定要删除这些图片吗?(删除后无法还原)")
                .setPositiveListener(null, new ImageDeleteConfirmListener())
                .setNegativeListener(null, new ImageDeleteCancelListener()).create();
        // Tapping outside or pressing back only dismisses the dialog; neither sends a request.
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setCancelable(true);
    }

    private void initListener() {
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter keeps the marked URLs, so an empty set means nothing is selected and
                // only a toast appears.
                if (imageAdapter.getDeleteUrls().size() > 0) {
                    //弹出提示框
                    deleteDialog.show();
                } else {
                    showToastMessage("请选择要删除的图片!!");
                }
            }
        });
    }

    private class ImageDeleteCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            deleteDialog.dismiss();
        }
    }

    private class ImageDeleteConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The confirm dialog is closed before the wait dialog opens, so the two are never on
            // screen together.
            deleteDialog.dismiss();
            showWaitDialog("删除中,请等待...");
            JSONObject json = new JSONObject();
            // The login fields and case id identify who is deleting and from which record; the
            // server checks these credentials, and code 4 below reports that they were rejected.
            User user = appContext.getLoginInfo();
            json.put("nickname", user.getNickname());
            json.put("loginName", user.getLoginName());
            json.put("loginToken", user.getLoginToken());
            json.put("caseID", record.getId());

            JSONArray array = new JSONArray();
            for (String url: imageAdapter.getDeleteUrls()) {
                JSONObject urlJson = new JSONObject();
                urlJson.put("url", url);
                // Each array element is the serialized text of a {"url": ...} object rather than
                // the object itself, so "pics" becomes a JSON array of strings.
                array.add(urlJson.toJSONString());
            }
            json.put("pics", array);

            WebServiceParams params = new WebServiceParams();
            params.setParam(json.toJSONString());
            params.setMethod("deleCase");
            WebServiceClient.callWebService(params, new WebServiceResultHandler() {

                @Override
                public void handleMessage(Message msg) {
                    // The wait dialog closes first so it never stays open on any outcome.
                    closeWaitDialog();
                    switch (msg.what) {
                        // Code 0 means success: the marked URLs go back to the caller, which must
                        // remove them from its own list, since this screen does not change the
                        // record.
                        case 0:
                            Intent intent = new Intent();
                            intent.putExtra("deleteUrls", imageAdapter.getDeleteUrls());
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        case 4:
                            showToastMessage(R.string.login_failure);
                            // Code 4 is treated as an expired or invalid login and handed to the
                            // application's login-failure handling.
                            appContext.loginFailure(mContext);
                            break;
                        default:
                            showToastMessage("删除病历失败,请重试!!");
                    }
                }
            });
        }
    }

}
