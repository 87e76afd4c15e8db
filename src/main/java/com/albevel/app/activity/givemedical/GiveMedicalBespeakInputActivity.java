/*
 * Collects and submits a medical appointment form: name, phone, disease, drug name and quantity,
 * region, pickup style (store pickup or home delivery) and prescription images. It works either as
 * a new booking or as an edit of a record passed in the intent. onCreate wires the views, loads
 * the disease and region lists through web-service callbacks, and in new mode prefills name and
 * phone from the user profile; AMap location fixes fill the coordinate that submission needs.
 * Submission takes two network passes on worker threads: checkData validates and builds the shared
 * params map, submitData posts it and hands the flag and applyID to submitHandler, then
 * uploadImage posts the same params with image files, recording them in the upload table if that
 * pass fails. Wheel listeners keep provinceId, cityId and countyId in step with the region picker.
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
import com.albevel.app.bean.GiveMedicalInputParam;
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
 * 义诊预约录入.
 */
public class GiveMedicalBespeakInputActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener {

	/**
	 * Sent as the dialog "type" extra and read back in handleDialogData; any other type value is
	 * treated as the pickup style list.
	 */
	public final static int DISEASE_DIALOG_TYPE = 1; // 疾病列表对话框
	public final static int STYLE_DIALOG_TYPE = 2; // 取药方式对话框
	/**
	 * Request code for the drug-store picker, whose result carries the storeName and storeId
	 * extras.
	 */
	public final static int DRUG_STORE_CODE = 5000; //选择药房响应码
	
	/**
	 * Inflated root view, also handed to AreaSelectUtil and ImageSelectUtil when they are built in
	 * initData.
	 */
	private View parentView;
	private TextView title;
	private EditText nameET,phoneET,drugNameET,drugNumET,addressET;
	private TextView diseaseTV,areaTV,styleTV,drugStoreTV,imageNum,imageMsg;
	private Button submitBtn;
	private RelativeLayout cameraRL; // 拍照
	private RecyclerView imageRV; // 图片列表
	private LinearLayout diseaseLL,areaLL,styleLL,drugStoreLL,addressLL; // 选择疾病与取药方式、地域、地址
	
	private Context mContext;
	private AppContext appContext;
	/**
	 * Request parameters shared by checkData, submitHandler and the image-upload thread; rebuilt
	 * on each submit.
	 */
	private Map<String, Object> params;
	private AreaSelectUtil areaSelectUtil;
	private ArrayList<Dict> diseaseDatas; // 疾病列表数据
	/**
	 * Label lists passed to DialogListActivity. diseases is filled in the same order as
	 * diseaseDatas, so a returned position indexes both; the order of styles defines selectStyle.
	 */
	private ArrayList<String> diseases,styles;
	private Dict selectDisease; // 选择的疾病
	/**
	 * -1 means nothing chosen, which checkData rejects; 0 is store pickup and 1 is home delivery.
	 */
	private int selectStyle = -1; // 选择的取药方式
	/**
	 * An empty string marks an unset value; checkData treats empty store, province or city ids as
	 * missing.
	 */
	private String selectDrugStoreId = "", provinceId = "", cityId="", countyId = ""; // 选择的药房Id及省、市、县(区)Id
	
	/**
	 * Read from the "updateFlag" extra; true selects edit mode, which also needs a bespeakRecord
	 * extra.
	 */
	private boolean updateFlag; // 修改预约标识
	/**
	 * Null until the first location fix; checkData refuses to submit while it is null.
	 */
	private Coordinate coordinate; // 坐标
	private GiveMedicalInputParam param; // 预约信息
	private GiveMedicalBespeakRecord bespeakRecord; // 预约记录
	
	private ImageSelectUtil imageSelectUtil; // 图像选择对象(本地图库与拍照)
	private ImageUploadAdapter imageAdapter; // 图片展示适配器
	private ArrayList<UploadImage> images; // 图片列表(展示)
	/**
	 * Server images of the record being edited; deleting one in the strip removes it here, and
	 * whatever remains is sent as oldPics.
	 */
	private ArrayList<UploadImage> oldImages; // 旧图片对象数组(数据来源于网络)
	/**
	 * Snapshot of images taken at submit; in edit mode, entries whose path matches an old image
	 * are removed, so only new local images are sent.
	 */
	private ArrayList<UploadImage> uploadImages; // 待上传的新图片(提交时由图片列表复制,展示列表不变)
	
	private String uploadDir; // Application专属上传目录
	private UploadDao uploadDao; // 上传数据库操作对象
	
	/**
	 * Created in each startLocation, then released and set to null in stopLocation.
	 */
	private LocationManagerProxy aMapLocManager = null; // 高德地图

	/**
	 * initView must run first because initData and initListener use the views it looks up;
	 * initListener comes after initData because it attaches to the areaSelectUtil and imageAdapter
	 * that initData creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_give_medical_bespeak_input, null);
		setContentView(parentView);
		// 初始化
		initView();
		initData();
		initListener();
	}
	
	/**
	 * Location starts on each resume and stops on pause; onLocationChanged also stops it after the
	 * first non-null fix, so a resume normally yields one fresh coordinate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//定位
		startLocation();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 停止定位
		stopLocation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled picker leaves the current choices
		// unchanged.
		if (resultCode != RESULT_OK) { return; }
		
		switch (requestCode) {
			case ImageSelectUtil.ALBUM_ACTION_CODE: // 图库 --> 赋值至图像列表
				handleAlbumData(data);
				break;
			case ImageSelectUtil.CAMERA_ACTION_CODE: // 拍照
				handleTakePhotoData();
				break;
			case ConfigConstants.DIALOG_ACTIVITY_CODE: // 疾病或取药方式列表
				handleDialogData(data);
				break;
			case DRUG_STORE_CODE: // 选择药房
				// Store pickup is index 0, so the returned name and id go to the store row; the
				// address argument is not used for that index.
				setStyleContentShow(0, data.getStringExtra("storeName"), data.getStringExtra("storeId"), "");
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_Upload_Image_CameraRL: // 拍照
			imageSelectUtil.show(); // 显示图像选择对话框
			break;
		case R.id.id_Give_Medical_Bespeak_Input_DiseaseLL: // 疾病选择
			openListDialog(DISEASE_DIALOG_TYPE);
			break;
		case R.id.id_Give_Medical_Bespeak_Input_StyleLL: // 取药方式
			openListDialog(STYLE_DIALOG_TYPE);
			break;
		case R.id.id_Give_Medical_Bespeak_Input_DrugStoreLL: // 药房选择
			Intent drugIntent = new Intent(mContext,GiveMedicalInputDrugStore.class);
			// The cast selects the Parcelable overload of putExtra; coordinate is still null if no
			// fix has arrived, and the current store id is passed along with it.
			drugIntent.putExtra("coordinate", (Parcelable) coordinate);
			drugIntent.putExtra("storeId", selectDrugStoreId);
			startActivityForResult(drugIntent, DRUG_STORE_CODE);
			break;
		case R.id.id_Give_Medical_Bespeak_Input_AreaLL: // 区域选择
			areaSelectUtil.show();
			// Turns the area label blue while the picker is open; PWCloseListener sets the final
			// color on dismiss.
			areaTV.setTextColor(getResources().getColor(R.color.common_blue));
			break;
		case R.id.id_Give_Medical_Bespeak_Input_SubmitBtn: // 预约提交
			checkData();
			break;
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Stores the fix in AppContext and updates the existing coordinate in place instead of
		// replacing it, then stops updates, so each start takes one fix.
		if (amapLocation != null) {
			appContext.setLocation(amapLocation);
			if (coordinate == null) {
				coordinate = new Coordinate(amapLocation.getLongitude(), amapLocation.getLatitude(), Coordinate.COORDINATE_TYPE_GAODE);
			} else {
				coordinate.setLongitude(amapLocation.getLongitude());
				coordinate.setLatitude(amapLocation.getLatitude());
			}
			// 停止定位
			stopLocation();
		}
	}
	
	/**
	 * The remaining listener callbacks are required by the interface and left empty; only the
	 * AMapLocation callback above carries fixes here.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	/**
	 * 初始化界面
	 */
	private void initView(){
		findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
		title = (TextView) findViewById(R.id.title); // 标题栏
		nameET = (EditText) findViewById(R.id.id_Give_Medical_Bespeak_Input_Name);
		phoneET = (EditText) findViewById(R.id.id_Give_Medical_Bespeak_Input_Phone);
		drugNameET = (EditText) findViewById(R.id.id_Give_Medical_Bespeak_Input_DrugName);
		drugNumET = (EditText) findViewById(R.id.id_Give_Medical_Bespeak_Input_DrugNum);
		addressLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Bespeak_Input_AddressLL);
		addressET = (EditText) findViewById(R.id.id_Give_Medical_Bespeak_Input_Address);
		diseaseLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Bespeak_Input_DiseaseLL);
		diseaseTV = (TextView) findViewById(R.id.id_Give_Medical_Bespeak_Input_Disease);
		areaLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Bespeak_Input_AreaLL);
		areaTV = (TextView) findViewById(R.id.id_Give_Medical_Bespeak_Input_Area);
		styleLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Bespeak_Input_StyleLL);
		styleTV = (TextView) findViewById(R.id.id_Give_Medical_Bespeak_Input_Style);
		drugStoreLL = (LinearLayout) findViewById(R.id.id_Give_Medical_Bespeak_Input_DrugStoreLL);
		drugStoreTV = (TextView) findViewById(R.id.id_Give_Medical_Bespeak_Input_DrugStore);
		cameraRL = (RelativeLayout) findViewById(R.id.id_Upload_Image_CameraRL);
		imageRV = (RecyclerView) findViewById(R.id.id_Upload_Image_RV);
		imageNum = (TextView) findViewById(R.id.id_Upload_Image_Num);
		imageMsg = (TextView) findViewById(R.id.id_Upload_Image_Msg); // 图片提示语
		submitBtn = (Button) findViewById(R.id.id_Give_Medical_Bespeak_Input_SubmitBtn);
		
		// Horizontal thumbnail strip; setHasFixedSize lets RecyclerView skip relayout of the strip
		// when item contents change.
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		imageRV.setLayoutManager(manager);
		imageRV.setHasFixedSize(true);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		
		appContext = (AppContext) getApplication();
		mContext = this;
		Intent intent = getIntent();
		updateFlag = intent.getBooleanExtra("updateFlag", false);
		diseaseDatas = new ArrayList<Dict>(); // 疾病列表集合
		diseases = new ArrayList<String>();
		
		styles = new ArrayList<String>();
		// Order matters: index 0 must stay store pickup and 1 home delivery, matching
		// setStyleShow, checkData and the getWay value.
		styles.add("药店自取"); // 药店自取
		styles.add("送货上门"); // 送货上门
		
		areaSelectUtil = new AreaSelectUtil(this, parentView);
		
		images = new ArrayList<UploadImage>();
		// The adapter and imageSelectUtil receive the same images list, so changes made through
		// either are seen by the other and by checkData.
		imageAdapter = new ImageUploadAdapter(appContext, this, images,ConfigConstants.GIVE_MEDICAL_IMG_MAX_SIZE);
		imageRV.setAdapter(imageAdapter);
		
		// Directory where uploadImage writes the renamed image copies before sending them.
		uploadDir = AbFileUtil.getUploadDir(GiveMedicalBespeakInputActivity.this);
		uploadDao = new UploadDao(GiveMedicalBespeakInputActivity.this,AppDBHelperUtil.HELPER_VERSION);
		
		imageSelectUtil = new ImageSelectUtil(GiveMedicalBespeakInputActivity.this, ConfigConstants.GIVE_MEDICAL_IMG_MAX_SIZE, parentView, images);
		imageMsg.setText("请上传病历、处方,最多可上传6张");
		
		// The disease list loads in both modes; in edit mode its callback also reads param, which
		// initBespeakRecordData sets during this same call.
		getDiseaseData();
		
		if (updateFlag) {
			initBespeakRecordData(intent); // 预约记录数据
		} else {
			// New booking: load provinces with parent id "1" as wheel type 2, default to store
			// pickup, and prefill name and phone from the profile.
			getAreaData("1",2);
			setStyleShow(0);
			title.setText("我要预约");
			
			getUserInfo();
		}
	}
	
	/**
	 * 预约数据初始化
	 * @param intent
	 */
	private void initBespeakRecordData(Intent intent) {
		
		title.setText("预约修改");
		// Edit mode requires a bespeakRecord extra; its param holds every value shown in the form.
		bespeakRecord = intent.getParcelableExtra("bespeakRecord");
		param = bespeakRecord.getParam();
		
		oldImages = new ArrayList<UploadImage>();
		
		// Starts a chain: provinces load with the saved province preselected, then its cities,
		// then its counties, each request made from the previous response.
		provinceId = param.getProvinceId(); cityId = param.getCityId();
		// County is optional, so a null county id becomes empty to match the unset convention.
		countyId = param.getCountyId() == null ? "" : param.getCountyId();
		// 初始化区域数据
		initAreaData("1", provinceId, 2);
		
		nameET.setText(param.getName());
		phoneET.setText(param.getPhone());
		drugNameET.setText(param.getDrugName());
		// Appending "" turns the numeric quantity into text.
		drugNumET.setText(param.getDrugNum()+"");
		// The stored pickup style is 1-based, as getWay is sent, so subtracting 1 gives the styles
		// index; e.g. a stored 2 shows home delivery.
		setStyleShow(param.getGetStyle()-1);
		
		DrugStore drugStore = param.getDrugStore();
		// Passes the selectStyle just set, so only the field for that style is filled; the record
		// must carry a drug store object even for delivery, because its name and id are read here.
		setStyleContentShow(selectStyle, drugStore.getName(), drugStore.getId(), param.getAddress());
		areaTV.setTextColor(Color.BLACK);
		
		for (String url : param.getImageUrls()) {
			// Existing images have a URL and no local file; checkData later matches them by path
			// to keep them out of the upload.
			UploadImage iImage = new UploadImage(url, null);
			oldImages.add(iImage);
			images.add(iImage);
		}
		
		imageAdapter.notifyDataSetChanged();
		setImageShow(true);
		
		// Uses the same format as the wheel listeners: province-city, plus -county when a county
		// name exists.
		String countyName = param.getCountyName();
		if (TextUtils.isEmpty(countyName)) {
			areaTV.setText(param.getProvinceName()+'-'+param.getCityName());
		} else {
			areaTV.setText(param.getProvinceName()+'-'+param.getCityName()+'-'+param.getCountyName());
		}
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener() {
		
		diseaseLL.setOnClickListener(this);
		areaLL.setOnClickListener(this);
		styleLL.setOnClickListener(this);
		drugStoreLL.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		cameraRL.setOnClickListener(this);
		
		
		// Wheel listeners keep the id fields and the area label in step with the picker; the
		// dismiss listener only sets the label color.
		areaSelectUtil.setProvinceScrollListener(new AreaProvinceScrollListener());
		areaSelectUtil.setCityScrollListener(new AreaCityScrollListener());
		areaSelectUtil.setCountyScrollListener(new AreaCountyScrollListener());
		
		areaSelectUtil.setDismissListener(new PWCloseListener());
		// Item clicks open a preview or the image source dialog; delete clicks also keep oldImages
		// in step in edit mode.
		imageAdapter.setImageOnCLickListener(new ImageItemOnClickListener());
		imageAdapter.setImageDeleteListener(new ImageItemDeleteOnClickListener());
	}
	
	/**
	 * 初始化区域数据
	 * @param pid
	 * @param id
	 * @param type
	 */
	private void initAreaData(String pid,final String id,final int type) {
		
		// Edit-mode loader: after each level loads, it preselects id in the wheel for that type
		// and requests the next level. Types are 2 province, 3 city and 4 county, and type 4 ends
		// the chain.
		WebServiceParams params = areaSelectUtil.getWebServiceParams(pid);
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) { // 成功
					JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
					JSONArray dataArray = jsonObject.getJSONArray("dataList");
					
					ArrayList<Area> areas = areaSelectUtil.handleAreaData(dataArray);
					areaSelectUtil.initAreaData(type,areas,id);
					
					switch (type) {
						case 2: // 初始化市数据
							// The next level's parent is the saved province and the id to
							// preselect is cityId; the county step below follows the same pattern
							// with the saved city.
							initAreaData(param.getProvinceId(), cityId, 3);
							break;
						case 3: // 初始化县(区)数据
							initAreaData(param.getCityId(), countyId, 4);
							break;
					}
					
				} else { // 失败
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
					// On failure the level is still initialised, with no data, and the chain stops
					// because no further request is made.
					areaSelectUtil.initAreaData(type,null,id);
				}
			}
		});
	}
	
	/**
	 * 获取区域信息
	 */
	private void getAreaData(String pid, final int type) {
		
		// Used for user-driven changes: replaces one wheel's items without preselecting anything;
		// pid is the parent area whose children are fetched.
		WebServiceParams params = areaSelectUtil.getWebServiceParams(pid);
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) { // 成功
					JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
					JSONArray dataArray = jsonObject.getJSONArray("dataList");
					
					ArrayList<Area> areas = areaSelectUtil.handleAreaData(dataArray);
					switch (type) {
					case 2: // 更新省数据
						areaSelectUtil.updateProvince(areas);
						break;
					case 3: // 更新市数据
						areaSelectUtil.updateCity(areas);
						break;
					case 4: // 更新县(区)数据
						areaSelectUtil.updateCounty(areas);
						break;
					}
				} else { // 失败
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
		
		// Request with no parameters, only the method name; the response's dataList is parsed into
		// Dict entries.
		WebServiceParams params = new WebServiceParams(null, "getChronicDiseases");
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
					JSONArray array = jsonObject.getJSONArray("dataList");
					// Entries are appended to the list, and the only call is from initData.
					diseaseDatas.addAll(JSON.parseArray(array.toJSONString(), Dict.class));
					if (updateFlag) {
						for (Dict dict : diseaseDatas) {
							diseases.add(dict.getLabel());
							// Compares the record's stored disease value with each Dict value and
							// selects the matching entry.
							if (dict.getValue().equals(param.getDisease())) {
								setDiseaseShow(dict);
							}
						}
					} else {
						for(Dict dict : diseaseDatas) {
							diseases.add(dict.getLabel());
						}
					}
				} else { // 失败
					showToastMessage("获取疾病数据失败!!");
				}
			}
		});
	}
	
	/**
	 * 处理列表对话框的选择结果(疾病或取药方式)
	 * @param data
	 */
	private void handleDialogData(Intent data) {
		// A missing type defaults to 0 and takes the style branch; a missing position defaults to
		// 0.
		int type = data.getIntExtra("type", 0); 
		if (type == DISEASE_DIALOG_TYPE) { // 疾病
			int position = data.getIntExtra("position", 0);
			// The position indexes diseaseDatas directly, which relies on diseases and
			// diseaseDatas sharing their order.
			setDiseaseShow(diseaseDatas.get(position));
		} else { // 取药方式
			int position = data.getIntExtra("position", 0);
			setStyleShow(position);
		}
	}
	
	/**
	 * 跳转列表对话框
	 */
	private void openListDialog(int type) {
		Intent styleIntent = new Intent(mContext, DialogListActivity.class);
		
		if (type == DISEASE_DIALOG_TYPE) { // 疾病
			// indexOf gives -1 while no disease is chosen, the same "none" value that selectStyle
			// uses in the style branch.
			styleIntent.putExtra("position", diseaseDatas.indexOf(selectDisease));
			styleIntent.putExtra("data", diseases);
			styleIntent.putExtra("type", type);
			styleIntent.putExtra("title", "疾病选择");
		} else { // 取药方式选择
			styleIntent.putExtra("position", selectStyle);
			styleIntent.putExtra("data", styles);
			styleIntent.putExtra("type", type);
			styleIntent.putExtra("title", "取药方式");
		}
		startActivityForResult(styleIntent, ConfigConstants.DIALOG_ACTIVITY_CODE);
	}
	
	/**
	 * 设置图像的显示状态
	 * @param show true：显示，false：隐藏
	 */
	private void setImageShow(boolean show) {
		// Showing the strip hides the camera tile; the counter shows the current count over 12.
		if (show) {
			cameraRL.setVisibility(View.GONE);
			imageRV.setVisibility(View.VISIBLE);
			imageNum.setVisibility(View.VISIBLE);
			imageNum.setText(images.size()+"/12");
		} else {
			cameraRL.setVisibility(View.VISIBLE);
			imageRV.setVisibility(View.GONE);
			imageNum.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 处理拍照后的信息
	 */
	private void handleTakePhotoData() {
		File imageFile = imageSelectUtil.getPhotoFile();
		// A null file is ignored without a message; an empty path shows a toast instead.
		if (imageFile != null) {
			String imagePath = imageFile.getPath();
			if (TextUtils.isEmpty(imagePath)) {
				showToastMessage("没有找到拍照后的图片!!");
			} else {
				images.add(new UploadImage(imagePath, imageFile));
				setImageShow(true);
				imageAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 显示取药方式
	 * @param position
	 */
	private void setStyleShow(int position) {
		// The position must be a valid styles index, 0 or 1, or styles.get throws.
		selectStyle = position;
		styleTV.setTextColor(Color.BLACK);
		styleTV.setText(styles.get(selectStyle));
		// Switching to store pickup clears the address, and switching to delivery clears the store
		// id and resets its label, so the unselected style's value is blank when sent.
		if (selectStyle == 0) { // 药店自取
			drugStoreLL.setVisibility(View.VISIBLE);
			addressLL.setVisibility(View.GONE);
			addressET.setText("");
		} else { // 送货上门
			drugStoreLL.setVisibility(View.GONE);
			addressLL.setVisibility(View.VISIBLE);
			selectDrugStoreId = "";
			
			drugStoreTV.setTextColor(getResources().getColor(R.color.tint_black));
			drugStoreTV.setText("选择您附近的药店");
		}
	}
	
	/**
	 * 设置取药方式显示内容
	 * @param index 取药方式
	 * @param name 药房名称
	 * @param id 药房Id
	 * @param address 送货地址
	 */
	private void setStyleContentShow(int index, String name,String id, String address) {
		// Index -1 or any value other than 0 and 1 changes nothing.
		switch (index) {
		case 0:
			selectDrugStoreId = id;
			drugStoreTV.setTextColor(Color.BLACK);
			drugStoreTV.setText(name);
			break;
		case 1:
			addressET.setText(address);
			break;
		}
	}
	
	/**
	 * 设置疾病信息
	 * @param dict
	 */
	private void setDiseaseShow(Dict dict) {
		selectDisease = dict;
		diseaseTV.setTextColor(Color.BLACK);
		diseaseTV.setText(selectDisease.getLabel());
	}
	
	/**
	 * 处理获取相册后的内容信息
	 * @param data
	 */
	private void handleAlbumData(Intent data) {
		// The album picker returns the whole selection, so the list is replaced rather than
		// appended to.
		images.clear();
		images.addAll((ArrayList<UploadImage>)data.getSerializableExtra("images"));
		setImageShow(true);
		imageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		
		// Only requests the profile when checkNetworkConnected passes; otherwise the fields stay
		// empty.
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
					// 0 is success, 4 is an expired login routed through loginFailure, and
					// anything else shows a failure toast.
					switch (msg.what) {
					case 0: // 成功
						String resultStr = msg.obj.toString();
						if (TextUtils.isEmpty(resultStr)) {
							showToastMessage("获取个人信息失败!!");
						} else {
							UserInfo userInfo = JSON.parseObject(resultStr, UserInfo.class);
							// Name comes from the profile's real name and phone from its nested
							// user; the fields stay unchanged when either object is missing.
							if (userInfo != null && userInfo.getUser() != null) {
								nameET.setText(userInfo.getRealName());
								phoneET.setText(userInfo.getUser().getPhone());
							}
						}
						break;
					case 4: // 登录失效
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
	 * 检测输入内容
	 */
	private void checkData() {
		
		// Checks run in a fixed order and stop at the first failure, so each tap reports only one
		// problem.
		String name = nameET.getText().toString().trim();
		if (name.length() == 0) {
			showToastMessage("请输入您的姓名!!");
			return;
		}
		
		String phone = phoneET.getText().toString().trim();
		if (!StringUtils.isPhone(phone)){
			showToastMessage("请输入正确的电话号码(手机要11位,座机前面要加上区号)!!");
			return;
		}
		
		String drugNum = drugNumET.getText().toString().trim();
		if (drugNum.length() == 0) {
			showToastMessage("请输入您需要的药品数量!!");
			return;
		}
		
		if (selectDisease == null) {
			showToastMessage("请选择您的疾病!!");
			return;
		}
		
		String address = addressET.getText().toString().trim();
		// -1 means no style chosen, 0 needs a store id, and 1 needs a delivery address.
		switch (selectStyle) {
		case -1:
			showToastMessage("请选择您的取药方式!!");
			return;
		case 0: // 选药房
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
		
		// County may stay empty, but province and city are required.
		if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId)) {
			closeWaitDialog();
			showToastMessage("请选择您所在地区!!");
			return;
		}
		
		String drugName = drugNameET.getText().toString().trim();
		if (drugName.length() == 0) {
			showToastMessage("请输入您要预定的药品名称!!");
			return;
		}
		
		if (images.size() == 0) {
			showToastMessage("请上传处方或病理图片!!");
			return;
		}
		
		if(!checkNetworkConnected(appContext)) { 
			return;
		}
		
		// Without a fix the submit is refused and location is restarted, so a later tap can
		// succeed.
		if (coordinate == null) {
			showToastMessage("获取当前位置信息失败!!");
			startLocation();
			return;
		}
		
		// 请求参数
		params = new HashMap<String, Object>();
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
		// selectStyle+1 is evaluated before the string join, e.g. 0 gives "1" for store pickup and
		// 1 gives "2" for delivery.
		params.put("getWay", selectStyle+1+"");
		params.put("x",coordinate.getLongitudeString());
		params.put("y",coordinate.getLatitudeString());
		params.put("chronicDisease",selectDisease.getValue());
		params.put("drugName",drugName);
		showWaitDialog("正在提交,请等待...");
		// A copy, so pruning the upload list leaves the displayed images unchanged.
		uploadImages = new ArrayList<UploadImage>(images);
		
		if (updateFlag) { // 预约修改
			// Builds oldPics as a comma-separated list of kept server paths, e.g. paths a and b
			// give "a,b". Each kept path is also removed from uploadImages; the break right after
			// remove stops iterating over the changed list.
			StringBuilder builder = new StringBuilder("");
			for(UploadImage iImage : oldImages) {
				if (builder.length() > 0) {
					builder.append(",");
					builder.append(iImage.getImagePath());	
				} else {
					builder.append(iImage.getImagePath());
				}
				
				for (UploadImage image : uploadImages) {
					if (iImage.getImagePath().equals(image.getImagePath())) {
						uploadImages.remove(image);
						break;
					}
				}
			}
			params.put("oldPics",builder.toString());
			params.put("applyID", bespeakRecord.getId()); // 预约Id
			submitData();
			
		} else { // 预约新建
			// New bookings send empty oldPics and applyID; the id the server returns is put into
			// params before the image pass.
			params.put("oldPics","");
			params.put("applyID","");
			submitData();
		}
	}
	
	/**
	 * 提交数据
	 */
	private void submitData() {
		
		// First pass posts only the form fields, with no files; the flag and applyID reach the
		// main thread through submitHandler.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				Bundle bundle = new Bundle();
				try {
					String result = ApiClient.uploadInfo(appContext, params, null, URLs.GIVE_MEDICAL_BESPEAK);
					JSONObject jsonObject = JSONObject.parseObject(result);
					bundle.putString("applyId", jsonObject.getString("applyID"));
					bundle.putInt("flag", jsonObject.getIntValue("flag"));
					
				} catch (AppException e) {
					// Failures map to flag values other than 0 and 4, so submitHandler reports
					// them as a generic failure.
					bundle.putInt("flag", 0xFFFF);
				} catch (Exception e) {
					bundle.putInt("flag", -1);
				}
				message.setData(bundle);
				submitHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 提交消息接收
	 */
	private Handler submitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closeWaitDialog();
			Bundle bundle = msg.getData();
			String applyId = bundle.getString("applyId");
			switch (bundle.getInt("flag")) {
			case 0: // 提交成功,上传图片
				// In edit mode params already holds the record id; a new booking takes the id just
				// returned so the image pass targets it.
				if (!updateFlag) {	
					params.put("applyID", applyId);
				} 
				// uploadImage also closes the form with RESULT_OK.
				uploadImage(applyId);
				break;
			case 4: // 登录失效
				showToastMessage(R.string.login_failure);
				appContext.loginFailure(mContext);
				break;
			default:
				showToastMessage("提交失败，请重试!!");
				break;
			}
		}
	};
	
	/**
	 * 上传图片
	 * @param applyId 预约Id
	 */
	private void uploadImage(final String applyId) {
		new Thread() {
			@Override
			public void run() {
				// Each copy is named applyId_index.type, e.g. applyId 42, the third image and type
				// jpg give 42_2.jpg; that name is the map key.
				Map<String, File> files = new HashMap<String, File>();
				for(int i = 0; i < uploadImages.size(); i ++){
					UploadImage image = uploadImages.get(i);
					File imageFile = ImageUtils.createImageFile(image.getImagePath(),uploadDir,applyId+"_"+i+"."+image.getImageType());
					files.put(imageFile.getName(), imageFile);
				}
				try {
					String result = ApiClient.uploadInfo(appContext, params, files, URLs.GIVE_MEDICAL_BESPEAK);
					// Flag 0 deletes the temporary copies; any other flag or an exception falls
					// through to saving applyId, the URL and the files in the upload table.
					if (JSONObject.parseObject(result).getIntValue("flag") == 0) { // 上传成功,删除生成的图片文件
						ImageUtils.deleteFiles(files);
						return;
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 图片以及参数信息添加至数据库
				uploadDao.addUploadData(applyId, URLs.GIVE_MEDICAL_BESPEAK, files);
			}
		}.start();
		
		// The activity finishes right after starting the thread, without waiting for the image
		// upload.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 图像项删除事件
	 */
	private class ImageItemDeleteOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag holds the clicked item's adapter position.
			int position = (Integer) v.getTag();
			// In edit mode a deleted server image is also dropped from oldImages, which leaves it
			// out of oldPics.
			if (updateFlag) { // 预约修改状态 
				UploadImage iImage = images.get(position);
				for(UploadImage image : oldImages) {
					if (image.getImagePath().equals(iImage.getImagePath())) {
						oldImages.remove(image);
						break;
					}
				}
			}
			
			images.remove(position);
			imageAdapter.notifyItemRemoved(position);
			// Rebinds the items from the removed position onward after the removal.
			imageAdapter.notifyItemRangeChanged(position, imageAdapter.getItemCount());
			
			int size = images.size();
			// Removing the last image brings back the camera tile.
			if (size == 0) {
				setImageShow(false);
			} else {
				imageNum.setText(size+"/12"); // 更新上传图片个数
			}
		}
	}
	
	/**
	 * 图片项点击事件
	 */
	private class ImageItemOnClickListener implements View.OnClickListener {

		public ImageItemOnClickListener(){}
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			int size = images.size();
			// A position equal to images.size() is the slot one past the last image, which opens
			// the image source dialog instead of a preview.
			if (position == size) {
				imageSelectUtil.show(); // 显示图像加载方式对话框
			} else {
				showBigImage(images, new ArrayList<String>(), position);
			}
		}
	}
	
	/**
	 * 区域对象省份滚轮监听事件
	 */
	private class AreaProvinceScrollListener implements OnWheelScrollListener {
		
		@Override
		public void onScrollingStarted(WheelView wheel) {}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			Area province = areaSelectUtil.getmCurrentProvince();
			// Any province change clears the city and county ids; with a province, its cities are
			// fetched and the label shows only the province until a city is picked.
			cityId = ""; countyId = "";
			if (province == null) {
				provinceId = "";
				areaTV.setText("请选择您所在地区(省市区)");
				areaSelectUtil.updateCity(null);
			} else {
				provinceId = province.getId();
				getAreaData(province.getId(), 3);
				areaTV.setText(province.getName());
			}
		}
	}
	
	/**
	 * 区域对象市滚轮监听事件
	 */
	private class AreaCityScrollListener implements OnWheelScrollListener {
		
		@Override
		public void onScrollingStarted(WheelView wheel) {}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			Area province = areaSelectUtil.getmCurrentProvince();
			if (province != null) {
				String provinceName = province.getName();
				Area city = areaSelectUtil.getmCurrentCity();
				// A city change clears the county id; with no city, the county wheel is emptied as
				// well.
				countyId = "";
				if (city == null) {
					areaTV.setText(provinceName);
					areaSelectUtil.updateCounty(null);
					cityId = "";
				} else {
					cityId = city.getId();
					getAreaData(city.getId(), 4);
					areaTV.setText(provinceName+'-'+city.getName());
				}
			}
		}
	}
	
	/**
	 * 区域对象县(区)滚轮监听事件
	 */
	private class AreaCountyScrollListener implements OnWheelScrollListener {

		@Override
		public void onScrollingStarted(WheelView wheel) {}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			Area province = areaSelectUtil.getmCurrentProvince();
			Area city = areaSelectUtil.getmCurrentCity();
			// Nothing changes unless both a province and a city are selected.
			if (province!= null && city != null) { // 省、市不为空
				String provinceName = province.getName();
				String cityName = city.getName();
				
				Area county = areaSelectUtil.getmCurrentCounty();
				if (county == null) {
					areaTV.setText(provinceName+'-'+cityName);
					countyId = "";
				} else {
					countyId = county.getId();
					areaTV.setText(provinceName+'-'+cityName+'-'+county.getName());
				}
			}
		}
	}
	
	/**
	 * 区域对话框关闭事件
	 */
	private class PWCloseListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() { // 更新地区信息显示界面状态
			// Black when a province is chosen, the grey tint otherwise.
			if (areaSelectUtil.getmCurrentProvince() != null) {
				areaTV.setTextColor(Color.BLACK);
			} else {
				areaTV.setTextColor(getResources().getColor(R.color.tint_black));
			}
		}
	}
	
	/**
	 *  开始定位.
	 */
	private void startLocation() {
		// Gets the proxy and registers this activity for updates at the interval and distance
		// given below; stopLocation undoes both steps.
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// 参数依次为定位provider、时间间隔(毫秒)、距离间隔(米)、定位监听者
		aMapLocManager.requestLocationData(
				"lbs", 5000, 10, this);
	}
	
	/**
	 *  销毁定位.
	 */
	private void stopLocation(){
		// A second call finds the field null and only repeats the null assignment.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}
}
