/*
 * Shows the full details a participant submitted: name, phone, quantity with the drug's unit,
 * region, how the drug is collected, and the uploaded images in a horizontal list. initData reads
 * the "partakeRecord" extra and fills the fixed fields at once. The disease name is filled later
 * by a web service lookup that maps the stored disease value to its label. initListener must
 * follow initData because it attaches to the adapter created there. Tapping an image passes every
 * URL and the tapped position to showBigImage.
 */
package com.albevel.app.activity.givemedical;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.recyclerview.BaseRecyclerAdapter;
import com.albevel.app.adapter.recyclerview.GiveMedicalPartakeSuccessInfoAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.FindDoctorEntity.Dict;
import com.albevel.app.bean.GiveMedicalInputParam;
import com.albevel.app.bean.GiveMedicalPartakeRecord;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;

public class GiveMedicalPartakeSuccessInfoActivity extends BaseActivity {
    // 参与数据
    private GiveMedicalInputParam param;

    // 组件
    private TextView name;
    private TextView phone;
    private TextView num;
    private TextView disease;
    private TextView getStyle;
    private TextView styleName;
    private TextView styleContent;
    private TextView area;
    private RecyclerView imageRV;
    private GiveMedicalPartakeSuccessInfoAdapter infoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_medical_partake_success_info);
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        /* 返回 */
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        /* TextView */
        name = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Info_Name);
        phone = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Info_Phone);
        num = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Info_Num);
        disease = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Info_Disease);
        getStyle = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Info_GetStyle);
        styleName = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Info_StyleName);
        styleContent = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Info_StyleContent);
        area = (TextView) findViewById(R.id.id_Give_Medical_Partake_Success_Info_Area);
        imageRV = (RecyclerView) findViewById(R.id.id_Give_Medical_Partake_Success_Info_Image_RV);
        // 设置水平滚动特性
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRV.setLayoutManager(layoutManager);
        // A fixed size tells RecyclerView that changes to its items do not change its own
        // dimensions, so it can skip re-measuring itself.
        imageRV.setHasFixedSize(true);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        GiveMedicalPartakeRecord partakeRecord = getIntent().getParcelableExtra("partakeRecord");
        param = partakeRecord.getParam();

        name.setText(param.getName());
        phone.setText(param.getPhone());
        num.setText(param.getDrugNum() + partakeRecord.getEvent().getDrug().getUnit());
        // The region joins names with hyphens: without a county id it reads province-city, as
        // "A-B"; with one it adds the county, as "A-B-C".
        if (TextUtils.isEmpty(param.getCountyId())) {
            area.setText(param.getProvinceName() + "-" + param.getCityName());
        } else {
            area.setText(param.getProvinceName() + "-" + param.getCityName() + "-" + param.getCountyName());
        }
        // The disease label is set only inside this request's result handler, not during the rest
        // of initData.
        getDiseaseData();
        // The drugstore case reads the store's name, so that store must be set; any other style
        // leaves the three style fields as laid out.
        switch (param.getGetStyle()) {
            case GiveMedicalInputParam.GET_STYLE_DRUGSTORE:
                getStyle.setText("药店自取　　");
                styleName.setText("取药药店　　");
                styleContent.setText(param.getDrugStore().getName());
                break;
            case GiveMedicalInputParam.GET_STYLE_SEND:
                getStyle.setText("送货上门　　");
                styleName.setText("送货地址　　");
                styleContent.setText(param.getAddress());
                break;
            default:
                break;
        }

        // 图片适配器
        infoAdapter = new GiveMedicalPartakeSuccessInfoAdapter(this, (AppContext) getApplication(),
                imageRV, param.getImageUrls());
        // The click listener attached in initListener relies on this adapter already existing.
        imageRV.setAdapter(infoAdapter);
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // 查看大图
        infoAdapter.setmOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is the tapped item's index in the same URL list the adapter
                // displays.
                showBigImage(param.getImageUrls(), position);
            }
        });
    }

    /**
     * 获取慢性病数据
     */
    private void getDiseaseData() {
        WebServiceParams webServiceParams = new WebServiceParams(null, "getChronicDiseases");
        WebServiceClient.callWebService(webServiceParams, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                // A what of 0 is the success path; any other value only shows a toast and leaves
                // the disease field unset.
                if (msg.what == 0) {
                    JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                    JSONArray dataList = jsonObject.getJSONArray("dataList");
                    ArrayList<Dict> diseaseDatas = new ArrayList<>();
                    // The dataList array is serialised back to text and parsed into Dict objects,
                    // each with a value and a label.
                    diseaseDatas.addAll(JSON.parseArray(dataList.toJSONString(), Dict.class));
                    String diseaseValue = param.getDisease();
                    for (Dict diseaseData : diseaseDatas) {
                        // The first entry whose value equals the record's disease value supplies
                        // the label; if none matches, the field stays unset.
                        if (diseaseData.getValue().equals(diseaseValue)) {
                            disease.setText(diseaseData.getLabel());
                            break;
                        }
                    }
                } else {
                    showToastMessage("获取疾病数据失败!!");
                }
            }
        });
    }
}
