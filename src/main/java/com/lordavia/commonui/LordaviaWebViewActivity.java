/*
 * Opens a web page in its own screen. start packs the URL and title into the intent, and onCreate
 * reads them back, sets both the window title and the layout's title view, wires the back view and
 * loads the page.
 */
package com.lordavia.commonui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page (answers, agreements) under a title.
 */
public class LordaviaWebViewActivity extends CommonBaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, LordaviaWebViewActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title);
        // Starting an activity from a non-activity context needs a new task, which this flag asks
        // for.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_account);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        android.widget.TextView titleView = findViewById(R.id.title);
        titleView.setText(title);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
