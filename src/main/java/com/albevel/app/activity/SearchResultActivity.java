/*
 * Shows drug search results as a list of stores and as map markers, and lets the user call a
 * chosen store or navigate to it. onCreate reads the search type and keyword from the launching
 * intent and runs a search by name or by barcode. Each search sends a web-service request whose
 * handler refills the shared stores list, replaces the list adapter and asks lvMapHandler to
 * redraw the map. Tapping a marker sets drugStore, which the call and navigate buttons read;
 * navigation first requests a discount code and starts routing only after its dialog is confirmed.
 * Searches and map centering use app.getLocation(), while the route origin comes from this
 * activity's own listener, active between onResume and onPause.
 */
package com.albevel.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.adapter.listview.SearchAdapter;
import com.albevel.app.api.PageInfoParam;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.api.XYParam;
import com.albevel.app.bean.Coordinate;
import com.albevel.app.bean.Drug;
import com.albevel.app.bean.DrugStore;
import com.albevel.app.bean.User;
import com.albevel.app.util.DialogUtil;
import com.albevel.app.util.MapUtil;
import com.albevel.app.util.UIHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 查询结果界面
 */
public class SearchResultActivity extends BaseActivity implements 
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
		AMap.OnMapClickListener, AMapLocationListener
		 {
	
	// 查询类型：1 按药品名称查询，其他 按条码查询
	private int type;
	/**
	 * Text of the last search sent. Both search triggers skip a search whose input equals it, and
	 * an offline or failed search resets it to empty so the same text can be sent again.
	 */
	private String keyword;

	/**
	 * Created in onCreate after initFrameView and used only for the discount-code dialog in
	 * mapGetDiCode.
	 */
	private DialogUtil dialogUtil;
	// &&&&&&&&&&&&&&&&& 地图相关&&&&&&&&&&&&&&&&&&&
	private Marker currentMarker;
	private MapView mapView;
	private AMap aMap;// 地图控制器对象
	private Button btnNav;
	private Button btnPhone;
	private TextView tvCode;
	private TextView tvName;// 药店名称
	private TextView tvPhone;
	private TextView tvAddress;
	/**
	 * Replaced by each addMarkersToMap call; the old markers were already removed from the map by
	 * aMap.clear() in lvMapHandler.
	 */
	private List<Marker> markerList = new ArrayList<Marker>();
	/**
	 * Both are filled by setCurrentMapPosition; when either is empty, setCurrentAddressMsg shows
	 * blank lines instead.
	 */
	private String currentArea = "";// 当前地图上地址(省、市、县(区))
	private String currentAddress = "";// 当前详细地址
	private LocationManagerProxy  aMapLocManager = null;
	/**
	 * Latest non-null fix from onLocationChanged. Navigation refuses to start while it is null,
	 * and it keeps its last value after stopLocation.
	 */
	private AMapLocation aMapLocation= null;
	/**
	 * Set by onMarkerClick and reset to null by each successful search; null when the
	 * current-position marker was tapped, in which case the call and navigate buttons do nothing.
	 */
	private DrugStore drugStore;		// 当前选中的药店
	
	/**
	 * Both the clear and the redraw go through this handler, so a map-tab switch or a search always
	 * rebuilds every marker from the current stores list.
	 */
	private Handler lvMapHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler belongs to the activity's thread, so the redraw runs there after the
			// posting callback returns. Clearing removes the store markers and the
			// current-position marker, and addMarkersToMap adds them back.
			aMap.clear();
			addMarkersToMap();
		}
	};

	// &&&&&&&&&&&&&&&&&&&&&&&&&&&&&& 框架相关&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&
	private Context mContext;
	private LinearLayout llResult;
	private LinearLayout llNoData;
	private TextView tvLeaveMSG;
	private FrameLayout flMap;
	private EditText txt_search;
	private ImageButton searchBtn;
	private Button frame_btn_list;
	private Button frame_btn_map;
	private AppContext app;

	/**
	 * One list instance for the life of the activity: searches clear and refill it, and both the
	 * adapter and the map redraw read it.
	 */
	private ArrayList<DrugStore> stores = new ArrayList<DrugStore>();

	// 药品清单
	private ExpandableListView expandListView = null;
	private SearchAdapter adapter;

	/**
	 * Views and listeners are wired first, so txt_search exists when the intent keyword is put
	 * into it, and the first search runs at the very end.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		app = (AppContext) this.getApplication();
		mContext = this;
		initFrameView(savedInstanceState);
		dialogUtil=new DialogUtil(this);

		tvLeaveMSG.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A guest gets a toast and the login screen; a logged-in user goes straight to the
				// feedback screen.
				if (!app.isLogin()) {
					Intent intent = new Intent(SearchResultActivity.this,
							LoginActivity.class);
					UIHelper.ToastMessage(SearchResultActivity.this, "请先登录！");
					startActivity(intent);
				} else {
					Intent i = new Intent();
					i.setClass(SearchResultActivity.this,
							FeedbackActivity.class);
					startActivity(i);
				}
			}
		});

		// 点击键盘搜索按钮触发事件
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// flag becomes true only when a new search starts; returning false lets the widget
				// apply its default handling of the action.
				boolean flag = false;
				// 点击软键盘搜索按钮
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					// IME_NULL is the action id sent for the Enter key, so a hardware Enter also
					// searches. The keyboard is hidden only when some view has focus, because its
					// window token is needed.
					View view = getCurrentFocus();
					if (view != null) {
						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager) txt_search
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					String str = txt_search.getText().toString();
					if (TextUtils.isEmpty(str)) {
						showToastMessage("请输入要搜索的药品!!");
					} else {
						// A keyword equal to the last search is ignored, so pressing search twice
						// does not repeat the request; a failed search clears keyword, so it can be
						// retried. keyword comes from the launching intent, and equals would throw
						// if the "key" extra was missing.
						if (keyword.equals(str)) {
							return flag;
						}
						flag = true;
						keyword = str;

						// Type 1 searches by name; any other value, for example 2, searches by
						// barcode.
						if (type == 1) {
							doSearchByName();
						} else {
							doSearchByBarCode();
						}
					}
				}
				return flag;
			}
		});

		// type falls back to 1, search by name, when the launching intent has no "type" extra.
		Intent intent = getIntent();
		// 查询类型（药品名称或者条码）
		type = intent.getIntExtra("type", 1);
		// 用户输入的参数值
		keyword = intent.getStringExtra("key");
		txt_search.setText(keyword);

		if (type == 1) {
			txt_search.setHint("请输入药品名称");
			doSearchByName();
		} else {
			txt_search.setHint("条码/二维码值");
			doSearchByBarCode();
		}
	}

	/**
	 * Finds every view and attaches listeners. It must run before onCreate uses tvLeaveMSG or
	 * txt_search, and it forwards savedInstanceState to the MapView before getMap is called.
	 */
	private void initFrameView(Bundle savedInstanceState) {

		findViewById(R.id.back).setOnClickListener(
				UIHelper.finish(SearchResultActivity.this));
		llResult = (LinearLayout) findViewById(R.id.llResult);
		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		tvLeaveMSG = (TextView) findViewById(R.id.tvLeaveMSG);// 给我留言
		txt_search = (EditText) findViewById(R.id.txt_search);
		searchBtn = (ImageButton) findViewById(R.id.id_SearchBtn);

		frame_btn_list = (Button) findViewById(R.id.frame_btn_list);
		frame_btn_list.setOnClickListener(frameButtonClick);
		frame_btn_map = (Button) findViewById(R.id.frame_btn_map);
		frame_btn_map.setOnClickListener(frameButtonClick);
		flMap = (FrameLayout) findViewById(R.id.flMap);
		tvName = (TextView) findViewById(R.id.name);
		tvPhone = (TextView) findViewById(R.id.phone);
		tvCode = (TextView) findViewById(R.id.disCode);// 优惠码
		tvAddress = (TextView) findViewById(R.id.address);
		btnPhone = (Button) findViewById(R.id.btnPhone);
		btnPhone.setOnClickListener(clickListener);
		btnNav = (Button) findViewById(R.id.btnNav);
		btnNav.setOnClickListener(clickListener);

		// 药品清单-合并后
		expandListView = (ExpandableListView) this.findViewById(R.id.listview);

		// 这样就把expended中默认的箭头去掉了
		expandListView.setGroupIndicator(null);
		expandListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Returning true consumes child clicks, so tapping a drug row does
						// nothing.
						return true;
					}

				});

		// map
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		// aMap is still null on this first call; the activity registers itself for marker, map and
		// info-window events, so getInfoWindow builds every marker's window.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMarkerClickListener(this);
			aMap.setOnMapClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setOnInfoWindowClickListener(this);
		}

		// 点击搜索按钮触发事件
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentFocus();
				if (view != null) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) txt_search
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Unlike the keyboard path, the button also clears focus from the search box.
				txt_search.clearFocus();

				String str = txt_search.getText().toString();
				if (TextUtils.isEmpty(str)) {
					showToastMessage("请输入要搜索的药品!!");
				} else {
					// The same repeat check as the keyboard path: an unchanged keyword sends no
					// new request.
					if (keyword.equals(str)) {
						return;
					}
					keyword = str;

					if (type == 1) {
						doSearchByName();
					} else {
						doSearchByBarCode();
					}

				}
			}
		});
	}

	// Frame顶部两个按钮事件
	private View.OnClickListener frameButtonClick = new View.OnClickListener() {
		// Swaps the highlighted tab and shows either the drug list or the map. llResult and
		// llNoData keep whatever the last search set.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.frame_btn_list:
				frame_btn_list.setBackgroundResource(R.drawable.tab_left_hover);
				frame_btn_list.setTextColor(getResources().getColor(
						R.color.selected));
				frame_btn_map.setBackgroundResource(R.drawable.tab_right);
				frame_btn_map
						.setTextColor(getResources().getColor(R.color.unselected));
				expandListView.setVisibility(View.VISIBLE);
				flMap.setVisibility(View.GONE);
				break;

			case R.id.frame_btn_map:
				frame_btn_list.setBackgroundResource(R.drawable.tab_left);
				frame_btn_list.setTextColor(getResources().getColor(
						R.color.unselected));
				frame_btn_map.setBackgroundResource(R.drawable.tab_right_hover);
				frame_btn_map
						.setTextColor(getResources().getColor(R.color.selected));
				expandListView.setVisibility(View.GONE);
				flMap.setVisibility(View.VISIBLE);
				// The map is redrawn from stores when this tab is chosen and when a search
				// finishes.
				lvMapHandler.sendEmptyMessage(0);// 更新map内容
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnNav:// 导航
				// Checks run in order and stop at the first failure: network, an installed map app
				// that offers navigation, a location fix, and then login. checkNetworkConnected
				// and checkLogin are inherited.
				if (drugStore != null) {// 有选中药店就进行导航
					if (!checkNetworkConnected(app)) {
						return;
					}
					
					List<String> mapList= UIHelper.getInstalledMap(SearchResultActivity.this);
					if(mapList.size()==0){// 没有安装地图软件(API 导航的)
						showToastMessage("在您的手机上没有找到提供API导航的地图软件!");
						return;
					}
					if(aMapLocation==null){
						showToastMessage(R.string.get_location_failed);
						return ;
					}
					if(!checkLogin(app)){
						return ;
					}
					
					// getInstallMapType reduces the installed list to one map type; mapGetDiCode
					// rejects OTHER_MAP with a toast.
					mapGetDiCode(MapUtil.getInstallMapType(mapList));
				}
				
				break;

			case R.id.btnPhone:// 拨打电话
				if (drugStore != null) {// 有选中药店就拨打电话
					String number = drugStore.getPhone();
					if (TextUtils.isEmpty(number)) {
						showToastMessage("药店没留电话号码，不能拨打电话!");
					} else {
						// 激活系统电话应用
						Intent i = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + number));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Dialog button handler that starts routing in the map app matching mapType; a type outside
	 * the three cases does nothing.
	 */
	private class DisCodeOnClickListener implements DialogInterface.OnClickListener{
		private int mapType;
		private DrugStore drugStore;
		public DisCodeOnClickListener(int mapType, DrugStore drugStore){
			this.mapType=mapType;
			this.drugStore=drugStore;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The origin is read from aMapLocation when the dialog is confirmed and is tagged as a
			// Gaode coordinate. The destination is the store's own coordinate and address.
			Coordinate orgin=new Coordinate(
					aMapLocation.getLongitude(),aMapLocation.getLatitude(),Coordinate.COORDINATE_TYPE_GAODE);
			switch(mapType){
				case MapUtil.GAODE_MAP:// 高德地图
					MapUtil.routeForGaode(mContext, orgin,drugStore.getCoordinate(), drugStore.getAddress());
					break;
				case MapUtil.BAIDU_MAP:// 百度地图
					MapUtil.routeForBaidu(mContext, orgin,drugStore.getCoordinate(), drugStore.getAddress());
					break;
				case MapUtil.GOOGLE_MAP:// 谷歌地图
					MapUtil.routeForGoogle(mContext,orgin,drugStore.getCoordinate(), drugStore.getAddress());
					break;
			}
		}
	};

	/**
	 * 按条码查询药品
	 */
	private void doSearchByBarCode() {
		// Offline, the search is dropped with a toast and keyword is emptied. Otherwise a wait
		// dialog stays up until the handler closes it, whether the request succeeds or fails.
		if (!app.isNetworkConnected()) {
			UIHelper.ToastMessage(mContext, R.string.network_not_connected);
			keyword = "";
		} else {
			showWaitDialog("");
			// The request carries the app-wide location as "user", the barcode under "drugInfo",
			// and a PageInfoParam built with 1 and 100.
			AMapLocation location = app.getLocation();
			JSONObject jsonParams = new JSONObject();
			XYParam xYParam = new XYParam(location);
			jsonParams.put("user", xYParam);

			JSONObject jsonObjectname = new JSONObject();
			// 条码
			jsonObjectname.put("barcode", keyword);
			jsonParams.put("drugInfo", jsonObjectname);

			PageInfoParam pageInfoParam = new PageInfoParam(1, 100);
			jsonParams.put("pageInfo", pageInfoParam);

			WebServiceParams param = new WebServiceParams();
			param.setParam(jsonParams.toJSONString());
			param.setMethod("getDrugsBarCode");

			WebServiceClient.callWebService(param, new WebServiceResultHandler() {

				@Override
				public void handleMessage(Message msg) {
					closeWaitDialog();
					switch (msg.what) {
					case 0:
						String result = msg.obj.toString();
						// A failed request (any what other than 0) leaves the old list and adapter
						// in place, shows a toast and clears keyword.
						JSONObject jsonObject = JSONArray.parseObject(result);
						JSONArray jsonArray = jsonObject.getJSONArray("dataList");
						// Clearing and refilling keeps the same stores instance that the map
						// redraw reads. drugStore is reset because the old selection may not be in
						// the new results.
						stores.clear();
						stores.addAll(handleStoreData(jsonArray));
						drugStore = null;
						// The redraw is queued before the adapter is replaced but runs after this
						// handler returns, so it sees the refilled list.
						lvMapHandler.sendEmptyMessage(0);// 更新map内容
						adapter = new SearchAdapter(app, SearchResultActivity.this,
								stores);
						expandListView.setAdapter(adapter);
						// An empty result hides the result panel and shows the no-data panel,
						// which holds the leave-a-message link.
						if (stores.size() == 0) {
							llResult.setVisibility(View.GONE);
							llNoData.setVisibility(View.VISIBLE);
							stores.clear();
						} else {
							llResult.setVisibility(View.VISIBLE);
							llNoData.setVisibility(View.GONE);

							// 展开所有group
							for (int i = 0, count = expandListView.getCount(); i < count; i++) {
								expandListView.expandGroup(i);
							}
						}

						break;

					default:
						showToastMessage(R.string.loading_data_failed);
						keyword = "";
						break;
					}
				}
			});
		}
	}

	/**
	 * 按药品名称查询
	 */
	private void doSearchByName() {
		// Same flow as the barcode search, except that the keyword goes under "name", an office
		// object with an empty orgID is added, and the method is getDrugsByName.
		if (!app.isNetworkConnected()) {
			UIHelper.ToastMessage(mContext, R.string.network_not_connected);
			keyword = "";
		} else {
			showWaitDialog("");
			AMapLocation location = app.getLocation();
			JSONObject jsonParams = new JSONObject();
			XYParam xYParam = new XYParam(location);
			jsonParams.put("user", xYParam);

			JSONObject jsonObjectname = new JSONObject();
			// 药品名称
			jsonObjectname.put("name", keyword);
			jsonParams.put("drugInfo", jsonObjectname);

			// 商家id,为空表示查询条件非商家所引起
			JSONObject jsonObjectOffice = new JSONObject();
			jsonObjectOffice.put("orgID", "");
			jsonParams.put("office", jsonObjectOffice);

			PageInfoParam pageInfoParam = new PageInfoParam(1, 100);
			jsonParams.put("pageInfo", pageInfoParam);

			WebServiceParams param = new WebServiceParams();
			param.setParam(jsonParams.toJSONString());
			param.setMethod("getDrugsByName");

			WebServiceClient.callWebService(param, new WebServiceResultHandler() {

				@Override
				public void handleMessage(Message msg) {
					closeWaitDialog();
					switch (msg.what) {
					case 0:

						String result = msg.obj.toString();

						JSONObject jsonObject = JSONArray.parseObject(result);

						JSONArray jsonArray = jsonObject.getJSONArray("dataList");
						stores.clear();
						stores.addAll(handleStoreData(jsonArray));
						drugStore = null;
						lvMapHandler.sendEmptyMessage(0);// 更新map内容

						adapter = new SearchAdapter(app, SearchResultActivity.this, stores);
						expandListView.setAdapter(adapter);
						if (stores.size() == 0) {
							llResult.setVisibility(View.GONE);
							llNoData.setVisibility(View.VISIBLE);
							stores.clear();
						} else {
							llResult.setVisibility(View.VISIBLE);
							llNoData.setVisibility(View.GONE);

							// 展开所有group
							for (int i = 0, count = expandListView.getCount(); i < count; i++) {
								expandListView.expandGroup(i);
							}
						}

						break;

					default:
						showToastMessage(R.string.loading_data_failed);
						keyword = "";
						break;
					}
				}
			});
		}
	}

	/**
	 * 处理商家数据
	 * 
	 * @param array
	 * @return
	 */
	private ArrayList<DrugStore> handleStoreData(JSONArray array) {
		// Turns each dataList entry into a DrugStore; a null array gives an empty list, which the
		// caller shows as no data. x and y take the positions that hold longitude and latitude in
		// the route-origin Coordinate, and are tagged with the Baidu type.
		ArrayList<DrugStore> stores = new ArrayList<DrugStore>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject jo = array.getJSONObject(i);

				DrugStore store = new DrugStore();
				store.setId(jo.getString("id"));
				store.setName(jo.getString("name"));
				store.setDistance(jo.getDouble("distance"));
				store.setPhone(jo.getString("phone"));
				store.setAddress(jo.getString("address"));
				store.setCoordinate(new Coordinate(jo.getDouble("x"), jo
						.getDouble("y"), Coordinate.COORDINATE_TYPE_BAIDU));
				// 药品列表
				JSONArray jsonarray = jo.getJSONArray("drugs");
				// Parsed drugs are appended to the list the store already holds.
				store.getDrugs().addAll(handleStoreDrugData(jsonarray));

				Integer isDelivery = jo.getInteger("isDelivery");

				// Example: isDelivery absent (null) gives false, 1 gives true, and any other
				// number, such as 0 or 2, gives false.
				store.setDelivery(isDelivery == null ? false
						: isDelivery == 1 ? true : false);
				stores.add(store);

			}
		}
		return stores;
	}

	/**
	 * 处理药品数据
	 * 
	 * @param array
	 * @return
	 */
	private ArrayList<Drug> handleStoreDrugData(JSONArray array) {
		// Copies each drug's fields by key; a null array gives an empty list.
		ArrayList<Drug> drugs = new ArrayList<Drug>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject jo = array.getJSONObject(i);

				Drug drug = new Drug();
				drug.setTaboo(jo.getString("taboo"));
				drug.setId(jo.getString("id"));
				drug.setNum(jo.getInteger("num"));
				drug.setInventNum(jo.getInteger("inventNum"));
				drug.setCPrice(jo.getFloat("cPrice"));
				drug.setAttend(jo.getString("attend"));
				drug.setManufacturer(jo.getString("manufacturer"));
				drug.setName(jo.getString("name"));
				drug.setMPrice(jo.getFloat("mPrice"));
				drug.setUsage(jo.getString("usage"));
				drug.setQuantity(jo.getString("quantity"));

				drugs.add(drug);
			}
		}
		return drugs;
	}

	// 在地图上添加商家本地覆盖物
	private void addMarkersToMap() {
		// Runs only from lvMapHandler, after aMap.clear(). With no stores, it only centers on the
		// app-wide location, if there is one.
		markerList = new ArrayList<Marker>();
		LatLng latlng = null;
		DrugStore store = null;
		Coordinate coordinate = null;
		AMapLocation location = app.getLocation();

		if (stores.size() == 0) {
			if(location!=null){
				setCurrentMapPosition(location);
			}
		} else {
			// 过滤掉经度纬度都是0的
			ArrayList<DrugStore> tmpStores = new ArrayList<DrugStore>();
			for (Iterator<DrugStore> i = stores.iterator(); i.hasNext();) {
				store = i.next();// 商家
				coordinate = store.getCoordinate();
				// A store is dropped if its longitude or its latitude is 0. For example, (0, 30)
				// is dropped, because both values must be non-zero to pass.
				if (coordinate.getLongitude() != 0
						&& coordinate.getLatitude() != 0) {
					tmpStores.add(store);
				}
			}
			
			// When every store is dropped, nothing is drawn, not even the current-position marker.
			if (tmpStores.size()!=0) {
				for (Iterator<DrugStore> i = tmpStores.iterator(); i.hasNext();) {
					store = i.next();// 商家
					coordinate = store.getCoordinate();
					// Marker positions come from the Gaode getters of a coordinate that was built
					// with the Baidu type flag.
					latlng = new LatLng(coordinate.getGaodeLatitude(),
							coordinate.getGaoDeLongitude());
					Marker marker = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f).position(latlng)
							.title(store.getName()).snippet(store.getAddress()));
					// The attached store is what onMarkerClick and render read back; markers
					// without an object are treated as the current position.
					marker.setObject(store);
					markerList.add(marker);
				}
				// The current-position marker and the camera move come after the store markers,
				// and this also resets the info panel to the current address.
				if(location!=null){
					setCurrentMapPosition(location);
				}
			}
		}
	}

	/*********************** 生命周期 ***********************/
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		// The MapView needs every lifecycle call forwarded. Location updates run only while the
		// activity is in the foreground: they start here and stop in onPause.
		super.onResume();
		mapView.onResume();
		this.startLocation();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		this.stopLocation();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// Forwarding onDestroy lets the MapView release its resources together with the activity.
		super.onDestroy();
		mapView.onDestroy();
	}

	// 地图Marker 事件
	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow always supplies the whole window, so no separate content view is needed.
		return null;
	}

	@Override
	public View getInfoWindow(final Marker marker) {
		// Recorded so that onMapClick can hide this marker's window later.
		currentMarker = marker;
		View infoWindow = getLayoutInflater().inflate(R.layout.map_window,
				null);

		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {// 点击infowindow
		// Tapping the info window only closes it.
		marker.hideInfoWindow();
	}

	/**
	 * 自定义infowinfow窗口
	 * 
	 * @param marker
	 * @param view
	 */
	public void render(Marker marker, View view) {
		// The marker object is the DrugStore addMarkersToMap attached (null for the current
		// position). It is not used below; only the title and snippet fill the view.
		DrugStore store = (DrugStore) marker.getObject();// 商家

		ImageView image = ((ImageView) view.findViewById(R.id.image));

		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		// The current-position marker has no title or snippet, so both fields show empty text in
		// its window.
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.address));
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A marker without an attached object is the current-position marker; tapping it shows the
		// current address instead of store details.
		drugStore = (DrugStore) marker.getObject();// 商家
		if (drugStore == null) {
			setCurrentAddressMsg();
		} else {
			tvName.setText("药店：" + drugStore.getName());
			tvPhone.setText("电话：" + drugStore.getPhone());
			tvAddress.setText("地址：" + drugStore.getAddress());
		}

		// Returning false keeps the map's default marker handling, including showing the info
		// window.
		return false;
	}

	@Override
	public void onMapClick(LatLng point) {
		// A tap on the empty map hides the last info window built, if there is one.
		if (currentMarker != null) {
			currentMarker.hideInfoWindow();
		}
	}

	/** 设置当前位置的地图信息 **/
	private void setCurrentMapPosition(AMapLocation location) {
		// Centers the camera on the fix at zoom level 18 and adds a position marker with its own
		// icon and no attached object. For example, province "A", city "B" and district "C" give
		// currentArea "ABC", and the street becomes currentAddress.
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));

		MarkerOptions options = new MarkerOptions().position(latLng).anchor(
				0.5f, 0.5f);
		options.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_current_postion));
		aMap.addMarker(options);

		currentArea = location.getProvince() + location.getCity()
				+ location.getDistrict();
		currentAddress = location.getStreet();

		setCurrentAddressMsg();
	}

	private void setCurrentAddressMsg() {
		tvName.setText("当前位置");
		// If either part is empty, both lines are blanked, so a partial address is never shown.
		if (TextUtils.isEmpty(currentArea) || TextUtils.isEmpty(currentAddress)) {
			tvPhone.setText("");
			tvAddress.setText("");
		} else {
			tvPhone.setText(currentArea);
			tvAddress.setText(currentAddress);
		}

	}
	
	
	/**
	 * 获取优惠码，成功后开始导航
	 */
	private void mapGetDiCode(final int mapType){
		
		// Returns with a toast before any request is sent when no supported map app was found.
		if(mapType==MapUtil.OTHER_MAP){// 没有支持的地图软件
			showToastMessage("现在只支持高德、百度、谷歌地图进行导航!!");
			return ;
		}
		// Callers reach this only after checkLogin passed, so the login info is read without a
		// null check here.
		User user = app.getLoginInfo();

		JSONObject jsonParams = new JSONObject();
		jsonParams.put("loginName", user.getLoginName());
		jsonParams.put("nickname", app.getIMEI());
		jsonParams.put("loginToken", user.getLoginToken());
		// The store id is sent as orgID, and drugInfos is sent as an empty list.
		jsonParams.put("orgID", drugStore.getId());
		// 药品列表
		List<Object> infos = new ArrayList<Object>();
		jsonParams.put("drugInfos", infos);
		WebServiceParams params = new WebServiceParams();
		params.setParam(jsonParams.toJSONString());
		params.setMethod("getDiscountCode");
		// A snapshot of the selection, so a marker tapped while the request is running does not
		// change the route target.
		final DrugStore store = drugStore;
		
		WebServiceClient.callWebService(params, new WebServiceResultHandler() {

			@Override
			public void handleMessage(Message msg) {
				// 0 shows the code dialog and -1 shows a retry toast; any other value is ignored,
				// and no wait dialog is shown for this request.
				switch (msg.what) {
				case 0:
					String data = msg.obj.toString();
					JSONObject json = JSON.parseObject(data);
					String disCode = json.getString("disCode");
					// Navigation starts only when the dialog is confirmed. The dialog closure
					// captures mapType and the store the code was asked for, whatever marker was
					// tapped since.
					dialogUtil.showDialog("优惠码:"+disCode,"获取优惠码成功,点击确定开始导航","确定",new DisCodeOnClickListener(mapType, store));
					break;
				case -1:
					UIHelper.ToastMessage(mContext, "获取优惠码失败，请重试！");
					break;
				}

			}
		});
	}

	/**
	 *	定位获取当前位置
	 */	
	@Override
	public void onLocationChanged(Location location) {
		
	}

	/**
	 * These platform location callbacks come with AMapLocationListener and are left empty; only
	 * the AMapLocation overload below records fixes.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Null fixes are ignored, so the last good fix stays in aMapLocation.
		if(location!=null){
			aMapLocation=location;
		}
	}
	
	/**
	 * 启动定位
	 */
	private void startLocation(){
		// A new proxy is obtained on each start, because stopLocation destroys the previous one
		// and sets the field to null.
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates with 5000 and 10 as the time and distance
		// thresholds, delivered to this activity.
		aMapLocManager.requestLocationData("lbs", 5000, 10, this);
	}
	
	/**
	 * 销毁定位
	 */
	private void stopLocation(){
		// The null check and the reset to null make repeated stop calls harmless.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}
}
