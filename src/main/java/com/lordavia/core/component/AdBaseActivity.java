/*
 * Base activity with two jobs. First, static counters shared by all its subclasses track when the
 * whole app goes to the background and when it returns, and onResumeSplash runs after a long
 * enough absence. Second, permission requests are matched to callbacks by request code; the
 * callback always gets the state of every requested permission, checked again after the system
 * dialog.
 */
package com.lordavia.core.component;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.util.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: asks for permissions with a callback, and calls onResumeSplash when
 * the app comes back to the front after a while in the background.
 */
public class AdBaseActivity extends AppCompatActivity {
    /** Time in the background after which a returning app shows the splash again. */
    private static final long RESUME_SPLASH_AFTER_MS = 5 * 60 * 1000L;
    /**
     * The number of started activities across all subclasses. The move from 0 to 1 in onStart
     * marks the app coming back to the front.
     */
    private static int startedCount = 0;
    /**
     * The elapsedRealtime at which the last started activity stopped, or -1 when the app is in the
     * front or has not been in the background yet.
     */
    private static long backgroundSince = -1;

    /**
     * Pending callbacks by request code. A second request with the same code replaces the first
     * one's callback.
     */
    private final Map<Integer, PermissionCallback> callbacks = new HashMap<>();
    /**
     * The full permission array of each pending request, so the answer can report the ones already
     * granted as well.
     */
    private final Map<Integer, String[]> asked = new HashMap<>();

    public interface PermissionCallback {
        void onResult(int requestCode, List<String> grantedList, List<String> notGrantedList, boolean isAllGrant);
    }

    /** Called, with ads on, when the app returns to the front after RESUME_SPLASH_AFTER_MS in the background. */
    protected void onResumeSplash() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first start after a full stop counts. When one activity opens another, the new
        // onStart runs before the old onStop, so the count goes 1, 2, 1 and never reaches 0. For
        // example, 6 minutes in the background gives 360000 >= 300000, and the splash runs.
        boolean back = startedCount++ == 0 && backgroundSince >= 0 && AdBaseApplication.isAdEnabled()
                && SystemClock.elapsedRealtime() - backgroundSince >= RESUME_SPLASH_AFTER_MS;
        // Cleared on every start, so a single stay in the background is measured only once.
        backgroundSince = -1;
        if (back) onResumeSplash();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The > 0 guard keeps the count from going negative; the background time starts only when
        // the last started activity stops.
        if (startedCount > 0 && --startedCount == 0) backgroundSince = SystemClock.elapsedRealtime();
    }

    /**
     * Requests the permissions not yet granted; the callback gets the granted and refused lists at
     * once when nothing needs asking, else after the system's answer.
     */
    public void checkPermissions(int requestCode, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!PermissionUtils.isGranted(this, p)) missing.add(p);
        }
        if (missing.isEmpty()) {
            // Nothing is missing, so the callback runs at once with everything granted and no
            // dialog is shown.
            deliver(requestCode, permissions, callback);
            return;
        }
        callbacks.put(requestCode, callback);
        asked.put(requestCode, permissions);
        // Only the missing permissions are shown to the system. The stored array keeps them all
        // for the answer.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
    }

    private void deliver(int requestCode, String[] permissions, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> notGranted = new ArrayList<>();
        for (String p : permissions) {
            (PermissionUtils.isGranted(this, p) ? granted : notGranted).add(p);
        }
        // The lists come from checking each permission now, not from the system's answer.
        // isAllGrant is true only when nothing was refused. A null callback is skipped.
        if (callback != null) callback.onResult(requestCode, granted, notGranted, notGranted.isEmpty());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both entries are removed before delivery, so one answer reaches one callback. A code
        // this screen never stored has no callback and is ignored.
        PermissionCallback callback = callbacks.remove(requestCode);
        String[] all = asked.remove(requestCode);
        if (callback != null) deliver(requestCode, all, callback);
    }
}
