/*
 * put fills two insertion-ordered maps, and putting a key again replaces its earlier value.
 * HttpManager.get sends only the string fields, through getParamString. HttpManager.post sends
 * getEntity, so files are sent only by post.
 */
package cn.norbedor.net.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters: string fields, sent form-urlencoded, or as multipart/form-data once a file
 * has been put.
 */
public class AjaxParams {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/** A null key or value is left out. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		// A missing path or a directory is rejected when it is put, not later when the request is
		// sent.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		fileParams.put(key, file);
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}

	/** The fields as a query string (files are not part of it). */
	public String getParamString() {
		// Fields are joined with "&" in put order and encoded as UTF-8. For example, put("q", "a
		// b") and then put("n", "1") give q=a+b&n=1.
		return URLEncodedUtils.format(getParamsList(), UTF8);
	}

	public HttpEntity getEntity() {
		// With no files, the body is the same fields as getParamString, sent as
		// application/x-www-form-urlencoded.
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(getParamsList(), UTF8);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(UTF8);
		ContentType text = ContentType.create("text/plain", UTF8);
		// Text parts come first and files after, each group in put order. Every file is sent as
		// application/octet-stream under its own file name.
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue(), text);
		}
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.APPLICATION_OCTET_STREAM, e.getValue().getName());
		}
		return builder.build();
	}
}
