package com.albevel.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	private Context mContext;

	/**
	 * Replaced on every showDialog call; only the most recent dialog is kept.
	 */
	private AlertDialog dialog;
	private AlertDialog.Builder builder;

	/**
	 * 构造方法
	 * @param context
	 */
	public DialogUtil(Context context) {
		mContext = context;
		// One builder is reused, so title, message and button from an earlier call persist unless
		// overwritten.
		builder = new AlertDialog.Builder(mContext);

	}

	/**
	 * 对话框
	 * @param title	标题
	 * @param message 内容
	 */
	public void showDialog(String title, String message) {

	}

	/**
	 * 对话框
	 * @param title 标题
	 * @param message 内容
	 * @param negativeBtnName 取消按钮文本
	 * @param negativeBtnClickListener 取消按钮监听事件
	 */
	public void showDialog(String title, String message, String negativeBtnName, DialogInterface.OnClickListener negativeBtnClickListener) {
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(negativeBtnName, negativeBtnClickListener);
		dialog = builder.create();
		dialog.setCancelable(true);
		// The dialog can be dismissed by back or an outside tap, in which case the negative
		// listener is not called.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
