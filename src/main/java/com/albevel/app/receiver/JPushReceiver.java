package com.albevel.app.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppContext;
import com.albevel.app.activity.StartActivity;
import com.albevel.app.activity.consultation.ConsultationChatActivity;
import com.albevel.app.activity.givemedical.GiveMedicalActivity;
import com.albevel.app.activity.recipe.RecipeActivity;
import com.albevel.app.activity.recipe.RecipeListActivity;
import com.albevel.app.constants.ConfigConstants;
import com.albevel.app.constants.JPushConstants;
import com.albevel.app.util.PreferenceUtil;

import java.util.List;

/**
 * 自定义接收器
 * <p/>
 * 如果不定义这个 Receiver，则：
 * 1) 默认用户会打开主界面
 * 2) 接收不到自定义消息
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    public static String tmpValue = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            // 自定义消息不处理
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            handleGetNotice(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            handleClickNotice(context, bundle);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {

    }

    /**
     * 处理程序在后台运行接收到推送通知
     */
    private void handleGetNotice(Context context, Bundle bundle) {
        PreferenceUtil preferenceUtil = new PreferenceUtil(context);
        String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
        JSONObject json = JSONObject.parseObject(string);
        String loginName = AppContext.getInstance().getLoginInfo().getLoginName();
        int type = json.getIntValue("type");
        switch (type) {
            //处方助手
            case JPushConstants.RECIPE_TYPE:
                preferenceUtil.putBoolean(loginName + ConfigConstants.RECIPE_SUFFIX, true);
                break;
            //会诊
            case JPushConstants.CONSULTATION_TYPE:
                preferenceUtil.putBoolean(loginName + ConfigConstants.CONSULTATION_SUFFIX, true);
                break;
            //义诊
            case JPushConstants.GIVE_MEDICAL_TYPE:
                preferenceUtil.putBoolean(loginName + ConfigConstants.GIVE_MEDICAL_SUFFIX, true);
                break;
        }
        //通知消息状态监听器
        Intent msgIntent = new Intent();
        msgIntent.setAction(ConfigConstants.MSG_STATE_ACTION);
        msgIntent.putExtra("type",type);
        context.sendBroadcast(msgIntent);
    }

    /**
     * 点推送消息在通知栏，点击开启程序
     */
    private void handleClickNotice(Context context, Bundle bundle) {
        String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
        JSONObject json = JSONObject.parseObject(string);
        boolean startFlag = isActivityStart(context);
        Intent intent;
        if(startFlag) {
            intent = getStartIntent(context, json);
        } else {
            intent = getNotStartIntent(context, json);
        }
        intent.putExtra(JPushConstants.ONCLICK_KEY,true);
        context.startActivity(intent);
    }

    private Intent getStartIntent(Context context, JSONObject json) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int type = json.getIntValue("type");
        switch (type) {
            //处方
            case JPushConstants.RECIPE_TYPE:
                intent.setClass(context,RecipeActivity.class);
                break;
            //会诊
            case JPushConstants.CONSULTATION_TYPE:
                intent.putExtra("consulId",json.getString("consulID"));
                intent.setClass(context,ConsultationChatActivity.class);
                break;
            //义诊
            case JPushConstants.GIVE_MEDICAL_TYPE:
                intent.setClass(context,GiveMedicalActivity.class);
                break;
        }
        return intent;
    }

    private Intent getNotStartIntent(Context context, JSONObject json) {
        Intent intent = new Intent(context,StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //放入type
        int type = json.getIntValue("type");
        intent.putExtra(JPushConstants.TYPE_KEY, type);
        switch (type) {
            //会诊
            case JPushConstants.CONSULTATION_TYPE:
                intent.putExtra("consulId",json.getString("consulID"));
                break;
        }
        return intent;
    }

    private void openNewMsg(Context context, Bundle bundle) {
        Intent newInetent = new Intent(context, RecipeListActivity.class);
        context.startActivity(newInetent);
    }

    /**
     * 判断程序是否在运行
     */
    private boolean isActivityStart(Context context) {
        boolean flag = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        String myPackage = "com.albevel.app";
        for (ActivityManager.RunningTaskInfo aList : list) {
            if (aList.topActivity.getPackageName().equals(myPackage) || aList.baseActivity.getPackageName().equals(myPackage)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
