/*
 * Shows one drug-giving event's details and starts the signup flow for it. The event arrives in
 * one of three extras, chosen by the "type" extra: a bare event (1), a bespeak record (2) or a
 * partake record (3), the last two wrapping the event. onCreate binds the views, fills them from
 * the event, then wires the three buttons. The partake button needs the agreement box ticked and a
 * login, then asks the server whether the user may still join before opening the input screen.
 * When that screen returns RESULT_OK, this one passes the result back and closes.
 */
package com.albevel.app.activity.givemedical;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.other.share.ShareActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Drug;
import com.albevel.app.bean.GiveMedicalBespeakRecord;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.bean.GiveMedicalPartakeRecord;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;

/**
 * 送药入场详情
 */

public class GiveMedicalEventDetailActivity extends BaseActivity implements View.OnClickListener {
    private AppContext appContext;
    private Context mContext;
    private Button shareBtn, agreementBtn, partakeBtn;
    private ImageView img;
    private CheckBox agreementCB;
    private LinearLayout bottomLL;
    private TextView title, drugName, drugPrice, factory, modality, area,
            time, condition, message, quantity, attend, usage;
    /**
     * Source of the event (1, 2 or 3) read from the intent; it picks which extra holds the event,
     * hides the bottom bar for 3, and is forwarded to the input screen.
     */
    private int type;
    /**
     * Set by initData from whichever record arrived; every text view and the server check read it.
     */
    private GiveMedicalEvent event;
    /**
     * Only filled for type 2; it is passed on to the input screen in place of the event when type
     * is not 1.
     */
    private GiveMedicalBespeakRecord bespeakRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_medical_event_detail);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request returning RESULT_OK, such as the partake input started in checkUser, ends
        // this screen and hands RESULT_OK to its caller, so the list behind it can react to the
        // signup; the request code is not checked.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        title = (TextView) findViewById(R.id.title);
        img = (ImageView) findViewById(R.id.id_Give_Medical_Event_Detail_Img);
        drugName = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Drug_Name);
        drugPrice = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Drug_Price);
        factory = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Factory);
        modality = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Modality);
        area = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Area);
        time = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Time);
        condition = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Condition);
        message = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Messag);
        quantity = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Drug_Quantity);
        attend = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Drug_Attend);
        usage = (TextView) findViewById(R.id.id_Give_Medical_Event_Detail_Drug_Usage);
        bottomLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Event_Detail_BottomLL);
        agreementCB = (CheckBox) findViewById(R.id.id_Give_Medical_Event_Detail_AgreementCB);
        agreementBtn = (Button) findViewById(R.id.id_Give_Medical_Event_Detail_AgreementBtn);
        partakeBtn = (Button) findViewById(R.id.id_Give_Medical_Event_Detail_PartakeBtn);
        shareBtn = (Button) findViewById(R.id.id_Give_Medical_Event_Detail_Share);
    }

    private void initData() {
        appContext = (AppContext) getApplication();
        mContext = this;
        Intent intent = getIntent();
        // Defaults to 1, so a caller that sends only an "event" extra is treated as a plain event.
        type = intent.getIntExtra("type", 1);
        switch (type) {
            case 1:
                event = intent.getParcelableExtra("event");
                break;
            case 2:
                bespeakRecord = intent.getParcelableExtra("bespeakRecord");
                // Bespeak and partake records carry their own event, which is what the rest of the
                // screen displays.
                event = bespeakRecord.getEvent();
                break;
            case 3:
                GiveMedicalPartakeRecord partakeRecord = intent.getParcelableExtra("partakeRecord");
                event = partakeRecord.getEvent();
                break;
        }
        title.setText(event.getName());
        String url = event.getDetailImgUrl();
        // No image load is started for a null or empty URL, so the image view keeps its layout
        // default.
        if (!TextUtils.isEmpty(url)) {
            appContext.getLoader().displayImage(url, img, appContext.getLoaderOption());
        }

        Drug drug = event.getDrug();
        drugName.setText(drug.getName());
        drugPrice.setText("￥" + drug.getCPrice());
        quantity.setText("规格:" + drug.getQuantity());
        attend.setText("主治:" + drug.getAttend());
        usage.setText("用法用量:" + drug.getUsage());
        // Each label here is two characters plus a colon, exactly the three characters that
        // getBlackText leaves uncoloured.
        factory.setText(getBlackText("厂家:" + event.getCompany().getName()));
        modality.setText(getBlackText("形式:" + event.getModalityName()));
        area.setText(getBlackText("地区:" + event.getArea()));
        time.setText(getBlackText("时间:" + event.getStartTime() + "到" + event.getEndTime()));
        condition.setText(getBlackText("条件:" + event.getCondition()));
        message.setText(event.getMessage());

        // Partake records belong to an event already joined, so the agreement and signup bar is
        // hidden.
        if (type == 3) {
            bottomLL.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        agreementBtn.setOnClickListener(this);
        partakeBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }

    /**
     * Colours everything from index 3 to the end black and leaves the three-character label in its
     * default colour; e.g. "地区:ABC" (6 chars) gets a span over 3..6, which covers only "ABC". A
     * string shorter than 3 characters would make setSpan throw, which the callers' fixed labels
     * rule out.
     */
    private SpannableString getBlackText(String content) {
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_Give_Medical_Event_Detail_Share:
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("event", event);
                intent.putExtra("type", ShareActivity.SHARE_TYPE_GIVE_MEDICAL_DETAIL);
                startActivity(intent);
                break;
            case R.id.id_Give_Medical_Event_Detail_AgreementBtn:
                startActivity(new Intent(mContext, GiveMedicalEventAgreementActivity.class));
                break;
            case R.id.id_Give_Medical_Event_Detail_PartakeBtn:
                // The agreement box is checked before login, and the server check runs only when
                // both pass.
                if (agreementCB.isChecked()) {
                    if (checkLogin(appContext))
                        checkUser();
                } else
                    showToastMessage("请同意活动协议!!");
                break;
        }
    }

    private void checkUser() {
        if (checkNetworkConnected(appContext)) {
            // Sends the login name, token and event id to checkEnableActivity so the server
            // decides whether this user may still join.
            JSONObject json = new JSONObject();
            User user = appContext.getLoginInfo();
            json.put("loginName", user.getLoginName());
            json.put("loginToken", user.getLoginToken());
            json.put("activityID", event.getId());
            WebServiceParams params = new WebServiceParams(json.toJSONString(), "checkEnableActivity");
            WebServiceClient.callWebService(params, new WebServiceResultHandler() {
                @Override
                public void handleMessage(Message msg) {
                    // A what of 0 marks a successful call; any other value only shows a retry
                    // message.
                    if (msg.what == 0) {
                        JSONObject resultJson = JSONObject.parseObject(msg.obj.toString());
                        // A false "joinable" means the user already joined this event, and no
                        // input screen opens.
                        if (resultJson.getBoolean("joinable")) {
                            Intent intent = new Intent(mContext, GiveMedicalPartakeInputActivity.class);
                            intent.putExtra("type", type);
                            // Type 1 forwards the event itself; otherwise the bespeak record is
                            // forwarded, which already contains the event.
                            if (type == 1)
                                intent.putExtra("event", event);
                            else
                                intent.putExtra("bespeakRecord", bespeakRecord);
                            // Started for a result so onActivityResult can close this screen after
                            // a successful signup.
                            startActivityForResult(intent, GiveMedicalActivity.APPLY_SUCCESS_CODE);
                        } else
                            showToastMessage("您已经参加过该活动了,不能再参加!!");
                    } else
                        showToastMessage("请重试!!");
                }
            });
        }
    }
}
