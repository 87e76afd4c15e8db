package com.albevel.app.constants;

/**
 * 项目中的配置参数
 */
public class ConfigConstants {

    /**
     * SharedPreferences的Key值
     */
    public final static String FIRST_STATE_KEY= "firstState";
    public final static String IS_READ_MESSAGE_KEY = "isUnReadMessage";
    public final static String OPEN_COMPLAINT = "complaint";
    public final static String RECIPE_SEARCH_KEY = "recipe_SearchKey";

    /**
     * 调用相机
     */
    public static final int CAMERA_WITH_DATA = 1000;
    /**
     * 打开选择患者对话窗
     */
    public static final int DIALOG_ACTIVITY_CODE = 1001;
    /**
     * 打开选择患者搜索窗
     */
    public static final int SEARCH_ACTIVITY_CODE = 1002;
    /**
     * 打开二维码扫描窗
     */
    public static final int CAPTURE_ACTIVIT_CODE = 1003;

    /**
     * 第三方平台的Key值
     */
    public static final String APP_Key_WX = "YOUR_WX_APP_ID";
    public static final String APP_Key_QQ = "YOUR_QQ_APP_ID";
    public static final String APP_Key_SINA_WEIBO = "YOUR_SINA_WEIBO_APP_KEY";

    /**
     * 上拉加载更多参数
     */
    public static final String ON_REFRESH_ACTION = "on_refresh_action";

    /**
     * 处方助手参数
     */
    public static final int RECIPE_IMG_MAX_SIZE = 6;
    public static final String RECIPE_SUFFIX = "_recipe";
    /**
     * 会诊参数
     */
    public static final int CONSULTATION_IMG_MAX_SIZE = 4;
    public static final String CONSULTATION_SUFFIX = "_consultation";
    /**
     * 义诊参数
     */
    public static final int GIVE_MEDICAL_IMG_MAX_SIZE = 6;
    public static final String GIVE_MEDICAL_SUFFIX = "_give_medical";
    /**
     * 病历参数
     */
    public static final int MEDICAL_RECORD_IMG_MAX_SIZE = 12;

    /**
     *  消息状态监听器
     */
    public static final String MSG_STATE_ACTION = "new.message.state.action";

}
