package cn.norbedor.net.http;

/**
 * Callback of an HttpManager request. Every method is called on the UI thread: onStart first,
 * then onLoading while a download runs (only when isProgress() is true), then onSuccess with the
 * body as a String (a File for a download) or onFailure.
 */
public abstract class AjaxCallBack<T> {

	public boolean isProgress() {
		return false;
	}

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
