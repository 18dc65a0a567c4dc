/*
 * Wraps one billing service connection for one-time in-app items. startSetup must succeed first,
 * since it creates the service that launchPurchaseFlow calls and drops it when billing is
 * unsupported. launchPurchaseFlow opens the purchase screen and stores the request code and
 * listener. The hosting activity must pass its onActivityResult data to handleActivityResult,
 * which matches the code, clears the pending state and reports an IabResult with a parsed Purchase
 * or a failure code. asyncInProgress allows only one pending purchase at a time.
 */
package com.lordavia.magicvideomaker.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.lordavia.magicvideomaker.MvLog;

import org.json.JSONException;

/**
 * Talks to the billing service: setup, the purchase flow and its result.
 */
public class BillingHelper {
    /**
     * The negative codes are this helper's own, used where no service code fits; getResponseDesc
     * maps both ranges to text.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private InAppBillingService service;
    private boolean debugLog;
    private boolean setupDone;
    /**
     * True from a launched purchase screen until handleActivityResult takes its result; while set,
     * launchPurchaseFlow refuses to start another.
     */
    private boolean asyncInProgress;
    /**
     * Request code and listener of the pending purchase, matched and consumed by
     * handleActivityResult.
     */
    private int requestCode;
    private PurchaseListener purchaseListener;

    public interface SetupListener {
        void onSetupFinished(IabResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(SetupListener listener) {
        service = new InAppBillingService();
        int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
        // Setup counts as done only for an OK answer, and otherwise the service is dropped; the
        // listener always gets the raw response code.
        setupDone = response == BILLING_RESPONSE_RESULT_OK;
        if (!setupDone) service = null;
        if (listener != null) {
            listener.onSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Error checking for billing v3 support."));
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener,
                                   String extraData) throws AsyncInProgressException {
        if (asyncInProgress) {
            throw new AsyncInProgressException("Can't start launchPurchaseFlow because another async operation is in progress.");
        }
        Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        // A non-OK code ends the flow here through the listener, without marking anything pending.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            if (listener != null) listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        // Pending state is set only once the intent exists, so a failed request leaves the helper
        // free for a new flow.
        asyncInProgress = true;
        this.requestCode = requestCode;
        purchaseListener = listener;
        // the purchase screen's answer comes back through the activity's onActivityResult
        act.startActivityForResult((Intent) buyIntentBundle.getParcelable("BUY_INTENT"), requestCode);
    }

    /** @return true when the result belonged to the purchase flow and was handled */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code or no pending flow means the result is not this helper's; false
        // lets the caller handle it.
        if (requestCode != this.requestCode || !asyncInProgress) return false;
        // Pending state is cleared before the listener runs, so the listener may start a new
        // purchase without an AsyncInProgressException.
        asyncInProgress = false;
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null) return true;
        if (data == null) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK, so success then rests on resultCode and the
        // purchase data.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (debugLog) MvLog.logDebug("Purchase result code " + resultCode + ", response " + getResponseDesc(responseCode));
        // Success needs both codes to be OK. An OK result with another service code reports that
        // code, a cancel maps to IABHELPER_USER_CANCELLED, and any other result code maps to
        // IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_MISSING_TOKEN, "IAB returned null purchaseData"), null);
                return true;
            }
            // Purchase parses the JSON in its constructor, so malformed data turns into
            // IABHELPER_BAD_RESPONSE.
            try {
                listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The service is gone afterwards, so startSetup has to run again before another purchase.
     */
    public void dispose() {
        setupDone = false;
        service = null;
        purchaseListener = null;
    }

    /** Text of a billing service response code (0..8) or of this helper's own codes (-1001..-1010). */
    public static String getResponseDesc(int code) {
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        // Helper codes index helperMsgs by their distance below -1000: -1005 gives index 5,
        // "-1005:User cancelled"; -1011 gives index 11, past the 11 entries, so the generic helper
        // text. Service codes index iabMsgs directly: 7 gives "7:Item Already Owned", while 9 or
        // -1 give "code:Unknown".
        if (code <= -1000) {
            int index = -1000 - code;
            if (index >= 0 && index < helperMsgs.length) return helperMsgs[index];
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }
}
