/*
 * Checks the server's app version against the local one and, when the server's is newer, downloads
 * and installs the new APK. checkVersion queries the getAppVerAndUrl web service, stores the
 * download url and lets checkResultShow offer an update; versionUpdateShow offers it directly for
 * a known url. Accepting runs updateVersion, which shows a progress dialog and starts a thread
 * that calls downloadFile and then installAPK. That thread writes percentage and downSuccess and
 * posts message codes, the Handler redraws the dialog, and the dialog's cancel button sets
 * cancelUpdate, which the read loop polls.
 */
package com.albevel.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albevel.app.AppException;
import com.albevel.app.R;
import com.albevel.app.api.WebServiceClient;
import com.albevel.app.api.WebServiceParams;
import com.albevel.app.api.WebServiceResultHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class VersionUpdateUtil {
	/**
	 * Static, so every instance shares the context passed to the most recent constructor call.
	 */
	private static Context mContext;// 上下文
	private String url;// 新版本的更新地址
	private AlertDialog updateDialog;// 提示对话框
	private TextView downingData;// 已下载数据
	private TextView downTotalData;// 需要下载的数据
	private TextView downPercentage;// 下载进度

	private boolean cancelUpdate;// 是否取消更新
	private boolean automaticFlag;// 是否自动检查更新
	private boolean downSuccess;// 是否下载完成
	private ProgressBar progress;

	private int percentage;// 下载百分比
	private int downingDatas;// 已下载数据数
	private int downTotalDatas;// 需要下载的数据数

	private static final int DOWNING = 0;// 正在下载中
	private static final int DOWN_SUCCESS = 1;// 下载成功
	private static final int DOWN_ERROR = -1;// 下载失败
	private static final int INIT_PROGRESS = 10;// 初始化进度

	/**
	 * Fixed name, so each download overwrites the APK left by the previous one.
	 */
	private static final String FILE_NAME = "医万通.apk";// 本地文件名

	/**
	 * 设置下载是否完成
	 * @param downSuccess
	 *            下载状态
	 */
	public void setDownSuccess(boolean downSuccess) {
		this.downSuccess = downSuccess;
	}

	/**
	 * 设置是否取消下载
	 * @param cancelUpdate
	 *            取消状态
	 */
	public void setCancelUpdate(boolean cancelUpdate) {
		this.cancelUpdate = cancelUpdate;
	}

	public VersionUpdateUtil(Context context, boolean automaticFlag) {
		mContext = context;
		this.automaticFlag = automaticFlag;
	}

	/**
	 * 获取本地版本号
	 * @return
	 */
	public String getLocalVersionNum() {
		String localVersion = mContext.getResources().getString(R.string.versionName);
		return localVersion;
	}

	/**
	 * 获取版本号的int值
	 * @param versionNum
	 *            例如：4.2.1
	 * @return
	 */
	private int getVersionNumValue(String versionNum) {
		int num = 0;
		// Weights 1000000/1000/1: "4.2.1" gives 4002001, so parts up to 999 keep their order; a
		// fourth part is ignored and a non-numeric part throws NumberFormatException.
		String[] version = versionNum.split("\\.");
		for (int i = 0; i < version.length; i++) {
			switch (i) {
			case 0:
				num += Integer.valueOf(version[i]) * 1000000;
				break;
			case 1:
				num += Integer.valueOf(version[i]) * 1000;
				break;
			case 2:
				num += Integer.valueOf(version[i]);
				break;
			default:
				break;
			}
		}
		return num;
	}

	/**
	 * 比较版本号
	 * @param localVersion
	 * @param newVersion
	 * @return
	 */
	public boolean getVersionIsUpdate(String localVersion, String newVersion) {
		int local = getVersionNumValue(localVersion);
		int newVer = getVersionNumValue(newVersion);
		// Returns true when the local value is at least the server's, meaning no update: local
		// 4.2.1 (4002001) against 4.3.0 (4003000) gives false, so checkResultShow offers the
		// update.
		return local >= newVer;
	}

	/**
	 * 检查版本更新
	 */
	public void checkVersion() {
		// Resets both flags so that a new check starts clean even after an earlier cancel or
		// download.
		cancelUpdate = false;
		downSuccess = false;
		WebServiceParams param = new WebServiceParams();
		param.setMethod("getAppVerAndUrl");
		WebServiceClient.callWebService(param, new WebServiceResultHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 0 carries the JSON reply; codes -1 and 65535 only show a failure toast, and
				// other codes are ignored.
				switch (msg.what) {
				case 0:
					String result = msg.obj.toString();
					JSONObject data = JSON.parseObject(result);
					String newVersion = data.getString("version");
					// Stored before the dialog appears, because downloadFile, which runs later on
					// accept, reads this url.
					url = data.getString("url");
					checkResultShow(getVersionIsUpdate(getLocalVersionNum(), newVersion));
					break;
				case -1:
					UIHelper.ToastMessage(mContext, "获取最新版本失败！");
					break;
				case 65535:
					UIHelper.ToastMessage(mContext, "获取最新版本失败！");
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 检查版本结果显示
	 * @param flag
	 */
	private void checkResultShow(boolean flag) {
		if (flag) {
			// Automatic checks stay silent when the app is current, and manual ones confirm with a
			// toast.
			if (!automaticFlag) {
				UIHelper.ToastMessage(mContext, "当前版本已经是最新版本!");
			}
		} else {
			// The button labelled cancel has no listener and only closes the dialog; the one
			// labelled update starts the download.
			new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage("发现新的版本")// 设置内容
					.setPositiveButton("取消", null)
					.setNegativeButton("更新", new DialogInterface.OnClickListener() {// 设置更新按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateVersion();
						}
					}).show();
		}
	}

	/**
	 * 版本更新提示
	 */
	public void versionUpdateShow(String url) {
		this.url = url;
		new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage("发现新的版本")// 设置内容
				.setPositiveButton("取消", null).setNegativeButton("更新", new DialogInterface.OnClickListener() {// 设置更新按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateVersion();
					}
				}).show();
	}

	/**
	 * 执行版本更新
	 */
	private void updateVersion() {
		// 下载新版本之前，判断是否成功获取SD卡，如果成功才继续下一步，如果没有成功，则提示没有找到SD卡，更新失败
		if (AbFileUtil.isCanUseSD()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// The progress views are bound before the thread starts, because the Handler writes to
			// them from the first INIT_PROGRESS message on.
			View adLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_downloadprogress, null, false);
			progress = (ProgressBar) adLayout.findViewById(R.id.id_DownProgress);
			downPercentage = (TextView) adLayout.findViewById(R.id.id_DownPercentage);
			downingData = (TextView) adLayout.findViewById(R.id.id_DowningData);
			downTotalData = (TextView) adLayout.findViewById(R.id.id_DownTotalData);
			builder.setTitle("正在更新");
			builder.setView(adLayout).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateDialog.dismiss();
					// Setting cancelUpdate stops the download loop at its next 1 KB read.
					cancelUpdate = true;
					UIHelper.ToastMessage(mContext, "下载新版本失败!");
				}
			});
			updateDialog = builder.create();
			updateDialog.setCanceledOnTouchOutside(false);
			// Back and outside touches cannot close the dialog, so its cancel button is the only
			// way to stop the download from it.
			updateDialog.setCancelable(false);
			updateDialog.show();
			// Network and file work run off the main thread, and installAPK follows on the same
			// thread only after downloadFile returns.
			new Thread() {
				public void run() {
					File file = downloadFile();
					installAPK(file);
				}
			}.start();
		} else {
			UIHelper.ToastMessage(mContext, "没有检测到SD卡,更新失败!");
		}
	}

	/**
	 * 下载新版本文件
	 * @return 下载的文件
	 */
	private File downloadFile() {
		File apkFile = null;
		InputStream is = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection conn = null;
		try {
			URL netUrl = new URL(url);
			conn = (HttpURLConnection) netUrl.openConnection();
			conn.setConnectTimeout(10000);
			// May be -1 when the server sends no length; the percentage then stays 0.
			downTotalDatas = conn.getContentLength();
			handler.sendEmptyMessage(INIT_PROGRESS);
			is = conn.getInputStream();
			int statusCode = conn.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 is thrown as AppException, and the catch below then
				// posts DOWN_ERROR.
				throw AppException.http(statusCode);
			}
			apkFile = new File(AbFileUtil.getFileDownloadDir(mContext), FILE_NAME);
			fos = new FileOutputStream(apkFile);
			bis = new BufferedInputStream(is);
			int count = 0;
			byte[] buf = new byte[1024];
			// Ends either when a read returns no data, which is the normal finish, or when
			// cancelUpdate turns true; in that second case downSuccess stays false, so installAPK
			// ignores the partial file.
			while (cancelUpdate == false) {
				int numread = bis.read(buf);
				count += numread;
				downingDatas = count;
				// Float division avoids integer truncation to 0: 512000 of 1024000 bytes gives 50.
				percentage = downTotalDatas > 0 ? (int) (((float) count / (float) downTotalDatas) * 100) : 0;// 更新进度 
				handler.sendEmptyMessage(DOWNING);
				// At end of stream, DOWN_SUCCESS closes the dialog and downSuccess lets installAPK
				// proceed; the break comes before the write, so the final -1 read is never
				// written.
				if (numread <= 0) {
					handler.sendEmptyMessage(DOWN_SUCCESS);
					downSuccess = true;
					break;
				}
				fos.write(buf, 0, numread);
			}
			if (apkFile == null) {
				handler.sendEmptyMessage(DOWN_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 删除路径path中的文件
			if (apkFile != null) {
				// Removes the partial file so that a failed download leaves nothing to install,
				// and the null return keeps installAPK from acting.
				apkFile.delete();
			}
			// 下载过程出现错误
			handler.sendEmptyMessage(DOWN_ERROR);
			apkFile = null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return apkFile;
	}

	/**
	 * 安装apk文件
	 * @param file
	 *            下载完成的apk
	 */
	private void installAPK(File file) {
		// Installs only a completed download; on cancel or error nothing happens here, since the
		// failure has already been reported.
		if (downSuccess && file != null) {
			if (hasSameSignature(file)) {
				AbAppUtil.installApk(mContext, file);
			} else {
				// A package or signature mismatch deletes the file and reports the same failure as
				// a download error.
				file.delete();
				handler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	}

	/**
	 * 校验下载的apk与当前应用的包名和签名是否一致
	 * @param file
	 *            下载完成的apk
	 * @return 一致返回true
	 */
	private boolean hasSameSignature(File file) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an unreadable archive, one with no signatures, or one whose package name differs
		// from this app's.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures element by element and in order, so both sets
			// must match exactly.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 更新进度显示
	 */
	private Handler handler = new Handler() {
		// Handler() binds to the looper of the thread that creates the instance, so it must be
		// built on the main thread for these view updates to be allowed.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNING:
				progress.setProgress(percentage);
				downPercentage.setText(percentage + "%");
				downingData.setText("" + percentage);
				break;
			case DOWN_SUCCESS:
				updateDialog.dismiss();
				cancelUpdate = false;
				break;
			case DOWN_ERROR:
				// Dismisses the dialog and sets cancelUpdate only while the dialog is showing,
				// which also stops a loop that is still reading; the toast shows either way.
				if (updateDialog.isShowing()) {
					updateDialog.dismiss();
					cancelUpdate = true;
				}
				UIHelper.ToastMessage(mContext, "下载新版本失败!");
				break;
			case INIT_PROGRESS:
				progress.setProgress(0);
				downTotalData.setText("/" + 100);
				downPercentage.setText(0 + "%");
				downingData.setText("0");
				break;
			default:
				break;
			}
		};
	};
}
