/*
 * Wraps URLEncoder and URLDecoder with the UTF-8 charset; null input gives an empty string instead
 * of a call.
 */
package cn.norbedor.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF-8 url encoding. Null gives "".
 */
public class CharTools {

	public static String Utf8URLencode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String Utf8URLdecode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

}
