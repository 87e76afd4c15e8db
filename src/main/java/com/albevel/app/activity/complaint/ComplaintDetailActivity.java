/*
 * Detail screen for a complaint passed in as an extra: it shows the complainant's name, phone and
 * address and lists the handling steps through ComplaintStatusAdapter. While the status is below
 * 2, the complainant block opens ComplaintChangeActivity, and the edited complaint it returns
 * replaces the one shown.
 */
package com.albevel.app.activity.complaint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.listview.ComplaintStatusAdapter;
import com.albevel.app.bean.Complaint;
import com.albevel.app.util.UIHelper;

/**
 * 此Activity功能: 1.显示投诉者信息和投诉处理的详细情况
 */
public class ComplaintDetailActivity extends BaseActivity {

    /**
     * Request code for the edit screen; onActivityResult applies only results that carry it.
     */
    private static final int CHANGE_DATA = 1;

    private LinearLayout userLL;
    private TextView userName;
    private TextView userAddress;
    private TextView userPhone;
    private ListView statusLV;

    private ComplaintStatusAdapter statusAdapter;
    private AppContext appContext;
    private Context mContext;
    private Complaint complaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_detail);

        initView();
        initData();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == CHANGE_DATA) {
                // Only the three complainant lines are refreshed; the status list keeps the
                // adapter built in initData.
                complaint = (Complaint) data.getSerializableExtra("complaint");
                userName.setText("投诉人:" + complaint.getName());
                userPhone.setText("电话:" + complaint.getPhone());
                userAddress.setText("投诉人地址:" + complaint.getAddress());
            }
        }
    }

    /**
     * 初始化元素
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        userLL = (LinearLayout) findViewById(R.id.id_Complaint_Detail_User);
        userName = (TextView) findViewById(R.id.id_Complaint_Detail_User_Name);
        userAddress = (TextView) findViewById(R.id.id_Complaint_Detail_User_Address);
        userPhone = (TextView) findViewById(R.id.id_Complaint_Detail_User_Phone);
        statusLV = (ListView) findViewById(R.id.id_Complaint_Detail_StatusLV);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        complaint = (Complaint) getIntent().getSerializableExtra("complaint");

        userName.setText("投诉人:" + complaint.getName());
        userPhone.setText("电话:" + complaint.getPhone());
        userAddress.setText("投诉人地址:" + complaint.getAddress());

        // The adapter gets the list view, the complaint's handling records and its status value.
        statusAdapter = new ComplaintStatusAdapter(this, statusLV, complaint.getDisposes(), complaint.getStatus());
        statusLV.setAdapter(statusAdapter);
    }

    /**
     * 注册监听
     */
    private void initListener() {
        // A status below 2 makes the block clickable; otherwise the selection icon is hidden and
        // the background set to white, so the block no longer looks tappable.
        if (complaint.getStatus() < 2) {
            userLL.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ComplaintChangeActivity.class);
                    intent.putExtra("complaint", complaint);
                    startActivityForResult(intent, CHANGE_DATA);
                }
            });
        } else {
            findViewById(R.id.id_Select_Ico).setVisibility(View.GONE);
            userLL.setBackgroundResource(R.color.white);
        }
    }
}
