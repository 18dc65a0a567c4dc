/*
 * Passes every broadcast it receives on to a PurchaseListener, carrying no data from the Intent.
 * Which broadcasts arrive depends on the filter the receiver is registered with.
 */
package com.lordavia.magicvideomaker.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @n: IabBroadcastReceiver
 * @desc: 支付结果广播接收器
 */
public class IabBroadcastReceiver extends BroadcastReceiver{
    /**
     * Action key
     */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    private final PurchaseListener listener;

    public IabBroadcastReceiver(PurchaseListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener the broadcast is ignored.
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }

    public interface PurchaseListener {
        void onPurchasesUpdated();
    }
}
