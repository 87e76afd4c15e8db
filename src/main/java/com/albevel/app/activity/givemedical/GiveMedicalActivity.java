/*
 * Shows a three-tab screen: an introduction, an events list and the user's own record list, each
 * hosted as an embedded activity. A radio group switches tabs and the title, and the share button
 * stays visible only while the introduction tab is current. Two broadcast receivers react to
 * outside events: a successful apply moves the user to the list tab and asks for a refresh, and a
 * give-medical push either refreshes the open list or lights a red dot on the list button.
 * onCreate runs initView, initData and initListener in that order, because each later step uses
 * views or fields set by the earlier ones.
 */
package com.albevel.app.activity.givemedical;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.other.share.ShareActivity;
import com.albevel.app.constants.JPushConstants;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.util.UIHelper;

public class GiveMedicalActivity extends TabActivity {
    public static final String APPLY_SUCCESS_ACTION = "apply_success_action";
    public static final int APPLY_SUCCESS_CODE = 2000;
    private static final String GIVE_MEDICAL_INTRODUCTION = "introduction";
    private static final String GIVE_MEDICAL_EVENT = "event";
    private static final String GIVE_MEDICAL_LIST = "list";
    private RadioGroup radioGroup;
    private RadioButton eventBtn;
    private RadioButton listBtn;
    private Button shareBtn;
    private TabHost tabHost;
    private TextView title;
    private AppContext appContext;
    private PreferenceUtil preferenceUtil;
    private Context mContext;
    private BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checking the list radio fires the checked-change listener, which does the login
            // check, tab switch and title change; the broadcast then asks listeners to reload.
            radioGroup.check(R.id.id_Give_Medical_Radio_List);
            sendBroadcast(new Intent("on_refresh_action"));
        }
    };
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int messageType = intent.getIntExtra("type", JPushConstants.DEFUALT_TYPE);
            // 10 is the give-medical message type
            if (messageType == JPushConstants.GIVE_MEDICAL_TYPE) {
                // If the list is already on screen it is refreshed at once, so no dot is needed;
                // otherwise the dot marks unseen news.
                if (tabHost.getCurrentTabTag().equals(GIVE_MEDICAL_LIST)) {
                    sendBroadcast(new Intent("on_refresh_action"));
                } else {
                    redIcoIsShow(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_medical);
        initView();
        initData();
        initListener();
        //申请成功
        registerReceiver(successReceiver, new IntentFilter(APPLY_SUCCESS_ACTION));
        registerReceiver(newMessageReceiver, new IntentFilter("new.message.state.action"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Share is shown only while the introduction tab is current, which holds from onCreate
        // until the first radio pick.
        if (GIVE_MEDICAL_INTRODUCTION.equals(tabHost.getCurrentTabTag())) {
            shareBtn.setVisibility(View.VISIBLE);
        } else {
            shareBtn.setVisibility(View.GONE);
        }
        //是否显示小红点
        redIcoIsShow(preferenceUtil.getBoolean(appContext.getLoginInfo().getLoginName() + "_give_medical", false));

        // A launch from a notice opens the list tab once; the extra is then dropped, so a later
        // resume keeps the tab the user picked.
        if (getIntent().getBooleanExtra("onclick_Notice_Key", false)) {
            getIntent().removeExtra("onclick_Notice_Key");
            // The check triggers the listener first; the tab is then also set directly to the
            // list.
            radioGroup.check(R.id.id_Give_Medical_Radio_List);
            tabHost.setCurrentTabByTag(GIVE_MEDICAL_LIST);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are registered once in onCreate and unregistered here; they stay on while
        // another screen is in front, so a successful apply there still switches to the list.
        unregisterReceiver(successReceiver);
        unregisterReceiver(newMessageReceiver);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        radioGroup = (RadioGroup) findViewById(R.id.id_Give_Medical_RadioGroup);
        eventBtn = (RadioButton) findViewById(R.id.id_Give_Medical_Radio_Event);
        listBtn = (RadioButton) findViewById(R.id.id_Give_Medical_Radio_List);
        tabHost = getTabHost();
        title = (TextView) findViewById(R.id.title);
        shareBtn = (Button) findViewById(R.id.id_Give_Medical_Share);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        preferenceUtil = new PreferenceUtil(this);
        title.setText("活动介绍");
        // The tag strings double as indicators; the visible tab bar is driven by the radio group
        // instead.
        tabHost.addTab(tabHost.newTabSpec(GIVE_MEDICAL_INTRODUCTION)
                .setIndicator(GIVE_MEDICAL_INTRODUCTION)
                .setContent(new Intent(this, GiveMedicalIntroductionActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(GIVE_MEDICAL_EVENT)
                .setIndicator(GIVE_MEDICAL_EVENT)
                .setContent(new Intent(this, GiveMedicalEventsListActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(GIVE_MEDICAL_LIST)
                .setIndicator(GIVE_MEDICAL_LIST)
                .setContent(new Intent(this, GiveMedicalRecordListActivity.class)));
        // The introduction tab is the starting tab, matching the initial title and the
        // share-button rule in onResume.
        tabHost.setCurrentTabByTag(GIVE_MEDICAL_INTRODUCTION);
    }

    private void initListener() {
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("type", ShareActivity.SHARE_TYPE_GIVE_MEDICAL);
                startActivity(intent);
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hidden on every pick; only onResume turns it back on, and only for the
                // introduction tab.
                shareBtn.setVisibility(View.GONE);
                switch (checkedId) {
                    case R.id.id_Give_Medical_Radio_Event:
                        tabHost.setCurrentTabByTag(GIVE_MEDICAL_EVENT);
                        title.setText("活动列表");
                        break;
                    case R.id.id_Give_Medical_Radio_List:
                        if (appContext.isLogin()) {
                            redIcoIsShow(false);
                            tabHost.setCurrentTabByTag(GIVE_MEDICAL_LIST);
                            title.setText("我的活动");
                        } else {
                            // The literal "event" equals GIVE_MEDICAL_EVENT. If the user was on
                            // the events tab, its radio is re-checked so the group matches the tab
                            // that stays shown.
                            if (tabHost.getCurrentTabTag().equals("event")) {
                                eventBtn.setChecked(true);
                            }
                            // Unchecking the list button leaves no radio checked when the rejected
                            // pick came from the introduction tab; the tab itself never changes
                            // here.
                            listBtn.setChecked(false);
                            UIHelper.ToastMessage(mContext, "请先登录");
                            // Hands off to the app's login-failure handling after the toast asks
                            // the user to log in first.
                            appContext.loginFailure(mContext);
                        }
                        break;
                }
            }
        });
    }

    //显示小红点
    private void redIcoIsShow(boolean flag) {
        // Swaps only the top drawable of the list button, between the red-marked and plain record
        // icons; the stored preference is not changed here.
        if (flag) {
            listBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.widget_bar_consultation_record_red), null, null);
        } else {
            listBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.widget_bar_consultation_record), null, null);
        }
    }
}
