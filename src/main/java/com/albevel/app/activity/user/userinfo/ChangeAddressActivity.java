/*
 * Edits a four-part address (province, city, county, street), prefilled from the intent extras,
 * and saves it through "updateMyInfo". The current-location button opens a wait dialog and starts
 * network location. The first AMap fix stops locating, fills the four fields and remembers both
 * the fix's full address and the four parts joined. Save checks that each field is non-empty in
 * order, then doUpdate decides which address string to send. On success it copies the same five
 * values into the app-wide user info, returns RESULT_OK and closes. Locating is also stopped in
 * onPause.
 */
package com.albevel.app.activity.user.userinfo;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.BaseActivity;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;
import com.albevel.app.bean.UpdateUser;
import com.albevel.app.bean.User;
import com.albevel.app.bean.UserInfo;
import com.albevel.app.util.UIHelper;

/**
 * 修改地址
 */
public class ChangeAddressActivity extends BaseActivity implements AMapLocationListener {
    /**
     * Used for the network check, login info and storing the location fix; it is cleared in
     * onDestroy.
     */
    private AppContext appContext;// 全局Context
    private Context mContext;// 上下文

    // 定位对象
    private LocationManagerProxy aMapLocManager = null;

    private EditText etProvince, etCity, etCounty, etStreet;
    private Button currentBtn;

    /**
     * This holds the full address from the last successful location fix; it stays null until a fix
     * arrives and is sent only while the fields still read as the fix filled them (located).
     * Otherwise the four fields joined are sent.
     */
    private String address;
    /**
     * The fix's province, city, district and street joined with no separator; doUpdate compares
     * the typed fields against it.
     */
    private String located;// 定位填入的省市区街道

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        appContext = (AppContext) getApplication();
        mContext = this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates whenever the screen leaves the foreground; stopLocation does
        // nothing if locating never started.
        stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext = null;
        mContext = null;
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(UIHelper.finish(this));
        etProvince = (EditText) findViewById(R.id.etProvince);
        etCity = (EditText) findViewById(R.id.etCity);
        etCounty = (EditText) findViewById(R.id.etCounty);
        etStreet = (EditText) findViewById(R.id.etStreet);
        currentBtn = (Button) findViewById(R.id.id_UserInfo_Address_CurrentBtn);
        LinearLayout llSave = (LinearLayout) findViewById(R.id.llSave);
        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order: province, city, county, street. The first empty one
                // shows its own toast and stops the save. Because of trim, a field holding only
                // spaces counts as empty.
                String provice =  etProvince.getText().toString().trim();
                if (provice.equals("")) {
                    UIHelper.ToastMessage(mContext, "请输入您所在的省份！");
                } else {
                    String city = etCity.getText().toString().trim();
                    if (city.equals("")) {
                        UIHelper.ToastMessage(mContext, "请输入您所在的城市！");
                    } else {
                        String county = etCounty.getText().toString().trim();
                        if (county.equals("")) {
                            UIHelper.ToastMessage(mContext, "请输入您所在的区县！");
                        } else {
                            String street = etStreet.getText().toString().trim();
                            if (street.equals("")) {
                                UIHelper.ToastMessage(mContext, "请输入您所在的街道！");
                            } else {
                                doUpdate(provice, city, county, street);
                            }
                        }
                    }
                }
            }
        });

        Intent intent = getIntent();
        // The prefill extras use the keys "provice", "city", "county" and "street".
        etProvince.setText(intent.getStringExtra("provice"));
        etCity.setText(intent.getStringExtra("city"));
        etCounty.setText(intent.getStringExtra("county"));
        etStreet.setText(intent.getStringExtra("street"));

        currentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed in onLocationChanged after the first fix, with or without
                // error; a missing fix leaves it open.
                showWaitDialog("");
                startLocation();
            }
        });
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // 初始化定位，只采用网络定位
        aMapLocManager = LocationManagerProxy.getInstance(ChangeAddressActivity.this);
        // Each press gets a manager from getInstance and registers this activity, so fixes arrive
        // in onLocationChanged(AMapLocation).
        aMapLocManager.requestLocationData("lbs", 5000, 10, ChangeAddressActivity.this);
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // The null check makes stopLocation harmless before any start or after an earlier stop,
        // and clearing the field keeps it that way.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destroy();
        }
        aMapLocManager = null;
    }

    /**
     * This and the next three are the plain Android location callbacks the interface requires;
     * they do nothing here.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /*
     * 定位结果回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The manager is stopped after the first fix, so each button press fills the fields at
        // most once. An error fix fills nothing; locating stops and the dialog closes either way.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            stopLocation();
            etProvince.setText(aMapLocation.getProvince());
            etCity.setText(aMapLocation.getCity());
            etCounty.setText(aMapLocation.getDistrict());
            etStreet.setText(aMapLocation.getStreet());
            address = aMapLocation.getAddress();
            // This is built from the same four values just written into the fields, so it matches
            // what doUpdate rebuilds from unedited fields.
            located = aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet();
            // The fix is also stored on the application context.
            appContext.setLocation(aMapLocation);
            closeWaitDialog();
        } else {
            stopLocation();
            closeWaitDialog();
        }
    }

    /**
     * 修改地址
     */
    private void doUpdate(final String provice, final String city, final String county, final String street) {
        //判断网络情况
        if (!appContext.isNetworkConnected()) {
            // When offline, nothing is sent and the fields keep their values.
            UIHelper.ToastMessage(mContext, R.string.network_not_connected);
        } else {
            showWaitDialog("请稍后...");
            // Joined with no separator, the same way as located.
            final String typed = provice + city + county + street;
            // Example: a fix of A, B, C, D sets located to "ABCD". If the fields are left
            // unchanged, typed is "ABCD" and the fix's full address is sent. If the street is
            // edited to E, typed is "ABCE", which differs, so "ABCE" is sent. With no fix, address
            // is null and typed is always sent.
            final String fullAddress = address != null && typed.equals(located) ? address : typed;
            UpdateUser updateUser = new UpdateUser();
            // The request repeats the login token, nickname and login name from the stored login.
            User oldUser = appContext.getLoginInfo();
            updateUser.setLoginToken(oldUser.getLoginToken());
            updateUser.setNickname(oldUser.getNickname());
            updateUser.setLoginName(oldUser.getLoginName());
            updateUser.setProvince(provice);
            updateUser.setCity(city);
            updateUser.setCounty(county);
            updateUser.setStreet(street);
            // The address sent is the one from the last location fix while the fields are as it
            // filled them, or else the four fields joined.
            updateUser.setAddress(fullAddress);
            WebServiceParams par = new WebServiceParams();
            par.setMethod("updateMyInfo");
            par.setParam(JSON.toJSONString(updateUser));
            WebServiceClient.callWebService(par, new WebServiceResultHandler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:// 成功
                            // The cached user info gets exactly the values that were sent,
                            // including the chosen fullAddress.
                            UserInfo userInfo = ((AppContext) getApplication()).getUserInfo();
                            userInfo.setProvince(provice);
                            userInfo.setCity(city);
                            userInfo.setCounty(county);
                            userInfo.setStreet(street);
                            userInfo.setAddress(fullAddress);
                            // Lets the screen that started this one know the address changed.
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case 4: // 需要登录
                            UIHelper.ToastMessage(ChangeAddressActivity.this, R.string.login_failure);
                            ((AppContext) getApplication()).loginFailure(ChangeAddressActivity.this);
                            break;
                        case -1:
                            UIHelper.ToastMessage(ChangeAddressActivity.this, "修改地址信息失败,请重试！");
                            break;
                        // Unhandled codes show nothing; closeWaitDialog below runs for every code.
                        case 65535:
                            UIHelper.ToastMessage(ChangeAddressActivity.this, "修改地址信息失败,请重试！");
                            break;
                    }
                    closeWaitDialog();
                }
            });
        }
    }
}
