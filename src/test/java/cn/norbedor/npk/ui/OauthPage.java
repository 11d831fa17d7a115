package cn.norbedor.npk.ui;

import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import cn.norbedor.npk.R;
import cn.norbedor.thirdparty.OauthActivity;

/**
 * Test helper: plays the provider's page in the OauthActivity a screen started, the way its
 * WebView would (the stand-in's authorize answer, or the user's refusal, handed to its
 * WebViewClient), and gives the page's result back to the screen.
 */
final class OauthPage {

	private OauthPage() {
	}

	static void grant(Activity caller) throws Exception {
		run(caller, true);
	}

	static void refuse(Activity caller) throws Exception {
		run(caller, false);
	}

	private static void run(Activity caller, boolean grant) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		OauthActivity page = Robolectric.buildActivity(OauthActivity.class, started.intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		String to = Uri.parse(url).getQueryParameter("redirect_uri") + "?error=access_denied";
		if (grant) {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			to = new URL(new URL(url), c.getHeaderField("Location")).toString();
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to);
		shadowOf(caller).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}
}
