package com.lordavia.lru;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on an executor and hands its result to onPostExecute on the main thread.
 *
 * @param <P> parameter type
 * @param <G> progress type
 * @param <R> result type
 */
public abstract class BackgroundTask<P, G, R> {
    /**
     * A cached pool: it makes threads as needed and reuses idle ones, so the number of tasks
     * running at once is not limited.
     */
    public static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Runs on an executor thread, so it must not touch views.
     */
    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }

    @SafeVarargs
    public final BackgroundTask<P, G, R> executeOnExecutor(Executor executor, final P... params) {
        // Built on the main looper, not the caller's, so execute can be called from any thread and
        // the result still lands on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            final R result = doInBackground(params);
            // The result is captured and posted after doInBackground returns. onPostExecute runs
            // later on the main thread, in whatever state the screen is in by then.
            main.post(() -> onPostExecute(result));
        });
        return this;
    }
}
