package cn.norbedor.utils;

import org.apache.http.message.BasicNameValuePair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts screens.
 */
public class IntentUtil {

	/**
	 * Starts c with the bundle (may be null) as its extras.
	 */
	public static void go2Activity(Activity activity, Class<?> c, Bundle bundle) {
		Intent intent = new Intent(activity, c);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}

	/**
	 * Starts c with each pair as a String extra.
	 */
	public static void start_activity(Activity activity, Class<?> c, BasicNameValuePair... values) {
		Intent intent = new Intent(activity, c);
		for (BasicNameValuePair value : values) {
			intent.putExtra(value.getName(), value.getValue());
		}
		activity.startActivity(intent);
	}

}
