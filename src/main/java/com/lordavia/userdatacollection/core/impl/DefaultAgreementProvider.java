/*
 * Supplies the two AgreementProvider pages as constant strings. The result is the same for every
 * context passed in.
 */
package com.lordavia.userdatacollection.core.impl;

import android.content.Context;

import agreement.AgreementProvider;

/**
 * The app's agreement pages, the same the settings screen opens.
 */
public class DefaultAgreementProvider implements AgreementProvider {
    @Override
    public String getUserAgreementUrl(Context context) {
        return "https://www.videoapps.example/useragreement/";
    }

    @Override
    public String getPrivacyPolicyUrl(Context context) {
        return "https://www.videoapps.example/privacypolicy/";
    }
}
