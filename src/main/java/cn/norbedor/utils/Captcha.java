package cn.norbedor.utils;

import java.util.regex.Pattern;

/**
 * Checks what an account name is.
 */
public class Captcha {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/**
	 * An 11-digit mobile number.
	 */
	public static boolean isMobileNum(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

}
