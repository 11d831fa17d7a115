/*
 * Adapts an AjaxCallBack to a BaseActivity screen. On success the body is cut to its outermost
 * braces, parsed into Response or the class c, and sent to a handler on the creating thread. If
 * the parsed code is 1, the response is stamped with the current time and the raw JSON is cached
 * under key. The handler dismisses the loading dialog, then either shows a toast or passes the
 * response to activity.loadData with type. Without an activity nothing is parsed or delivered.
 */
package cn.norbedor.npk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.npk.entity.Cache;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.JsonUtil;
import cn.norbedor.utils.L;
import cn.norbedor.utils.TextUtil;

@SuppressLint("HandlerLeak")
public class JsonCallBack<T> extends AjaxCallBack<T> {

	/**
	 * Used as Message.what to tell the handler which branch to take.
	 */
	private final int SUCCESS = 1001;
	private final int ERROR = 1000;

	/**
	 * Must be Response or a subclass, since the parsed object is cast to Response.
	 */
	private Class<?> c;
	private BaseActivity activity;
	/**
	 * Cache key; when null or empty, nothing is saved.
	 */
	private String key;
	/**
	 * Returned unchanged to loadData so the activity can tell requests apart; 0 when not given.
	 */
	private int type;

	public JsonCallBack() {
		super();
	}

	public JsonCallBack(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	public JsonCallBack(BaseActivity activity, Class<?> c) {
		this.c = c;
		this.activity = activity;
	}

	public JsonCallBack(BaseActivity activity, Class<?> c, int type) {
		this.c = c;
		this.type = type;
		this.activity = activity;
	}

	public JsonCallBack(BaseActivity activity, Class<?> c, int type, String key) {
		this.c = c;
		this.key = key;
		this.type = type;
		this.activity = activity;
	}

	@Override
	public void onSuccess(T t) {
		super.onSuccess(t);
		doForResult(SUCCESS, dealWithString(t), null);
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		super.onFailure(t, strMsg);
		doForResult(ERROR, null, strMsg);
	}

	/**
	 * Text that lacks either brace passes through unchanged. For "x{"code":1}y" the slice is
	 * {"code":1}, which is then passed to TextUtil.string2Json.
	 */
	private String dealWithString(T t) {
		String info = t.toString();
		if (info != null && info.contains("{") && info.contains("}")) {
			info = info.substring(info.indexOf("{"), info.lastIndexOf("}") + 1);
			info = TextUtil.string2Json(info);
		}
		return info;
	}

	/**
	 * Stores the raw json under the cache key, if one was given.
	 */
	private void save(String json, String date) {
		if (!TextUtils.isEmpty(key) && activity != null) {
			Cache cache = new Cache();
			cache.setKey(key);
			cache.setContent(json);
			cache.setTime(date);
			DataCenter.getInstance().saveCache(activity, cache);
		}
	}

	/**
	 * Parses the result into the given type (c) and hands it to the UI thread.
	 */
	public void doForResult(int status, String t, String strMsg) {
		L.w(JsonCallBack.class + "\u8fd4\u56de \u7684json \u6570\u636e ,," + t);
		if (activity != null) {
			Message message = null;
			if (status == ERROR) {
				message = handler.obtainMessage(status, strMsg);
			} else {
				boolean isSuccess = false;
				// One timestamp serves both the response time and the cache entry time.
				String date = String.valueOf(System.currentTimeMillis());
				if (c != null) {
					Response response = (Response) JsonUtil.read2Object(t, c);
					// Only code 1 counts as success and triggers caching; responses with other
					// codes are still sent to the handler.
					if (response != null && response.getCode() == 1) {
						isSuccess = true;
						response.setTime(date);
					}
					message = handler.obtainMessage(status, response);
				} else {
					Response response = JsonUtil.read2Object(t, Response.class);
					if (response != null && response.getCode() == 1) {
						isSuccess = true;
						response.setTime(date);
					}
					message = handler.obtainMessage(status, response);
				}
				if (isSuccess) {
					save(t, date);
				}
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * Created with the callback, so it delivers on the looper of the thread that constructed it.
	 * Both branches dismiss the loading dialog. Code 0 shows the server message, any other code
	 * goes to loadData, and a null parse result shows a fixed message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			activity.dimissLoadingDialog();
			if (msg.what == ERROR) {
				activity.showToast((String) msg.obj);
			} else if (msg.what == SUCCESS) {
				if (msg.obj != null) {
					Response response = (Response) msg.obj;
					if (response.getCode() == 0) {
						activity.showToast(response.getMsg());
					} else {
						activity.loadData(type, response);
					}
				} else {
					activity.showToast("\u6570\u636e\u89e3\u6790\u9519\u8bef");
				}
			}
		}

	};

}
