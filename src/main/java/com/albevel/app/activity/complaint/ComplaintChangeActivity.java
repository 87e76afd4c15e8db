/*
 * Edit form for an existing complaint passed in as a Serializable extra: its fields are prefilled,
 * the hospital level is picked from a fixed list through DialogListActivity, and submission checks
 * the inputs in a fixed order. A valid form is written back into the same Complaint object and
 * sent as JSON to the createComplaint method, together with the complaint id and the login
 * credentials. When the server answers with code 0, the updated Complaint is returned to the
 * caller as the activity result.
 */
package com.albevel.app.activity.complaint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.other.DialogListActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Complaint;
import com.albevel.app.bean.User;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;

/**
 * 此Activity功能: 1.修改投诉信息
 */
public class ComplaintChangeActivity extends BaseActivity {

    private EditText hosNameET;
    private LinearLayout hosLevelLL;
    private TextView hosLevel;
    private EditText hosAddressET;
    private EditText nameET;
    private EditText phoneET;
    private EditText addressET;
    private Button submitBtn;

    private Context mContext;
    private AppContext appContext;
    private Complaint complaint;
    /**
     * Index of the chosen level in hosLevelData; -1 means none, which blocks submission in
     * checkData.
     */
    private int selectPosition = -1;
    /**
     * Order matters: DialogListActivity returns a position into this list, and selectPosition
     * indexes it.
     */
    private ArrayList<String> hosLevelData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_change);

        initView();
        initData();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is taken as a level choice, since this screen starts only one activity for
        // a result; a missing position extra falls back to index 0.
        if (resultCode == RESULT_OK) {
            selectPosition = data.getIntExtra("position", 0);
            hosLevel.setText(hosLevelData.get(selectPosition));
        }
    }

    /**
     * 初始化元素
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        hosNameET = (EditText) findViewById(R.id.id_Complaint_Change_HosName);
        hosLevelLL = (LinearLayout) findViewById(R.id.id_Complaint_Change_HosLevelLL);
        hosLevel = (TextView) findViewById(R.id.id_Complaint_Change_HosLevel);
        hosAddressET = (EditText) findViewById(R.id.id_Complaint_Change_HosAddress);
        nameET = (EditText) findViewById(R.id.id_Complaint_Change_Name);
        phoneET = (EditText) findViewById(R.id.id_Complaint_Change_Phone);
        addressET = (EditText) findViewById(R.id.id_Complaint_Change_Address);
        submitBtn = (Button) findViewById(R.id.id_Complaint_Change_Submit);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        // The caller must supply this extra, because every field below is read from it.
        complaint = (Complaint) getIntent().getSerializableExtra("complaint");

        hosNameET.setText(complaint.getHosName());
        hosAddressET.setText(complaint.getHosAddress());
        nameET.setText(complaint.getName());
        phoneET.setText(complaint.getPhone());
        addressET.setText(complaint.getAddress());

        // The list must exist before the indexOf call below. A stored level that is not one of the
        // nine entries gives -1, so the user must pick a level before saving even though the old
        // text is shown.
        getHosLevelData();// 获取医院等级集合
        String level = complaint.getHosLevel();
        hosLevel.setText(level);
        selectPosition = hosLevelData.indexOf(level);
    }

    /**
     * 获取医院等级集合
     */
    private void getHosLevelData() {
        hosLevelData = new ArrayList<String>();
        hosLevelData.add("三级甲等医院");
        hosLevelData.add("三级乙等医院");
        hosLevelData.add("三级丙等医院");
        hosLevelData.add("二级甲等医院");
        hosLevelData.add("二级乙等医院");
        hosLevelData.add("二级丙等医院");
        hosLevelData.add("一级甲等医院");
        hosLevelData.add("一级乙等医院");
        hosLevelData.add("一级丙等医院");
    }

    /**
     * 注册监听
     */
    private void initListener() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkData();
            }
        });
        hosLevelLL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DialogListActivity.class);
                // The current index goes to the dialog along with the list and the title.
                intent.putExtra("position", selectPosition);
                intent.putExtra("data", hosLevelData);
                intent.putExtra("title", "医院等级");
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * 数据检验
     */
    private void checkData() {
        String hosName = hosNameET.getText().toString().trim();
        // The level is read from the displayed text, which matches hosLevelData at selectPosition
        // after a pick.
        String hosLevel = this.hosLevel.getText().toString().trim();
        String hosAddress = hosAddressET.getText().toString().trim();
        String name = nameET.getText().toString().trim();
        String phone = phoneET.getText().toString().trim();
        String address = addressET.getText().toString().trim();
        // Checks stop at the first failure and show one toast; the network check comes last, so
        // offline users see field errors first.
        if ("".equals(hosName)) {
            showToastMessage("请输入医院全称!!");
        } else if ("".equals(hosAddress)) {
            showToastMessage("请输入医院地址!!");
        } else if (selectPosition == -1) {
            showToastMessage("请选择医院等级!!");
        } else if ("".equals(name)) {
            showToastMessage("请输入您的真实姓名!!");
        } else if (!StringUtils.isPhone(phone)) {
            showToastMessage("请输入正确的电话号码(手机要11位,座机前面要加上区号)!!");
        } else if ("".equals(address)) {
            showToastMessage("请输入您的地址!!");
        } else if (!appContext.isNetworkConnected()) {
            showToastMessage(R.string.network_not_connected);
        } else {
            // The complaint is updated before the call, so the object returned on success carries
            // these edits.
            complaint.setHosName(hosName);
            complaint.setHosLevel(hosLevel);
            complaint.setHosAddress(hosAddress);
            complaint.setName(name);
            complaint.setPhone(phone);
            complaint.setAddress(address);

            JSONObject json = new JSONObject();
            User user = appContext.getLoginInfo();
            json.put("loginName", user.getLoginName());
            json.put("loginToken", user.getLoginToken());
            json.put("nickname", user.getNickname());
            json.put("hosName", hosName);
            json.put("hosRank", hosLevel);
            json.put("hosAddress", hosAddress);
            json.put("userName", name);
            json.put("userAddress", address);
            json.put("phone", phone);
            // The id tells the createComplaint call which complaint to change; the level is sent
            // under the key hosRank.
            json.put("id", complaint.getId());
            submitData(json.toJSONString());
        }
    }

    /**
     * 提交数据
     *
     * @param data
     */
    private void submitData(String data) {
        // The handler closes this dialog first, whatever the outcome.
        showWaitDialog("正在提交中...");
        WebServiceParams params = new WebServiceParams();
        params.setParam(data);
        params.setMethod("createComplaint");
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                closeWaitDialog();
                switch (msg.what) {
                    case 0:
                        Intent intent = new Intent();
                        intent.putExtra("complaint", complaint);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    // Code 4 shows the login-expired message and hands off to
                    // appContext.loginFailure; the form stays open.
                    case 4:// 登录失效
                        showToastMessage(R.string.login_failure);
                        appContext.loginFailure(mContext);
                        break;
                    // Any other code shows a retry toast and keeps the entered data.
                    default:
                        showToastMessage("修改信息失败,请重试!!");
                        break;
                }
            }
        });
    }
}
