/*
 * Hosts the consultation screen as two tabs, one running ConsultationNewActivity and one running
 * ConsultationRecordActivity, switched by a radio group that also sets the title. The record
 * button's icon shows whether there is an unseen consultation message. onResume restores that
 * state from a per-user boolean preference, and while the screen is in the foreground a broadcast
 * receiver can turn the icon red. The receiver is registered in onResume and unregistered in
 * onPause, so each registration is paired with one removal.
 */
package com.albevel.app.activity.consultation;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.AppManager;
import com.albevel.app.R;
import com.albevel.app.constants.JPushConstants;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.util.UIHelper;

/**
 * 在线咨询类
 */
@SuppressWarnings("deprecation")
public class ConsultationActivity extends TabActivity {

    /**
     * Each tag string serves both as the tab tag used by setCurrentTabByTag and as the tab's
     * indicator label, so the radio listener must use these same constants.
     */
    private static final String CONSULTATION_NEW = "Consultation_new_activity";
    private static final String CONSULTATION_RECORD = "Consultation_record_activity";

    private TextView title;
    private RadioGroup radioGroup;
    private TabHost tabHost;
    private RadioButton recordBtn;

    private AppContext appContext;
    private PreferenceUtil preferenceUtil;

    /**
     * The receiver can only switch the marker on. Switching it off happens when onResume reads a
     * false preference, for example after ConsultationChatActivity has reset that key.
     */
    private BroadcastReceiver messeageReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a "type" extra equal to 9 turns the new-message marker on; a missing extra
            // yields -1 and leaves the button as it is.
            int flag = intent.getIntExtra("type", JPushConstants.DEFUALT_TYPE);
            if (flag == JPushConstants.CONSULTATION_TYPE) {
                setNewConsultattionState(true);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation);
        AppManager.getAppManager().addActivity(this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and removing in onPause keeps the receiver active only while the screen
        // is visible. A broadcast sent while paused is missed, but the next onResume re-reads the
        // stored flag.
        IntentFilter filter = new IntentFilter("new.message.state.action");
        registerReceiver(messeageReciver, filter);
        // The key is the current login name plus "_consultation", the same key
        // ConsultationChatActivity sets to false when a chat opens. A missing key counts as false.
        setNewConsultattionState(preferenceUtil.getBoolean(appContext.getLoginInfo().getLoginName() + "_consultation", false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(messeageReciver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        this.radioGroup = (RadioGroup) findViewById(R.id.id_Consultation_RadioGroup);
        this.tabHost = getTabHost();
        this.title = (TextView) findViewById(R.id.title);
        this.recordBtn = (RadioButton) findViewById(R.id.id_Consultation_Record_Radio);
    }

    private void initData() {
        this.appContext = (AppContext) getApplication();
        this.preferenceUtil = new PreferenceUtil(this);
        // The first tab added becomes the current one, so the new-consultation tab is shown first.
        this.tabHost.addTab(this.tabHost.newTabSpec(CONSULTATION_NEW).setIndicator(CONSULTATION_NEW).setContent(
                new Intent(this, ConsultationNewActivity.class)));
        this.tabHost.addTab(this.tabHost.newTabSpec(CONSULTATION_RECORD).setIndicator(CONSULTATION_RECORD).setContent(
                new Intent(this, ConsultationRecordActivity.class)));
    }

    private void initListener() {
        // Checking a button switches the hosted tab and the title together; any other id leaves
        // both unchanged.
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.id_Consultation_New_Radio:
                        tabHost.setCurrentTabByTag(CONSULTATION_NEW);
                        title.setText("医药咨询");
                        break;

                    case R.id.id_Consultation_Record_Radio:
                        tabHost.setCurrentTabByTag(CONSULTATION_RECORD);
                        title.setText("咨询列表");
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only the top drawable of the record button is swapped between the red and plain variants;
     * the other three sides are set to null.
     */
    private void setNewConsultattionState(boolean hasFlag) {
        if (hasFlag) {
            this.recordBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.widget_bar_consultation_record_red), null, null);
        } else {
            this.recordBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.widget_bar_consultation_record), null, null);
        }
    }

}
