package com.albevel.app.constants;

/**
 * APP数据库Helper常量
 */
public class AppDBHelperConstants {
    /**
     * 数据库文件名
     */
    public static final String DATABASES_FILE = "ywtApp_DB.db";
}
