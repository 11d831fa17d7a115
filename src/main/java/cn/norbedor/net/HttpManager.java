/*
 * get and post build an Apache request and hand it to send, which runs it on the pool and reads
 * the whole body as UTF-8 text. download streams the body into a file instead and posts throttled
 * progress on the way. Every path posts onStart before its task is queued, and the main Handler
 * runs posts in order, so onStart always comes first. checkStatus turns any status of 300 or more
 * into an exception. Any Throwable then ends in failure, so each request ends with exactly one
 * onSuccess or onFailure.
 */
package cn.norbedor.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.net.http.AjaxParams;

/**
 * One shared HTTP client. Requests run on a small thread pool; every callback is posted to the UI
 * thread. The body reaches onSuccess as a String, a download as the written File.
 */
public class HttpManager {

	/**
	 * In milliseconds, used both as the connect timeout and as the socket read timeout.
	 */
	private static final int TIME_OUT = 15000;
	/**
	 * Minimum gap in milliseconds between two onLoading posts, which allows at most about five
	 * updates a second.
	 */
	private static final long PROGRESS_RATE = 200;

	private static HttpManager instance;

	private final DefaultHttpClient client;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private HttpManager() {
		// The pool keeps up to 10 connections in all and 5 to any one route. http uses plain
		// sockets, https uses TlsSocketFactory.
		PoolingClientConnectionManager cm = new PoolingClientConnectionManager(TlsSocketFactory.registry());
		cm.setMaxTotal(10);
		cm.setDefaultMaxPerRoute(5);
		client = new DefaultHttpClient(cm);
		HttpParams p = client.getParams();
		HttpConnectionParams.setConnectionTimeout(p, TIME_OUT);
		HttpConnectionParams.setSoTimeout(p, TIME_OUT);
	}

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		// The params are joined with "&" when the url already has a query, else with "?". For
		// example, ".../list?page=1" with params "size=20" becomes ".../list?page=1&size=20".
		send(new HttpGet(url + (url.contains("?") ? "&" : "?") + params.getParamString()), callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		HttpPost post = new HttpPost(url);
		post.setEntity(params.getEntity());
		send(post, callBack);
	}

	public void download(String url, final String target, final AjaxCallBack<File> callBack) {
		final HttpGet get = new HttpGet(url);
		start(callBack);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = client.execute(get);
					HttpEntity entity = checkStatus(response);
					File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					// This is -1 when the server sends no length; the last progress post below
					// then uses current as the count.
					long count = entity.getContentLength();
					long current = 0;
					long last = 0;
					InputStream in = entity.getContent();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							// last starts at 0, so the first chunk is always reported; after that,
							// reports are at least PROGRESS_RATE apart.
							if (callBack.isProgress() && now - last >= PROGRESS_RATE) {
								last = now;
								loading(callBack, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					// The throttle may have skipped the last chunks, so one more post reports the
					// final byte count, shown as complete.
					if (callBack.isProgress()) {
						loading(callBack, count > 0 ? count : current, current);
					}
					success(callBack, file);
				} catch (Throwable e) {
					// This runs for any error, including failures while writing the file. abort
					// ends the request and its connection before onFailure is posted.
					get.abort();
					failure(callBack, e);
				}
			}
		});
	}

	private <T> void send(final HttpUriRequest request, final AjaxCallBack<T> callBack) {
		start(callBack);
		executor.execute(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					HttpResponse response = client.execute(request);
					HttpEntity entity = checkStatus(response);
					// A response with no entity gives an empty string. The unchecked cast means
					// the callback receives a String whatever T says.
					String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
					success(callBack, (T) body);
				} catch (Throwable e) {
					request.abort();
					failure(callBack, e);
				}
			}
		});
	}

	/** A status of 300 or more is a failure; its body is consumed so the connection is reused. */
	private HttpEntity checkStatus(HttpResponse response) throws Exception {
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() >= 300) {
			EntityUtils.consume(response.getEntity());
			throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
		}
		return response.getEntity();
	}

	private <T> void start(final AjaxCallBack<T> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private <T> void loading(final AjaxCallBack<T> callBack, final long count, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private <T> void success(final AjaxCallBack<T> callBack, final T t) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(t);
			}
		});
	}

	private <T> void failure(final AjaxCallBack<T> callBack, final Throwable e) {
		// getMessage can be null, so toString is used instead, and onFailure always gets some
		// text.
		final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, msg);
			}
		});
	}
}
