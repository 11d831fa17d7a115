package cn.norbedor.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.norbedor.npk.R;

/**
 * A provider's authorize page ("url", titled "title"). When the page goes to the redirect_uri
 * the url names, the screen ends with result 1 and what came back (code, openid, openkey,
 * access_token, expires_in); a refusal or going back ends it with result 1 and no data.
 */
public class OauthActivity extends Activity {

	private static final String[] KEYS = { "code", "openid", "openkey",
			"access_token", "expires_in" };

	private String redirect_uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		String url = getIntent().getStringExtra("url");
		((TextView) findViewById(R.id.web_title_tv)).setText(getIntent().getStringExtra("title"));
		redirect_uri = Uri.parse(url).getQueryParameter("redirect_uri");
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isRedirect(url)) {
					finishWith(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (isRedirect(url)) {
					view.stopLoading();
					finishWith(url);
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		webView.loadUrl(url);
	}

	private boolean isRedirect(String url) {
		return url.startsWith(redirect_uri);
	}

	/** Takes the values from the query, or from the fragment for a token given there. */
	private void finishWith(String url) {
		if (isFinishing()) {
			return;
		}
		Uri uri = Uri.parse(url);
		Uri fragment = Uri.parse("http://fragment/?" + uri.getEncodedFragment());
		Intent data = new Intent();
		for (String key : KEYS) {
			String value = uri.getQueryParameter(key);
			if (value == null) {
				value = fragment.getQueryParameter(key);
			}
			if (value != null) {
				data.putExtra(key, value);
			}
		}
		boolean granted = data.hasExtra("code") || data.hasExtra("access_token");
		setResult(1, granted ? data : null);
		finish();
	}

	/** The title bar's back button (web_layout's onClick). */
	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		setResult(1);
		finish();
	}

}
