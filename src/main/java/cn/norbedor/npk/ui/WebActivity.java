/*
 * Shows a web page given by the url extra in a WebView with JavaScript enabled and sets the header
 * from the title extra. Links clicked inside the page load in the same view, and a loading dialog
 * covers each page load until it finishes or the activity pauses.
 */
package cn.norbedor.npk.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.ui.base.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity
{
    private WebView webView;
    private TextView titleView;
    public void back(View view)
    {
        finish();
    }
    @Override
    public void resume()
    {

    }

    @Override
    public void destroy()
    {

    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.web_layout);
        webView = (WebView)findViewById(R.id.web_view);
        titleView = (TextView)findViewById(R.id.web_title_tv);
        if(getIntent().getStringExtra("url") != null)
        {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewC());
        if(getIntent().getStringExtra("title") != null)
        {
            titleView.setText(getIntent().getStringExtra("title"));
        }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Dismissing here keeps the dialog from staying up when the activity leaves before
        // onPageFinished runs.
        dimissLoadingDialog();
    }
    class WebViewC extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url)
        {
            // Loading the URL into this view and returning true keeps navigation inside the
            // activity instead of handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            showLoadingDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            dimissLoadingDialog();
        }
    }
}
