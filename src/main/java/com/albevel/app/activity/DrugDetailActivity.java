/*
 * Shows one drug's details, sold at a given store, and turns the navigate button into a
 * discount-code request for one unit of that drug at that store. Both objects come from the
 * launching Intent and are kept in fields, so the click handler and its web-service callback read
 * the same instances. On success the returned disCode and the store are handed to MapActivity,
 * unless the store has no usable coordinates. In that case, and on failure, a toast is the only
 * result.
 */
package com.albevel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Coordinate;
import com.albevel.app.bean.Drug;
import com.albevel.app.bean.DrugStore;
import com.albevel.app.bean.User;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 药品详情界面,Intent传入参数 drugStore 和 drug
 */
public class DrugDetailActivity extends BaseActivity {

    private DrugStore drugStore;
    private Drug drug;
    private Button btnNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_detail);

        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // Both extras are required. drug is dereferenced right below, and drugStore is
        // dereferenced only later, when the button is clicked.
        drugStore = (DrugStore) intent.getParcelableExtra("drugStore");
        drug = (Drug) intent.getParcelableExtra("drug");

        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));

        TextView nameTV = (TextView) findViewById(R.id.name);
        // Each text view is filled straight from a Drug getter, with no formatting or null
        // handling here.
        nameTV.setText(drug.getName());

        TextView manufacturerTV = (TextView) findViewById(R.id.manufacturer);
        manufacturerTV.setText(drug.getManufacturer());
        TextView quantityTV = (TextView) findViewById(R.id.quantity);
        quantityTV.setText(drug.getQuantity());
        TextView attendTV = (TextView) findViewById(R.id.attend);
        attendTV.setText(drug.getAttend());
        TextView usageTV = (TextView) findViewById(R.id.usage);
        usageTV.setText(drug.getUsage());
        TextView tabooTV = (TextView) findViewById(R.id.taboo);
        tabooTV.setText(drug.getTaboo());

        btnNav = (Button) findViewById(R.id.btnNav);

        btnNav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                JSONObject requestParams = new JSONObject();

                AppContext appContext = AppContext.getInstance();
                // A logged-in user is assumed, because user is dereferenced on the next line
                // without a check.
                User user = appContext.getLoginInfo();

                requestParams.put("loginName", user.getLoginName());
                // The nickname field carries the device IMEI from AppContext, not a field of the
                // logged-in user.
                requestParams.put("nickname", appContext.getIMEI());
                requestParams.put("loginToken", user.getLoginToken());

                requestParams.put("orgID", drugStore.getId());

                // The map is added to the list before it is filled. This works because the list
                // holds the same map, and serialization happens only at toJSONString below. The
                // result is "drugInfos":[{"id":<drug id>,"num":"1"}].
                Map<String, String> drugInfos = new HashMap<String, String>();
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                list.add(drugInfos);
                drugInfos.put("id", drug.getId());
                drugInfos.put("num", "1");
                requestParams.put("drugInfos", list);

                WebServiceParams params = new WebServiceParams();
                // The request body is the whole JSON object as a string, sent to the
                // getDiscountCode method.
                params.setParam(requestParams.toJSONString());
                params.setMethod("getDiscountCode");
                WebServiceClient.callWebService(params,
                        new WebServiceResultHandler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Only what codes 0 and -1 do is handled here, and any other code
                                // leaves the screen unchanged.
                                switch (msg.what) {
                                    case 0:

                                        String data = msg.obj.toString();
                                        JSONObject jsonObject = JSON
                                                .parseObject(data);

                                        // disCode is read before the coordinate check, but it is
                                        // only used when the map is actually opened.
                                        String disCode = jsonObject
                                                .getString("disCode");

                                        Coordinate coordinate = drugStore
                                                .getCoordinate();
                                        // A value of exactly 0.0 on either axis counts as missing.
                                        // For example, longitude 116.4 with latitude 0.0 skips the
                                        // map, even though the code was obtained.
                                        if (coordinate.getLongitude() == 0.0
                                                || coordinate.getLatitude() == 0.0) {
                                            showToastMessage("优惠码获取成功，但药店经纬度不存在，不能打开地图!");
                                            break;
                                        }
                                        UIHelper.ToastMessage(
                                                DrugDetailActivity.this,
                                                "优惠码获取成功！"
                                        );
                                        Intent intent = new Intent(
                                                DrugDetailActivity.this,
                                                MapActivity.class);
                                        // The store and the code travel together to MapActivity,
                                        // which receives everything it needs through the Intent.
                                        intent.putExtra("drugStore", drugStore);
                                        intent.putExtra("disCode", disCode);
                                        startActivity(intent);
                                        break;
                                    case -1:
                                        showToastMessage("获取优惠码失败,请重试!!");
                                        break;
                                }
                            }
                        }
                );
            }
        });

    }

}
