/*
 * Keeps a process-wide stack of activities in a static field behind an eagerly built singleton.
 * Activities are pushed with addActivity, and finishActivity removes and finishes them.
 */
package com.albevel.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}
}
