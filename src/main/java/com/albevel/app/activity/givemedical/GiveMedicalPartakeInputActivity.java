/*
 * Collects a sign-up form for a medicine-giving event: name, phone, drug quantity, chronic
 * disease, pickup style (store or home delivery), area and prescription images. The "type" extra
 * picks one of three modes. A new sign-up fills in the user's own details, while a sign-up from a
 * booking record or an edit of a sign-up record fills the form from that record's param. On
 * submit, checkData validates the fields and builds one shared params map, and submitData posts it
 * on a worker thread. submitHandler then reads the returned flag and recodeID, and uploadImage
 * posts the same map with the files and finishes the activity. A location fix is requested on
 * resume, and submitting is refused until one has arrived.
 */
package com.albevel.app.activity.givemedical;

import com.albevel.app.constants.URLs;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.albevel.app.AppContext;
import com.albevel.app.AppException;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.activity.other.DialogListActivity;
import com.albevel.app.adapter.recyclerview.ImageUploadAdapter;
import com.albevel.app.api.ApiClient;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Coordinate;
import com.albevel.app.bean.DrugStore;
import com.albevel.app.bean.FindDoctorEntity.Area;
import com.albevel.app.bean.FindDoctorEntity.Dict;
import com.albevel.app.bean.GiveMedicalBespeakRecord;
import com.albevel.app.bean.GiveMedicalEvent;
import com.albevel.app.bean.GiveMedicalInputParam;
import com.albevel.app.bean.GiveMedicalPartakeRecord;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.bean.User;
import com.albevel.app.bean.UserInfo;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.dao.UploadDao;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.AppDBHelperUtil;
import com.albevel.app.util.ImageUtils;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;
import com.albevel.app.util.popupwindow.AreaSelectUtil;
import com.albevel.app.util.popupwindow.ImageSelectUtil;
import com.albevel.app.widget.areaselect.OnWheelScrollListener;
import com.albevel.app.widget.areaselect.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity handles clicks on its own views and also serves as the AMap location listener, so
 * this instance is passed as the listener in both roles.
 */
public class GiveMedicalPartakeInputActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * The three modes read from the "type" extra, where a missing extra means TYPE_PARTAKE. Only
     * TYPE_PARTAKE loads the user's info and the plain province list; the other two fill the form
     * from a record's param.
     */
    public static final int TYPE_PARTAKE = 1;
    public static final int TYPE_PARTAKE_AND_BESPEAK = 2;
    public static final int TYPE_PARTAKE_UPDATE = 3;
    /**
     * Request code for the drug store picker, whose result carries the "storeName" and "storeId"
     * extras.
     */
    public static final int DRUG_STORE_CODE = 5000;
    /**
     * Dialog kinds sent to DialogListActivity and read back from its result's "type" extra, so
     * handleDialogData knows which list was answered.
     */
    public static final int DISEASE_DIALOG_TYPE = 1;
    public static final int STYLE_DIALOG_TYPE = 2;
    private int type;
    private AppContext appContext;
    private Context mContext;
    private View parentView;
    private TextView title;
    private EditText nameET;
    private EditText phoneET;
    private EditText drugNumET;
    private TextView diseaseTV;
    private ArrayList<Dict> diseaseDatas;
    private ArrayList<String> diseases;
    private Dict selectDisease;
    private TextView areaTV;
    private TextView styleTV;
    private EditText addressET;
    private TextView drugStoreTV;
    private RelativeLayout cameraRL;
    private RecyclerView imageRV;
    private ImageUploadAdapter imageAdapter;
    private ArrayList<UploadImage> images;
    private TextView imageNum;
    private TextView imageMsg;
    private Button submitBtn;
    private AreaSelectUtil areaSelectUtil;
    /**
     * -1 means no pickup style chosen yet, 0 is store pickup and 1 is home delivery, matching the
     * order of styles. It is sent as getWay = selectStyle + 1.
     */
    private int selectStyle = -1;
    private ArrayList<String> styles;
    /**
     * An empty string means no store is chosen, and checkData rejects store pickup while it stays
     * empty.
     */
    private String selectDrugStoreId = "";
    private LinearLayout diseaseLL;
    private LinearLayout areaLL;
    private LinearLayout styleLL;
    private LinearLayout addressLL;
    private LinearLayout drugStoreLL;
    private GiveMedicalEvent event;
    private String uploadDir;
    private UploadDao uploadDao;
    private ImageSelectUtil imageSelectUtil;
    private LocationManagerProxy aMapLocManager = null;
    /**
     * Stays null until the first location fix, and checkData will not submit while it is null.
     */
    private Coordinate coordinate;
    /**
     * Set only in the two record modes. The disease loader and the image click handler read it in
     * those modes.
     */
    private GiveMedicalInputParam param;
    /**
     * The area ids use an empty string for "not chosen". Province and city are required at submit,
     * while the county is optional.
     */
    private String provinceId = "";
    private String cityId = "";
    private String countyId = "";
    /**
     * The images the record already holds on the server, created only in record modes. A deleted
     * picture is removed here too, and what is left is sent as oldPics.
     */
    private ArrayList<UploadImage> oldImages;
    // The new images to upload: a copy of images made at submit, so the shown list stays whole.
    private ArrayList<UploadImage> uploadImages;
    /**
     * The request map built by checkData and used by both the first submit and the image upload.
     */
    private Map<String, Object> params;
    private GiveMedicalPartakeRecord partakeRecord;
    private GiveMedicalBespeakRecord bespeakRecord;
    /**
     * Receives the submit result on the thread that created it. Flag 0 is success and 4 is a
     * failed login; all others, including the 65535 and -1 set for exceptions, give the generic
     * failure toast.
     */
    private Handler submitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            closeWaitDialog();
            Bundle data = msg.getData();
            // The key name must match the one submitData writes into the bundle.
            String id = data.getString("recodeID");
            switch (data.getInt("flag")) {
                case 0:
                    switch (type) {
                        case TYPE_PARTAKE:
                            // The new cases copy the new id into params, so the image upload
                            // reaches the record made; an update already set its recodeID.
                            params.put("recodeID", id);
                            showToastMessage("提交信息成功!!");
                            break;
                        case TYPE_PARTAKE_AND_BESPEAK:
                            params.put("recodeID", id);
                            showToastMessage("提交信息成功!!");
                            break;
                        case TYPE_PARTAKE_UPDATE:
                            showToastMessage("修改信息成功!!");
                            break;
                    }
                    // The upload runs after success in every mode, and uploadImage also closes the
                    // screen.
                    uploadImage(id);
                    break;
                case 4:
                    showToastMessage(R.string.login_failure);
                    appContext.loginFailure(mContext);
                    break;
                default:
                    showToastMessage("提交失败，请重试!!");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is kept because it is passed to both the area picker and the image
        // picker.
        parentView = getLayoutInflater().inflate(R.layout.activity_give_medical_partake_input, null);
        setContentView(parentView);
        // initView must come first because initData uses the views. initListener must come last
        // because areaSelectUtil and imageAdapter only exist after initData.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location is requested again on every resume; it stops on pause or after the first fix.
        startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that are not RESULT_OK are ignored, so a cancelled picker leaves the form as it
        // was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ImageSelectUtil.CAMERA_ACTION_CODE://通过手机拍照
                    handleTakePhotoData();
                    break;
                case ImageSelectUtil.ALBUM_ACTION_CODE://获取系统相册
                    handleAlbumData(data);
                    break;
                case DRUG_STORE_CODE:
                    // A store choice always applies to style 0 and passes an empty address, which
                    // that style ignores.
                    setStyleContentShow(0, data.getStringExtra("storeName"), data.getStringExtra("storeId"), "");
                    break;
                case ConfigConstants.DIALOG_ACTIVITY_CODE:
                    handleDialogData(data);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化页面组件
     */
    private void initView() {

        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        title = (TextView) findViewById(R.id.title);

        nameET = (EditText) findViewById(R.id.id_Give_Medical_Partake_Input_Name);
        phoneET = (EditText) findViewById(R.id.id_Give_Medical_Partake_Input_Phone);
        drugNumET = (EditText) findViewById(R.id.id_Give_Medical_Partake_Input_DrugNum);

        addressLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Partake_Input_AddressLL);
        addressET = (EditText) findViewById(R.id.id_Give_Medical_Partake_Input_Address);
        diseaseLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Partake_Input_DiseaseLL);
        diseaseTV = (TextView) findViewById(R.id.id_Give_Medical_Partake_Input_Disease);
        areaLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Partake_Input_AreaLL);
        areaTV = (TextView) findViewById(R.id.id_Give_Medical_Partake_Input_Area);
        styleLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Partake_Input_StyleLL);
        styleTV = (TextView) findViewById(R.id.id_Give_Medical_Partake_Input_Style);
        drugStoreLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Partake_Input_DrugStoreLL);
        drugStoreTV = (TextView) findViewById(R.id.id_Give_Medical_Partake_Input_DrugStore);

        cameraRL = (RelativeLayout) findViewById(R.id.id_Upload_Image_CameraRL);
        imageRV = (RecyclerView) findViewById(R.id.id_Upload_Image_RV);
        imageNum = (TextView) findViewById(R.id.id_Upload_Image_Num);
        imageMsg = (TextView) findViewById(R.id.id_Upload_Image_Msg);

        submitBtn = (Button) findViewById(R.id.id_Give_Medical_Partake_Input_SubmitBtn);

        //设置图片列表的布局样式
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRV.setLayoutManager(manager);
        imageRV.setHasFixedSize(true);
    }

    /**
     * 初始数据
     */
    private void initData() {

        appContext = (AppContext) getApplication();
        mContext = this;
        Intent startIntent = getIntent();
        type = startIntent.getIntExtra("type", TYPE_PARTAKE);
        diseaseDatas = new ArrayList<>();
        diseases = new ArrayList<>();
        styles = new ArrayList<>();
        styles.add("药店自取");
        styles.add("送货上门");

        areaSelectUtil = new AreaSelectUtil(this, parentView);

        //初始化图片上传相关数据
        images = new ArrayList<>();
        // The adapter and imageSelectUtil are both given the same images list, so adding to or
        // removing from it changes what the adapter shows after a notify call.
        imageAdapter = new ImageUploadAdapter(appContext, this, images, ConfigConstants.GIVE_MEDICAL_IMG_MAX_SIZE);
        imageRV.setAdapter(imageAdapter);
        uploadDir = AbFileUtil.getUploadDir(this);
        uploadDao = new UploadDao(this, AppDBHelperUtil.HELPER_VERSION);
        imageSelectUtil = new ImageSelectUtil(this, ConfigConstants.GIVE_MEDICAL_IMG_MAX_SIZE, parentView, images);
        imageMsg.setText("请上传病历、处方,最多可上传6张");

        // Started before the mode setup. Its callback reads type and, in record modes, param,
        // which the switch below sets.
        getDiseaseData();

        switch (type) {
            case TYPE_PARTAKE:
                initPartakeData(startIntent);
                break;
            case TYPE_PARTAKE_AND_BESPEAK:
                initBespeakAndPartakeData(startIntent);
                break;
            case TYPE_PARTAKE_UPDATE:
                initParTakeUpdateData(startIntent);
                break;
        }
    }

    /**
     * 初始化正常参与的相关信息
     */
    private void initPartakeData(Intent startIntent) {

        // Loads the province list (parent "1", level 2) with nothing preselected. Record modes use
        // initAreaData instead so the saved area is selected.
        getAreaData("1", 2);

        event = startIntent.getParcelableExtra("event");
        title.setText(event.getName());

        // In this mode the name and phone fields are filled in from the user's profile.
        getUserInfo();

        //按活动形式设置药品数量输入框，形式1时数量不可输入
        switch (event.getModality()) {
            case GiveMedicalEvent.MODALITY_FREE:
                drugNumET.setTextColor(Color.BLACK);
                drugNumET.setText(event.getModalityName());
                drugNumET.setEnabled(false);
                break;
            case GiveMedicalEvent.MODALITY_DISCOUNT:
            case GiveMedicalEvent.MODALITY_BUY_SEND:
                drugNumET.setHint("您要的药品数量(" + event.getModalityName() + ")");
                break;
        }

        // Defaults to store pickup (position 0), so the store row shows and the address row is
        // hidden.
        setStyleShow(0);
    }

    /**
     * 获取修改参与的相关信息
     */
    private void initParTakeUpdateData(Intent startIntent) {

        partakeRecord = startIntent.getParcelableExtra("partakeRecord");

        // Event and param both come from the edited record, and initParams fills the form from
        // them.
        event = partakeRecord.getEvent();
        param = partakeRecord.getParam();
        initParams();
    }

    /**
     * 获取预约参与的相关信息
     */
    private void initBespeakAndPartakeData(Intent startIntent) {

        bespeakRecord = startIntent.getParcelableExtra("bespeakRecord");

        // Event and param both come from the booking record, and initParams fills the form from
        // them.
        event = bespeakRecord.getEvent();
        param = bespeakRecord.getParam();
        initParams();
    }

    /**
     * 初始化参数
     */
    private void initParams() {

        provinceId = param.getProvinceId();
        cityId = param.getCityId();
        // A null county becomes "", so the params and the area chain get an empty id rather than
        // null.
        countyId = param.getCountyId() == null ? "" : param.getCountyId();
        // Starts the chain that selects the saved province, then city, then county, in order.
        initAreaData("1", provinceId, 2);

        // A fresh list on every call. Each saved image URL is added below to both this list and
        // images.
        oldImages = new ArrayList<>();

        title.setText(event.getName());

        //按活动形式设置药品数量输入框，形式1时数量不可输入
        switch (event.getModality()) {
            case GiveMedicalEvent.MODALITY_FREE:
                drugNumET.setTextColor(Color.BLACK);
                drugNumET.setText(event.getModalityName());
                drugNumET.setEnabled(false);
                break;
            case GiveMedicalEvent.MODALITY_DISCOUNT:
                drugNumET.setHint("您要的药品数量(" + event.getModalityName() + ")");
                // Appending "" turns the saved quantity into text whatever its type.
                drugNumET.setText(param.getDrugNum() + "");
                break;
            case GiveMedicalEvent.MODALITY_BUY_SEND:
                drugNumET.setHint("您要的药品数量(" + event.getModalityName() + ")");
                drugNumET.setText(param.getDrugNum() + "");
                break;
        }

        nameET.setText(param.getName());
        phoneET.setText(param.getPhone());
        // The saved style is 1-based like getWay, so getWay 2 becomes position 1, home delivery.
        setStyleShow(param.getGetStyle() - 1);

        DrugStore store = param.getDrugStore();
        // getDrugStore() is read for both styles, so the record must carry a store object either
        // way. Only the fields for the selected style are shown.
        setStyleContentShow(selectStyle, store.getName(), store.getId(), param.getAddress());
        areaTV.setTextColor(Color.BLACK);

        // Each saved URL becomes an UploadImage with no local file. Because it sits in both lists,
        // deleting it can be matched against oldImages by path.
        for (String oldImage : param.getImageUrls()) {
            UploadImage uploadImage = new UploadImage(oldImage, null);
            oldImages.add(uploadImage);
            images.add(uploadImage);
        }
        imageAdapter.notifyDataSetChanged();
        // With three saved URLs the counter shows "3/6".
        setImageShow(true);

        String countyName = param.getCountyName();
        // The county is optional, so the area text drops the last part when the county name is
        // empty.
        if (TextUtils.isEmpty(countyName)) {
            areaTV.setText(param.getProvinceName() + "-" + param.getCityName());
        } else {
            areaTV.setText(param.getProvinceName() + "-" + param.getCityName() + "-" + param.getCountyName());
        }
    }

    /**
     * 初始化事件监听器
     */
    private void initListener() {

        areaLL.setOnClickListener(this);
        styleLL.setOnClickListener(this);
        drugStoreLL.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        cameraRL.setOnClickListener(this);
        diseaseLL.setOnClickListener(this);

        // The three wheel listeners keep the id fields and the area text in step with the wheels.
        // The dismiss listener resets the text colour.
        areaSelectUtil.setProvinceScrollListener(new AreaProvinceScrollListener());//设置省被选中时的监听器
        areaSelectUtil.setCityScrollListener(new AreaCityScrollListener());//设置市被选中时的监听器
        areaSelectUtil.setCountyScrollListener(new AreaCountyScrollListener());//设置县(区)被选中时的监听器
        areaSelectUtil.setDismissListener(new PWCloseListener());//当面板关闭时设置地区的相关显示
        imageAdapter.setImageOnCLickListener(new ImageItemOnClickListener());//设置图片的点击监听器
        imageAdapter.setImageDeleteListener(new ImageItemDeleteOnClickListener());//设置图片删除的点击监听器
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_Give_Medical_Partake_Input_AreaLL: //点击改变所在区域
                // The area text turns blue while the panel is open, and PWCloseListener sets the
                // final colour when it closes.
                areaSelectUtil.show();
                areaTV.setTextColor(getResources().getColor(R.color.common_blue));
                break;
            case R.id.id_Give_Medical_Partake_Input_StyleLL://改变取药方式
                openListDialog(STYLE_DIALOG_TYPE);
                break;
            case R.id.id_Give_Medical_Partake_Input_DiseaseLL://选择慢性病
                openListDialog(DISEASE_DIALOG_TYPE);
                break;
            case R.id.id_Give_Medical_Partake_Input_DrugStoreLL://选择要选取的药店
                Intent drugKitIntent = new Intent(mContext, GiveMedicalInputDrugStore.class);
                // The coordinate may still be null here. The cast picks the Parcelable overload of
                // putExtra.
                drugKitIntent.putExtra("coordinate", (Parcelable) coordinate);
                drugKitIntent.putExtra("storeId", selectDrugStoreId);
                startActivityForResult(drugKitIntent, DRUG_STORE_CODE);
                break;
            case R.id.id_Give_Medical_Partake_Input_SubmitBtn://提交
                checkData();
                break;
            case R.id.id_Upload_Image_CameraRL:
                imageSelectUtil.show();
                break;
        }
    }

    /**
     * 地区选择滚轮监听器
     * 当省滚轮停下被选中时触发
     */
    private class AreaProvinceScrollListener implements OnWheelScrollListener {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // A new province clears the city and county ids because they depend on it. The city
            // list is then reloaded at level 3, or emptied when no province is selected.
            Area currentArea = areaSelectUtil.getmCurrentProvince();
            cityId = "";
            countyId = "";
            if (currentArea == null) {
                provinceId = "";
                areaTV.setText("选择您所在地区(省市区)");
                areaSelectUtil.updateCity(null);
            } else {
                provinceId = currentArea.getId();
                getAreaData(currentArea.getId(), 3);
                areaTV.setText(currentArea.getName());
            }
        }
    }

    /**
     * 地区选择滚轮监听器
     * 当市滚轮停下被选中时触发
     */
    private class AreaCityScrollListener implements OnWheelScrollListener {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

            // Does nothing when no province is selected. Otherwise it clears the county id and
            // reloads the county list for the chosen city at level 4.
            Area province = areaSelectUtil.getmCurrentProvince();
            if (province != null) {
                String provinceName = province.getName();
                Area city = areaSelectUtil.getmCurrentCity();
                countyId = "";
                if (city == null) {
                    areaTV.setText(provinceName);
                    areaSelectUtil.updateCounty(null);
                    cityId = "";
                } else {
                    cityId = city.getId();
                    getAreaData(city.getId(), 4);
                    areaTV.setText(provinceName + "-" + city.getName());
                }
            }
        }
    }

    /**
     * 地区选择滚轮监听器
     * 当县(区)滚轮停下被选中时触发
     */
    private class AreaCountyScrollListener implements OnWheelScrollListener {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

            Area province = areaSelectUtil.getmCurrentProvince();
            Area city = areaSelectUtil.getmCurrentCity();
            String provinceName;
            String cityName;
            // Needs both a province and a city. The county stays optional, so no county keeps a
            // "Province-City" text with an empty id.
            if (province != null && city != null) {
                provinceName = province.getName();
                cityName = city.getName();
                Area county = areaSelectUtil.getmCurrentCounty();
                if (county == null) {
                    areaTV.setText(provinceName + "-" + cityName);
                    countyId = "";
                } else {
                    countyId = county.getId();
                    areaTV.setText(provinceName + "-" + cityName + "-" + county.getName());
                }
            }
        }
    }

    /**
     * 获取地区信息
     * 初始化已有记录的地区时使用，依次加载省、市、县(区)数据
     *
     * @param pid  上级地区id
     * @param id   要选中的地区id
     * @param type 2 表示省数据，3表示市数据，4表示县(区)数据
     */
    private void initAreaData(final String pid, final String id, final int type) {

        // On success each level selects id in its wheel and requests the next level. The province
        // list is followed by the cities of the record's province, then by the counties of the
        // record's city, which ends the chain. On failure the level is set up empty with the same
        // id, and the chain stops there.
        WebServiceClient.callWebService(areaSelectUtil.getWebServiceParams(pid), new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 0) {
                    JSONObject resultJson = JSONObject.parseObject(msg.obj.toString());
                    JSONArray jsonArray = resultJson.getJSONArray("dataList");
                    ArrayList<Area> data = areaSelectUtil.handleAreaData(jsonArray);
                    areaSelectUtil.initAreaData(type, data, id);
                    switch (type) {
                        case 2:
                            initAreaData(param.getProvinceId(), cityId, 3);
                            break;
                        case 3:
                            initAreaData(param.getCityId(), countyId, 4);
                            break;
                    }
                } else {
                    switch (type) {
                        case 2:
                            showToastMessage("初始化省数据失败!!");
                            break;
                        case 3:
                            showToastMessage("初始化市数据失败!!");
                            break;
                        case 4:
                            showToastMessage("初始化县(区)数据失败!!");
                            break;
                    }
                    areaSelectUtil.initAreaData(type, null, id);
                }
            }
        });
    }

    /**
     * 获取地区信息
     * 选择地区时使用
     *
     * @param pid  上级地区id
     * @param type 2 表示省数据，3表示市数据，4表示县(区)数据
     */
    private void getAreaData(String pid, final int type) {

        // Replaces the list of one wheel level with nothing preselected. A failure only shows a
        // toast and leaves the old list in place.
        WebServiceClient.callWebService(areaSelectUtil.getWebServiceParams(pid), new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 0) {
                    JSONObject resultJson = JSONObject.parseObject(msg.obj.toString());
                    JSONArray jsonArray = resultJson.getJSONArray("dataList");
                    ArrayList<Area> data = areaSelectUtil.handleAreaData(jsonArray);
                    switch (type) {
                        case 2:
                            areaSelectUtil.updateProvince(data);
                            break;
                        case 3:
                            areaSelectUtil.updateCity(data);
                            break;
                        case 4:
                            areaSelectUtil.updateCounty(data);
                            break;
                    }
                } else {
                    switch (type) {
                        case 2:
                            showToastMessage("获取省数据失败!!");
                            break;
                        case 3:
                            showToastMessage("获取市数据失败!!");
                            break;
                        case 4:
                            showToastMessage("获取县(区)数据失败!!");
                            break;
                    }
                }
            }
        });
    }

    /**
     * 获取疾病数据
     */
    private void getDiseaseData() {

        // The call carries no parameter, only the method name.
        WebServiceParams webServiceParams = new WebServiceParams(null, "getChronicDiseases");
        WebServiceClient.callWebService(webServiceParams, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 0) {
                    JSONObject resultJson = JSONObject.parseObject(msg.obj.toString());
                    JSONArray jsonArray = resultJson.getJSONArray("dataList");
                    // The data is appended, so it relies on this loader running once, from
                    // initData.
                    diseaseDatas.addAll(JSON.parseArray(jsonArray.toJSONString(), Dict.class));
                    // The labels keep the same order as diseaseDatas, so a position picked in the
                    // dialog maps straight back to a Dict. Record modes also select the Dict whose
                    // value equals the saved disease.
                    switch (type) {
                        case TYPE_PARTAKE:
                            for (Dict data : diseaseDatas) {
                                diseases.add(data.getLabel());
                            }
                            break;
                        default:
                            for (Dict data : diseaseDatas) {
                                diseases.add(data.getLabel());
                                if (data.getValue().equals(param.getDisease())) {
                                    setDiseaseShow(data);
                                }
                            }
                            break;
                    }
                } else {
                    showToastMessage("获取疾病数据失败!!");
                }
            }
        });
    }

    /**
     * 处理对话中数据的显示
     */
    private void handleDialogData(Intent data) {

        // A missing "position" extra falls back to 0, the first entry of whichever list was shown.
        if (data.getIntExtra("type", 0) == DISEASE_DIALOG_TYPE) {
            setDiseaseShow(diseaseDatas.get(data.getIntExtra("position", 0)));
        } else {
            setStyleShow(data.getIntExtra("position", 0));
        }
    }

    /**
     * 打开列表对话框
     */
    private void openListDialog(int type) {

        Intent intent = new Intent(mContext, DialogListActivity.class);
        if (type == DISEASE_DIALOG_TYPE) {
            // indexOf returns -1 when no disease has been chosen, and that value is sent as the
            // current position.
            intent.putExtra("position", diseaseDatas.indexOf(selectDisease));
            intent.putExtra("data", diseases);
            intent.putExtra("type", type);
            intent.putExtra("title", "疾病选择");
        } else {
            intent.putExtra("position", selectStyle);
            intent.putExtra("data", styles);
            intent.putExtra("type", type);
            intent.putExtra("title", "取药方式");
        }
        startActivityForResult(intent, ConfigConstants.DIALOG_ACTIVITY_CODE);
    }

    /**
     * 地区选择面板的关闭监听器
     * 当面板关闭时设置地区文字的颜色
     */
    private class PWCloseListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Black means an area is chosen; the lighter tint means the placeholder is still
            // shown.
            if (areaSelectUtil.getmCurrentProvince() != null) {
                areaTV.setTextColor(Color.BLACK);
            } else {
                areaTV.setTextColor(getResources().getColor(R.color.tint_black));
            }
        }
    }

    /**
     * 设置疾病显示
     */
    private void setDiseaseShow(Dict disease) {
        selectDisease = disease;
        diseaseTV.setTextColor(Color.BLACK);
        diseaseTV.setText(selectDisease.getLabel());
    }

    /**
     * 设置取药方式显示
     */
    private void setStyleShow(int position) {

        // Switching style clears the other style's choice: store pickup empties the address, and
        // delivery clears the chosen store and restores its placeholder text.
        selectStyle = position;
        styleTV.setTextColor(Color.BLACK);
        styleTV.setText(styles.get(selectStyle));
        if (selectStyle == 0) {
            drugStoreLL.setVisibility(View.VISIBLE);
            addressLL.setVisibility(View.GONE);
            addressET.setText("");
        } else {
            drugStoreLL.setVisibility(View.GONE);
            addressLL.setVisibility(View.VISIBLE);
            selectDrugStoreId = "";
            drugStoreTV.setTextColor(getResources().getColor(R.color.tint_black));
            drugStoreTV.setText("选择您附近的药店");
        }
    }

    /**
     * 设置取药方式内容的显示
     */
    private void setStyleContentShow(int selectStyle, String drugStoreName, String drugStoreId, String address) {

        // The selectStyle argument hides the field of the same name; only 0 and 1 change anything.
        switch (selectStyle) {
            case 0: //设置药店的显示
                selectDrugStoreId = drugStoreId;
                drugStoreTV.setTextColor(Color.BLACK);
                drugStoreTV.setText(drugStoreName);
                break;
            case 1: //设置送货上门的显示
                addressET.setText(address);
                break;
        }
    }

    /**
     * 设置图片显示
     *
     * @param flag true表示适配器中有数据，，false表示没有数据
     */
    private void setImageShow(boolean flag) {

        // The counter is "count/6", the same maximum as the message set in initData.
        if (flag) {
            cameraRL.setVisibility(View.GONE);
            imageRV.setVisibility(View.VISIBLE);
            imageNum.setVisibility(View.VISIBLE);
            imageNum.setText(images.size() + "/6");
        } else {
            cameraRL.setVisibility(View.VISIBLE);
            imageRV.setVisibility(View.GONE);
            imageNum.setVisibility(View.GONE);
        }
    }

    /**
     * 处理拍照图片后跳转的数据
     */
    private void handleTakePhotoData() {

        // If the camera picker has no photo file, the result is ignored without a toast.
        File imageFile = imageSelectUtil.getPhotoFile();
        if (imageFile != null) {
            String filePath = imageFile.getPath();
            if (TextUtils.isEmpty(filePath)) {
                showToastMessage("没有找到拍照后的图片!!");
            } else {
                images.add(new UploadImage(filePath, imageFile));
                setImageShow(true);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 处理从图库中选择后跳转的数据
     */
    private void handleAlbumData(Intent data) {
        // The whole list is replaced with the returned selection, so any image not in that
        // selection, camera shots included, is dropped.
        images.clear();
        images.addAll((ArrayList<UploadImage>) data.getSerializableExtra("images"));
        setImageShow(true);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * 图片点击监听器
     * 如果是添加按钮启动拍照或图库选择对话框
     * 否则启动显示大图对话框
     */
    private class ImageItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The tag holds the adapter position. A position equal to the list size is the add
            // item after the last image, so it opens the picker instead of the viewer.
            int position = (int) v.getTag();
            int size = images.size();
            if (position == size) {
                imageSelectUtil.show();
            } else {
                // The new mode passes the UploadImage list. Record modes pass paths instead: saved
                // server URLs as they are, and local images through getImageCompletePath.
                if (type == TYPE_PARTAKE) {
                    showBigImage(images, new ArrayList<String>(), position);
                } else {
                    ArrayList<String> imagePaths = new ArrayList<>();
                    for (UploadImage image : images) {
                        if (param.getImageUrls().contains(image.getImagePath())) {
                            imagePaths.add(image.getImagePath());
                        } else {
                            imagePaths.add(image.getImageCompletePath());
                        }
                    }
                    showBigImage(imagePaths, position);
                }
            }
        }
    }

    /**
     * 删除图片的点击监听器
     * 当图片上面的删除按钮被点击时执行
     */
    private class ImageItemDeleteOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // In record modes the matching saved image is removed from oldPics by path. The break
            // right after the remove ends the loop, so the iteration never continues over the
            // changed list.
            if (type != TYPE_PARTAKE) {
                UploadImage image = images.get(position);
                for (UploadImage oldImage : oldImages) {
                    if (oldImage.getImagePath().equals(image.getImagePath())) {
                        oldImages.remove(oldImage);
                        break;
                    }
                }
            }
            images.remove(position);
            imageAdapter.notifyItemRemoved(position);
            // Refreshing the items after the removed one updates their position tags, so later
            // clicks and deletes use the right index.
            imageAdapter.notifyItemRangeChanged(position, imageAdapter.getItemCount());
            int size = images.size();
            if (size == 0) {
                setImageShow(false);
            } else {
                // Two images left show "2/6". With none left, the camera button comes back.
                imageNum.setText(size + "/6");
            }
        }
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo() {

        // Without a network nothing is requested, and name and phone stay empty for the user to
        // type.
        if (checkNetworkConnected(appContext)) {
            showWaitDialog("请稍等...");
            JSONObject jsonObject = new JSONObject();
            User user = appContext.getLoginInfo();
            jsonObject.put("loginName", user.getLoginName());
            jsonObject.put("loginToken", user.getLoginToken());
            jsonObject.put("nickname", user.getNickname());
            WebServiceParams params = new WebServiceParams();
            params.setMethod("getMyInfo");
            params.setParam(jsonObject.toJSONString());
            WebServiceClient.callWebService(params, new WebServiceResultHandler() {
                @Override
                public void handleMessage(Message msg) {

                    closeWaitDialog();
                    switch (msg.what) {
                        case 0:
                            String jsonData = msg.obj.toString();
                            if (TextUtils.isEmpty(jsonData)) {
                                showToastMessage("获取个人信息失败!!");
                            } else {
                                UserInfo userInfo = JSON.parseObject(jsonData, UserInfo.class);
                                if (userInfo != null && userInfo.getUser() != null) {
                                    nameET.setText(userInfo.getRealName());
                                    phoneET.setText(userInfo.getUser().getPhone());
                                }
                            }
                            break;
                        case 4:
                            showToastMessage(R.string.login_failure);
                            appContext.loginFailure(mContext);
                            break;
                        default:
                            showToastMessage("获取个人信息失败!!");
                            break;
                    }
                }
            });
        }
    }

    /**
     * 检测数据是否完整
     */
    private void checkData() {

        // The checks run in the order of the form, and the first one that fails shows its toast
        // and stops the submit.
        String name = nameET.getText().toString().trim();
        if (name.length() == 0) {
            showToastMessage("请输入您的姓名!!");
            return;
        }
        String phone = phoneET.getText().toString().trim();
        if (!StringUtils.isPhone(phone)) {
            showToastMessage("请输入正确的电话号码(手机要11位,座机前面要加上区号)!!");
            return;
        }
        String drugNum = drugNumET.getText().toString().trim();
        if (drugNum.length() == 0) {
            showToastMessage("请输入您需要的药品数量!!");
            return;
        } else if (event != null && event.getModality() == GiveMedicalEvent.MODALITY_FREE) {
            drugNum = event.getFreeNum() + "";
        }

        if (selectDisease == null) {
            showToastMessage("请选择您的疾病!!");
            return;
        }
        String address = addressET.getText().toString().trim();
        // A style of -1 means the user never chose one; this can happen in record modes if the
        // saved style maps to nothing.
        switch (selectStyle) {
            case -1:
                showToastMessage("请选择您的取药方式!!");
                return;
            case 0:
                if (selectDrugStoreId.length() == 0) {
                    showToastMessage("请选择您取药的药店!!");
                    return;
                }
                break;
            case 1:
                if (address.length() == 0) {
                    showToastMessage("请输入您的详细地址!!");
                    return;
                }
                break;
        }

        // Province and city must both be set; the county may be empty.
        if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId)) {
            closeWaitDialog();
            showToastMessage("请选择您所在地区!!");
            return;
        }

        if (images.size() == 0) {
            showToastMessage("请上传处方或病理图片!!");
            return;
        }

        if (checkNetworkConnected(appContext)) {
            // Without a fix, location is requested again and the user has to press submit a second
            // time.
            if (coordinate == null) {
                showToastMessage("获取当前位置信息失败!!");
                startLocation();
                return;
            }

            params = new HashMap<>();
            User user = appContext.getLoginInfo();
            params.put("loginName", user.getLoginName());
            params.put("loginToken", user.getLoginToken());
            params.put("name", name);
            params.put("phone", phone);
            params.put("address", address);
            params.put("provinceID", provinceId);
            params.put("cityID", cityId);
            params.put("countyID", countyId);
            params.put("drugNum", drugNum);
            params.put("storeID", selectDrugStoreId);
            // Position 0 is sent as "1" and position 1 as "2".
            params.put("getWay", (selectStyle + 1) + "");
            params.put("status", "0");
            params.put("x", coordinate.getLongitudeString());
            params.put("y", coordinate.getLatitudeString());
            params.put("chronicDisease", selectDisease.getValue());
            showWaitDialog("正在提交,请等待...");
            uploadImages = new ArrayList<>(images);
            switch (type) {
                case TYPE_PARTAKE:
                    // A new sign-up sends an empty recodeID and applyID. A booking sends its
                    // applyID, an edit sends its recodeID, and both send the saved images still
                    // kept as oldPics.
                    params.put("recodeID", "");
                    params.put("applyID", "");
                    params.put("oldPics", "");
                    params.put("activityID", event.getId());
                    submitData();
                    break;
                case TYPE_PARTAKE_AND_BESPEAK:
                    params.put("recodeID", "");
                    params.put("applyID", bespeakRecord.getId());
                    // This must run after uploadImages is copied, because getOldPicsData removes
                    // the saved images from that copy.
                    params.put("oldPics", getOldPicsData());
                    params.put("activityID", event.getId());
                    submitData();
                    break;
                case TYPE_PARTAKE_UPDATE:
                    params.put("recodeID", partakeRecord.getId());
                    params.put("applyID", "");
                    params.put("oldPics", getOldPicsData());
                    params.put("activityID", event.getId());
                    submitData();
                    break;
            }
        }
    }

    /**
     * 获取旧图片的数据，并从待上传图片中移除旧图片
     */
    private String getOldPicsData() {

        // Joins the saved paths with commas, so saved images a and b give "a,b", and an empty
        // oldImages gives "". Each saved image is also removed from uploadImages, so only new
        // images are uploaded.
        StringBuilder oldPics = new StringBuilder();
        oldPics.append("");
        for (UploadImage image : oldImages) {
            if (oldPics.length() > 0) {
                oldPics.append(",");
                oldPics.append(image.getImagePath());
            } else {
                oldPics.append(image.getImagePath());
            }
            // A removal is followed by break at once, which ends the loop over the changed list.
            for (UploadImage userImage : uploadImages) {
                if (image.getImagePath().equals(userImage.getImagePath())) {
                    uploadImages.remove(userImage);
                    break;
                }
            }
        }
        return oldPics.toString();
    }

    /**
     * 提交相应的数据
     */
    private void submitData() {

        // The network call runs off the main thread. The result always comes back through
        // submitHandler, as a message with a flag.
        new Thread() {
            public void run() {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                try {
                    String result = ApiClient.uploadInfo(appContext, params, null, URLs.GIVE_MEDICAL_PARTAKE);
                    JSONObject resultJSON = JSONObject.parseObject(result);
                    bundle.putString("recodeID", resultJSON.getString("recodeID"));
                    bundle.putInt("flag", resultJSON.getIntValue("flag"));
                } catch (AppException e) {
                    // A failed request or an unreadable reply gives a flag that matches no handled
                    // case, so the user sees the generic failure toast.
                    bundle.putInt("flag", 65535);
                } catch (Exception e) {
                    bundle.putInt("flag", -1);
                }
                msg.setData(bundle);
                submitHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 上传图片，失败时保存到待上传记录中
     */
    private void uploadImage(final String id) {

        new Thread() {
            @Override
            public void run() {
                Map<String, File> filePaths = new HashMap<>();
                // File names are built from the record id, the index and the image type, so record
                // 12 with a png as the second image gives "12_1.png". This keeps each map key
                // unique.
                for (int i = 0,len = uploadImages.size(); i < len; i++) {
                    UploadImage image = uploadImages.get(i);
                    File file = ImageUtils.createImageFile(image.getImagePath(), uploadDir, id + "_" + i + "." + image.getImageType());
                    filePaths.put(file.getName(), file);
                }
                try {
                    // This sends the same params map as the first submit, now with files, so in
                    // the new cases it carries the recodeID put in by the handler.
                    String result = ApiClient.uploadInfo(appContext, params, filePaths,URLs.GIVE_MEDICAL_PARTAKE);
                    JSONObject resultJson = JSONObject.parseObject(result);
                    int flag = resultJson.getIntValue("flag");
                    // Only flag 0 deletes the temporary files. Any other flag or an exception
                    // falls through, and the files are saved with the record id for a later
                    // upload.
                    if (flag == 0) {
                        ImageUtils.deleteFiles(filePaths);
                        return;
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
                uploadDao.addUploadData(id, URLs.GIVE_MEDICAL_PARTAKE, filePaths);
            }
        }.start();

        // The screen closes at once with RESULT_OK and does not wait for the upload thread.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 启动高德地图定位
     */
    private void startLocation() {
        // A new manager is created on each start, because stopLocation destroys and clears the old
        // one.
        aMapLocManager = LocationManagerProxy.getInstance(this);
        // Uses the "lbs" provider with a minimum of 5000 ms and 10 m between updates.
        aMapLocManager.requestLocationData("lbs", 5000, 10, this);
    }

    /**
     * 停止高德地图的定位
     */
    private void stopLocation() {
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destroy();
        }
        // Cleared so that a second stop does nothing and the next start builds a new manager.
        aMapLocManager = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if (aMapLocation != null) {
            // The fix is also stored in the application for other screens.
            appContext.setLocation(aMapLocation);
            // The coordinate object is created once and then updated in place, so the Parcelable
            // sent to the store picker keeps the latest values.
            if (coordinate == null) {
                coordinate = new Coordinate(aMapLocation.getLongitude(), aMapLocation.getLatitude(), Coordinate.COORDINATE_TYPE_GAODE);
            } else {
                coordinate.setLongitude(aMapLocation.getLongitude());
                coordinate.setLatitude(aMapLocation.getLatitude());
            }
            // One fix is enough for the form, so updates stop here until the next resume or until
            // submit finds no coordinate.
            stopLocation();
        }
    }

    /**
     * Required by the listener interface. They do nothing, because the coordinate is taken only
     * from the AMapLocation callback.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
