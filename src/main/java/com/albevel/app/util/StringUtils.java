package com.albevel.app.util;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** 大陆手机号：1开头的11位数字 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * 对象转整数，null或转换失败返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			return Integer.parseInt(obj.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 判断是否为手机号
	 */
	public static boolean isPhone(String phone) {
		return PHONE.matcher(phone).matches();
	}
}
