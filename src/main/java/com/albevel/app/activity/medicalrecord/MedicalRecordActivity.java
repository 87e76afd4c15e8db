/*
 * Hosts two child screens as tabs, one for uploading a medical record and one listing records, and
 * switches between them with a radio group rather than the tab indicators. Choosing a radio button
 * changes the title text, shows or hides the shared submit button and, for the list, sends a
 * refresh broadcast. The submit button does no work itself; it only broadcasts an action that a
 * receiver elsewhere must handle.
 */
package com.albevel.app.activity.medicalrecord;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.util.UIHelper;

/**
 * 病历相关activity
 *
 */
public class MedicalRecordActivity extends TabActivity {

    /**
     * These tags are both the keys used by setCurrentTabByTag and the indicator labels, so
     * renaming one changes both.
     */
    private static final String TAB_NEW = "new_activity";
    private static final String TAB_LIST = "list_activity";
    private AppContext appContext;
    private TabHost mTabHost;
    private TextView title;
    private Button submit;
    private RadioGroup radioGroup;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        // initData adds tabs to this host, so initView must run before it; getTabHost needs the
        // layout to contain a TabHost with the framework's tabhost id.
        mTabHost = this.getTabHost();
        title = (TextView) findViewById(R.id.title);
        submit = (Button) findViewById(R.id.id_Patient_Submit);
        radioGroup = (RadioGroup) findViewById(R.id.id_Patient_RadioGroup);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        // The first tab added is the one shown when the activity opens, so the upload screen
        // appears before any radio button is changed.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_NEW).setIndicator(TAB_NEW)
                .setContent(new Intent(this, MedicalRecordUploadActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_LIST).setIndicator(TAB_LIST)
                .setContent(new Intent(this, MedicalRecordListActivity.class)));
    }

    /**
     * 初始化控件监听事件
     */
    private void initListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, including -1 when the group is cleared, matches no case
                // and leaves the tab, title and button unchanged.
                switch (checkedId) {
                    case R.id.id_Patient_New_Radio:
                        title.setText("上传病历");
                        mTabHost.setCurrentTabByTag(TAB_NEW);
                        submit.setVisibility(View.VISIBLE);
                        break;
                    case R.id.id_Patient_Record_Radio:
                        title.setText("病历列表");
                        mTabHost.setCurrentTabByTag(TAB_LIST);
                        submit.setVisibility(View.GONE);
                        // Each switch to the list sends this broadcast so a listening list screen
                        // can reload, for example after a record was uploaded on the other tab.
                        sendBroadcast(new Intent("on_refresh_action"));
                        break;
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The upload form lives in the child activity, so the click is passed on as a
                // broadcast instead of a direct call.
                sendBroadcast(new Intent("medical_record_submit_action"));
            }
        });
    }
}
