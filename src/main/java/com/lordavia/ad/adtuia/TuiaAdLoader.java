/*
 * Loads one image ad per loader from the Tuia server. requestAd builds the activity URL, then on a
 * shared background thread fetches and un-gzips the JSON, downloads the creative, and posts the
 * result to the main thread, where it is stored before onAdReady. showAd must come after that: it
 * draws the bytes as a GIF or a bitmap, wires the click to report and open the landing page, and
 * reports exposure. All network calls, reports included, run one at a time in submission order on
 * the same executor.
 */
package com.lordavia.ad.adtuia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lordavia.ad.adtuia.entity.TuiaAdResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import tuia.server.TuiaAdServer;

/**
 * Asks the Tuia ad server for a creative of a slot, shows it in a GifImageView, reports exposure
 * and click, and opens the landing page in AdWebActivity.
 */
public class TuiaAdLoader {
    private static final String TAG = "TuiaAdLoader";
    /**
     * Static and single-threaded, so requests and reports from every loader queue behind each
     * other in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The ad server; here the local stand-in. */
    private static String serverUrl;

    /**
     * Sent lower-cased as the format parameter, e.g. BANNER becomes format=banner.
     */
    public enum AdFormat {BANNER, FLOAT}

    /**
     * onAdReady and onAdError always arrive on the main thread; onAdExposed and onAdClick arrive
     * on the thread that calls showAd and on the click's thread.
     */
    public interface LoaderListener {
        void onAdReady();

        void onAdExposed();

        void onAdError(String msg);

        void onAdClick(String url);
    }

    private final String slotId;
    private final String appKey;
    private final LoaderListener listener;
    private final AdFormat format;
    /**
     * Results computed on the executor come back through this, so adInfo and creative are only
     * written on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set together with creative, so a non-null creative means its ad info is there too.
     */
    private TuiaAdResponse.AdInfo adInfo;
    private byte[] creative;

    public TuiaAdLoader(String slotId, String appKey, LoaderListener listener, AdFormat format) {
        this.slotId = slotId;
        this.appKey = appKey;
        this.listener = listener;
        this.format = format;
    }

    /**
     * Starts TuiaAdServer on first use and caches the base URL it returns for all loaders;
     * synchronized so concurrent first calls start it only once.
     */
    static synchronized String getServerUrl() {
        if (serverUrl == null) serverUrl = TuiaAdServer.start();
        return serverUrl;
    }

    /**
     * Blocking GET with 5 second connect and read timeouts; any status but 200 throws, and the
     * connection is disconnected on every path.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("http " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public void requestAd(Activity activity) {
        // Runs on the caller's thread, before the work moves to the executor; values are
        // URL-encoded, e.g. slot "a b" with key "k" gives
        // /index/activity?appKey=k&adslotId=a%20b&format=float.
        final String url = getServerUrl() + "/index/activity?appKey=" + Uri.encode(appKey)
                + "&adslotId=" + Uri.encode(slotId) + "&format=" + format.name().toLowerCase();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    // The body is gzip-compressed JSON; the download, decompression, parse and
                    // creative download share one try, so any failure ends in onAdError.
                    TuiaAdResponse response = new Gson().fromJson(GzipUtils.decompressUtf8(get(url)), TuiaAdResponse.class);
                    // Success needs code "0", a data object and success "true", all compared as
                    // strings; any other response reports its desc text.
                    if (response != null && "0".equals(response.getCode()) && response.getData() != null
                            && "true".equals(response.getData().getSuccess())) {
                        // The creative is downloaded here on the background thread, so showAd can
                        // draw it without network access.
                        final byte[] image = get(response.getData().getImageUrl());
                        final TuiaAdResponse.AdInfo info = response.getData();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adInfo = info;
                                creative = image;
                                listener.onAdReady();
                            }
                        });
                        // Returning skips the error post below.
                        return;
                    }
                    // Gson gives a null response for an empty body.
                    error = response == null ? "empty response" : response.getDesc();
                } catch (Exception e) {
                    Log.e(TAG, "request failed", e);
                    // valueOf turns a null message into the text "null" instead of passing null
                    // on.
                    error = String.valueOf(e.getMessage());
                }
                final String msg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdError(msg);
                    }
                });
            }
        });
    }

    /**
     * Fire-and-forget GET on the shared executor; failures are only logged and the listener is not
     * told.
     */
    private void report(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url);
                } catch (Exception e) {
                    Log.e(TAG, "report failed: " + url, e);
                }
            }
        });
    }

    /**
     * Shows the loaded creative; a view that is not there yet or no creative does nothing.
     */
    public void showAd(GifImageView imageView) {
        // Also returns without effect before requestAd has succeeded.
        if (imageView == null || creative == null) return;
        // GIF data begins with the ASCII bytes "GIF"; such creatives go to GifDrawable so they
        // animate, all other data is decoded as a still bitmap.
        if (creative.length > 3 && creative[0] == 'G' && creative[1] == 'I' && creative[2] == 'F') {
            try {
                imageView.setImageDrawable(new GifDrawable(creative));
            } catch (Exception e) {
                Log.e(TAG, "gif creative", e);
            }
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(creative, 0, creative.length));
        }
        // Captured now, so a later load on this loader does not change what an already shown view
        // reports or opens.
        final TuiaAdResponse.AdInfo info = adInfo;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report(info.getReportClickUrl());
                listener.onAdClick(info.getActivityUrl());
                Intent intent = new Intent(view.getContext(), AdWebActivity.class);
                intent.putExtra("url", info.getActivityUrl());
                // A landing page started from a non-Activity context needs a new task.
                if (!(view.getContext() instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        });
        // Exposure is reported every time showAd draws the creative, so showing it in two views
        // reports twice.
        report(info.getReportExposureUrl());
        listener.onAdExposed();
    }
}
