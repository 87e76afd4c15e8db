/*
 * Formats the current time or a millisecond timestamp string, building a new SimpleDateFormat on
 * each call.
 */
package com.albevel.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具类
 */
public class DateTimeUtil {

	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按格式获取当前时间
	 */
	public static String getCurrentDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * 毫秒时间戳转为 yyyy-MM-dd，不是时间戳时原样返回
	 */
	public static String getTimeString(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}
}
