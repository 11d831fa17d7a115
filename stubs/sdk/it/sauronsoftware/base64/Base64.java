/*
 * Stand-in for the javabase64 library (it.sauronsoftware.base64), which no package registry
 * serves. Only encode(String) is used by the app: the string's UTF-8 bytes as standard Base64
 * with padding and no line wrapping, handed on to java.util.Base64.
 */
package it.sauronsoftware.base64;

import java.nio.charset.Charset;

public class Base64 {

	public static String encode(String string) {
		return java.util.Base64.getEncoder().encodeToString(string.getBytes(Charset.forName("UTF-8")));
	}

}
