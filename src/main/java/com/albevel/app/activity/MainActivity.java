/*
 * Hosts three tabs (home, location, user) in a TabHost driven by a radio group, plus a scan button
 * whose result is handed to the home tab. On start it processes launch extras for auto-login, a
 * tapped push notice and the version check. On each resume it registers a broadcast receiver and
 * starts AMap location updates, both undone in onPause. It also sets the red badges on the home
 * and user buttons from per-user preferences and retries stored failed uploads on a background
 * thread. While the screen is visible, the "new.message.state.action" broadcast can also change
 * the badges.
 */
package com.albevel.app.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.albevel.app.AppContext;
import com.albevel.app.AppException;
import com.albevel.app.R;
import com.albevel.app.activity.consultation.ConsultationChatActivity;
import com.albevel.app.activity.recipe.RecipeActivity;
import com.albevel.app.activity.user.UserActivity;
import com.albevel.app.api.ApiClient;
import com.albevel.app.bean.UploadFailData;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.constants.JPushConstants;
import com.albevel.app.dao.UploadDao;
import com.albevel.app.receiver.JPushReceiver;
import com.albevel.app.util.AppDBHelperUtil;
import com.albevel.app.util.ImageUtils;
import com.albevel.app.util.PreferenceUtil;
import com.albevel.app.util.UIHelper;
import com.albevel.app.util.VersionUpdateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends TabActivity implements AMapLocationListener {
	
	public static final String TAG = MainActivity.class.getSimpleName();
	
    //Tag常量定义
	public static final String TAB_HOME = "HOME_ACTIVITY";
	public static final String TAB_LOCATION = "LOCATION_ACTIVITY";
	public static final String TAB_USER = "USER_ACTIVITY";
	public static final String TAB_SCAN = "SCAN_ACTIVITY";

	private Context mContext;
	private AppContext appContext;
	private PreferenceUtil preferenceUtil;

    //控件
	private TabHost mTabHost;
    private RadioButton homeBtn;
    private RadioButton userButton;

    //全局属性
	private long mExitTime; 

	private LocationManagerProxy aMapLocManager = null;
	   
    private UploadDao uploadDao = new UploadDao(this, AppDBHelperUtil.HELPER_VERSION);
    
    /**
     * Updates the tab badges from the broadcast's "type" extra. A missing type falls back to the
     * default type and clears both badges, recipe and consultation light home only, and
     * give-medical lights both. Unknown types change nothing.
     */
    private BroadcastReceiver messageReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	int type = intent.getIntExtra("type",JPushConstants.DEFUALT_TYPE);
        	switch(type){
        	case JPushConstants.DEFUALT_TYPE:
        		setUserState(false);
        		setHomeState(false);
        		break;
        	case JPushConstants.RECIPE_TYPE:
        		setHomeState(true);
        		break;
        	case JPushConstants.CONSULTATION_TYPE:
        		setHomeState(true);
        		break;
        	case JPushConstants.GIVE_MEDICAL_TYPE:
        		setUserState(true);
        		setHomeState(true);
        		break;
        	default:
        		break;
        	}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        appContext = (AppContext)getApplication();
        preferenceUtil = new PreferenceUtil(this);
        initTabHostView();
        // Launch extras are handled only when the network is up. Otherwise the toast is shown, and
        // auto-login handling, notice routing and the version check are all skipped for this
        // launch.
        if(appContext.isNetworkConnected()){
        	initData(getIntent());
		}else{
			UIHelper.ToastMessage(this,R.string.network_not_connected);
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocation();
        // Registered here and unregistered in onPause, so the receiver is live only between those
        // two calls. Keeping them paired means unregisterReceiver never meets a receiver that was
        // not registered.
        IntentFilter intentFilter = new IntentFilter("new.message.state.action");
        registerReceiver(messageReciver,intentFilter);
        if(appContext.isLogin()){
            String loginName = appContext.getLoginInfo().getLoginName();
            // Badges are read per login name. The user badge follows the "<name>_give_medical"
            // flag, and home is red if either that flag or "<name>_consultation" is set.
            this.setUserState(preferenceUtil.getBoolean(loginName + "_give_medical", false));
            if(preferenceUtil.getBoolean(loginName+"_consultation",false) || preferenceUtil.getBoolean(loginName + "_give_medical", false)){
                this.setHomeState(true);
            }else{
                this.setHomeState(false);
            }
            // Stored failed uploads are retried on every resume while a user is logged in.
            this.uploadFailedData();
        }else{
    	    this.setUserState(false);
    	    this.setHomeState(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(messageReciver);
        stopLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(appContext != null){
			// The application-wide image loader is torn down with this activity, and both context
			// references are dropped.
			appContext.destoryImageLoader();
			appContext = null;
        }
        mContext = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        // Request code 1003 is the scanner started from the scan button. The Home tab is shown
        // first, then the result is passed to it.
        if(requestCode == ConfigConstants.CAPTURE_ACTIVIT_CODE){
            homeBtn.setChecked(true);
            ((HomeActivity)this.getCurrentActivity()).search(data.getStringExtra("code"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed with a toast unless it comes within 2000 ms of the last warning.
    	// mExitTime starts at 0, so the first press always warns, and a second press within two
    	// seconds goes to super, which finishes the activity.
    	if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (System.currentTimeMillis()-mExitTime > 2000)){
			Toast.makeText(this,getString(R.string.exit_program),Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
			return true;
		}
    	return super.onKeyDown(keyCode, event);
	}

    private void initTabHostView(){
	    RadioGroup mTabButtonGroup = (RadioGroup)findViewById(R.id.main_radio_button_group);
		// The radio group is also stored on the application object, where other code can reach it
		// through that field.
		appContext.mTabButtonGroup = mTabButtonGroup;
		LinearLayout main_menu_scan = (LinearLayout)findViewById(R.id.main_menu_scan);
    	mTabHost = getTabHost();
    	homeBtn = (RadioButton)findViewById(R.id.main_menu_home);
    	userButton = (RadioButton)findViewById(R.id.main_menu_user);
    	// Tabs are added in the order home, location, user and are selected by tag from the radio
    	// listener below.
    	mTabHost.addTab(mTabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME).setContent(new Intent(this, HomeActivity.class)));
    	mTabHost.addTab(mTabHost.newTabSpec(TAB_LOCATION).setIndicator(TAB_LOCATION).setContent(new Intent(this, LocationActivity.class)));
    	mTabHost.addTab(mTabHost.newTabSpec(TAB_USER).setIndicator(TAB_USER).setContent(new Intent(this, UserActivity.class)));
    	mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.main_menu_home:
					mTabHost.setCurrentTabByTag(TAB_HOME);
					break;
				case R.id.main_menu_location:
					mTabHost.setCurrentTabByTag(TAB_LOCATION);
					break;
				case R.id.main_menu_user:
					mTabHost.setCurrentTabByTag(TAB_USER);
					break;
				}
			}
		});
    	
    	// Scan is not a tab: it opens the capture screen for a result, which onActivityResult
    	// routes to the home tab.
    	main_menu_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                startActivityForResult(new Intent(mContext, CaptureActivity.class), ConfigConstants.CAPTURE_ACTIVIT_CODE);
			}
		});
    }
    
    private void initData(Intent intent){
    	if(null != intent){
    		Bundle bundle = intent.getExtras();
    		if(null != bundle){
    		   // Notice routing happens only when isLogin and initLoginFlag are both true and a
    		   // notice was tapped. isLogin with a false initLoginFlag means auto-login failed, so
    		   // the stored login is cleared. Without isLogin, only the version check below runs.
    		   if(bundle.getBoolean("isLogin", false)){
    			   if(bundle.getBoolean("initLoginFlag", false)){
    				   if(bundle.getBoolean("onclick_Notice_Key")){
    					   Intent newIntent = new Intent();
    					   newIntent.putExtra("onclick_Notice_Key", true);
    					   switch(bundle.getInt("jpush_Type_Key")){
    					   case JPushConstants.RECIPE_TYPE:
    						   newIntent.setClass(mContext, RecipeActivity.class);
    						    startActivity(newIntent);
    						   // This return skips versionCheck for a launch from a recipe notice,
    						   // while the consultation case breaks and still reaches it.
    						   return;
    					   case JPushConstants.CONSULTATION_TYPE:
    						   newIntent.setClass(mContext, ConsultationChatActivity.class);
    						   // The consultation id is the one StartActivity put in the bundle.
    						   newIntent.putExtra("consulId",bundle.getString("consulId"));
    						   startActivity(newIntent);
    						   break;
    					   }
    				   }
    			   }else{
    				   UIHelper.ToastMessage(mContext, "自动登录失败!");
    				   this.appContext.cleanLoginInfo();
    			   }
    		   }
    		   this.versionCheck(bundle);
    		}
    	}
    }

    private void versionCheck(Bundle bundle){
        // Both flags default to true, so a bundle without them shows nothing. The update dialog
        // opens only when the check succeeded and versionNewFlag is false, and a failed check
        // shows a toast.
        if(bundle.getBoolean("versionCheckFlag",true)){
            if(!bundle.getBoolean("versionNewFlag",true)){
                VersionUpdateUtil version = new VersionUpdateUtil(mContext,true);
                version.versionUpdateShow(bundle.getString("versionUrl"));
            }
        }else{
            UIHelper.ToastMessage(mContext,"检测最新版本失败!");
        }
    }
    
	@SuppressWarnings("deprecation")
	private void setUserState(boolean state){
		if(state){
			userButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.widget_bar_user_red), null, null);
		}else{
			userButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.widget_bar_user), null, null);
		}
	}

	@SuppressWarnings("deprecation")
	private void setHomeState(boolean state){
		if(state){
			homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.widget_bar_home_red), null, null);
		}else{
			homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.widget_bar_home), null, null);

		}
	}
	
	/**
	 * Called from onResume. The 5000 and 10 arguments are the minimum time in milliseconds and the
	 * minimum distance in metres between updates from the "lbs" provider.
	 */
	private void startLocation() {  
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.requestLocationData("lbs", 5000, 10, this);
	}
	 
	private void stopLocation() {  
		// The null check covers a pause with no prior start. Clearing the field afterwards means
		// the next resume builds a fresh proxy.
		if(aMapLocManager != null) {  
			aMapLocManager.removeUpdates(this);  
			aMapLocManager.destory();
		}  
		aMapLocManager = null;  
	}

	/**
	 * Platform LocationListener callbacks are required by the interface and left empty; only the
	 * AMapLocation overload below stores anything.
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

	@Override
	public void onLocationChanged(AMapLocation amapLocation){
		 // Only fixes whose AMap error code is 0 replace the location kept on the application
		 // object, so a failed fix leaves the last good one in place.
		 if(amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0){       
	        	appContext.setLocation(amapLocation); 
	     }
	}

    private void uploadFailedData(){
        // Uploads run on a background thread and go through the records one at a time, in the
        // order the query returns them. One pass at a time: a later resume's thread waits and
        // then reads only the records still left.
        new Thread(){
            @Override
            public void run() {
                UploadDao uploadDao = new UploadDao(mContext,AppDBHelperUtil.HELPER_VERSION);
                synchronized (UploadDao.class) {
                    ArrayList<UploadFailData> list = uploadDao.queryUploadData();
                    for(UploadFailData data : list){
                        uploadData(data,uploadDao);
                    }
                }
            }
        }.start();
    }
    
    private void uploadData(UploadFailData data,UploadDao uploadDao){
    	
    	Map<String,Object> params = getParams(data);
        // Any exception is printed and swallowed, so one bad record does not stop the loop over
        // the rest. That record stays in the database for the next pass.
        try {			
              //上传图片
	           String result = ApiClient.uploadInfo(appContext, params, data.getFiles(), data.getUrl());
	           int flag = JSONObject.parseObject(result).getIntValue("flag");
	           // Only flag 0 counts as success, and then the database row and its local files are
	           // deleted together. Any other flag keeps both for a later retry.
	           if(flag == 0){
	        	     uploadDao.deleteUploadData(data.getId());
	        	     ImageUtils.deleteFiles(data.getFiles());     
		       }
        } catch (AppException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private Map<String,Object> getParams(UploadFailData data){
    	
    	// Every type sends the same three identity keys as empty strings, then adds its own keys.
    	// The stored id goes under a type-specific name: preID for recipes, caseID for medical
    	// records and consulID for consultation chat. A type outside these three gets only the
    	// identity keys.
    	Map<String,Object> params = new HashMap<String,Object>();
    	params.put("nickname", "");
    	params.put("loginName", "");
    	params.put("loginToken","");
    	
    	switch(data.getType()){
    	
    	case UploadFailData.RECIPE:	
    		params.put("hos", "");
           	params.put("techn", "");
           	params.put("doctor", "");
           	params.put("seeDate", "");
           	params.put("addition", "");
           	params.put("x", "");
           	params.put("y", "");
           	params.put("address", "");	
           	params.put("preID", data.getSaveId());
           	break;
    	case UploadFailData.MEDICAL_RECORD:
    		params.put("hos","");
			params.put("techn", "");
			params.put("doctor","");
			params.put("seeDate","");
			params.put("state", "");
			params.put("caseID",data.getSaveId());
    		break;
    	case UploadFailData.CONSULTATION_CHAT:
    		params.put("consulID", data.getSaveId());
    		params.put("content", "");
    		break;
    	}
    	
    	return params;
    }

}
