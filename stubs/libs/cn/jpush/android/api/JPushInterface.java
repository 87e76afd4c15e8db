// Stand-in for the JPush SDK: no push service; it keeps what it was told in static fields a
// test can read. The ACTION_* values are the ones the manifest registers.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	public static boolean initialized;
	/** 最近一次setAlias设置的别名 */
	public static String alias;
	/** clearAllNotifications被调用的次数 */
	public static int clearAllNotificationsCount;

	public static void init(Context context) {
		initialized = true;
	}

	/** 记下别名；有回调时以成功(0)应答 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		// The callback runs before this returns, with success; the SDK answers later, after its
		// server replies.
		if (callback != null) callback.gotResult(0, alias, null);
	}

	public static void clearAllNotifications(Context context) {
		clearAllNotificationsCount++;
	}
}
