/*
 * Collects the details for a new consultation and submits them. The phone field is pre-filled from
 * the logged-in user, the demand choices are a fixed list, and the office list is fetched from the
 * web service and flattened. Offices and the demand are picked in child activities, and their
 * picks come back through onActivityResult into selectedOffice and selectDemand. The Sure button
 * validates those fields and the text inputs, then calls createConsultation. On success it opens
 * ConsultationInputActivity with the returned consultation id and closes this screen.
 */
package com.albevel.app.activity.consultation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.LoginActivity;
import com.albevel.app.activity.other.DialogListActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.FindDoctorEntity.Office;
import com.albevel.app.bean.User;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;

public class ConsultationNewInfoActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private AppContext appContext;

    private TextView promptTv;
    private EditText nameET;
    private EditText phoneET;
    private EditText addressET;
    private EditText unitET;
    private EditText hosET;
    private EditText messageET;
    private EditText drugET;
    private LinearLayout officeLL;
    private LinearLayout demandLL;
    private TextView officeTV;
    private TextView demandTV;
    private Button sureBtn;

    /**
     * Fixed demand labels; a label's list index is what the demand dialog returns and what
     * doUpload turns into demandCode.
     */
    private ArrayList<String> demands;
    /**
     * Flattened office tree, filled asynchronously once the getDepartments reply arrives, and
     * passed whole to the office picker.
     */
    private ArrayList<Office> offices;
    /**
     * Offices the user has picked; initData starts it empty so the size checks in
     * uploadConsultationInfo work before any pick.
     */
    private ArrayList<Office> selectedOffice;
    /**
     * Index into demands, with -1 meaning nothing chosen yet; validation blocks submission while
     * it is -1.
     */
    private int selectDemand = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultaton_new_info);
        appContext = (AppContext) getApplication();
        mContext = this;
        initView();
        // initData runs after initView because it writes into views that initView looks up.
        initData();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request code 1 is the office picker opened in onClick; it returns the whole
                    // current selection, which replaces the old one.
                    selectedOffice = data.getParcelableArrayListExtra("selectData");
                    if (selectedOffice.size() != 0) {
                        // Picked names are joined with commas, e.g. offices named A and B show as
                        // "A,B".
                        StringBuilder builder = new StringBuilder();
                        builder.append(selectedOffice.get(0).getName());
                        for (int i = 1; i < selectedOffice.size(); i++) {
                            builder.append(",");
                            builder.append(selectedOffice.get(i).getName());
                        }
                        officeTV.setTextColor(Color.BLACK);
                        officeTV.setText(builder.toString());
                    } else {
                        // An empty pick restores the grey hint text, so the field looks unset
                        // again.
                        officeTV.setTextColor(getResources().getColor(R.color.tint_black));
                        officeTV.setText("请选择科室");
                    }
                    break;
                case ConfigConstants.DIALOG_ACTIVITY_CODE:
                    // The dialog returns the chosen row index, which is looked up in demands for
                    // display and kept for doUpload.
                    selectDemand = data.getIntExtra("position",-1);
                    demandTV.setTextColor(Color.BLACK);
                    demandTV.setText(demands.get(selectDemand));
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        promptTv = (TextView)findViewById(R.id.id_Consultation_New_Info_Prompt);
        nameET = (EditText)findViewById(R.id.id_Consultation_New_Info_Name);
        phoneET = (EditText)findViewById(R.id.id_Consultation_New_Info_Phone);
        addressET = (EditText)findViewById(R.id.id_Consultation_New_Info_Address);
        unitET = (EditText)findViewById(R.id.id_Consultation_New_Info_Unit);
        hosET = (EditText)findViewById(R.id.id_Consultation_New_Info_Hospital);
        messageET = (EditText)findViewById(R.id.id_Consultation_New_Info_message);
        drugET = (EditText)findViewById(R.id.id_Consultation_New_Info_Drug);

        officeLL = (LinearLayout)findViewById(R.id.id_Consultation_New_Info_Office_LL);
        demandLL = (LinearLayout)findViewById(R.id.id_Consultation_New_Info_Demand_LL);

        sureBtn = (Button)findViewById(R.id.id_Consultation_New_Info_Sure);

        officeTV = (TextView)findViewById(R.id.id_Consultation_New_Info_Office);
        demandTV = (TextView)findViewById(R.id.id_Consultation_New_Info_Demand);

    }

    private void initData() {
        // Shows the prompt with its leading label and trailing required-field note coloured red.
        promptTv.setText(getPromptSannable());
        User user = appContext.getLoginInfo();
        if(user != null){
            phoneET.setText(user.getPhone());
        }
        getDemandData();
        getOfficeData();
        selectedOffice = new ArrayList<>();
    }

    private void initListener() {
        officeLL.setOnClickListener(this);
        demandLL.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
    }

    private SpannableString getPromptSannable() {
        // The red ranges are character counts of this text: the first 3 characters and the last 6,
        // so editing the wording needs both offsets checked.
        String promptStr = "提示:完善个人信息，有助于我们为您提供更加准确的咨询，您的个人信息,药省钱将会为您保密。(*为必填)";
        SpannableString promptStyle = new SpannableString(promptStr);
        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.RED);
        promptStyle.setSpan(redSpan1, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptStyle.setSpan(redSpan2, promptStr.length() - 6, promptStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return promptStyle;
    }

    /**
     * 获取需求选项数据
     */
    private void getDemandData() {
        demands = new ArrayList<>();
        demands.add("质优价廉药品");
        demands.add("平价医疗费用");
        demands.add("优质治疗方案");
        demands.add("药品是否参与医保");
    }

    /**
     * 获取科室分类数据
     */
    private void getOfficeData() {
        // Starts empty and is filled only when the reply arrives, so the office picker may be
        // opened before any offices exist.
        offices = new ArrayList<>();
        WebServiceParams params = new WebServiceParams();
        params.setMethod("getDepartments");
        JSONObject json = new JSONObject();
        json.put("pid", "");
        params.setParam(json.toJSONString());
        WebServiceClient.callWebService(params, new WebServiceResultHandler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // what 0 is the success case; the reply body holds the top-level departments
                    // under dataList.
                    case 0: {
                        String result = msg.obj.toString();
                        JSONObject obj = JSONObject.parseObject(result);
                        JSONArray jsonArray = obj.getJSONArray("dataList");
                        getAllOfficeData(jsonArray);
                        break;
                    }
                    default: {
                        UIHelper.ToastMessage(mContext,"获取科室数据失败！");
                        break;
                    }
                }
            }
        });
    }

    /**
     * Walks the department tree depth-first, adding each node before its children. A parent P with
     * children C1 and C2 gives [P, C1, C2]. A missing childs array comes back null and ends that
     * branch through the null check.
     */
    private void getAllOfficeData(JSONArray arrData){
        if(arrData != null) {
            for (int i = 0; i < arrData.size(); i++) {
                JSONObject json = arrData.getJSONObject(i);
                JSONArray jsonArr = json.getJSONArray("childs");
                Office officeEntity = new Office(json.getString("id"),json.getString("name"),json.getString("state"));
                offices.add(officeEntity);
                getAllOfficeData(jsonArr);
            }
        }
    }

    private void uploadConsultationInfo(){

        // Clears any earlier toast so the message for this attempt is the one shown.
        closeToastMessage();
        //联系电话
        String phone = phoneET.getText().toString().trim();
        // The checks run in order and stop at the first failure: phone, illness description,
        // office, demand, network, then login.
        if (!StringUtils.isPhone(phone)) {
            showToastMessage("请输入正确的电话号码(手机要11位,座机前面要加上区号)!!");
        } else {
            //病情说明
            String message = messageET.getText().toString().trim();
            if ("".equals(message)) {
                showToastMessage("请输入病情说明!!");
            } else if (selectedOffice.size() == 0) {
                showToastMessage("请选择科室!!");
            } else if (selectDemand == -1) {
                showToastMessage("请选择需求!!");
            } else if (!appContext.isNetworkConnected()) {
                showToastMessage(getResources().getString(R.string.network_not_connected));
            } else if (!appContext.isLogin()) {
                showToastMessage(getResources().getString(R.string.please_login));
                // A logged-out user is sent to log in; the form keeps its contents, so Sure can be
                // tapped again afterwards.
                startActivity(new Intent(mContext, LoginActivity.class));
            } else {
                doUpload(phone,message);
            }
        }
    }

    private void doUpload(String phone,String message){
        // Only called after uploadConsultationInfo has checked isLogin, so a logged-in user is
        // expected here.
        User user = appContext.getLoginInfo();
        JSONObject json = new JSONObject();
        json.put("loginName",user.getLoginName());
        json.put("loginToken",user.getLoginToken());
        json.put("nickname",user.getNickname());
        json.put("realName",nameET.getText().toString().trim());
        json.put("phone", phone);
        json.put("homeAddress", addressET.getText().toString().trim());
        json.put("workUnit", unitET.getText().toString().trim());
        json.put("hos", hosET.getText().toString().trim());
        json.put("illnessName", message);
        // The server code is one more than the list index: the first demand sends 1 and the fourth
        // sends 4.
        json.put("demandCode", selectDemand + 1);
        json.put("historyDrug", drugET.getText().toString().trim());

        // Only the id of each picked office is sent, as an array of {"id": ...} objects under
        // techIds.
        JSONArray jsonArrayOffice = new JSONArray();
        for(Office office : selectedOffice){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",office.getId());
            jsonArrayOffice.add(jsonObject);
        }
        json.put("techIds",jsonArrayOffice);
        WebServiceParams params = new WebServiceParams();
        params.setParam(json.toJSONString());
        params.setMethod("createConsultation");
        // A second tap before the reply would open a second consultation.
        sureBtn.setEnabled(false);
        WebServiceClient.callWebService(params,new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Re-enabled before the switch, so every reply, including failures, lets the user
                // try again.
                sureBtn.setEnabled(true);
                switch (msg.what) {
                    case 0: {
                        // On success the new consultation's consulID is passed on to the input
                        // screen, and this form is finished so Back does not return to it.
                        Intent intent = new Intent();
                        intent.setClass(mContext,ConsultationInputActivity.class);
                        JSONObject json = JSONObject.parseObject(msg.obj.toString());
                        intent.putExtra("consulId",json.getString("consulID"));
                        startActivity(intent);
                        finish();
                        break;
                    }
                    // what 4 signals a failed login session; appContext.loginFailure handles it.
                    case 4:
                        showToastMessage(getResources().getString(R.string.login_failure));
                        appContext.loginFailure(mContext);
                        break;
                    default: {
                        showToastMessage("添加新咨询失败!!");
                        break;
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.id_Consultation_New_Info_Office_LL:
                // The picker gets every office plus the current selection so it can show which
                // offices are already checked; request code 1 matches the branch in
                // onActivityResult.
                intent = new Intent(mContext,ConsultationNIOfficeActivity.class);
                intent.putExtra("data",offices);
                intent.putExtra("selectData",selectedOffice);
                startActivityForResult(new Intent(intent),1);
                break;
            case R.id.id_Consultation_New_Info_Demand_LL:
                intent = new Intent(mContext,DialogListActivity.class);
                // The current index lets the dialog mark the previous choice, or none when it is
                // -1.
                intent.putExtra("position",selectDemand);
                intent.putExtra("data",demands);
                intent.putExtra("type", 0);
                intent.putExtra("title","需求选择");
                startActivityForResult(intent,ConfigConstants.DIALOG_ACTIVITY_CODE);
                break;
            case R.id.id_Consultation_New_Info_Sure:
                uploadConsultationInfo();
                break;
        }
    }

}
