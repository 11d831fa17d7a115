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
	 
	/**
	 * The dots start animating when the dialog is constructed, not when it is shown.
	 */
	void init(Context context) {
		LoadingView loading=new LoadingView(context);
		loading.onLoading();
		setContentView(loading);
	}

}
