package cn.norbedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tag list: each fed keyword shows as a text, one after another.
 */
public class KeywordsFlow extends LinearLayout {

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds a keyword to the list. */
	public void feedKeyword(String keyword) {
		TextView textView = new TextView(getContext());
		textView.setText(keyword);
		textView.setSingleLine(true);
		addView(textView);
	}
}
