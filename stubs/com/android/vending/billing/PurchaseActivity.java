// Stand-in for the Play Store's purchase screen, which the BUY_INTENT of InAppBillingService starts.
// It shows nothing: it answers at once as a user who leaves without paying would (RESULT_OK with
// RESPONSE_CODE 1 and no purchase data), or with the answer a test's own answerNextPurchase set,
// and finishes.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    static final String EXTRA_ANSWER = "ANSWER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always RESULT_OK, even for a cancel, whereas Play's own screen may end with
        // RESULT_CANCELED.
        setResult(RESULT_OK, (Intent) getIntent().getParcelableExtra(EXTRA_ANSWER));
        finish();
    }
}
