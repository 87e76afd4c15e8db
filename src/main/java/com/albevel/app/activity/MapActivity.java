/*
 * Shows one drug store on an AMap 2D map, and the user's own position too when a cached location
 * exists, with the store's name, phone, discount code and address in text views. onCreate reads
 * the store and code from the launching Intent in initView, which must run before addMarkersToMap
 * because that method uses the map, store and location set there. The MapView receives the
 * activity's lifecycle calls. Tapping a marker opens a custom info window that a tap on the map
 * closes. Two buttons start navigation in an installed map app or dial the store.
 */
package com.albevel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.bean.Coordinate;
import com.albevel.app.bean.DrugStore;
import com.albevel.app.util.MapUtil;
import com.albevel.app.util.UIHelper;

import java.util.List;

/**
 * 显示地图
 *
 */
public class MapActivity extends BaseActivity implements
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter, AMap.OnMapClickListener {

    private Context mContext;
    private DrugStore drugStore;
    private AppContext app;
    private String disCode;
    private MapUtil mapUtil;

    private TextView tvName, tvPhone, tvCode, tvAddress;
    private Button btnPhone;
    private Button btnNav;

    private MapView mapView;
    private AMap aMap;
    /**
     * Location cached by the application; when it is null only the store marker is drawn and the
     * navigation button does nothing.
     */
    private AMapLocation aMapLocation;
    /**
     * Marker whose info window was most recently built, kept so that a tap on the map can hide it.
     */
    private Marker currentMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        app = (AppContext) getApplication();
        mContext = this;
        mapUtil = new MapUtil();

        initView(savedInstanceState);
        addMarkersToMap();

    }

    /**
     * 初始化控件并设置一些amap的属性
     */
    private void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Both extras are expected: drugStore is dereferenced immediately below, so a launch
        // without it fails at the first getName call.
        drugStore = intent.getParcelableExtra("drugStore");
        disCode = intent.getStringExtra("disCode");

        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));

        tvName = (TextView) findViewById(R.id.name);
        tvName.setText(drugStore.getName());
        tvPhone = (TextView) findViewById(R.id.phone);
        tvPhone.setText("电　话：" + drugStore.getPhone());
        tvCode = (TextView) findViewById(R.id.disCode);
        tvCode.setText("优惠码：" + disCode);
        tvAddress = (TextView) findViewById(R.id.address);
        tvAddress.setText("地　址：" + drugStore.getAddress());
        btnPhone = (Button) findViewById(R.id.btnPhone);
        // clickListener is a field initializer, so it is already assigned when onCreate runs even
        // though it is declared further down.
        btnPhone.setOnClickListener(clickListener);
        btnNav = (Button) findViewById(R.id.btnNav);
        btnNav.setOnClickListener(clickListener);

        mapView = (MapView) findViewById(R.id.map);
        // MapView needs onCreate with the saved state before getMap is called; the lifecycle
        // overrides below forward to it in the same way.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnInfoWindowClickListener(this);
        }

        aMapLocation = app.getLocation();
        if (aMapLocation == null) {
            showToastMessage(R.string.get_location_failed);
        }
    }

    /**
     * 在地图中添加marker
     */
    private void addMarkersToMap() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Coordinate coordinate = drugStore.getCoordinate();
        // LatLng takes latitude first, read here from the coordinate's Gaode getters.
        LatLng latlng = new LatLng(coordinate.getGaodeLatitude(), coordinate.getGaoDeLongitude());//药店位置
        builder.include(latlng);
        // Anchor (0.5, 0.5) centres the marker icon on the point; the snippet carries the discount
        // code.
        aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(latlng)
                .title(drugStore.getName())
                .snippet(disCode));
        /**添加自己的位置**/
        if (aMapLocation != null) {
            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f));
        }
        // Only the store position was added to the builder, so the bounds enclose that single
        // point with a padding of 10. The animation that follows then sets zoom level 16 over 1000
        // ms.
        LatLngBounds bounds = builder.build();//生成LatLngBounds
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));//设置显示的区域，使所有marker点显示在一屏上
        aMap.animateCamera(CameraUpdateFactory.zoomTo(16.0f), 1000, null);
    }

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

    @Override
    public View getInfoContents(Marker marker) {
        // Because getInfoWindow returns a complete view, the map uses it in place of the default
        // window, and this method is not needed.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Remembering the marker lets onMapClick hide this window later.
        currentMarker = marker;
        View infoWindow = getLayoutInflater().inflate(R.layout.map_window, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the window itself closes it.
        marker.hideInfoWindow();//隐藏infowindow窗口
    }

    /**
     * 自定义infowinfow窗口
     */
    public void render(Marker marker, View view) {
        // The marker argument is not read: every info window is filled from the store and the
        // discount code.
        TextView tvName = (TextView) view.findViewById(R.id.name);
        tvName.setText("药店：" + drugStore.getName());
        TextView tvPhone = (TextView) view.findViewById(R.id.phone);
        tvPhone.setText("电话：" + drugStore.getPhone());
        TextView tvCode = (TextView) view.findViewById(R.id.disCode);
        tvCode.setText("优惠码：" + disCode);
        TextView tvAddress = (TextView) view.findViewById(R.id.address);
        tvAddress.setText("地址：" + drugStore.getAddress());
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default response in place, which opens the marker's
        // info window through getInfoWindow.
        return false;
    }

    /**
     * 监听amap地图中点击事件回调
     */
    @Override
    public void onMapClick(LatLng point) {
        if (currentMarker != null) {
            currentMarker.hideInfoWindow();//隐藏infowindow窗口
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnNav:
                    // With no navigation-capable map app installed, the user only gets a toast.
                    List<String> mapList = UIHelper.getInstalledMap(MapActivity.this);
                    if (mapList.size() == 0) {
                        UIHelper.ToastMessage(MapActivity.this, "在您的手机上没有找到提供API导航的地图软件！");
                    } else {
                        // Without a cached location this branch does nothing.
                        if (aMapLocation != null) {
                            // Coordinate takes longitude before latitude, the reverse of LatLng.
                            Coordinate location = new Coordinate(aMapLocation.getLongitude(), aMapLocation.getLatitude(),
                                    Coordinate.COORDINATE_TYPE_GAODE);
                            // 0:不支持的地图 1:高德 2:百度 3:谷歌
                            switch (MapUtil.getInstallMapType(mapList)) {
                                // getInstallMapType reduces the installed list to one constant.
                                // Each supported app gets the current location as the start, the
                                // store coordinate as the destination, and the address as its
                                // label.
                                case MapUtil.OTHER_MAP:
                                    showToastMessage("现在只支持高德、百度、谷歌地图进行导航!!");
                                    break;
                                case MapUtil.GAODE_MAP:
                                    MapUtil.routeForGaode(mContext, location, drugStore.getCoordinate(), drugStore.getAddress());
                                    break;
                                case MapUtil.BAIDU_MAP:
                                    MapUtil.routeForBaidu(mContext, location, drugStore.getCoordinate(), drugStore.getAddress());
                                    break;
                                case MapUtil.GOOGLE_MAP:
                                    MapUtil.routeForGoogle(mContext, location, drugStore.getCoordinate(), drugStore.getAddress());
                                    break;

                            }
                        }
                    }
                    break;
                case R.id.btnPhone:
                    //判断是否有电话号码
                    String phone = drugStore.getPhone();
                    if (TextUtils.isEmpty(phone)) {
                        showToastMessage("药店没留电话号码，不能拨打电话!");
                        return;
                    }
                    // ACTION_CALL dials at once and needs the CALL_PHONE permission. The early
                    // return above ensures that a bare "tel:" URI is never built.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
        }
    };

}
