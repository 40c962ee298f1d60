/*
 * Static format checks for form input; each uses String.matches, so the pattern must cover the
 * whole string, and a null argument throws.
 */
package com.syvelix.client.utils;

/**
 * 表单格式校验
 */
public class RegexUtils {

	public static boolean checkEmail(String email) {
		return email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	}

	// 手机号: 1[3-9] 加9位数字
	public static boolean checkMobile(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}

	// 手机号或座机号(如 021-12345678, 02112345678)
	public static boolean checkPhone(String phone) {
		return checkMobile(phone) || phone.matches("0\\d{2,3}-?\\d{7,8}");
	}

	// 15位数字, 或17位数字加一位数字或X
	public static boolean checkIdCard(String idCard) {
		return idCard.matches("\\d{15}|\\d{17}[\\dXx]");
	}
}
