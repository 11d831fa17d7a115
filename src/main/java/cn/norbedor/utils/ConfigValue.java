/*
 * Holds string key constants and a lazily created singleton; the Context from the first
 * getConfigValue call is kept, and later contexts are ignored.
 */
package cn.norbedor.utils;

import android.content.Context;

public class ConfigValue {

	public static String UserType = "usertype";

	public static String HE = "he";
	public static String ME = "me";
	public static String MYSHOW = "myshow";

	private static ConfigValue configValue;

	private Context mContext;

	public static ConfigValue getConfigValue(Context mContext) {
		if (configValue == null) {
			configValue = new ConfigValue();
			configValue.mContext = mContext;
		}
		return configValue;
	}

}
