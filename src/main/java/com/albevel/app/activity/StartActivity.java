/*
 * Shows the splash screen while a background thread sets up push and the image loader, writes two
 * share images, and, when the network is up, checks the app version and logs in a returning user.
 * The thread fills the result fields, waits until at least two seconds have passed, then posts one
 * message to the handler on the main thread. The handler packs those fields into a bundle, opens
 * the guide on first start or the main screen otherwise, and finishes. The volatile starting flag
 * and the nulled handler coordinate this thread with onDestroy.
 */
package com.albevel.app.activity;

import com.albevel.app.constants.JPushConstants;
import com.albevel.app.constants.URLs;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppConfig;
import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResult;
import com.albevel.app.bean.User;
import com.albevel.app.util.AbFileUtil;
import com.albevel.app.util.AbImageUtil;
import com.albevel.app.util.ImageUtils;
import com.albevel.app.util.VersionUpdateUtil;

import java.io.File;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用启动UI
 */
public class StartActivity extends BaseActivity {

    /**
     * Maximum number of attempts callWebService makes before it returns null; every exception, of
     * any type, uses up one attempt.
     */
    private static final int ENTRY_TIME = 3;// WebService尝试次数
    /**
     * Minimum splash time in milliseconds; InitStartData sleeps for whatever part of it the
     * startup work did not use.
     */
    private static final int START_ACTIVITY_TIME = 2000;// 启动页至少维持时间

    private VersionUpdateUtil versionUtil;
    private AppContext appContext;
    private Context mContext;
    /**
     * Set to true as soon as a stored password exists for a returning user, even if the login call
     * then fails; initLoginFlag records whether that call succeeded.
     */
    private boolean isLogin;
    private boolean initLoginFlag;
    /**
     * versionCheckFlag is true only when the version call returned code 0; versionNewFlag and
     * versionUrl are only written in that case.
     */
    private boolean versionCheckFlag;
    private boolean versionNewFlag;
    private String versionUrl;
    private boolean firstStartFlag;
    /**
     * Cleared by the startup thread just before it reads the handler; while it is true, onDestroy
     * keeps the fields the thread still uses.
     */
    private volatile boolean starting = true;// 启动线程运行中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        appContext = (AppContext) getApplication();
        mContext = this;
        versionUtil = new VersionUpdateUtil(mContext, true);

        // 获取是否是首次启动应用
        firstStartFlag = AppConfig.getSharedPreferences(this).getBoolean("firstState", true);

        // Network and file work run off the main thread; the only way back is the message this
        // thread sends to handler.
        new Thread(new InitStartData()).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 启动线程运行中还要用到这些字段，结束后才置空；置空handler后线程不再发送，已发送的消息也不处理
        if (!starting) {
            appContext = null;
            versionUtil = null;
            mContext = null;
        }
        handler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the splash cannot be left before the startup thread finishes and
        // the next screen is chosen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 接收单元
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {// 页面已销毁
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // All these values were written by the startup thread before it sent the message; both
            // target screens receive them.
            bundle.putBoolean("versionCheckFlag", versionCheckFlag);
            bundle.putBoolean("versionNewFlag", versionNewFlag);
            bundle.putString("versionUrl", versionUrl);
            bundle.putBoolean("isLogin", isLogin);
            // A first start goes to the guide without initLoginFlag or notification extras, since
            // no login was attempted.
            if (firstStartFlag) {
                intent.setClass(mContext, GuideActivity.class);
            } else {
                bundle.putBoolean("initLoginFlag", initLoginFlag);
                intent.setClass(mContext, MainActivity.class);

                // 判断是否是点击通知出来的
                Intent jpushIntent = getIntent();
                // Notification extras are copied only when the launching intent is marked as a
                // notification click; a missing type falls back to the default constant, and an
                // empty or missing id is dropped.
                if (jpushIntent.getBooleanExtra("onclick_Notice_Key", false)) {
                    bundle.putBoolean("onclick_Notice_Key", true);
                    bundle.putInt("jpush_Type_Key", jpushIntent.getIntExtra("jpush_Type_Key", JPushConstants.DEFUALT_TYPE));
                    String consulId = jpushIntent.getStringExtra("consulId");
                    if (!TextUtils.isEmpty(consulId)) {
                        bundle.putString("consulId", consulId);
                    }
                }
            }
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing after starting the next screen removes the splash from the back stack.
            overridePendingTransition(R.anim.out_to_right, R.anim.out_to_left);
            finish();
        }
    };

    /**
     * 初始信息
     */
    private class InitStartData implements Runnable {
        @Override
        public void run() {
            // The elapsed time measured from here covers all the work below, including every
            // network retry.
            long startTime = System.currentTimeMillis();

            appContext.initJPushInfo();
            appContext.initImageLoader();
            // Runs before the network check, so the share images are prepared even offline.
            initLocalImg();

            // Offline, no call is made, and versionCheckFlag, isLogin and initLoginFlag keep their
            // default false.
            if (appContext.isNetworkConnected()) {
                versionCheck();

                // 首次启动不自动登录
                if (firstStartFlag) {
                    isLogin = false;
                } else {
                    initLoginInfo();
                }
            }
            long endTime = System.currentTimeMillis();
            // Example: if the work took 500 ms, the thread sleeps 1500 ms more; if it took 2500
            // ms, it goes on at once.
            long intervalTime = endTime - startTime;
            if (intervalTime < START_ACTIVITY_TIME) {// 确保启动页至少停留几秒钟
                try {
                    Thread.sleep(START_ACTIVITY_TIME - intervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared before handler is read, so an onDestroy after this point releases the
            // fields; the local copy keeps the null check and the send on the same reference.
            starting = false;
            Handler startHandler = handler;
            if (startHandler != null) {
                startHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 初始化登陆者的信息
     */
    private void initLoginInfo() {
        // Uses the saved credentials; an empty or missing password means no auto-login call at
        // all.
        User user = appContext.getLoginInfo();
        String password = user.getPassword();
        if (!TextUtils.isEmpty(password)) {
            isLogin = true;
            WebServiceParams params = new WebServiceParams();
            JSONObject json = new JSONObject();
            json.put("loginName", user.getLoginName());
            json.put("password", password);
            // The nickname field carries the device IMEI, and the same value is written back into
            // the saved user on success.
            json.put("nickname", appContext.getIMEI());
            json.put("loginToken", "");
            params.setParam(json.toJSONString());
            params.setMethod("appLogin");
            WebServiceResult result = callWebService(params);
            if (null != result) {
                switch (result.getCode()) {
                    case 0:
                        // On code 0 the returned user replaces the stored one, keeping the local
                        // password and the IMEI nickname, and its login name is passed to
                        // setAliasInfo.
                        User newUser = JSON.parseObject(result.getStringData(), User.class);
                        newUser.setNickname(appContext.getIMEI());// 保存手机唯一标识到昵称
                        newUser.setPassword(user.getPassword());
                        appContext.saveLoginInfo(newUser);
                        appContext.setAliasInfo(newUser.getLoginName());
                        initLoginFlag = true;
                        break;
                    // Any nonzero code marks the login as failed; a null result after all retries
                    // leaves initLoginFlag at its default false.
                    default:
                        initLoginFlag = false;
                        break;
                }
            }
        } else {
            isLogin = false;
        }
    }

    /**
     * 版本检测
     */
    private void versionCheck() {
        WebServiceParams param = new WebServiceParams();
        param.setMethod("getAppVerAndUrl");
        WebServiceResult result = callWebService(param);
        if (null != result) {
            switch (result.getCode()) {
                case 0:
                    JSONObject data = JSON.parseObject(result.getStringData());
                    String newVersion = data.getString("version");
                    versionUrl = data.getString("url");
                    // VersionUpdateUtil compares the local version number with the server's to
                    // decide whether a newer version exists.
                    versionNewFlag = versionUtil.getVersionIsUpdate(versionUtil.getLocalVersionNum(), newVersion);
                    versionCheckFlag = true;
                    break;
                default:
                    versionCheckFlag = false;
                    break;
            }
        } else {
            versionCheckFlag = false;
        }
    }

    /**
     * 初始化本地图片数据
     */
    private void initLocalImg() {
        String dir = AbFileUtil.getFileDownloadDir(mContext);
        // Each image is created only if its file is missing, so later starts skip the work while
        // the file exists.
        String complaintPath = dir + "/img_share_complaint.png";
        String giveMedicalPath = dir + "/img_share_give_medical.png";
        File complaintFile = new File(complaintPath);
        File giveMedicalFile = new File(giveMedicalPath);
        try {
            if (!complaintFile.exists()) {
                Bitmap complaintBitMap = ImageUtils.readBitMap(mContext, R.drawable.img_share_complaint);
                // Each drawable is scaled to 150 by 150 and saved at quality 100 under the
                // download directory.
                complaintBitMap = AbImageUtil.getScaleBitmap(complaintBitMap, 150, 150);
                ImageUtils.saveBackgroundImage(null, complaintPath, complaintBitMap, 100);
            }
            if (!giveMedicalFile.exists()) {
                Bitmap giveMedicalBitMap = ImageUtils.readBitMap(mContext, R.drawable.img_share_give_medical);
                giveMedicalBitMap = AbImageUtil.getScaleBitmap(giveMedicalBitMap, 150, 150);
                ImageUtils.saveBackgroundImage(null, giveMedicalPath, giveMedicalBitMap, 100);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用WebService服务
     *
     * @param params
     * @return
     */
    private WebServiceResult callWebService(WebServiceParams params) {
        // Builds a SOAP 1.1 request named after the method; the JSON parameter, when present, is
        // sent as the single property in0.
        SoapObject request = new SoapObject(URLs.NAMESPACE, params.getMethod());
        if (null != params.getParam()) {
            request.addProperty("in0", params.getParam());
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        // The second argument is the transport timeout in milliseconds.
        HttpTransportSE ht = new HttpTransportSE(URLs.ENDPOINT, 700);
        int time = 0;
        do {
            try {
                // The response is a primitive holding JSON text; its flag becomes the result code,
                // and data is copied as both object and string only when flag is 0.
                ht.call(null, envelope);
                SoapPrimitive object = (SoapPrimitive) envelope.getResponse();
                JSONObject json = JSONObject.parseObject(object.toString());
                WebServiceResult result = new WebServiceResult();
                int code = json.getIntValue("flag");
                result.setCode(code);
                if (0 == code) {
                    result.setData(json.getJSONObject("data"));
                    result.setStringData(json.getString("data"));
                }
                return result;
            } catch (IOException e) {
                time = time + 1;
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                time = time + 1;
                e.printStackTrace();
            } catch (NullPointerException e) {
                time = time + 1;
                e.printStackTrace();
            } catch (Exception e) {
                time = time + 1;
                e.printStackTrace();
            }
        } while (time < ENTRY_TIME);
        return null;
    }
}
