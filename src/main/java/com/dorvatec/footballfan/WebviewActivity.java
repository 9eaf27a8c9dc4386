/*
 * Shows the web page named by the weburl extra inside the app, with the websubject extra as the
 * title when it is present. When weburl is absent no page is loaded and the webView field stays
 * null. UrlOverrideClient keeps followed links in the same view.
 */
package com.dorvatec.footballfan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebviewActivity extends AppCompatActivity {

    private String subject;
    private String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);

        url = getIntent().getStringExtra("weburl");
        subject = getIntent().getStringExtra("websubject");

        if(subject != null){
            getSupportActionBar().setTitle(subject);
        }

        if(url != null){
            webView = findViewById(R.id.webview);
            webView.setWebViewClient(new UrlOverrideClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            // Scripts on the loaded pages run; a WebView has them turned off by default.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen and the event is consumed.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Prevent from calling external default browser */
    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The link is loaded in this same view, and returning true tells the WebView that the
            // navigation was handled here.
            view.loadUrl(url);
            return true;
        }
    }
}
