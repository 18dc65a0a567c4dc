// Stand-in for the Play Store in-app billing service (IInAppBillingService) that BillingHelper
// talks to. It answers unpaid: billing is supported, and a purchase flow (its purchase screen,
// PurchaseActivity) ends with the user cancelling and no purchase. Only a test's own call to
// answerNextPurchase makes the next flow return another answer (a purchase, or a response code
// such as 7 = already owned).
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

public class InAppBillingService {
    public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1;
    private static Intent nextAnswer;

    /** Test use only: the next purchase flow returns this response code and purchase data. */
    public static void answerNextPurchase(int responseCode, String purchaseData, String signature) {
        nextAnswer = new Intent().putExtra("RESPONSE_CODE", responseCode)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always reports support, whatever the version or type, whereas Play can answer 3 (billing
        // unavailable).
        return RESULT_OK;
    }

    /** "BUY_INTENT" starts the purchase screen, which hands back its answer when the user leaves it. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        Intent answer = nextAnswer != null ? nextAnswer : new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        nextAnswer = null;
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        // A plain Intent, where Play gives a PendingIntent; sku and payload go unused.
        bundle.putParcelable("BUY_INTENT", new Intent().setClassName(packageName, PurchaseActivity.class.getName())
                .putExtra(PurchaseActivity.EXTRA_ANSWER, answer));
        return bundle;
    }
}
