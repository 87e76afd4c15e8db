/*
 * Collects a drug order (drug name, maker, spec, count, contact name, phone, street, area, an
 * optional remark, photos and one MP3 voice note) and posts it to the recipe endpoint in two
 * stages. submitDataCheck validates the fields and requires a location fix, then submitCommonData
 * posts the text on a worker thread and hands the reply to submitHandle on the UI thread. When
 * photos or a recording exist, the returned preID drives submitOtherData, which uploads the files
 * under names built from that id and records them through UploadDao if that upload fails.
 * Recording, the volume icon and the playback animation each run on a Handler that re-posts itself
 * while a flag field stays set. onResume and onPause pair the broadcast registration with location
 * updates, and the saved profile prefills the contact fields and seeds the area wheels.
 */
package com.albevel.app.activity.recipe;

import com.albevel.app.constants.URLs;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.czt.mp3recorder.MP3Recorder;
import com.albevel.app.AppContext;
import com.albevel.app.AppException;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.adapter.recyclerview.ImageUploadAdapter;
import com.albevel.app.api.ApiClient;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.Coordinate;
import com.albevel.app.bean.DrugSearch;
import com.albevel.app.bean.FindDoctorEntity.Area;
import com.albevel.app.bean.UpdateUser;
import com.albevel.app.bean.UploadImage;
import com.albevel.app.bean.User;
import com.albevel.app.bean.UserInfo;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.dao.UploadDao;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.AppDBHelperUtil;
import com.albevel.app.util.FileUtils;
import com.albevel.app.util.ImageUtils;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.Util;
import com.albevel.app.util.popupwindow.AreaSelectUtil;
import com.albevel.app.util.popupwindow.ImageSelectUtil;
import com.albevel.app.widget.areaselect.OnWheelScrollListener;
import com.albevel.app.widget.areaselect.WheelView;
import com.albevel.app.widget.dialog.MyDialog;
import com.albevel.app.widget.dialog.TapeDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// 处方提交
public class RecipeUploadActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {
	/**
	 * The playback icon cycles through three frames, each held this many milliseconds, so one full
	 * cycle takes 1500 ms.
	 */
	private static final int TAPE_PLAY_IMG_TIME = 500; // 音频播放时图像播放的时间间隔
	/**
	 * Action for the receiver that is registered in onResume and unregistered in onPause.
	 */
	private static final String RECIPE_DATA_SUBMIT_ACTION = "recipe_data_submit_action";
	// 录音对话框
	private TapeDialog dialog;
	/**
	 * Kept next to the dialog because the seconds and volume level shown in the recording dialog
	 * are pushed through the builder, not through the dialog itself.
	 */
	private TapeDialog.Builder builder;
	// 录音删除对话框
	private MyDialog deleteDialog;

	private RecyclerView imageRV; // 图片显示的RecyclerView
	private ImageUploadAdapter imageAdapter; // 图片展示适配器

	private EditText contentET; // 输入处方的图文内容的输入框
	private TextView contentNum; // 显示输入字数的文本框
	private LinearLayout contentLL;

	// 处方提交数据的输入框
	private EditText drugNameET; // 药物名称
	private EditText manufacturerET; // 生产厂商
	private EditText quantityET; // 药品规格
	private EditText numberET; // 处方数量 剂
	private EditText nameET; // 姓名
	private EditText phoneET; // 手机
	private EditText addressET; // 地址

	private RelativeLayout cameraRL; // 拍照图片显示的相对布局
	private TextView imageNum; // 选择的图片数量的文本框

	private LinearLayout areaLL; // 地区选择布局
	private TextView areaTV; // 地区选择的文本框

	private LinearLayout tapeStartLL; // 录音开始的线性布局
	private LinearLayout tapeEndLL; // 录音结束的线性布局
	private TextView tapeTime; // 录音时间
	private ImageView tapePlayImg; // 录音播放时候的音响图像
	private ImageButton tapePlayBtn; // 录音播放按钮
	private ImageButton tapeStartBtn; // 录音开始录音按钮
	private ImageButton tapeDeleteBtn; // 录音删除按钮

	private Button submitBtn; // 提交按钮

	/**
	 * Built anew on each submit, on the UI thread; the worker thread in submitCommonData posts its
	 * single result Message here.
	 */
	private Handler submitHandle;

	private String uploadDir; // 上传图片和文件的文件夹

	private View parentView;

	// 上下文中传递过来的数据
	private Context mContext;
	private AppContext appContext;
	/**
	 * The adapter and ImageSelectUtil are given this same list, so every change to it must be
	 * followed by an adapter notify call to keep the strip in step.
	 */
	private ArrayList<UploadImage> images;
	private ImageSelectUtil imageSelectUtil; // 选择图片的辅助类

	/**
	 * While true, tapePlayImgHandle keeps re-posting frames; once it is false, the next message
	 * shows the full-signal frame and ends the chain.
	 */
	private boolean tapePlayImgFlag = false;

	/**
	 * True from startRecord until tapeClose; tapeTimeHandle and tapeImageHandle stop re-posting
	 * once it turns false.
	 */
	private boolean tapeFlag;
	/**
	 * Whole seconds recorded; a value of 0 at confirm discards the recording as too short.
	 */
	private int time;
	private MP3Recorder mp3Recorder; // 录制mp3音频的录音机
	/**
	 * Non-null while a recording is in progress or kept; submitDataCheck reads null here as "no
	 * voice note to upload".
	 */
	private File tapeFile; // 录音文件
	private String tapeDir;
	private MediaPlayer mediaPlayer; // Android播放文件的mediaPlayer
	private boolean tapePlayFlag = false; // 是否播放录音的标志位
	/**
	 * Set when a new player has just been given its data source, so prepare runs only on the first
	 * play and not when resuming after a pause.
	 */
	private boolean isGetTapeData;

	private AreaSelectUtil areaSelectUtil; // 地区选择工具类

	/**
	 * Latitude and longitude stay 0 until the first fix arrives, and submitDataCheck refuses to
	 * submit while either is 0.
	 */
	private Coordinate coordinate = new Coordinate(); // 当前的位置信息
	private LocationManagerProxy aMapLocManager; // 使用高德SDK获取地理信息

	/**
	 * Filled only by setDrugInfo, sent as drugInfoId, and reset to empty after a successful
	 * submit.
	 */
	private String drugId = "";
	/**
	 * The three area names are sent exactly as held here; they are set by the profile reply or by
	 * the wheel scroll listeners.
	 */
	private String provinceName = "";
	private String cityName = "";
	private String countyName = "";

	// 数据存储
	private UploadDao uploadDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field because ImageSelectUtil and AreaSelectUtil are constructed with it.
		parentView = getLayoutInflater().inflate(R.layout.activity_recipe_upload, null, false);
		setContentView(parentView);
		// Order matters: initData uses imageRV found in initView, and initListener uses the
		// adapter and helpers that initData creates.
		initView();// 控件的初始化,一些数据的定义
		initData(); // 初始化数据
		initListener();// 初始化事件
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(RECIPE_DATA_SUBMIT_ACTION);
		// Each resume registers the receiver and the matching pause unregisters it, so
		// registrations never stack.
		registerReceiver(submitReciver, filter);
		// Location is restarted on every resume because onPause destroys the manager.
		startLocation();
		// The profile is fetched only when all three contact fields are empty, so text the user
		// already typed survives leaving and returning.
		if (TextUtils.isEmpty(nameET.getText()) && TextUtils.isEmpty(phoneET.getText())
				&& TextUtils.isEmpty(addressET.getText())) {
			getUserInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here releases the player, so the next play press builds a fresh one from
		// tapeFile.
		if (mediaPlayer != null) {
			tapePlayClose(); // 停止录音播放
		}
		unregisterReceiver(submitReciver);
		stopLocation();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the screen closes mid-recording the recorder is stopped first; any recording file,
		// kept or not, is then deleted.
		if (tapeFlag) { // 录音中离开时停止录音
			tapeClose();
		}
		deleteTapeFile();
	}

	/** 按键返回 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the recording dialog shows discards the recording exactly as the cancel
		// button does, and the key is consumed.
		if (dialog.isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
			time = 0;
			tapeClose();
			deleteTapeFile();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 拍照和相册选择的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the image list stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ImageSelectUtil.CAMERA_ACTION_CODE:// 相机callback：
				// The camera was launched to write into the file held by imageSelectUtil, so the
				// photo is read back from that same file.
				File f = imageSelectUtil.getPhotoFile();
				if (f != null) {
					String path = f.getPath();
					if (TextUtils.isEmpty(path)) {
						showToastMessage("没有找到拍照后的图片!!");
					} else {
						images.add(new UploadImage(path, f));
						setImageShow(true);
						imageAdapter.notifyDataSetChanged();
					}
				}
				break;
			case ImageSelectUtil.ALBUM_ACTION_CODE:// 相册返回：
				// The album screen returns the whole selection under "images", so the list is
				// replaced rather than appended to.
				images.clear();
				@SuppressWarnings("unchecked")
				ArrayList<UploadImage> tpis = (ArrayList<UploadImage>) data.getSerializableExtra("images");
				images.addAll(tpis);
				setImageShow(true);
				imageAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 找控件
	 */
	private void initView() {
		// Recipe_Upload_
		drugNameET = (EditText) findViewById(R.id.id_Recipe_Upload_Drug_Name);
		manufacturerET = (EditText) findViewById(R.id.id_Recipe_Upload_Drug_Manufacturer);
		quantityET = (EditText) findViewById(R.id.id_Recipe_Upload_Drug_Quantity);
		numberET = (EditText) findViewById(R.id.id_Recipe_Upload_Drug_Number);
		nameET = (EditText) findViewById(R.id.id_Recipe_Upload_Name);
		phoneET = (EditText) findViewById(R.id.id_Recipe_Upload_Phone);
		addressET = (EditText) findViewById(R.id.id_Recipe_Upload_Address);

		// Upload_Image
		cameraRL = (RelativeLayout) findViewById(R.id.id_Upload_Image_CameraRL);
		imageRV = (RecyclerView) findViewById(R.id.id_Upload_Image_RV);
		imageNum = (TextView) findViewById(R.id.id_Upload_Image_Num);

		// Upload_Content
		contentLL = (LinearLayout) findViewById(R.id.id_Recipe_Upload_Content_LL);
		contentET = (EditText) findViewById(R.id.id_Recipe_Upload_Content);
		contentNum = (TextView) findViewById(R.id.id_Recipe_Upload_Content_Num);

		// Upload_Area
		areaLL = (LinearLayout) findViewById(R.id.id_Recipe_Upload_AreaLL);
		areaTV = (TextView) findViewById(R.id.id_Recipe_Upload_Area);

		// Recipe_Upload_Tape
		tapeStartLL = (LinearLayout) findViewById(R.id.id_Recipe_Upload_Tape_Start);
		tapeEndLL = (LinearLayout) findViewById(R.id.id_Recipe_Upload_Tape_End);
		tapeStartBtn = (ImageButton) findViewById(R.id.id_Recipe_Upload_Tape);
		tapeTime = (TextView) findViewById(R.id.id_Recipe_Upload_Tape_Time);
		tapePlayImg = (ImageView) findViewById(R.id.id_Recipe_Upload_Tape_PlayImg);
		tapePlayBtn = (ImageButton) findViewById(R.id.id_Recipe_Upload_Tape_Play);
		tapeDeleteBtn = (ImageButton) findViewById(R.id.id_Recipe_Upload_Tape_Delete);

		// Recipe_Upload_Submit
		submitBtn = (Button) findViewById(R.id.id_Recipe_Upload_Submit);

		// Photos are shown as a horizontal strip.
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		imageRV.setLayoutManager(manager);
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("ResourceType")
	private void initData() {
		appContext = (AppContext) getApplication();
		mContext = this;

		images = new ArrayList<UploadImage>();
		uploadDir = AbFileUtil.getUploadDir(RecipeUploadActivity.this);
		tapeDir = AbFileUtil.getTapeDir(RecipeUploadActivity.this);

		imageAdapter = new ImageUploadAdapter(this, images, ConfigConstants.RECIPE_IMG_MAX_SIZE);
		imageRV.setAdapter(imageAdapter);

		imageSelectUtil = new ImageSelectUtil(RecipeUploadActivity.this, ConfigConstants.RECIPE_IMG_MAX_SIZE, parentView, images);

		builder = new TapeDialog.Builder(this);
		dialog = builder.setConfirmButton(new ConfirmOnClickListener()).setCancelButton(new CancelOnClickListener())
				.create();
		// Back or outside-cancel on the dialog routes to the same listener as the cancel button,
		// so the recording is stopped and deleted either way.
		dialog.setOnCancelListener(new CancelOnClickListener()); // 返回键关闭对话框时同取消录音
		int width = Util.getScreenWidth(this);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The recording dialog takes 80% of the screen width, e.g. 864 px on a 1080 px screen; the
		// delete dialog below takes 90%, i.e. 972 px.
		lp.width = (int) (width * 0.8);
		dialog.getWindow().setAttributes(lp);

		// 定义录音删除的对话框
		MyDialog.Builder deleteBuilder = new MyDialog.Builder(this);
		deleteDialog = deleteBuilder.setDialogWidth((int) (width * 0.9)).setTitle("您确定删除录音吗?")
				.setPositiveListener(null, new TapeDeleteConfirmListener())
				.setNegativeListener(null, new TapeDeleteCancelListener()).create();
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.setCancelable(true);

		// 上传失败数据的存储
		uploadDao = new UploadDao(this, AppDBHelperUtil.HELPER_VERSION);

		areaSelectUtil = new AreaSelectUtil(this, parentView);
	}

	/**
	 * 初始化事件
	 */
	private void initListener() {
		cameraRL.setOnClickListener(this);
		contentET.setOnFocusChangeListener(new ContentFocusListener());
		contentET.addTextChangedListener(new ContentChangeListener());
		tapeStartBtn.setOnClickListener(this);
		imageAdapter.setImageOnCLickListener(new ImageItemOnClickListener());
		imageAdapter.setImageDeleteListener(new ImageItemDeleteOnClickListener());
		tapePlayBtn.setOnClickListener(this);
		tapeDeleteBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		areaLL.setOnClickListener(this);

		// Each wheel's scroll end loads the next level's list and rebuilds the text in areaTV.
		areaSelectUtil.setProvinceScrollListener(new AreaProvinceScrollListener());
		areaSelectUtil.setCityScrollListener(new AreaCityScrollListener());
		areaSelectUtil.setCountyScrollListener(new AreaCountyScrollListener());
		areaSelectUtil.setDismissListener(new PWCloseListener());
	}

	/**
	 * true shows the photo strip and count and hides the camera tile; false does the reverse. The
	 * denominator shown is the literal 6, set apart from ConfigConstants.RECIPE_IMG_MAX_SIZE.
	 */
	private void setImageShow(boolean flag) { // 在选择图片的时候添加一个需要改变UI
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_Upload_Image_CameraRL: // 点击显示的图片区域，选择图片
			imageSelectUtil.show();
			break;
		case R.id.id_Recipe_Upload_AreaLL:
			areaSelectUtil.show();
			// Blue while the picker is open; PWCloseListener picks the final colour when it is
			// dismissed.
			areaTV.setTextColor(getResources().getColor(R.color.common_blue));
			break;
		case R.id.id_Recipe_Upload_Tape_Play:// 播放录音
			playTape();
			break;
		case R.id.id_Recipe_Upload_Tape_Delete:
			deleteDialog.show();
			break;
		case R.id.id_Recipe_Upload_Tape:// 点击开始录音
			startRecord();
			break;
		case R.id.id_Recipe_Upload_Submit:
			submitDataCheck();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取个人信息，可能以前填过	
	 */
	private void getUserInfo() {
		// Without a network nothing is requested, so the contact fields stay empty and the area
		// wheels are not seeded here.
		if (checkNetworkConnected(appContext)) {
			showWaitDialog("请稍等...");
			JSONObject json = new JSONObject();
			User user = appContext.getLoginInfo();
			json.put("loginName", user.getLoginName());
			json.put("loginToken", user.getLoginToken());
			json.put("nickname", user.getNickname());
			WebServiceParams params = new WebServiceParams();
			params.setMethod("getMyInfo");
			params.setParam(json.toJSONString());
			WebServiceClient.callWebService(params, new WebServiceResultHandler() {
				@Override
				public void handleMessage(Message msg) {
					closeWaitDialog();
					// what 0 is success, 4 is an expired login handed to appContext.loginFailure,
					// and any other value shows a generic failure.
					switch (msg.what) {
					case 0:
						String result = msg.obj.toString();
						if (TextUtils.isEmpty(result)) {
							showToastMessage("获取个人信息失败!!");
						} else {
							UserInfo info = JSON.parseObject(result, UserInfo.class); // 使用FastJson进行解析
							// A reply without a user object leaves the fields and area wheels
							// untouched.
							if (info != null && info.getUser() != null) {
								nameET.setText(info.getRealName());
								phoneET.setText(info.getUser().getPhone());
								addressET.setText(info.getStreet());
								provinceName = info.getProvince();
								// Level codes used throughout: 2 province, 3 city, 4 county. With
								// a saved province, initAreaData walks all three levels selecting
								// the saved names; without one, only the province list is loaded.
								if (!TextUtils.isEmpty(provinceName)) {
									cityName = info.getCity();
									countyName = info.getCounty();
									areaTV.setTextColor(Color.BLACK);
									areaTV.setText(provinceName + "-" + cityName + "-" + countyName);
									initAreaData("1", 2);
								} else { // 没有保存的地区，也要获取省数据
									getAreaData("1", 2);
								}
							}
						}
						break;
					case 4:
						showToastMessage(R.string.login_failure);
						appContext.loginFailure(mContext);
						break;
					default:// 获取失败
						showToastMessage("获取个人信息失败!!");
						break;
					}
				}
			});
		}
	}

	/**
	 * 保存个人信息：登录信息、真实姓名、省、市、区县和街道
	 */
	private void setUserInfo() {
		// Called after a successful submit: sends the stored login fields plus the typed name,
		// area names and street to the profile, so a later getUserInfo can prefill them; the reply
		// is not read.
		UpdateUser us = new UpdateUser();
		User oldUser = appContext.getLoginInfo();
		us.setLoginToken(oldUser.getLoginToken());
		us.setNickname(oldUser.getNickname());
		us.setLoginName(oldUser.getLoginName());

		us.setRealname(nameET.getText().toString());
		us.setProvince(provinceName);
		us.setCity(cityName);
		us.setCounty(countyName);
		us.setStreet(addressET.getText().toString());
		WebServiceParams params = new WebServiceParams();
		params.setMethod("updateMyInfo");
		params.setParam(JSON.toJSONString(us));
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
			}
		});
	}

	/**
	 * 开始录音
	 */
	private void startRecord() {
		// Recording starts at once; the dialog's confirm or cancel button, back key or 60-second
		// limit ends it.
		dialog.show();
		tapeFlag = true;
		time = 0;
		builder.setTime(time);
		builder.setVolume(0);
		// Named by the current time in milliseconds inside tapeDir; submitOtherData later renames
		// it to the preID.
		tapeFile = new File(tapeDir, System.currentTimeMillis() + ".mp3");
		mp3Recorder = new MP3Recorder(tapeFile);
		try {
			mp3Recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// tapeClose dismisses the dialog and clears tapeFlag, so no tick or volume messages
			// are posted for a failed start.
			tapeClose();
			deleteTapeFile();
			tapeFile = null;
			showToastMessage("录音失败");
			return;
		}
		// what 1 marks the first tick, which shows 0 seconds without counting; later ticks use
		// what 0 and add a second each.
		tapeTimeHandle.sendEmptyMessageDelayed(1, 0);
		// The volume icon is refreshed every 50 ms while recording.
		tapeImageHandle.sendEmptyMessageDelayed(0, 50);
	}

	/**
	 * 关闭音频录制的对话框
	 */
	private void tapeClose() {
		dialog.dismiss();
		mp3Recorder.stop();
		tapeFlag = false;
	}

	// 播放录音文件
	private void playTape() {
		// The player is created lazily on the first press after each close, using the current
		// tapeFile as its source.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(tapeFile.getPath());
				isGetTapeData = true;
				mediaPlayer.setOnCompletionListener(new TapePlayCompletionListener());
			} catch (IOException e) {
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
				return;
			}
		}
		// tapePlayFlag true means audio is playing, so this press pauses; otherwise it prepares
		// once if needed and starts.
		if (tapePlayFlag) {
			mediaPlayer.pause();
			tapePlayBtn.setImageResource(R.drawable.ico_tape_play);
			tapePlayImgFlag = false;
		} else {
			try {
				if (isGetTapeData) {
					mediaPlayer.prepare();
					isGetTapeData = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
				return;
			}
			mediaPlayer.start();
			tapePlayBtn.setImageResource(R.drawable.ico_tape_pause);
			tapePlayImgFlag = true;
			// Pending frames are dropped first so repeated presses never run two animation chains;
			// starting at what 3 gives frames 3, 1, 2, 3 every 500 ms.
			tapePlayImgHandle.removeCallbacksAndMessages(null);
			tapePlayImgHandle.sendEmptyMessageDelayed(3, TAPE_PLAY_IMG_TIME);
		}
		// Reached only when no exception returned early, so the flag flips only after a real pause
		// or start.
		tapePlayFlag = tapePlayFlag ? false : true;
	}

	/**
	 * 停止音频播放并释放播放器
	 */
	private void tapePlayClose() {
		// Every call site either checks mediaPlayer for null first or is the completion callback
		// of that same player.
		mediaPlayer.stop();
		mediaPlayer.release();
		isGetTapeData = false;
		tapePlayFlag = false;
		mediaPlayer = null;
		tapePlayImgFlag = false;
		tapePlayBtn.setImageResource(R.drawable.ico_tape_play);
	}

	/** 删除录音文件 */
	private void deleteTapeFile() {
		// tapeFile is cleared only when a regular file existed and delete was called; otherwise
		// the field keeps its value.
		if (tapeFile != null && tapeFile.exists() && tapeFile.isFile()) {
			tapeFile.delete();
			tapeFile = null;
		}
	}

	/**
	 * 通过查询药物信息后传递过来的数据
	 * 
	 * @param drugSearch
	 */
	public void setDrugInfo(DrugSearch drugSearch) {
		// A null argument leaves the drug fields and drugId unchanged.
		if (drugSearch != null) {
			drugId = drugSearch.getId();

			drugNameET.setText(drugSearch.getName());
			manufacturerET.setText(drugSearch.getManufacturer());
			quantityET.setText(drugSearch.getQuantity());
		}
	}

	/**
	 * 提交数据的时候需要进行的检查
	 */
	private void submitDataCheck() {
		// The trimmed values are both checked and sent.
		String drugName = drugNameET.getText().toString().trim();
		String manufacturer = manufacturerET.getText().toString().trim();
		String quantity = quantityET.getText().toString().trim();
		String number = numberET.getText().toString().trim();

		String name = nameET.getText().toString().trim();
		String phone = phoneET.getText().toString().trim();
		String address = addressET.getText().toString().trim();

		// Checks run in order and only the first failing one shows its message.
		if ("".equals(drugName)) {
			showToastMessage("请输入预订的药品名称!!");
		} else if ("".equals(manufacturer)) {
			showToastMessage("请输入预订药品的生产厂家!!");
		} else if ("".equals(quantity)) {
			showToastMessage("请输入预订药品的规格!!");
		} else if ("".equals(number) || StringUtils.toInt(number) == 0) {
			showToastMessage("请输入预订药品的数量!!");
		} else if ("".equals(name)) {
			showToastMessage("请输入您的真实姓名!!");
		} else if (!StringUtils.isPhone(phone)) {
			showToastMessage("请输入正确的电话号码(手机是11位,座机前面要加上区号)!!");
		} else if ("".equals(address)) {
			showToastMessage("请输入您的联系地址!!");
		} else if (TextUtils.isEmpty(provinceName) && TextUtils.isEmpty(cityName) && TextUtils.isEmpty(countyName)) {
			showToastMessage("请选择您所在地区!!");
		} else {
			String content = contentET.getText().toString().trim();

			if (!appContext.isNetworkConnected()) {
				showToastMessage(R.string.network_not_connected);
			} else if (coordinate.getLatitude() == 0 || coordinate.getLongitude() == 0) {
				showToastMessage("提交失败,原因:获取当前位置信息失败!!");
				startLocation(); // 再次启动定位操作
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				User user = appContext.getLoginInfo();
				params.put("nickname", user.getNickname());
				params.put("loginName", user.getLoginName());
				params.put("loginToken", user.getLoginToken());
				// 处方拍照没有医院信息，
				params.put("hos", "");
				params.put("techn", "");
				params.put("doctor", "");
				params.put("seeDate", "");
				params.put("addition", content);
				// x carries the longitude and y the latitude, both taken from the Coordinate
				// getters for Baidu values.
				params.put("x", coordinate.getBaiDuLongitude());
				params.put("y", coordinate.getBaiDuLatitude());
				params.put("preID", "");

				params.put("drugInfoId", drugId);
				params.put("drugName", drugName);
				params.put("drugFactory", manufacturer);
				params.put("quantity", quantity);
				params.put("drugNumber", number);
				params.put("name", name);
				params.put("mobile", phone);
				params.put("address", address);
				params.put("province", provinceName);
				params.put("city", cityName);
				params.put("county", countyName);
				// The second stage runs only when photos or a kept recording exist; playback is
				// stopped before submitting.
				if (images.size() == 0 && tapeFile == null) {
					submitCommonData(params, false);
				} else {
					if (mediaPlayer != null) { // 停止录音的播放
						tapePlayClose();
					}
					submitCommonData(params, true);
				}
			}
		}
	}

	/**
	 * 提交处方的基本数据到后台 params 构成检查的文本数据 true 需要提交其他所以在成功时需要返回的处方Id： preID
	 */
	private void submitCommonData(final Map<String, Object> params, final boolean flag) {
		showWaitDialog("正在提交中,请等待...");
		submitHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeWaitDialog();
				Bundle bundle = msg.getData();
				// 0 success, 4 expired login, 65535 server exception, -1 other error or unreadable
				// reply; the last two fall into the default branch.
				int code = bundle.getInt("code");
				switch (code) {
				case 0:
					// Profile save and file upload start before the form is cleared, so both read
					// the entered values first; on failure the form is kept for a retry.
					setUserInfo(); // 提交个人信息
					if (bundle.getBoolean("flag")) { // 还有其他的数据需要提交，比如图片和录音
						submitOtherData(bundle.getString("preID"));
					}
					drugNameET.setText("");
					manufacturerET.setText("");
					quantityET.setText("");
					numberET.setText("");
					nameET.setText("");
					phoneET.setText("");

					areaTV.setTextColor(getResources().getColor(R.color.tint_black));
					areaTV.setText("省-市-区");
					// The chained assignment resets all four strings to empty.
					drugId = provinceName = cityName = countyName = "";
					addressET.setText("");
					contentET.setText("");

					showToastMessage("提交成功!!");
					break;
				case 4:
					showToastMessage(R.string.login_failure);
					appContext.loginFailure(mContext);
					break;
				default:
					showToastMessage("提交失败,请重试!!");
					break;
				}
			}
		};
		// Built on the UI thread, filled by the worker, and sent exactly once whether the call
		// succeeded or threw.
		final Message message = new Message();
		final Bundle bundle = new Bundle();
		message.setData(bundle);
		new Thread() {
			@Override
			public void run() {
				try {
					String result = ApiClient.uploadInfo(appContext, params, null,
							URLs.RECIPE_SEARCH);
					JSONObject json = JSONObject.parseObject(result);
					// The reply's flag value becomes the result code handled above.
					int code = json.getIntValue("flag");
					if (flag) {
						// preID is read only when a second upload must reference this record.
						bundle.putString("preID", json.getString("preID"));
					}
					bundle.putInt("code", code);
					bundle.putBoolean("flag", flag);
				} catch (AppException e) {
					// AppException maps to 65535; any other exception, including a parse failure
					// on the reply, maps to -1.
					bundle.putInt("code", 65535); // 服务器出现了异常
				} catch (Exception e) {
					bundle.putInt("code", -1); // 网络异常
				}
				submitHandle.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 提交图片和文件的方法
	 */
	private void submitOtherData(final String preId) {
		final Map<String, File> files = new HashMap<String, File>(); // 需要上传的文件
		final ArrayList<UploadImage> uploadImages = new ArrayList<UploadImage>();
		// The visible list is copied and emptied right away, so the worker uploads a snapshot
		// while the form is ready for new input.
		if (images.size() > 0) {
			uploadImages.addAll(images);
			images.clear();
			imageAdapter.notifyDataSetChanged();
			setImageShow(false);
		}
		if (tapeFile != null) {
			// 录音文件以处方Id重命名后加入上传列表
			File mp3File = new File(tapeFile.getParent() + "/" + preId + ".mp3");
			tapeFile.renameTo(mp3File);
			files.put(mp3File.getName(), mp3File);
			tapeFile = null;
			tapeStartLL.setVisibility(View.VISIBLE);
			tapeEndLL.setVisibility(View.GONE);
		}
		new Thread() {
			@Override
			public void run() {
				// Every text field except preID is sent empty; preID is what ties these files to
				// the record made by the first request.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("nickname", "");
				params.put("loginName", "");
				params.put("loginToken", "");
				// 处方拍照没有医院信息，
				params.put("hos", "");
				params.put("techn", "");
				params.put("doctor", "");
				params.put("seeDate", "");
				params.put("addition", "");
				params.put("x", "");
				params.put("y", "");
				params.put("preID", preId);

				params.put("drugInfoId", "");
				params.put("drugName", "");
				params.put("drugFactory", "");
				params.put("quantity", "");
				params.put("drugNumber", "");
				params.put("name", "");
				params.put("mobile", "");
				params.put("address", "");
				params.put("province", "");
				params.put("city", "");
				params.put("county", "");

				// Each photo is written into uploadDir as preID_index.ext with index from 1, e.g.
				// preID 123 and a second jpg photo give 123_2.jpg; the extension comes from
				// FileUtils.getFileFormat.
				for (int i = 0; i < uploadImages.size(); i++) {
					UploadImage image = uploadImages.get(i);
					String fileType = FileUtils.getFileFormat(image.getImagePath());
					File f = ImageUtils.createImageFile(image.getImagePath(), uploadDir,
							preId + "_" + (i + 1) + "." + fileType);
					files.put(f.getName(), f);
				}
				try {
					String result = ApiClient.uploadInfo(appContext, params, files,
							URLs.RECIPE_SEARCH);
					JSONObject json = JSONObject.parseObject(result); // 使用FastJson进行解析
					int flag = json.getIntValue("flag");
					// On success the local files, the MP3 included, are deleted; any other flag
					// hands them to uploadDao with the preID and URL.
					if (flag == 0) { // 上传成功
						ImageUtils.deleteFiles(files);
					} else {
						uploadDao.addUploadData(preId, URLs.RECIPE_SEARCH, files);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 添加到数据库
					uploadDao.addUploadData(preId, URLs.RECIPE_SEARCH, files);
				}
			}
		}.start();
	}

	/**
	 * 初始化地区数据
	 */
	private void initAreaData(final String pid, final int type) {
		// On success each level finds the saved name's id and requests the next level with it (2
		// to 3 to 4), and the wheel at this level gets its list and selected id. On failure the
		// wheel is cleared and the chain stops at this level.
		WebServiceClient.callWebService(areaSelectUtil.getWebServiceParams(pid), new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					String result = msg.obj.toString();
					JSONObject json = JSONObject.parseObject(result);
					ArrayList<Area> items = areaSelectUtil.handleAreaData(json.getJSONArray("dataList"));
					// If the saved name is not found, currentId stays "" and that empty id is
					// passed to the next request.
					String currentId = "";
					switch (type) {
					case 2:
						currentId = getAreaId(items, provinceName);
						initAreaData(currentId, 3);
						break;
					case 3:
						currentId = getAreaId(items, cityName);
						initAreaData(currentId, 4);
						break;
					case 4:
						currentId = getAreaId(items, countyName);
						break;
					}
					areaSelectUtil.initAreaData(type, items, currentId);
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
					areaSelectUtil.initAreaData(type, null, "");
				}
			}
		});
	}

	/**
	 * 地区数据
	 */
	private void getAreaData(final String pid, final int type) {
		// Unlike initAreaData this fills only the one wheel for type, with no selection and no
		// chaining; the scroll listeners call it to load the next level.
		WebServiceClient.callWebService(areaSelectUtil.getWebServiceParams(pid), new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					String result = msg.obj.toString();
					JSONObject json = JSONObject.parseObject(result);
					ArrayList<Area> items = areaSelectUtil.handleAreaData(json.getJSONArray("dataList"));
					switch (type) {
					case 2:
						areaSelectUtil.updateProvince(items);
						break;
					case 3:
						areaSelectUtil.updateCity(items);
						break;
					case 4:
						areaSelectUtil.updateCounty(items);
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
	 * Returns the id of the first item whose name equals name exactly, or "" when none match or
	 * items is empty.
	 */
	private String getAreaId(ArrayList<Area> items, String name) {
		for (Area item : items) {
			if (name.equals(item.getName())) {
				return item.getId();
			}
		}
		return "";
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Null fixes are ignored, so coordinate keeps its last value; the fix is also stored in
		// appContext.
		if (location != null) {
			coordinate.setLatitude(location.getLatitude());
			coordinate.setLongitude(location.getLongitude());
			appContext.setLocation(location); // 设置前一个坐标为本次坐标
		}

	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 开始进行定位监听
	 */
	private void startLocation() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks the AMap proxy for "lbs" updates at most every 5000 ms or 10 m of movement,
		// delivered to onLocationChanged.
		aMapLocManager.requestLocationData("lbs", 5000L, 10.0f, this);
	}

	/**
	 * 停止定位的监听
	 */
	private void stopLocation() {
		// The null check lets stopLocation run before any start; clearing the field makes
		// startLocation build a new manager.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

	// 录音计时的handler
	private Handler tapeTimeHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks after tapeClose are ignored. Example: the first tick shows 0, each later tick
			// adds one, and when time reaches 60 (after 60 s) recording ends by itself and shows
			// the kept state as confirm would, labelled "60秒".
			if (tapeFlag) {
				if (msg.what != 1) {
					time++;
				}
				if (time < 60) {
					builder.setTime(time);
					tapeTimeHandle.sendEmptyMessageDelayed(0, 1000);
				} else {
					tapeClose();
					tapeStartLL.setVisibility(View.GONE);
					tapeEndLL.setVisibility(View.VISIBLE);
					tapeTime.setText(time + "秒");
					tapePlayBtn.setImageResource(R.drawable.ico_tape_play);
					tapePlayImg.setImageResource(R.drawable.ico_tape_signal3);
				}
			}
		}
	};

	// 动态话筒图标，根据录音音量改变
	private Handler tapeImageHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The level is volume/200 + 1 with integer division, e.g. 450 gives 3 and 150 gives 1;
			// 0 stays 0.
			if (mp3Recorder.getVolume() == 0) {
				builder.setVolume(0);
			} else {
				builder.setVolume(mp3Recorder.getVolume() / 200 + 1);
			}
			if (tapeFlag) {
				tapeImageHandle.sendEmptyMessageDelayed(0, 50);
			}
		}
	};

	// 播放音频时的图像改变
	private Handler tapePlayImgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Frames cycle 1, 2, 3, 1 while the flag is set; after it clears, one last message
			// shows signal3 and no further message is posted.
			if (tapePlayImgFlag) {
				switch (msg.what) {
				case 1:
					tapePlayImg.setImageResource(R.drawable.ico_tape_signal1);
					this.sendEmptyMessageDelayed(2, TAPE_PLAY_IMG_TIME);
					break;
				case 2:
					tapePlayImg.setImageResource(R.drawable.ico_tape_signal2);
					this.sendEmptyMessageDelayed(3, TAPE_PLAY_IMG_TIME);
					break;
				case 3:
					tapePlayImg.setImageResource(R.drawable.ico_tape_signal3);
					this.sendEmptyMessageDelayed(1, TAPE_PLAY_IMG_TIME);
					break;
				}
			} else {
				tapePlayImg.setImageResource(R.drawable.ico_tape_signal3);
			}
		}
	};

	/**
	 * 图像资源选择项点击事件 包括添加和查看大图
	 */
	private class ImageItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds the item position; a position equal to images.size() is the add slot,
			// any lower one opens the large-image view.
			int position = (Integer) v.getTag();
			int imageSize = images.size();
			if (position == imageSize) {
				// The message text hard-codes 6 while the check uses
				// ConfigConstants.RECIPE_IMG_MAX_SIZE.
				if (imageSize == ConfigConstants.RECIPE_IMG_MAX_SIZE) {
					showToastMessage("您只能选择上传6张图片!");
				} else {
					imageSelectUtil.show();
				}
			} else {
				showBigImage(images, new ArrayList<String>(), position);
			}
		}
	}

	/**
	 * 图像资源删除点击事件
	 */
	private class ImageItemDeleteOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// remove(int) removes by index. Later items shift down by one, so the range-changed
			// call rebinds them and their position tags stay correct.
			images.remove(position);
			imageAdapter.notifyItemRemoved(position);
			imageAdapter.notifyItemRangeChanged(position, imageAdapter.getItemCount());

			int size = images.size();
			if (size == 0) {
				setImageShow(false);
			} else {
				imageNum.setText(size + "/6");
			}
		}
	}

	/**
	 * 录音对话框确认按钮
	 */
	private class ConfirmOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// time 0 means confirm within the first second: the file is deleted and the kept
			// layout is not shown. tapeClose runs in both cases.
			if (time == 0) {
				deleteTapeFile();
				showToastMessage("时间太短,录音失败");
			} else {
				tapeStartLL.setVisibility(View.GONE);
				tapeEndLL.setVisibility(View.VISIBLE);
				tapeTime.setText(time + "秒");
				tapePlayBtn.setImageResource(R.drawable.ico_tape_play);
				tapePlayImg.setImageResource(R.drawable.ico_tape_signal3);
			}
			tapeClose();
		}
	}

	/**
	 * 取消录音按钮，对话框上的返回键同此
	 */
	private class CancelOnClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			tapeClose();
			time = 0;
			deleteTapeFile();
			showToastMessage("录音已经取消");
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Back key or outside tap on the recording dialog is handled exactly as the cancel
			// button.
			onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		}
	}

	/**
	 * 输入备注信息的内容的文本框 变化事件
	 */
	private class ContentChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts characters only; the 100 in the label is fixed text and no limit is applied
			// here.
			String c = s.toString();
			int size = c.length();
			contentNum.setText(size + "/100");
		}
	}

	/**
	 * 输入备注信息的内容的文本框 输入框和不输入框的颜色切换
	 */
	private class ContentFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				contentLL.setBackgroundResource(R.drawable.corner_bg_blue_radius_5);
			} else {
				contentLL.setBackgroundResource(R.drawable.corner_bg_albumback_radius_5);
			}
		}
	}

	/**
	 * 播放录音完成后的回调进行停止
	 */
	private class TapePlayCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			tapePlayClose();
		}
	}

	/**
	 * 删除录音确定
	 */
	private class TapeDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Playback is stopped and the player released before its source file is deleted.
			if (mediaPlayer != null) {
				tapePlayClose();
			}
			deleteTapeFile();
			tapeStartLL.setVisibility(View.VISIBLE);
			tapeEndLL.setVisibility(View.GONE);
			deleteDialog.dismiss();
		}
	}

	/**
	 * 删除录音取消
	 */
	private class TapeDeleteCancelListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteDialog.dismiss();
		}
	}

	/**
	 * 提交数据广播的接收器，收到后不做处理
	 */
	private BroadcastReceiver submitReciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {
		}
	};

	/**
	 * 地区选择的辅助类 省的滑动监听
	 */
	private class AreaProvinceScrollListener implements OnWheelScrollListener {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Any province change clears city and county; with no province the city wheel is
			// emptied, otherwise the city list is requested for it.
			Area areaData = areaSelectUtil.getmCurrentProvince();
			cityName = "";
			countyName = "";
			if (areaData == null) {
				areaTV.setText("省-市-区");
				areaSelectUtil.updateCity(null);
				provinceName = "";
			} else {
				getAreaData(areaData.getId(), 3);
				provinceName = areaData.getName();
				areaTV.setText(provinceName);
			}
		}
	}

	/**
	 * 地区选择的辅助类 市的滑动监听
	 */
	private class AreaCityScrollListener implements OnWheelScrollListener {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Ignored while no province is chosen; any city change clears the county and either
			// empties the county wheel or requests its list.
			Area areaData = areaSelectUtil.getmCurrentProvince();
			if (areaData == null) {
				return;
			}
			areaData = areaSelectUtil.getmCurrentCity();
			countyName = "";
			if (areaData == null) {
				areaTV.setText(provinceName);
				areaSelectUtil.updateCounty(null);
				cityName = "";
			} else {
				getAreaData(areaData.getId(), 4);
				cityName = areaData.getName();
				areaTV.setText(provinceName + "-" + cityName);
			}
		}
	}

	/**
	 * 地区选择的辅助类 县(区)的滑动监听
	 */
	private class AreaCountyScrollListener implements OnWheelScrollListener {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Ignored unless both a province and a city are chosen, so the county name is never
			// set without its parents.
			Area areaData = areaSelectUtil.getmCurrentProvince();
			if (areaData == null) {
				return;
			}
			areaData = areaSelectUtil.getmCurrentCity();
			if (areaData == null) {
				return;
			}
			areaData = areaSelectUtil.getmCurrentCounty();
			if (areaData == null) {
				areaTV.setText(provinceName + "-" + cityName);
				countyName = "";
			} else {
				countyName = areaData.getName();
				areaTV.setText(provinceName + "-" + cityName + "-" + countyName);
			}
		}
	}

	/**
	 * 关闭地区选择的类
	 */
	private class PWCloseListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// Black once a province is chosen, the grey hint colour when none is.
			if (areaSelectUtil.getmCurrentProvince() != null) {
				areaTV.setTextColor(Color.BLACK);
			} else {
				areaTV.setTextColor(getResources().getColor(R.color.tint_black));
			}
		}
	}
}
