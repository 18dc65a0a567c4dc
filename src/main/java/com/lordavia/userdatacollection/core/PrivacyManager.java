package com.lordavia.userdatacollection.core;

import android.app.Activity;

import io.reactivex.Observable;

/**
 * Asks the user to accept the privacy policy and user agreement; emits the answer.
 */
public interface PrivacyManager {
    /**
     * @param showDialog true to ask when the user has not agreed yet; false only reports the stored answer
     */
    Observable<Boolean> requestAgreement(Activity activity, boolean showDialog);
}
