/*
 * Wraps a LoadingView as the dialog's whole content. Both constructors build it through init, so
 * loading is set before onStart runs.
 */
package cn.norbedor.view;

import android.app.Dialog;
import android.content.Context;

public class LoadingViewDialog extends Dialog {

	public LoadingViewDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public LoadingViewDialog(Context context) { 
		super(context);
		init(context);
	}
	 
	private LoadingView loading;

	/**
	 * The dots animate while the dialog shows, from onStart to onStop.
	 */
	void init(Context context) {
		// LoadingView casts this context to Activity, so the dialog must be created with an
		// Activity.
		loading=new LoadingView(context);
		setContentView(loading);
	}

	@Override
	protected void onStart() {
		super.onStart();
		loading.onLoading();
	}

	@Override
	protected void onStop() {
		// Stops the animation before the dialog's own stop handling.
		loading.onLoadComplete();
		super.onStop();
	}

}
