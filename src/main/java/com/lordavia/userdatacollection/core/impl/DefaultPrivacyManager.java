/*
 * Builds a cold Observable: each subscription checks the stored flag and, only if needed, shows a
 * non-cancelable dialog whose buttons emit the answer and complete. Subscribe on the main thread,
 * because the dialog is built and shown inside the subscribe call using the given activity.
 */
package com.lordavia.userdatacollection.core.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.lordavia.magicvideomaker.R;
import com.lordavia.userdatacollection.core.PrivacyManager;

import io.reactivex.Observable;

/**
 * Shows the agreement dialog once; an accepted agreement is stored and not asked again. A refusal
 * is not stored, so the next start asks again.
 */
public class DefaultPrivacyManager implements PrivacyManager {
    /**
     * Tests write this same file and key directly to skip the dialog, so renaming either one
     * changes what counts as already agreed.
     */
    static final String PREFS_NAME = "privacy_agreement";
    static final String KEY_AGREED = "KEY_AGREED";

    @Override
    public Observable<Boolean> requestAgreement(final Activity activity, final boolean showDialog) {
        return Observable.create(emitter -> {
            final SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // An earlier agreement emits true without asking. With showDialog false, the stored
            // value is emitted, which is false when nothing has been stored.
            if (sp.getBoolean(KEY_AGREED, false) || !showDialog) {
                emitter.onNext(sp.getBoolean(KEY_AGREED, false));
                emitter.onComplete();
                return;
            }
            // Back presses and outside taps do not dismiss this dialog, which leaves the two
            // buttons as the way to answer.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.privacy_agreement_title)
                    .setMessage(R.string.privacy_agreement_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.privacy_agree, (dialog, which) -> {
                        // apply writes in the background; the answer is emitted right away without
                        // waiting for the write.
                        sp.edit().putBoolean(KEY_AGREED, true).apply();
                        emitter.onNext(true);
                        emitter.onComplete();
                    })
                    .setNegativeButton(R.string.privacy_refuse, (dialog, which) -> {
                        emitter.onNext(false);
                        emitter.onComplete();
                    })
                    .show();
        });
    }
}
