/*
 * Base class for the app's activities. It gives them one reusable toast, a lazily built progress
 * dialog that cannot be cancelled, login and network guards that warn and return false, and
 * launchers for the full-screen image pager.
 */
package com.albevel.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.albevel.app.AppContext;
import com.albevel.app.R;
import com.albevel.app.activity.other.ShowImageViewPagerActivity;
import com.albevel.app.bean.UploadImage;

import java.util.ArrayList;

/**
 * Activity基类:提示信息、等待框、登录与网络检查、查看大图
 */
public class BaseActivity extends Activity {

	private Toast toast;
	private ProgressDialog waitDialog;

	public void showToastMessage(String text) {
		// Cancelling the previous toast first makes rapid calls replace the message instead of
		// queuing several toasts.
		closeToastMessage();
		toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showToastMessage(int resId) {
		showToastMessage(getString(resId));
	}

	public void closeToastMessage() {
		if (null != toast) {
			toast.cancel();
			toast = null;
		}
	}

	public void showWaitDialog(String message) {
		// The dialog is built once per activity and then reused, so later calls only change its
		// message.
		if (null == waitDialog) {
			waitDialog = new ProgressDialog(this);
			waitDialog.setCancelable(false);
		}
		waitDialog.setMessage(message);
		waitDialog.show();
	}

	public void closeWaitDialog() {
		if (null != waitDialog && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	/**
	 * 检查是否登录,未登录时提示并打开登录界面
	 */
	public boolean checkLogin(AppContext appContext) {
		// On failure the login screen opens on top of this activity; callers should stop their
		// action when this returns false.
		if (!appContext.isLogin()) {
			showToastMessage(R.string.please_login);
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		}
		return true;
	}

	/**
	 * 检查网络是否连接,未连接时提示
	 */
	public boolean checkNetworkConnected(AppContext appContext) {
		if (!appContext.isNetworkConnected()) {
			showToastMessage(R.string.network_not_connected);
			return false;
		}
		return true;
	}

	/**
	 * 查看大图
	 */
	public void showBigImage(ArrayList<String> imageUrls, int position) {
		Intent intent = new Intent(this, ShowImageViewPagerActivity.class);
		intent.putStringArrayListExtra(ShowImageViewPagerActivity.SEND_URL_KEY, imageUrls);
		intent.putExtra(ShowImageViewPagerActivity.SEND_POSITION_KEY, position);
		startActivity(intent);
	}

	/**
	 * 查看大图:已在服务器上的图片(路径在serverUrls中)按原路径显示,本地选择的图片用完整路径显示
	 */
	public void showBigImage(ArrayList<UploadImage> images, ArrayList<String> serverUrls, int position) {
		ArrayList<String> imageUrls = new ArrayList<String>();
		for (UploadImage image : images) {
			// An image whose stored path appears in serverUrls is already uploaded and is shown by
			// that path; otherwise the full local path from getImageCompletePath is used. The
			// output keeps the order of images, so position points at the same image in both
			// lists.
			if (serverUrls.contains(image.getImagePath())) {
				imageUrls.add(image.getImagePath());
			} else {
				imageUrls.add(image.getImageCompletePath());
			}
		}
		showBigImage(imageUrls, position);
	}
}
