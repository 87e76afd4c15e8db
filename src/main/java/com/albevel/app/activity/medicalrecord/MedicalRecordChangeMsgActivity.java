/*
 * Edits the text description of an existing medical record and submits it to the server. The
 * record arrives in the "medicalRecord" intent extra; its state field fills the editor, and a
 * counter shows the current length against 100. Submitting runs the upload on a worker thread,
 * which posts the server's flag code to a handler on the UI thread. On code 0 the handler returns
 * the trimmed text and a flag telling whether it changed.
 */
package com.albevel.app.activity.medicalrecord;

import com.albevel.app.constants.URLs;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.AppException;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.api.ApiClient;
import com.albevel.app.bean.MedicalRecord;
import com.albevel.app.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改病历描述内容的activity
 *
 */
public class MedicalRecordChangeMsgActivity extends BaseActivity {

    private TextView contentNum;
    private EditText contentET;
    private Button submitBtn;
    private AppContext appContext;
    private MedicalRecord medicalRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record_change_msg);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        contentET = (EditText) findViewById(R.id.id_Upload_Content);
        contentNum = (TextView) findViewById(R.id.id_Upload_Content_Num);
        submitBtn = (Button) findViewById(R.id.id_Medical_Record_Change_Msg_Submit);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        medicalRecord = (MedicalRecord) getIntent().getSerializableExtra("medicalRecord");
        // The record's state field holds the description; it must be non-null because its length
        // is read on the next lines.
        String content = medicalRecord.getState();
        contentET.setText(content);
        // The counter shows length over 100, e.g. "37/100"; the limit shown here is not checked by
        // this code.
        contentNum.setText(content.length() + "/100");
    }

    private void initListener() {
        contentET.addTextChangedListener(new ContentChangeListener());
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network connection no thread is started and only a toast appears.
                if (appContext.isNetworkConnected()) {
                    submitData();
                } else {
                    showToastMessage(R.string.network_not_connected);
                }
            }
        });
    }

    private void submitData() {
        showWaitDialog("提交中,请等待...");
        new Thread() {

            @Override
            public void run() {
                // Every field the upload endpoint takes is sent; only state and caseID carry
                // values, the others are empty strings.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("nickname", "");
                params.put("loginName", "");
                params.put("loginToken", "");
                params.put("hos", "");
                params.put("techn", "");
                params.put("doctor", "");
                params.put("seeDate", "");
                // The EditText is read on the worker thread, and the text is trimmed, so leading
                // and trailing spaces are never sent.
                params.put("state", contentET.getText().toString().trim());
                params.put("caseID", medicalRecord.getId());

                try {
                    // No files are passed, so the request carries only the form fields.
                    String result = ApiClient.uploadInfo(appContext, params, null,
                            URLs.MEDICAL_RECORD);
                    // The server's "flag" value becomes the message code; the handler treats 0 as
                    // success and any other value as failure.
                    int code = JSONObject.parseObject(result).getIntValue("flag");
                    handler.sendEmptyMessage(code);
                } catch (AppException e) {
                    // 65535 and -1 are codes outside what the handler checks, so both failure
                    // types fall to its default branch with the same toast.
                    handler.sendEmptyMessage(65535);
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    private class ContentChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            int size = content.length();
            // The counter counts characters, including spaces that are trimmed before sending.
            contentNum.setText(size + "/100");
        }
    }

    /**
     * This handler is created with the activity on the main thread, so messages sent from the
     * worker thread are handled on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeWaitDialog();
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    // The text is read again here rather than passed from the thread; it is the
                    // same value as long as the user does not edit while the wait dialog is shown.
                    String content = contentET.getText().toString().trim();
                    intent.putExtra("content", content);
                    // refreshFlag is false when the trimmed text equals the old state, e.g. old
                    // "pain" and submitted "pain " gives false, so the caller can skip a reload.
                    intent.putExtra("refreshFlag", !medicalRecord.getState().equals(content));
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    showToastMessage("提交失败,请重试!!");
                    break;
            }
        }
    };
}
