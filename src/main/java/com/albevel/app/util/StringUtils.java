/*
 * Lenient integer conversion and phone-number matching.
 */
package com.albevel.app.util;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** 大陆手机号：1开头的11位数字；座机：区号(0加2-3位)、可选的-、7-8位号码 */
	private static final Pattern PHONE = Pattern.compile("^(1\\d{10}|0\\d{2,3}-?\\d{7,8})$");

	/**
	 * 对象转整数，null或转换失败返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			// parseInt does not trim, so " 5" or "3.5" yield 0.
			return Integer.parseInt(obj.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 判断是否为手机号或带区号的座机号
	 */
	public static boolean isPhone(String phone) {
		// matches requires the whole string to fit the pattern.
		return PHONE.matcher(phone).matches();
	}
}
