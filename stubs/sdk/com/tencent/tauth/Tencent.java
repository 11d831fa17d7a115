// Plain stand-in for the QQ SDK (Tencent QQ Open SDK, com.tencent.tauth.Tencent). There is no QQ
// app here: a share is checked for the fields the SDK requires and the listener is called back on
// the main thread (onComplete with {"ret":0}, or onError).
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class Tencent {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void share(final Bundle params, final IUiListener listener) {
		handler.post(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(params.getString("targetUrl"))) {
					listener.onError(new UiError());
					return;
				}
				JSONObject o = new JSONObject();
				try {
					o.put("ret", 0);
				} catch (JSONException e) {
					// cannot happen for an int
				}
				listener.onComplete(o);
			}
		});
	}
}
