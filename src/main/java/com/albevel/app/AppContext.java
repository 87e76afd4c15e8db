/*
 * Holds process-wide state for the app: a static instance set in onCreate, the shared image loader
 * and display options, the bottom tab group, the logged-in user's details and the latest location.
 * Login state lives in SharedPreferences as a fastjson-serialized User under one key. isLogin and
 * getLoginToken parse that record again on every call, and cleanLoginInfo drops both the stored
 * record and the cached UserInfo. getInstance returns null until the platform has run onCreate.
 */
package com.albevel.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.albevel.app.activity.LoginActivity;
import com.albevel.app.bean.User;
import com.albevel.app.bean.UserInfo;
import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	private static final String LOGIN_INFO_KEY = "loginInfo";

	private static AppContext instance;

	public ImageLoader loader;
	public DisplayImageOptions options;
	/**
	 * A shared no-op listener that adapters such as MedicalRecordDetailAdapter pass to
	 * displayImage.
	 */
	public ImageLoadingListener imageListener = new SimpleImageLoadingListener();
	// 主界面的底部菜单,供其它界面切换Tab
	public RadioGroup mTabButtonGroup;

	private UserInfo userInfo;// 已登录用户的详细信息
	private AMapLocation location;// 最近一次定位结果

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that getInstance works from any component created after the
		// Application.
		instance = this;
		initImageLoader();
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 初始化图片加载器
	 */
	public void initImageLoader() {
		loader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so init is skipped when it is already set up;
		// calling this method again only rebuilds the options.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory but gives
		// up alpha.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 销毁图片加载器
	 */
	public void destoryImageLoader() {
		if (loader != null) {
			loader.clearMemoryCache();
			loader.destroy();
		}
	}

	public ImageLoader getLoader() {
		return loader;
	}

	public DisplayImageOptions getLoaderOption() {
		return options;
	}

	/**
	 * 初始化极光推送
	 */
	public void initJPushInfo() {
		JPushInterface.init(this);
	}

	/**
	 * 以登录名作为极光推送的别名
	 */
	public void setAliasInfo(String alias) {
		JPushInterface.setAlias(this, alias, null);
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as not
		// connected.
		return ni != null && ni.isConnected();
	}

	/**
	 * 获取手机唯一标识
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 保存登录信息
	 */
	public void saveLoginInfo(User user) {
		// commit writes synchronously on the calling thread and returns only once the preferences
		// file is updated.
		AppConfig.getSharedPreferences(this).edit().putString(LOGIN_INFO_KEY, JSON.toJSONString(user)).commit();
	}

	/**
	 * 获取登录信息,未登录时返回空的User
	 */
	public User getLoginInfo() {
		String json = AppConfig.getSharedPreferences(this).getString(LOGIN_INFO_KEY, null);
		// A missing or empty record gives a new User instead of null, so callers can read fields
		// from the result without a null check.
		return TextUtils.isEmpty(json) ? new User() : JSON.parseObject(json, User.class);
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		AppConfig.getSharedPreferences(this).edit().remove(LOGIN_INFO_KEY).commit();
		// The cached user details are dropped along with the stored record, so getUserInfo cannot
		// hand back data from the previous login.
		userInfo = null;
	}

	public boolean isLogin() {
		// Reads and parses the stored JSON on every call; there is no in-memory login flag.
		return !TextUtils.isEmpty(getLoginToken());
	}

	public String getLoginToken() {
		return getLoginInfo().getLoginToken();
	}

	/**
	 * 登录失效:清除登录信息并打开登录界面(提示由调用者显示)
	 */
	public void loginFailure(Context context) {
		cleanLoginInfo();
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public AMapLocation getLocation() {
		return location;
	}

	public void setLocation(AMapLocation location) {
		this.location = location;
	}
}
