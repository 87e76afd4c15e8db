package com.albevel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.adapter.spinner.SpAgeLimitAdapter;
import com.albevel.app.adapter.spinner.SpAreaAdapter;
import com.albevel.app.adapter.spinner.SpDictAdapter;
import com.albevel.app.adapter.spinner.SpHospitalAdapter;
import com.albevel.app.adapter.spinner.SpOfficeAdapter;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.FindDoctorEntity.AgeLimit;
import com.albevel.app.bean.FindDoctorEntity.Area;
import com.albevel.app.bean.FindDoctorEntity.Dict;
import com.albevel.app.bean.FindDoctorEntity.Hospital;
import com.albevel.app.bean.FindDoctorEntity.Office;
import com.albevel.app.bean.User;
import com.albevel.app.util.DateTimePickDialogUtil;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Most fields are shared between view setup, the asynchronous response handlers and the selection
 * listener, so each list has to exist before its request is sent.
 */
public class FindDoctorConditionsActivity extends BaseActivity {
	/**
	 * 1 selects the common form and 2 the expert form; widgets, lists and adapters that belong
	 * only to the other mode are never assigned and stay null.
	 */
	private int type;
	protected AppContext appContext;
	private ViewOnclickListener onlick;
	private ItemSelectListener selectListener;// Spinner选择监听事件
	private DateTimePickDialogUtil timePickDialog;
	private String rankValue,areaId;//医院等级、地区id
	//省、市
	private Spinner provice,city,county,hospitalLevel,ages,registration,jobTitle,office;
	private Spinner hospital;
	//省、市
	private ArrayList<Area> proviceData,cityData,countyData;
	private SpAreaAdapter proviceAdapter,cityAdapter,countyAdapter;
	private ArrayList<Dict> jobTitleData,hospitalLevelData,registrationData,specialistLevelData;//职务、医院级别、挂号难易、专家级别
	private Spinner specialistLevel;//专家级别下拉框
	private SpDictAdapter jobTitleAdapter,hospitalLevelAdapter,registrationAdapter,specialistLevelAdapter;
	private ArrayList<Hospital> hospitalData;//医院下拉框列表
	private SpHospitalAdapter hospitalAdapter;
	private ArrayList<Office> officeData;//科室
	private SpOfficeAdapter officeAdapter;
	private ArrayList<AgeLimit> agesData;//年龄段
	private SpAgeLimitAdapter agesAdapter;
	/**
	 * Both start at 0 in common mode, and the first selection event of each spinner only raises
	 * the flag to 1 without reloading, because initGetHospitalData already loaded the hospitals
	 * with the default conditions. Later events then trigger getHospitalData.
	 */
	private int hospitalLevelFlag,areaFlag;//地区变更控制加载医院标记
	//省、市、级联下拉框布局，挂号难易布局
	private FrameLayout cityFL,countyFL,hospitalLevelFL,hospitalFL,lookTimeFL,jobTitleFL,registrationFL,agesFL,
	        specialistLevelFL;
	private TextView proviceTV,cityTV,countyTV,jobTitleTV,hospitalLevelTV,registrationTV,officeTV,agesTV,hospitalTV,
	        specialistLevelTV,lookTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_doctor_conditions);
        appContext = (AppContext) getApplication();
		// Without the extra the common form is used.
		type = this.getIntent().getIntExtra("type", 1);
		
		// initView must run first, because initData fills lists and notifies adapters that
		// initView and its mode helpers create.
		initView();
		initData();
	}
	
	/**
	 * 点击事件监听
	 */
	private class ViewOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each row is a FrameLayout that forwards its click to the spinner inside it through
			// performClick, so tapping anywhere on the row opens that spinner's dropdown.
			switch (v.getId()) {
			    case R.id.idProviceFL:
			        provice.performClick();
			        break;
			    case R.id.idCityFL:
			        city.performClick();
			        break;
			    case R.id.idCountyFL:
			        county.performClick();
			        break;
			    case R.id.idHospitalLevelFL:
			        hospitalLevel.performClick();
			        break;
			    case R.id.idHospitalFL:
			        hospital.performClick();
			        break;
			    case R.id.idOfficeFL:
			        office.performClick();
			        break;
			    case R.id.idJobTitleFL:
			        jobTitle.performClick();
			        break;
			    case R.id.idRegistrationFL:
			        registration.performClick();
			        break;
			    case R.id.idAgesFL:
			        ages.performClick();
			        break;
			    case R.id.idLookTimeFL:
			        // The picker is seeded with the text the row currently shows, so reopening it
			        // starts from the last chosen time.
			        timePickDialog.dateTimePicKDialog(lookTime.getText().toString());
			        break;
			    case R.id.idSpecialistLevelFL:
			        specialistLevel.performClick();
			        break;
			    // The two ranking ids only have listeners in expert mode, and the query button is
			    // wired in both modes.
			    case R.id.idQuery:
			        toDoctorActivity();
			        break;
			    case R.id.idHospitalRanking://医院排名基础数据
			        toHospitalRankingActivity(1);
			        break;
			    case R.id.idSpecialRanking:
			        toHospitalRankingActivity(2);
			        break;
		        default:
			        break;
			}
		}
		
	}
	
	
	private void initView(){
	    findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
	    TextView title = (TextView) findViewById(R.id.id_Find_Doctor_Conditions_Title);
	    // Any type other than 1 gets the expert title, but neither mode helper runs for it.
	    if(type == 1){
	    	title.setText("普通医生查询");
	    }else{
	    	title.setText("专家查询");
	    }
		onlick = new ViewOnclickListener();
		selectListener = new ItemSelectListener();
		
		// proviceFL and officeFL are locals because only their click listeners need them; the
		// other rows are fields so the mode helpers can hide them.
		FrameLayout proviceFL = (FrameLayout)findViewById(R.id.idProviceFL);
		cityFL = (FrameLayout)findViewById(R.id.idCityFL);
		countyFL = (FrameLayout)findViewById(R.id.idCountyFL);
		FrameLayout officeFL = (FrameLayout)findViewById(R.id.idOfficeFL);
		lookTimeFL = (FrameLayout)findViewById(R.id.idLookTimeFL);
		jobTitleFL = (FrameLayout)findViewById(R.id.idJobTitleFL);
		hospitalLevelFL = (FrameLayout)findViewById(R.id.idHospitalLevelFL);
		specialistLevelFL = (FrameLayout)findViewById(R.id.idSpecialistLevelFL);
		registrationFL = (FrameLayout)findViewById(R.id.idRegistrationFL);
		agesFL = (FrameLayout)findViewById(R.id.idAgesFL);
		hospitalFL = (FrameLayout)findViewById(R.id.idHospitalFL);
		
		provice = (Spinner)findViewById(R.id.idProvince);
		city = (Spinner)findViewById(R.id.idCity);
		county = (Spinner)findViewById(R.id.idCounty);
		office = (Spinner)findViewById(R.id.idOffice);
		proviceTV = (TextView)findViewById(R.id.idProvinceTV);
		cityTV = (TextView) findViewById(R.id.idCityTV);
		countyTV = (TextView) findViewById(R.id.idCountyTV);
		officeTV = (TextView) findViewById(R.id.idOfficeTV);

        Button query = (Button)findViewById(R.id.idQuery);//查询按钮
        
        //省、市、级联下拉框数据、适配器
		proviceData = new ArrayList<Area>();
	    cityData = new ArrayList<Area>();
	    countyData = new ArrayList<Area>();
	    officeData = new ArrayList<Office>();
	    proviceAdapter = new SpAreaAdapter(this, proviceData);
	    cityAdapter = new SpAreaAdapter(this, cityData);
	    countyAdapter = new SpAreaAdapter(this, countyData);
	    officeAdapter = new SpOfficeAdapter(this, officeData);
	    provice.setAdapter(proviceAdapter);
	    city.setAdapter(cityAdapter);
	    county.setAdapter(countyAdapter);
	    office.setAdapter(officeAdapter);
	    
	    // The mode helper runs before the shared listeners below are attached, and each helper
	    // attaches its own listeners, so every visible row gets click handling exactly once.
	    switch (type) {
        case 1:
            initCommonView();
            break;
        case 2:
            initSpecialistView();
            break;
        default:
            break;
        }
        
	    //监听事件处理
		proviceFL.setOnClickListener(onlick);
		cityFL.setOnClickListener(onlick);
		countyFL.setOnClickListener(onlick);
		officeFL.setOnClickListener(onlick);
		query.setOnClickListener(onlick);
		
		provice.setOnItemSelectedListener(selectListener);
	    city.setOnItemSelectedListener(selectListener);
	    county.setOnItemSelectedListener(selectListener);
	    office.setOnItemSelectedListener(selectListener);
	    
	}
	
	private void initCommonView(){
       //普通医生查询界面，初始化
        jobTitle = (Spinner)findViewById(R.id.idJobTitle);
        hospitalLevel = (Spinner)findViewById(R.id.idHospitalLevel);
        registration = (Spinner)findViewById(R.id.idRegistration);
        ages = (Spinner)findViewById(R.id.idAges);
        hospital = (Spinner) findViewById(R.id.idHospitalSp);
        lookTime = (TextView) findViewById(R.id.idLookTime);
        jobTitleTV = (TextView) findViewById(R.id.idJobTitleTV);
        hospitalLevelTV =  (TextView) findViewById(R.id.idHospitalLevelTV);
        registrationTV =  (TextView) findViewById(R.id.idRegistrationTV);
        agesTV = (TextView) findViewById(R.id.idAgesTV);
        hospitalTV = (TextView) findViewById(R.id.idHospitalTV);
        //普通医生查询界面特有控件显示
        specialistLevelFL.setVisibility(View.GONE);
        findViewById(R.id.idRankingLL).setVisibility(View.GONE);
        
        timePickDialog = new DateTimePickDialogUtil(this,"请选择看病时间",lookTime);
        jobTitleData = new ArrayList<Dict>();
        hospitalLevelData = new ArrayList<Dict>();
        registrationData = new ArrayList<Dict>();
        agesData = new ArrayList<AgeLimit>();
        hospitalData = new ArrayList<Hospital>();
        jobTitleAdapter = new SpDictAdapter(this, jobTitleData);
        hospitalLevelAdapter = new SpDictAdapter(this, hospitalLevelData);
        registrationAdapter = new SpDictAdapter(this, registrationData);
        agesAdapter = new SpAgeLimitAdapter(this, agesData);
        hospitalAdapter = new SpHospitalAdapter(this, hospitalData);
        jobTitle.setAdapter(jobTitleAdapter);
        hospitalLevel.setAdapter(hospitalLevelAdapter);
        registration.setAdapter(registrationAdapter);
        ages.setAdapter(agesAdapter);
        hospital.setAdapter(hospitalAdapter);
        
        //监听事件
        lookTimeFL.setOnClickListener(onlick);
        jobTitleFL.setOnClickListener(onlick);
        hospitalLevelFL.setOnClickListener(onlick);
        registrationFL.setOnClickListener(onlick);
        agesFL.setOnClickListener(onlick);
        hospitalFL.setOnClickListener(onlick);
        
        jobTitle.setOnItemSelectedListener(selectListener);
        hospitalLevel.setOnItemSelectedListener(selectListener);
        registration.setOnItemSelectedListener(selectListener);
        ages.setOnItemSelectedListener(selectListener);
        hospital.setOnItemSelectedListener(selectListener);
	}
	
	/**
	 * Only the specialist level spinner and the two ranking buttons are wired here; the
	 * common-mode spinners stay unset, so nothing in expert mode may touch them.
	 */
	private void initSpecialistView(){
	    //专家查询界面初始化
	    specialistLevel = (Spinner)findViewById(R.id.idSpecialistLevel);//专家级别本期下拉选择
	    specialistLevelTV = (TextView)findViewById(R.id.idSpecialistLevelTV);//专家级别显示
	    Button hospitalRanking = (Button)findViewById(R.id.idHospitalRanking);//医院排名
	    Button specialRanking = (Button)findViewById(R.id.idSpecialRanking);//专家排名
	    
	    specialistLevelData = new ArrayList<Dict>();
	    specialistLevelAdapter = new SpDictAdapter(this, specialistLevelData);
	    specialistLevel.setAdapter(specialistLevelAdapter);
	    
	    //专家查询界面特有控件显示
        lookTimeFL.setVisibility(View.GONE);//看病时间
        jobTitleFL.setVisibility(View.GONE);//职称
        hospitalLevelFL.setVisibility(View.GONE);//医院等级
        registrationFL.setVisibility(View.GONE);//挂号
        agesFL.setVisibility(View.GONE);//年龄段
        hospitalFL.setVisibility(View.GONE);//医院
	    //监听事件
	    specialistLevelFL.setOnClickListener(onlick);
	    hospitalRanking.setOnClickListener(onlick);
	    specialRanking.setOnClickListener(onlick);
	    specialistLevel.setOnItemSelectedListener(selectListener);
	}
	
	private void initData(){
        //省、市、级联、科室数据
        getAreaData();//地区
        getOfficeData();
        //普通医生查询界面,医生数据
        
        switch (type) {
        case 1:
            // Both flags are reset to 0 here, and that reset is what lets the listener skip the
            // first selection event of each spinner, as described for the flag fields.
            hospitalLevelFlag = 0;
            areaFlag = 0;
            getJobTitleData();//职称
            getHospitalLevelData();//医院等级
            // Loads the first hospital list with the default sentinel conditions, before any area
            // or level is chosen.
            initGetHospitalData();//医院
            getRegistrationData();//挂号难易
            getAgesData();//年龄段
            break;
        case 2:
            getSpecialistLevelData();//专家
            break;
        default:
            break;
        }
	}
	
	private void getRegistrationData(){
        registrationData.add(new Dict("","不限","",0,"",""));
	    registrationData.add(new Dict("","难","",0,"","1"));
	    registrationData.add(new Dict("","易","",0,"","2"));
	    registrationAdapter.notifyDataSetChanged();
	}
	
	
	private void getAgesData(){
        agesData.add(new AgeLimit("不限", "", ""));
	    agesData.add(new AgeLimit("25以下", "0", "25"));
	    agesData.add(new AgeLimit("25-35", "25", "35"));
	    agesData.add(new AgeLimit("35-45", "35", "45"));
	    agesData.add(new AgeLimit("45以上", "45", ""));
	    agesAdapter.notifyDataSetChanged();
	}
	
	//地区数据
	private void getAreaData(){
	    WebServiceParams params = new WebServiceParams();
        params.setMethod("getAreaByParentId");
        
        JSONObject json = new JSONObject();
        JSONObject pidJson = new JSONObject();
        // Asks for the children of area "1", the same id the listener treats as the whole country.
        pidJson.put("pid", "1");
        json.put("area", pidJson);
        params.setParam(json.toJSONString());
        
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Only this request shows a message for code 65535. All requests handle -1 and 0,
                // and any other code is ignored silently.
                switch (msg.what) {
                case 65535:// 网络异常
                    UIHelper.ToastMessage(FindDoctorConditionsActivity.this, "网络异常！");
                    break;
                case -1:// 系统异常
                    UIHelper.ToastMessage(FindDoctorConditionsActivity.this, "系统异常，请重试！");
                    break;
                case 0:// 调用成功
                    String result = msg.obj.toString();//Json格式字符
                    // JSONArray.parseObject is the static JSON.parseObject reached through the
                    // subclass, so the body is read as one object whose "dataList" array holds the
                    // rows.
                    JSONObject json = JSONArray.parseObject(result);
                    JSONArray jsonArray = json.getJSONArray("dataList");
                    // The placeholder goes in before the server rows, so it lands at position 0.
                    // Each success appends without clearing, which is correct only because
                    // initData makes this request once.
                    proviceData.add(new Area("不限"));
                    List<Area> areas = JSON.parseArray(jsonArray.toJSONString(),Area.class);
                    proviceData.addAll(areas);
                    proviceAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
	}
	

	
	//科室数据
	private void getOfficeData(){
	    WebServiceParams params = new WebServiceParams();
        params.setMethod("getDepartments");
        
        JSONObject json = new JSONObject();
        // An empty pid is sent, and the reply is a tree of departments that getAllOfficeData
        // flattens.
        json.put("pid", "");
        params.setParam(json.toJSONString());
        
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case -1:// 系统异常
                    UIHelper.ToastMessage(FindDoctorConditionsActivity.this, "系统异常，请重试！");
                    break;
                case 0:// 调用成功
                    String result = msg.obj.toString();//Json格式字符
                    JSONObject json = JSONArray.parseObject(result);
                    JSONArray jsonArray = json.getJSONArray("dataList");
                    // As with areas, position 0 is the placeholder. toHospitalRankingActivity
                    // relies on this and drops the first entry before sending the offices on.
                    officeData.add(new Office("不限"));
                    getAllOfficeData(jsonArray);
                    officeAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
	}
	
	/**
	 * 递归处理科室数据
	 * 该方法获取到Json格式科室数据，通过递归调用处理内部所有子科室
	 * @param arrData
	 */
	private void getAllOfficeData(JSONArray arrData){
	    // Flattens the tree depth-first, adding each node before its children, so [A{B, C{D}}]
	    // becomes A, B, C, D after the placeholder. A node whose "childs" is absent makes
	    // getJSONArray return null, and the null check ends the recursion there.
	    if(arrData != null){
	        int size = arrData.size();
	        for(int i = 0;i < size;i++){
	            JSONObject json = arrData.getJSONObject(i);
	            JSONArray jsonArr = json.getJSONArray("childs");
	            // Only id, name and state are kept, so the tree shape is lost and parent and child
	            // offices look alike in the spinner.
	            Office officeEntity = new Office(json.getString("id"),
	                    json.getString("name"), json.getString("state"));
	            officeData.add(officeEntity);
	            getAllOfficeData(jsonArr);
	        }
	    }
	}
	
	//职务数据
	private void getJobTitleData(){
	    WebServiceParams params = new WebServiceParams();
        params.setMethod("getPostTitles");
        
        JSONObject json = new JSONObject();
        // These three lookups send the current user's login name, nickname and token as
        // credentials for the request.
        User user = appContext.getLoginInfo();
        json.put("loginName", user.getLoginName());
        json.put("nickname", user.getNickname());
        json.put("loginToken", user.getLoginToken());
        
        params.setParam(json.toJSONString());
        
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case -1:// 系统异常
                    UIHelper.ToastMessage(FindDoctorConditionsActivity.this, "系统异常，请重试！");
                    break;
                case 0:// 调用成功
                    String result = msg.obj.toString();//Json格式字符
                    JSONObject json = JSONArray.parseObject(result);
                    JSONArray jsonArray = json.getJSONArray("dataList");
                    
                    // The placeholder is added before sorting, so its final position depends on
                    // its sort value compared with the server rows, not on the order of insertion.
                    jobTitleData.add(new Dict("不限", 10000));
                    List<Dict> dicts = JSON.parseArray(jsonArray.toJSONString(),Dict.class);
                    jobTitleData.addAll(dicts);
                    // Sorts in descending order of getSort. Collections.sort is stable, so entries
                    // with equal sort values keep the order the server sent them.
                    Collections.sort(jobTitleData,new MyCompare());
                    
                    jobTitleAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
	}
	
	//医院等级数据
    private void getHospitalLevelData(){
        WebServiceParams params = new WebServiceParams();
        params.setMethod("getHospitalRanks");
        
        JSONObject json = new JSONObject();
        User user = appContext.getLoginInfo();
        json.put("loginName", user.getLoginName());
        json.put("nickname", user.getNickname());
        json.put("loginToken", user.getLoginToken());
        
        params.setParam(json.toJSONString());
        
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case -1:// 系统异常
                    UIHelper.ToastMessage(FindDoctorConditionsActivity.this, "系统异常，请重试！");
                    break;
                case 0:// 调用成功
                    String result = msg.obj.toString();//Json格式字符
                    JSONObject json = JSONArray.parseObject(result);
                    JSONArray jsonArray = json.getJSONArray("dataList");
                    
                    // Same placeholder, sort and refresh steps as the job title list. The value of
                    // the chosen entry becomes rankValue in the listener.
                    hospitalLevelData.add(new Dict("不限", 10000));
                    List<Dict> dicts = JSON.parseArray(jsonArray.toJSONString(),Dict.class);
                    hospitalLevelData.addAll(dicts);
                    Collections.sort(hospitalLevelData,new MyCompare());
                    
                    hospitalLevelAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
    }
    
    //专家数据
    private void getSpecialistLevelData(){
        WebServiceParams params = new WebServiceParams();
        params.setMethod("getExpertLevel");
        
        JSONObject json = new JSONObject();
        User user = appContext.getLoginInfo();
        json.put("loginName", user.getLoginName());
        json.put("nickname", user.getNickname());
        json.put("loginToken", user.getLoginToken());
        
        params.setParam(json.toJSONString());
        
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case -1:// 系统异常
                    UIHelper.ToastMessage(FindDoctorConditionsActivity.this, "系统异常，请重试！");
                    break;
                case 0:// 调用成功
                    String result = msg.obj.toString();//Json格式字符
                    JSONObject json = JSONArray.parseObject(result);
                    JSONArray jsonArray = json.getJSONArray("dataList");
                    
                    // Filled only in expert mode, where getSpinnerData reads the chosen entry's
                    // value as expert_rank.
                    specialistLevelData.add(new Dict("不限", 10000));
                    List<Dict> dicts = JSON.parseArray(jsonArray.toJSONString(),Dict.class);
                    specialistLevelData.addAll(dicts);
                    Collections.sort(specialistLevelData,new MyCompare());
                    
                    specialistLevelAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
    }
	
    //医院数据
    private void initGetHospitalData(){
        WebServiceParams params = new WebServiceParams();
        params.setMethod("getHospitalsByAreaRank");
        
        JSONObject json = new JSONObject();
        // Sends the unrestricted sentinels, so this first list is for the whole country at any
        // level.
        json.put("areaID","1");//地区id
        json.put("rankValue", "1");//rankValue 表示等级id
        params.setParam(json.toJSONString());
        
        
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case -1:// 系统异常
                    UIHelper.ToastMessage(FindDoctorConditionsActivity.this, "系统异常，请重试！");
                    break;
                case 0:// 调用成功
                    String result = msg.obj.toString();//Json格式字符
                    JSONObject json = JSONArray.parseObject(result);
                    JSONArray jsonArray = json.getJSONArray("dataList");
                    
                    // Clearing here, and in getHospitalData, keeps the list holding exactly one
                    // response plus its placeholder.
                    hospitalData.clear();
                    hospitalData.add(new Hospital("不限"));
                    List<Hospital> hospitals = JSON.parseArray(jsonArray.toJSONString(),Hospital.class);
                    hospitalData.addAll(hospitals);
                    hospitalAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
    }
	
	//医院数据通过地区条件查询
    private void getHospitalData(){
        // The list is cleared when the request is made and again when an answer arrives. Until
        // the response comes back the spinner is empty, and getSpinnerData returns "" for it.
        // Of overlapping requests, the answer that arrives last fills the list.
        hospitalData.clear();
        WebServiceParams params = new WebServiceParams();
        params.setMethod("getHospitalsByAreaRank");
        
        JSONObject json = new JSONObject();
        // areaId and rankValue hold whatever the last selection events set, so this request
        // reflects the most recent area and level.
        json.put("areaID",areaId);//地区id
        json.put("rankValue", rankValue);//rankValue 表示等级id
        params.setParam(json.toJSONString());
        
        
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case -1:// 系统异常
                    UIHelper.ToastMessage(FindDoctorConditionsActivity.this, "系统异常，请重试！");
                    break;
                case 0:// 调用成功
                    String result = msg.obj.toString();//Json格式字符
                    JSONObject json = JSONArray.parseObject(result);
                    JSONArray jsonArray = json.getJSONArray("dataList");
                    
                    hospitalData.clear();
                    hospitalData.add(new Hospital("不限"));
                    List<Hospital> hospitals = JSON.parseArray(jsonArray.toJSONString(),Hospital.class);
                    hospitalData.addAll(hospitals);
                    hospitalAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
    }
	
	/**
	 * 跳转到查询结果界面
	 */
	private void toDoctorActivity(){
	    // The Intent is aimed through the application context, and everything the results screen
	    // needs travels in the single "query" extra.
	    Intent intent = new Intent();
	    intent.setClass(appContext, DoctorActivity.class);
	    
	    //查询条件数据处理
	    JSONObject queryData = new JSONObject();
	    String jobTitleStr = "";//职务
	    String hosRank = "";//医院等级
	    String register = "";//挂号难易
	    String downAge = "";
	    String upAge = "";
	    String isExpert = "";//是否专家
	    String expertRank = "";//专家等级
	    String hospitalID = "";//医院id
	    String seeDate = "";//看病时间
	    // The nationwide sentinel becomes an empty areaID. Any narrower province, city or county
	    // id is sent as it stands.
	    if("1".equals(areaId)){
	        queryData.put("areaID", "");//地区id
	    }else{
	        queryData.put("areaID", areaId);//地区id
	    }
	    // Goes through getSpinnerData, so an office list still empty while its request is pending
	    // yields "".
	    queryData.put("technicalID", this.getSpinnerData(officeData.size(), R.id.idOffice));//科室
	    
	    switch (type) {
        case 1: //普通医生查询界面
            jobTitleStr = this.getSpinnerData(jobTitleData.size(), R.id.idJobTitle);
            // rankValue "1" means any level, so hosRank stays empty; any other level value is
            // copied.
            if(!"1".equals(rankValue)){
                hosRank = rankValue;//医院等级
            }
            // Registration and age spinners are read directly, because their lists are filled
            // synchronously and always have a selected item.
            register = ((Dict)registration.getSelectedItem()).getValue();
            downAge = ((AgeLimit)ages.getSelectedItem()).getDownAge();
            upAge = ((AgeLimit)ages.getSelectedItem()).getUpAge();
            hospitalID = this.getSpinnerData(hospitalData.size(), R.id.idHospitalSp);
            // Replaces 年 and 月 with '-' and removes 日, so text in the form Y年M月D日 becomes Y-M-D;
            // any other characters pass through unchanged.
            seeDate = lookTime.getText().toString().replace('年', '-').replace('月', '-').replace("日", "");
            
            // is_expert is "1" for the common search and "2" for the expert search, and fields
            // that the mode does not use stay as empty strings.
            isExpert = "1";//是否专家
            break;
        case 2: //专家查询界面
            isExpert = "2";//是否专家
            expertRank = this.getSpinnerData(specialistLevelData.size(), R.id.idSpecialistLevel);
            break;
        default:
            break;
        }
	    
	    queryData.put("jobTitle", jobTitleStr);//职务
	    queryData.put("hosRank", hosRank);//医院等级
	    queryData.put("register", register);//挂号难易
	    queryData.put("downAge", downAge);
	    queryData.put("upAge", upAge);
	    queryData.put("is_expert", isExpert);//是否专家
	    queryData.put("expert_rank", expertRank);//专家等级
	    queryData.put("hospitalID", hospitalID);//医院id
	    queryData.put("seeDate", seeDate);//看病时间
	    // Every key is written in both modes, so the results screen always receives the same key
	    // set.
	    intent.putExtra("query", queryData.toJSONString());
	    
	    startActivity(intent);
	}
	
	/**
	 * 获取下拉框字段选项的id
	 * @param size 下拉框数据条数
	 * @param id 下拉框控件id
	 * @return 选中项的id，无数据时为空字符串
	 */
	private String getSpinnerData(int size,int id){
	    // Guards spinners whose lists may still be empty while a request is pending: with size 0
	    // it returns "" instead of reading getSelectedItem.
	    String data = "";
	    if(size > 0){
	        switch (id) {
            case R.id.idOffice:
                // Office, job title and hospital return the entry's id, while specialist level
                // returns its value, because each query field expects a different attribute.
                data = ((Office)office.getSelectedItem()).getId();
                break;
            case R.id.idJobTitle:
                data = ((Dict)jobTitle.getSelectedItem()).getId();
                break;
            case R.id.idSpecialistLevel:
                data = ((Dict)specialistLevel.getSelectedItem()).getValue();
                break;
            case R.id.idHospitalSp:
                data = ((Hospital)hospital.getSelectedItem()).getId();
                break;
            // An unrecognised id also returns "", the same as an empty list.
            default:
                break;
            }
	    }
	    
	    return data;
	}
	
	/**
     * 显示可视化的地区，省或直辖市
     * @param position
     */
    private void showProviceSelected(int position){
        //直辖市、省选择
        Area proviceArea = proviceData.get(position);
        ArrayList<Area> childs = proviceArea.getChilds();
        // Position 0 is the 不限 placeholder, and a province without children has nothing to narrow
        // to, so both lower rows are hidden.
        if(position == 0 || childs.size() <= 0){
            cityFL.setVisibility(View.GONE);
            countyFL.setVisibility(View.GONE);
        }else{
            //根据所选不同处理
            int code = Integer.valueOf(proviceArea.getCode());
            switch(code){
                // The four codes listed here are the municipalities. For them the city level is
                // skipped, their children go straight into the county list, and the city row is
                // hidden.
                case 110000://北京行政代码，直辖市处理
                case 120000://天津
                case 310000://上海
                case 500000://重庆
                    cityFL.setVisibility(View.GONE);
                    countyData.clear();
                    countyData.add(new Area("不限"));
                    countyData.addAll(childs);
                    countyAdapter.notifyDataSetChanged();
                    county.setSelection(0);
                    countyFL.setVisibility(View.VISIBLE);
                    break;
                 default://普通地区
                    // Ordinary provinces fill the city list, and the county row is left as it is
                    // until a city is chosen.
                    cityData.clear();
                    cityData.add(new Area("不限"));
                    cityData.addAll(childs);
                    cityAdapter.notifyDataSetChanged();
                    // Resetting to position 0 selects the placeholder, so a city from the previous
                    // province is never left selected.
                    city.setSelection(0);
                    cityFL.setVisibility(View.VISIBLE);
                     break;
            }
        }
    }
    
    /**
     * 地级城市选择显示处理
     * @param position
     */
    private void showCitySelected(int position){
        // The placeholder at position 0, or a city with no children, hides the county row;
        // otherwise the county list is rebuilt with a fresh placeholder.
        ArrayList<Area> childs = cityData.get(position).getChilds();
        //地级市选择
        if(position == 0 || childs.size() <= 0){
            countyFL.setVisibility(View.GONE);
        }else{
            countyData.clear();
            countyData.add(new Area("不限"));
            countyData.addAll(childs);
            countyAdapter.notifyDataSetChanged();
            county.setSelection(0);
            countyFL.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * One listener serves every spinner and dispatches on the parent view id, so a new spinner
	 * needs its own case here as well as a setOnItemSelectedListener call.
	 */
	private class ItemSelectListener implements AdapterView.OnItemSelectedListener {
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                long id) {
            switch(parent.getId()){
                case R.id.idProvince://省、直辖市
                    // An empty id marks the placeholder, and areaId then falls back to the
                    // sentinel "1".
                    Area proviceArea = proviceData.get(pos);
                    String proviceId = proviceArea.getId();
                    if("".equals(proviceId))//没有指定省，默认全国
                        areaId = "1";
                    else
                        areaId = proviceId;
                    proviceTV.setText(proviceArea.getName());
                    showProviceSelected(pos);
                    // In common mode this reloads once areaFlag has been raised by the first
                    // event. In expert mode type is 2 while areaFlag only ever goes from 0 to 1,
                    // so hospitals are never reloaded.
                    if(type == areaFlag){
                        getHospitalData();//地区变化，需要重新加载医院数据
                    }else{
                        areaFlag = 1;
                    }
                    break;
                case R.id.idCity://地级市
                    Area cityArea = cityData.get(pos);
                    String cityId = cityArea.getId();
                    // Choosing the city placeholder moves areaId back up to the province id but
                    // does not reload hospitals; only a concrete city triggers a reload.
                    boolean cityFlag = false;
                    if("".equals(cityId)){//不需要指定地级市，上一级区域
                        Area upArea = (Area)provice.getSelectedItem();
                        areaId = upArea.getId();
                    }else{
                        cityFlag = true;
                        areaId = cityId;
                    }
                    cityTV.setText(cityArea.getName());
                    showCitySelected(pos);
                    // Both conditions are needed: the mode and flag check as for provinces, plus
                    // cityFlag so the placeholder does not reload.
                    if(type == areaFlag && cityFlag){
                        getHospitalData();//地区变化，需要重新加载医院数据
                    }
                    break;
                case R.id.idCounty://县、区
                    Area countyArea = countyData.get(pos);
                    String countyId = countyArea.getId();
                    boolean countyFlag = false;
                    if("".equals(countyId)){//不需要指定县区，上一级区域
                        // A municipality fills countyData directly and hides the city row, so
                        // the fallback id is then the province's.
                        Area cityOneArea = (Area)(cityFL.getVisibility() == View.VISIBLE ? city : provice).getSelectedItem();
                        areaId = cityOneArea.getId();
                    }else{
                        countyFlag = true;
                        areaId = countyId;
                    }
                    countyTV.setText(countyArea.getName());
                    // Same rule as for cities: only a concrete county reloads hospitals.
                    if(type == areaFlag && countyFlag){
                        getHospitalData();//地区变化，需要重新加载医院数据
                    }
                    break;
                case R.id.idHospitalLevel://医院等级
                    Dict dictTemp = hospitalLevelData.get(pos);
                    String hospitalLevelValue = dictTemp.getValue();
                    // The placeholder level has an empty value and is stored as the sentinel "1".
                    if("".equals(hospitalLevelValue)){
                        rankValue = "1";//表示不限
                    }else{
                        rankValue = hospitalLevelValue;
                    }
                    hospitalLevelTV.setText(dictTemp.getLabel());
                    // hospitalLevelFlag is 0 for the first event, so the initial placeholder
                    // selection does not repeat the load that initData already made.
                    if(hospitalLevelFlag == 1){
                        getHospitalData();//医院等级变化，需要重新加载医院数据
                    }else{
                        hospitalLevelFlag = 1;
                    }
                    break;
                // The remaining cases only copy the chosen label into the row's TextView; the
                // query reads the spinners themselves later.
                case R.id.idHospitalSp:
                    hospitalTV.setText(hospitalData.get(pos).getName());
                    break;
                case R.id.idOffice:
                    officeTV.setText(officeData.get(pos).getName());
                    break;
                case R.id.idJobTitle:
                    jobTitleTV.setText(jobTitleData.get(pos).getLabel());
                    break;
                case R.id.idRegistration:
                    registrationTV.setText(registrationData.get(pos).getLabel());
                    break;
                case R.id.idAges:
                    agesTV.setText(agesData.get(pos).getName());
                    break;
                case R.id.idSpecialistLevel:
                    specialistLevelTV.setText(specialistLevelData.get(pos).getLabel());
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
	
	/**
	 * 跳转排名数据查询界面
	 * @param type
	 */
	private void toHospitalRankingActivity(int type){
	    Intent intent = new Intent();
        intent.setClass(appContext, HospitalRankingActivity.class);
        switch (type) {
        case 1:
            intent.putExtra("type", 1);
            break;
        case 2:
            intent.putExtra("type", 2);
            // The list is copied so that removing the placeholder leaves the office spinner
            // untouched.
            ArrayList<Office> sendData = new ArrayList<Office>();
            sendData.addAll(officeData);
            int size = sendData.size();
            // With the placeholder and 3 offices, size is 4 and technicalData carries 3 entries.
            // With an empty list, technicalData is left out.
            if(size > 0){
                sendData.remove(0);
                intent.putExtra("technicalData", JSON.toJSONString(sendData));
            }
            // DataSize is the size before the placeholder is removed, so it is one more than the
            // number of entries in technicalData whenever that extra is present.
            intent.putExtra("DataSize", size);
            break;
        default:
            break;
        }
        
        startActivity(intent);
	}
	
	//数据排序比较器
	private class MyCompare implements Comparator<Dict>{
        @Override
        public int compare(Dict dic1, Dict dic2) {
            if(dic1.getSort() > dic2.getSort()){
                return -1;
            }
            else if(dic1.getSort() == dic2.getSort()){
                return 0;
            }else{
                return 1;
            }
        }
    }
}
