/*
 * Shows nearby stores from the "getNearbyStore" web service in two views: a pull-to-refresh list
 * loaded ten rows per page, and markers on an AMap 2D map. One shared stores list backs both
 * views. loadLvShopData fills it through handleLvData, and each switch to the map tab clears the
 * map and rebuilds markers from that list. Tapping a marker sets the selected store, which the
 * phone and navigation buttons act on. Navigation first asks "getDiscountCode" for a code, then a
 * dialog starts a route in an installed map app. The activity forwards its lifecycle calls to the
 * MapView.
 */
package com.albevel.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.adapter.listview.ShopAdapter;
import com.albevel.app.api.PageInfoParam;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.api.XYParam;
import com.albevel.app.bean.Coordinate;
import com.albevel.app.bean.DrugStore;
import com.albevel.app.bean.User;
import com.albevel.app.util.BitmapManager;
import com.albevel.app.util.DialogUtil;
import com.albevel.app.util.MapUtil;
import com.albevel.app.util.StringUtils;
import com.albevel.app.util.UIHelper;
import com.albevel.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 地图
 */
public class LocationActivity extends BaseActivity implements AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener {
    private Context mContext;
    /**
     * Source of the current location, login info, IMEI and the network check used throughout.
     */
    private AppContext appContext;

    private Button frame_btn_list, frame_btn_map;
    /**
     * Map container; the tab buttons show either it or lvShop, never both.
     */
    private FrameLayout flMap;
    /**
     * Detail panel, filled either from the tapped store or from the current-location text.
     */
    private TextView tvName, tvPhone, tvCode, tvAddress;
    private Button btnPhone, btnNav;

    // 地图相关
    private MapView mapView;
    /**
     * Obtained once from mapView; this activity registers itself as its marker, map-click and
     * info-window listener.
     */
    private AMap aMap;
    /**
     * Store behind the last tapped marker. It is null until a store marker is tapped, and tapping
     * the current-position marker (which carries no object) sets it back to null. Both buttons
     * return early while it is null.
     */
    private DrugStore drugStore;
    /**
     * Backs the ShopAdapter, which receives this same instance, and is the source of map markers.
     * It is mutated in place, so the adapter sees changes after notifyDataSetChanged.
     */
    private ArrayList<DrugStore> stores = new ArrayList<DrugStore>();
    /**
     * Each store marker added by addMarkersToMap is appended here.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    private BitmapManager bitmapManager = new BitmapManager();
    /**
     * Marker whose info window was last built, kept so a tap on the bare map can hide that window.
     */
    private Marker currentMarker;

    /**
     * Filled from the location in setCurrentMapPosition; while either is empty,
     * setCurrentAddressMsg blanks the panel.
     */
    private String currentArea = "";
    private String currentAddress = "";
    private DialogUtil dialogUtil;

    // ListView相关
    private PullToRefreshListView lvShop;
    private ShopAdapter lvShopAdapter;
    private View lvShop_footer;
    private TextView lvShop_foot_more;
    private ProgressBar lvShop_foot_progress;
    /**
     * Running count of rows received since the last replacing load, including duplicates dropped
     * on append; the next page number is derived from it.
     */
    private int lvShopSumData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initFrameView, because initFrameView looks up every view
        // by id.
        setContentView(R.layout.activity_location);

        mContext = this;
        appContext = (AppContext) getApplication();
        initFrameView(savedInstanceState);
        dialogUtil = new DialogUtil(mContext);
    }

    /**
     * Wires the tab and detail buttons, creates the map and the list, then starts the first page
     * load with action 1.
     */
    private void initFrameView(Bundle savedInstanceState) {
        // 头部切换地图
        frame_btn_list = (Button) findViewById(R.id.frame_btn_list);
        frame_btn_list.setOnClickListener(frameButtonClick);
        frame_btn_map = (Button) findViewById(R.id.frame_btn_map);
        frame_btn_map.setOnClickListener(frameButtonClick);
        /** 地图初始化 **/
        flMap = (FrameLayout) findViewById(R.id.flMap);
        // 地图详细信息
        tvName = (TextView) findViewById(R.id.name);
        tvPhone = (TextView) findViewById(R.id.phone);
        tvCode = (TextView) findViewById(R.id.disCode);
        tvAddress = (TextView) findViewById(R.id.address);

        btnPhone = (Button) findViewById(R.id.btnPhone);
        btnPhone.setOnClickListener(clickListener);
        btnNav = (Button) findViewById(R.id.btnNav);
        btnNav.setOnClickListener(clickListener);

        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs the saved state passed to its own onCreate before it is used; the
        // overrides below forward the remaining lifecycle calls.
        mapView.onCreate(savedInstanceState);

        // 初始化地图
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnInfoWindowClickListener(this);
        }

        // 初始ListView控件
        initShopListView();
        // 装载ListView数据
        loadLvShopData(1, 1);
    }

    /**
     * Binds the adapter to stores and adds a footer showing the load-more text and a progress bar.
     * The scroll listener requests the next page when the footer becomes the last visible row and
     * the list tag says more data may exist.
     */
    private void initShopListView() {
        // 初始化ListView控件
        lvShopAdapter = new ShopAdapter(this, stores, appContext);
        // The footer's text and progress children are kept in fields so the load callbacks can
        // update them.
        lvShop_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvShop_foot_more = (TextView) lvShop_footer.findViewById(R.id.listview_foot_more);
        lvShop_foot_progress = (ProgressBar) lvShop_footer.findViewById(R.id.listview_foot_progress);
        lvShop = (PullToRefreshListView) findViewById(R.id.listview_shop);
        lvShop.addFooterView(lvShop_footer);// 添加底部视图
        lvShop.setAdapter(lvShopAdapter);
        lvShop.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarding keeps the pull-to-refresh header tracking the scroll state.
                lvShop.onScrollStateChanged(view, scrollState);
                // 数据为空不做处理
                if (stores.isEmpty())
                    return;

                // 判断是否滚动到底部
                boolean scrollEnd = false;
                // Any exception from the position lookup leaves scrollEnd false, so no load is
                // started.
                try {
                    if (view.getPositionForView(lvShop_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                }
                // The tag holds the list state: 1 means more pages may exist, 2 means loading, 3
                // means everything is loaded, 4 means the list is empty.
                int lvDataState = StringUtils.toInt(lvShop.getTag());
                if (scrollEnd && lvDataState == 1) {
                    // The tag is set to 2 before the request, so further scroll events cannot
                    // start a second load until the response sets the tag again.
                    lvShop.setTag(2);
                    lvShop_foot_more.setText(R.string.load_ing);
                    lvShop_foot_progress.setVisibility(View.VISIBLE);
                    // 当前pageIndex
                    int pageIndex = lvShopSumData / 10 + 1;
                    loadLvShopData(pageIndex, 3);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lvShop.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        lvShop.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 当前pageIndex
                loadLvShopData(1, 2);
            }
        });
    }

    /**
     * When offline, it reports failure to the list with the same action and returns. Otherwise it
     * sends the user location and page info as JSON to "getNearbyStore". In the callback, what ==
     * 0 parses "dataList" and updates the list; any other value is treated as failure.
     */
    private void loadLvShopData(int pageIndex, int action) {
        if (!checkNetworkConnected(appContext)) {
            lvShop.dataLoadingFailed(mContext, lvShop, lvShop_foot_more, lvShop_foot_progress, action);
            return;
        }

        JSONObject requestParams = new JSONObject();
        // 获取用户的经纬度
        AMapLocation aMapLocation = appContext.getLocation();
        requestParams.put("user", new XYParam(aMapLocation));
        // The page size 10 is repeated in the size checks below and in the pageIndex formula, so
        // all of them must change together.
        requestParams.put("pageInfo", new PageInfoParam(pageIndex, 10));

        WebServiceParams params = new WebServiceParams();
        params.setParam(requestParams.toJSONString());
        params.setMethod("getNearbyStore");
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:// 请求成功
                        String result = msg.obj.toString();
                        // fastjson returns null when "dataList" is absent; getStoreData turns that
                        // into an empty list.
                        JSONArray jsonArray = JSONArray.parseObject(result).getJSONArray("dataList");
                        ArrayList<DrugStore> drugStores = getStoreData(jsonArray);
                        int size = drugStores.size();
                        if (size >= 0) {
                            handleLvData(size, drugStores, 1, action);// 处理ListView数据
                            // Fewer than 10 rows marks the end (tag 3), for example 7 rows gives
                            // "load_full"; exactly 10 rows leaves more to load (tag 1).
                            if (size < 10) {// 数据全部加载完毕
                                lvShop.setTag(3);
                                lvShopAdapter.notifyDataSetChanged();
                                lvShop_foot_more.setText(R.string.load_full);
                            } else if (size == 10) {// 表示可能还没有加载完
                                lvShop.setTag(1);
                                lvShopAdapter.notifyDataSetChanged();
                                lvShop_foot_more.setText(R.string.load_more);
                            }
                        }
                        // An empty adapter overrides the tag set above with 4 and the empty text,
                        // for example when the first page returns no rows.
                        if (lvShopAdapter.getCount() == 0)// 数据为空
                        {
                            lvShop.setTag(4);
                            lvShop_foot_more.setText(R.string.load_empty);
                        }
                        // Passing the action lets the list end whichever indicator the load used:
                        // the refresh header or the footer.
                        lvShop.loadingEnd(mContext, lvShop, lvShop_foot_progress, action);
                        break;
                    // Any non-zero result code shows a toast and resets the list through
                    // dataLoadingFailed.
                    default:
                        showToastMessage("获取参与的活动数据失败，请重试!!");
                        lvShop.dataLoadingFailed(mContext, lvShop, lvShop_foot_more, lvShop_foot_progress, action);
                        break;
                }
            }
        });
    }

    // JSONArray转换
    private ArrayList<DrugStore> getStoreData(JSONArray jsonArray) {
        ArrayList<DrugStore> drugStores = new ArrayList<DrugStore>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                DrugStore drugStore = new DrugStore();
                drugStore.setId(object.getString("id"));
                drugStore.setName(object.getString("name"));
                drugStore.setDistance(object.getDouble("distance"));
                drugStore.setPhone(object.getString("phone"));
                drugStore.setAddress(object.getString("address"));
                // The JSON gives x before y. Both values are passed to Coordinate in that order,
                // with a trailing COORDINATE_TYPE_BAIDU. The current location is built in
                // DisCodeOnClickListener with COORDINATE_TYPE_GAODE in the same place.
                Coordinate coordinate = new Coordinate(object.getDouble("x"), object.getDouble("y"), Coordinate.COORDINATE_TYPE_BAIDU);
                drugStore.setCoordinate(coordinate);
                Integer status = object.getInteger("isDelivery");
                // Only isDelivery == 1 counts as delivery; 0, any other number, or a missing value
                // (null) gives false.
                drugStore.setDelivery(status == null ? false : status == 1 ? true : false);
                drugStores.add(drugStore);
            }
        }
        return drugStores;
    }

    /**
     * what is the received row count and objtype selects the target, of which only 1 (stores) is
     * handled. Actions 1, 2 and 4 replace the list and reset the count; action 3 appends only rows
     * whose id is not already present.
     */
    private void handleLvData(int what, ArrayList<DrugStore> lvdata, int objtype, int actiontype) {
        switch (actiontype) {
            case 1:
            case 2:
            case 4:
                switch (objtype) {
                    case 1:
                        lvShopSumData = what;
                        stores.clear();// 先清除原有数据
                        stores.addAll(lvdata);
                        break;
                }
                break;
            case 3:
                switch (objtype) {
                    case 1:
                        // The count grows by every received row, not only the ones kept. For
                        // example, if page 2 brings 10 rows of which 3 are duplicates, stores
                        // grows by 7 while lvShopSumData goes from 10 to 20, so the next request
                        // asks for page 3.
                        lvShopSumData += what;
                        if (stores.size() > 0) {
                            ArrayList<DrugStore> data = new ArrayList<DrugStore>();
                            for (DrugStore d1 : lvdata) {
                                boolean b = false;
                                for (DrugStore d2 : stores) {
                                    // Rows are matched by their id string against every existing
                                    // row.
                                    if (d1.getId().equals(d2.getId())) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b)
                                    data.add(d1);
                            }
                            stores.addAll(data);
                        } else {
                            stores.addAll(lvdata);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Swaps the selected and unselected styles of the two tabs and toggles which view is visible.
     * Choosing the map tab also rebuilds the markers from the current stores.
     */
    private View.OnClickListener frameButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frame_btn_list:
                    frame_btn_list.setBackgroundResource(R.drawable.tab_left_hover);
                    frame_btn_list.setTextColor(getResources().getColor(R.color.selected));
                    frame_btn_map.setBackgroundResource(R.drawable.tab_right);
                    frame_btn_map.setTextColor(getResources().getColor(R.color.unselected));
                    // 列表
                    lvShop.setVisibility(View.VISIBLE);
                    flMap.setVisibility(View.GONE);
                    break;
                case R.id.frame_btn_map:
                    frame_btn_list.setBackgroundResource(R.drawable.tab_left);
                    frame_btn_list.setTextColor(getResources().getColor(R.color.unselected));
                    frame_btn_map.setBackgroundResource(R.drawable.tab_right_hover);
                    frame_btn_map.setTextColor(getResources().getColor(R.color.selected));
                    // 地图
                    lvShop.setVisibility(View.GONE);
                    flMap.setVisibility(View.VISIBLE);
                    // The rebuild goes through the Handler, so it runs on a later pass of the main
                    // looper, after the visibility change.
                    lvMapHandler.sendEmptyMessage(0);
                    break;
            }
        }
    };
    /**
     * clear removes every marker, including the current-position one; addMarkersToMap then re-adds
     * them all, so repeated tab switches do not stack duplicate markers.
     */
    private Handler lvMapHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            aMap.clear();
            addMarkersToMap();
        }
    };
    /**
     * The phone button dials the selected store directly with ACTION_CALL. The navigation button
     * checks in this order: a store is selected, the network is up, a map app is installed, a
     * location exists and the user is logged in; then it requests the discount code.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnPhone:
                    if (drugStore == null) return;
                    String phone = drugStore.getPhone();
                    if (TextUtils.isEmpty(phone)) {
                        showToastMessage("药店没留电话号码，不能拨打电话!");
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                case R.id.btnNav:
                    /**
                     * 导航功能开发
                     * 1.先获取优惠码
                     * 2.点击确定调用三方API程序之间跳转到目的位置
                     */
                    if (drugStore == null) return;
                    if (!checkNetworkConnected(appContext)) return;
                    // 安装过的手机地图
                    List<String> list = UIHelper.getInstalledMap(LocationActivity.this);
                    if (list.size() == 0) {
                        showToastMessage("在您的手机上没有找到提供API导航的地图软件!");
                        return;
                    }
                    // 检查定位信息
                    if (appContext.getLocation() == null) {
                        showToastMessage(R.string.get_location_failed);
                        return;
                    }
                    // 检查是否登录
                    if (!checkLogin(appContext)) return;
                    // 优惠码
                    mapGetDiCode(MapUtil.getInstallMapType(list));
                    break;
            }
        }
    };

    /**
     * This and the following overrides forward the activity lifecycle to mapView, as the MapView
     * requires.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Returning null here is fine, because getInfoWindow already supplies the whole window view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Inflates a fresh map_window view for each request and records the marker so a map tap can
     * hide its window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        this.currentMarker = marker;
        View view = getLayoutInflater().inflate(R.layout.map_window, null);
        render(marker, view);
        return view;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the window only hides it; no other action is taken.
        marker.hideInfoWindow();
    }

    /**
     * Copies the marker's title and snippet (store name and address) into the window, showing
     * empty text for null values.
     */
    public void render(Marker marker, View view) {
        DrugStore store = (DrugStore) marker.getObject();

        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView tvAddress = ((TextView) view.findViewById(R.id.address));
        if (snippet != null) {
            tvAddress.setText(snippet);
        } else {
            tvAddress.setText("");
        }
    }

    /**
     * Returning false lets the map apply its default handling, which shows the window built by
     * getInfoWindow.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        drugStore = (DrugStore) marker.getObject();
	    if (drugStore == null) {
	    	setCurrentAddressMsg();
	    } else {
	    	tvName.setText("药店：" + drugStore.getName());
	    	tvPhone.setText("电话：" + drugStore.getPhone());
	    	tvAddress.setText("地址：" + drugStore.getAddress());
	    }
        return false;
    }

    @Override
    public void onMapClick(LatLng arg0) {
        // A tap on the bare map closes the last opened info window.
        if (null != currentMarker) currentMarker.hideInfoWindow();
    }

    /**
     * With no stores, only the current position is shown. Stores with a zero longitude or latitude
     * are skipped, for example (0, 31.2). If none remain, it returns before the current-position
     * marker is added, so the map stays empty after the clear.
     */
    private void addMarkersToMap() {
        AMapLocation aMapLocation = appContext.getLocation();
        if (stores.size() == 0) {
            if (aMapLocation != null) setCurrentMapPosition(aMapLocation);
            return;
        }

    	ArrayList<DrugStore> tmpStores = new ArrayList<DrugStore>();
        for(Iterator<DrugStore> it = stores.iterator(); it.hasNext();) {
        	DrugStore drugStore = it.next();
        	Coordinate coordinate = drugStore.getCoordinate();
        	if (coordinate.getLongitude() == 0 || coordinate.getLatitude() == 0) {
        		continue;
        	} else {
        		tmpStores.add(drugStore);
        	}
        }
        
        if(tmpStores.size() == 0) return;
        
        for (Iterator<DrugStore> it = tmpStores.iterator(); it.hasNext();) {
        	DrugStore drugStore = it.next();
        	Coordinate coordinate = drugStore.getCoordinate(); 
        	// Reads the Gaode-typed accessors of Coordinate, because the stores' coordinates were
        	// built with the Baidu type in getStoreData.
        	LatLng latLng = new LatLng(coordinate.getGaodeLatitude(), coordinate.getGaoDeLongitude());
            Marker latLngMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(latLng)
                    .title(drugStore.getName())
                    .snippet(drugStore.getAddress()));
            // Attaching the store lets onMarkerClick and render read it back from the marker.
            latLngMarker.setObject(drugStore);
            markerList.add(latLngMarker);
        }

        // 添加当前位置标记
        if(aMapLocation != null) {
            // The current-position marker is added last and moves the camera.
            setCurrentMapPosition(aMapLocation);
        }
    }

    /**
     * Moves the camera to the location at zoom 18 and adds a marker with no attached object. It
     * then stores province+city+district as the area and the street as the address, and refreshes
     * the panel.
     */
    private void setCurrentMapPosition(AMapLocation aMapLocation) {
        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0f));
        aMap.addMarker(new MarkerOptions().position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_current_postion)));
        currentArea = aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict();
        currentAddress = aMapLocation.getStreet();
        setCurrentAddressMsg();
    }
    
    private void setCurrentAddressMsg() {
    	tvName.setText("当前位置");
    	// Both parts must be non-empty; otherwise both lines are blanked rather than shown half
    	// filled.
    	if (!TextUtils.isEmpty(currentArea) && !TextUtils.isEmpty(currentAddress)) {
	    	tvPhone.setText(currentArea);
	    	tvAddress.setText(currentAddress);
    	} else {
    		tvPhone.setText("");
	    	tvAddress.setText("");
    	}
    }

    /**
     * Rejects OTHER_MAP. Otherwise it sends the login name, the IMEI under "nickname", the login
     * token, the store id as orgID and an empty drugInfos list to "getDiscountCode". Result 0
     * shows the code in a dialog, -1 shows a failure toast, and other values do nothing.
     */
    private void mapGetDiCode(int mapType) {//1:高德地图 2:百度地图 3:谷歌地图
    	if(mapType == MapUtil.OTHER_MAP) {
    		showToastMessage("现在只支持高德、百度、谷歌地图进行导航!！");
    		return;
    	}
    	
    	// The navigation path ran checkLogin before calling this method.
    	User user = appContext.getLoginInfo();
    	JSONObject requestParams = new JSONObject();
    	requestParams.put("loginName", user.getLoginName());
    	requestParams.put("nickname", appContext.getIMEI());
    	requestParams.put("loginToken", user.getLoginToken());
    	requestParams.put("orgID", drugStore.getId());
    	requestParams.put("drugInfos", new ArrayList());
    	
    	WebServiceParams params = new WebServiceParams();
        params.setParam(requestParams.toJSONString());
        params.setMethod("getDiscountCode");
        final DrugStore store = drugStore;
        WebServiceClient.callWebService(params, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://请求成功
					String data = msg.obj.toString();
					com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
					String disCode = jsonObject.getString("disCode");
					
					// The map type and the store are passed into the dialog, so the button starts
					// navigation in the same map app that was detected before the request, to the
					// store the code was asked for.
					dialogUtil.showDialog("优惠码:" + disCode, "获取优惠码成功,点击确定开始导航", "确定", new DisCodeOnClickListener(mapType, store));
					break;
				case -1://请求失败
					UIHelper.ToastMessage(mContext, "获取优惠码失败，请重试！");
					break;
				}
			}
		});
    }
    
    /**
     * Carries the map type and target store fixed when the code was requested. On confirm, it
     * builds the origin from the current AMap location as Gaode-typed and calls the route helper
     * for that map app with the store's coordinate and address.
     */
    private class DisCodeOnClickListener implements DialogInterface.OnClickListener {
    	private int mapType;
    	private DrugStore drugStore;
    	public DisCodeOnClickListener(int mapType, DrugStore drugStore) {
    		this.mapType = mapType;
    		this.drugStore = drugStore;
    	}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The location is read again at click time, so the origin is wherever the user is when
			// confirming.
			AMapLocation aMapLocation = appContext.getLocation();
			// 起点
			Coordinate origin = new Coordinate(aMapLocation.getLongitude(), aMapLocation.getLatitude(), Coordinate.COORDINATE_TYPE_GAODE);
        	// Types other than the three listed start nothing; OTHER_MAP never reaches this
        	// listener.
        	switch (mapType) {
			case MapUtil.GAODE_MAP:
				// 高德地图
				MapUtil.routeForGaode(mContext, origin, drugStore.getCoordinate(), drugStore.getAddress());
				break;
			case MapUtil.BAIDU_MAP:
				// 百度地图
				MapUtil.routeForBaidu(mContext, origin, drugStore.getCoordinate(), drugStore.getAddress());
				break;
			case MapUtil.GOOGLE_MAP:
				// 谷歌地图
				MapUtil.routeForGoogle(mContext, origin, drugStore.getCoordinate(), drugStore.getAddress());
				break;
			}
		}
    }
}
