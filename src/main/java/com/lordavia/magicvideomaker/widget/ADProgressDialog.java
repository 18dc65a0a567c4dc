/*
 * A modal progress dialog with an optional message, a circular progress bar and an ad slot. On
 * each show() the ad slot is cleared, then filled only when the ad manager's "native_big" strategy
 * exists and allows showing. Progress reaches the bar in two ways: setProgress calls it directly,
 * and the ProgressListener callback setProgressOnUi posts the update to the main thread, so a
 * worker can report progress.
 */
package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdLoader;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.editor.ProgressListener;

public class ADProgressDialog extends Dialog implements ProgressListener {

    private TextView messageView;
    private LinearLayout adContainer;

    private LordaviaProgressBar progressBar;

    public ADProgressDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public ADProgressDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        // The views are looked up after the layout is set, so the layout must contain the message,
        // lvAds and progressBar ids, or the fields stay null and later calls fail.
        setContentView(R.layout.dialog_ad_progerss_layout);
        messageView = findViewById(R.id.message);
        adContainer = findViewById(R.id.lvAds);

        progressBar = findViewById(R.id.progressBar);
    }

    public void setMessage(@StringRes int message) {
        messageView.setText(message);
        // Setting a message always makes the message view visible, in both overloads.
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void setProgressOnUi(final int progress) {
        // The callback may arrive on any thread, so the update is posted through the app's
        // main-thread runner; the value is captured as a final parameter for the Runnable.
        MagicVideoMakerApp.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public void show() {
        // Every showing starts with the ad container hidden and emptied, so no ad view from an
        // earlier showing remains; then the ad is loaded into it afresh.
        super.show();
        adContainer.setVisibility(View.GONE);
        adContainer.removeAllViews();
        loadAd();
    }

    private void loadAd() {
        // The strategy is looked up each time the dialog shows, so a change in the ad settings
        // applies on the next showing.
        AdStrategy strategy = AdManager.getInstance().getAdStrategy("native_big");
        if (strategy == null || !strategy.isShow()) {
            // 无广告，隐藏广告容器
            adContainer.setVisibility(View.GONE);
            return;
        }
        adContainer.setVisibility(View.VISIBLE);

        // The container was emptied in show() just before, so the loader attaches into an empty
        // view.
        AdLoader.create(strategy).attach(adContainer);
    }
}
