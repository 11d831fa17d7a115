/*
 * A Dialog whose content is a ProgressBar centered in a horizontal LinearLayout built in code.
 * Both constructors store the context before init uses it to create the views.
 */
package cn.norbedor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

	Context context;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context=context; 
		init();
	}

	public LoadingDialog(Context context) { 
		super(context);
		this.context=context;
		init();
	}
	 
	void init() {
		LinearLayout linearLayout = new LinearLayout(context);
		// This minimum height is in raw pixels, not dp.
		linearLayout.setMinimumHeight(60);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		ProgressBar bar = new ProgressBar(context);

		linearLayout.addView(bar);
		setContentView(linearLayout);
	}

}
