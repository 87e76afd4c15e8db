package com.albevel.app.constants;

/**
 * JPush通知参数
 */
public class JPushConstants {
    /**
     * Intent跳转类型
     */
    public static final String TYPE_KEY = "jpush_Type_Key";

    /**
     * 推送消息Key值
     */
    public static String JPUSH_MESSAGE_KEY = "jpush_Message_Key";

    /**
     * Intent通知参数
     * OpenType
     */
    public static final String NEW_MESSAGE = "NewMessage";
    //未读消息标志
    public static final String RECIPE_MESSAGE_STATE = "RecipeMessageState";
    public static final String ONCLICK_KEY = "onclick_Notice_Key";
    public static final int OPEN_NOTICE = 1;
    public static final int OPEN_LIST = 2;
    public static final int DEFUALT_TYPE = -1;
    public static final int RECIPE_TYPE = 0;
    public static final int CONSULTATION_TYPE = 9;
    public static final int GIVE_MEDICAL_TYPE = 10;
    /**
     * 标志程序Mainactivity启动方式
     * true:直接启动
     * false:Notice启动
     */
    public static boolean APP_START_TYPE = false;
    /**
     * 标志启动Mainactivity时是否跳转到处方助手反馈界面
     * true:跳转
     * false:不跳转
     */
    public static boolean RECIPE_FEEDBACK_SWITCH_TYPE = false;
    /**
     * 标志启动Mainactivity点击通知数据后传递的ONCLICK_KEY
     * true:有传递值
     * false:没有传递值
     */
    public static boolean APP_START_ONCLICK_NOTICE_FLAG = false;
}
