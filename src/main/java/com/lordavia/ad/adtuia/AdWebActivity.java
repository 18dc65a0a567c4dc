/*
 * Full-screen in-app browser for ad landing pages. onCreate configures a WebView with JavaScript,
 * DOM storage and no cache, then loads the "url" extra, or finishes when the extra is absent or
 * empty. The WebViewClient shows the loading view when a page starts and hands finished pages to
 * onPageLoaded, while the WebChromeClient feeds progress into updateProgress. The back key and
 * back button step through WebView history, and close finishes the activity. onPageLoaded sets a
 * shortened title and schedules a scale reset through the handler.
 */
package com.lordavia.ad.adtuia;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public class AdWebActivity extends FragmentActivity {
    final static String LOG_TAG = "AdWebActivity";
    private ProgressBar progressBar;
    private View loadingView;
    private View retryView;
    private TextView titleView;
    private WebView webView;
    private String url;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it posts to
     * the main thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Run by resetScale through the handler; it puts the WebView back to unscaled size.
     */
    private Runnable resetScaleTask = new Runnable() {
        @Override
        public void run() {
            webView.setScaleX(1f);
            webView.setScaleY(1f);
        }
    };

    private void loadPage() {
        retryView.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    private void resetScale() {
        // 500毫秒后重置
        handler.removeCallbacks(resetScaleTask);
        handler.postDelayed(resetScaleTask, 500);
    }

    private void showRetry() {
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuia_web);
        titleView = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.progressBar1);
        loadingView = findViewById(R.id.view_loading);
        retryView = findViewById(R.id.view_retry);
        webView = findViewById(R.id.webView1);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Each load is fetched again rather than served from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setBuiltInZoomControls(false);
        // Wide viewport with overview mode fits the page to the screen width, and zoom is turned
        // off below.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                Log.d(LOG_TAG, "newProgress" + newProgress);
                // Drives the progress bar; at 100 both the bar and the loading view are hidden.
                updateProgress(newProgress);
                super.onProgressChanged(webView, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                onPageLoaded(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Each new page, redirects included, resets the bar to 0 and hides the retry view.
                showLoading();
            }

            @TargetApi(21)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // http and https links load in this same WebView and are reported as handled; for
                // any other scheme false is returned, so the WebView handles it as it would by
                // default.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        // Drops these named JavaScript interfaces so page scripts cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the back key, this button does nothing when there is no history and never
                // closes the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the current page; loadPage is what hides the retry view on the first
                // load.
                webView.reload();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            // A missing or empty URL leaves nothing to show, so the activity closes at once.
            if (!TextUtils.isEmpty(url)) {
                loadPage();
            } else {
                finish();
            }
        } else {
            finish();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks WebView history first and only falls through to the default handling,
        // which closes the activity, when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }



    private void onPageLoaded(WebView webView, String url) {
        loadingView.setVisibility(View.GONE);
        String title = webView.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // Titles of 9 or more characters become their first 7 plus "...", e.g. "ABCDEFGHIJ"
            // shows as "ABCDEFG..."; an 8-character title is shown whole.
            if (title.length() >= 9) {
                setTitleText(title.substring(0, 7) + "...");
            } else {
                setTitleText(title);
            }
        }
        // The scale is reset for the starting URL, and for later pages only when their host ends
        // with the suffix checked here.
        if (url.equals(this.url)) {
            resetScale();
        } else {
            Uri uri = Uri.parse(url);
            String domain = uri.getHost();
            if (domain != null && domain.endsWith("tuiapple.com")) {
                resetScale();
            }
        }
    }

    private void updateProgress(int newProgress) {
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }
    private void setTitleText(String title) {
        titleView.setText(title);
    }
}
