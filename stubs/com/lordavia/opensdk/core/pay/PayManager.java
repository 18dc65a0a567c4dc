// Stand-in for the maker's pay SDK (com.lordavia.opensdk.core.pay), which can't be had. It plays the store
// channel (HUAWEI_PAY): products are listed from the local catalogue (assets/vip_products.json), nothing is
// ever paid (pay answers FAILED), and there are no purchases and no unfinished orders. Only a test's own
// setNextResult call can make one payment answer otherwise; a paid order is then reported to the VIP
// backend stand-in (VipServer).
package com.lordavia.opensdk.core.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lordavia.commonapi.VipServer;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.core.pay.dto.ProductInfo;
import com.lordavia.opensdk.core.pay.dto.PurchaseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class PayManager {
    private static final PayManager INSTANCE = new PayManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PayResult nextResult;
    private boolean paying;

    public interface PayCallback {
        void onResult(PayResult payResult);
    }

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /** For tests only: the answer of the next payment (once). */
    public void setNextResult(PayResult result) {
        nextResult = result;
    }

    public void pay(Activity activity, PayCallback callback, String goodsJson, String productId, ProductType.Kind kind) {
        paying = true;
        PayResult answer = nextResult != null ? nextResult
                : new PayResult(PayResult.ResultCode.FAILED, "pay service unavailable");
        nextResult = null;
        if (answer.getResultCode() == PayResult.ResultCode.SUCCESS) {
            // The store reports the paid order to the VIP backend.
            try {
                VipServer.orderPaid(goodsJson);
            } catch (Exception e) {
                answer = new PayResult(PayResult.ResultCode.FAILED, e.getMessage());
            }
        }
        final PayResult result = answer;
        Log.i("PayManager", "pay " + productId + " " + kind + " " + goodsJson + ": " + result.getResultCode());
        handler.post(() -> {
            paying = false;
            callback.onResult(result);
        });
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** No order is ever left unfinished, so there is nothing to report. */
    public void checkUnfinishedOrders(Activity activity, boolean isSubscribe, PayCallback callback) {
    }

    public boolean isSupported(ProductType.Kind kind) {
        return true;
    }

    public boolean isChannelSupported(PayChannel.ChannelType type) {
        return type == PayChannel.ChannelType.HUAWEI_PAY;
    }

    /** The store cancels the renewal of a subscription bought through it and reports it to the VIP backend. */
    public void cancelSubscribe(PayChannel.ChannelType type) {
        if (!isChannelSupported(type)) return;
        VipServer.unsubscribe().subscribe(result -> Log.i("PayManager", "cancelSubscribe: " + result.getMsg()),
                e -> Log.e("PayManager", "cancelSubscribe", e));
    }

    public void clearAbnormity(boolean all) {
    }

    public void queryPurchases(Context context, boolean hasSubscription, PurchaseQuery.Callback callback) {
        handler.post(() -> callback.onSuccess(new ArrayList<PurchaseInfo>()));
    }

    /** Lists the catalogue's products with the asked ids, prices as the store shows them. */
    public void queryProducts(Context context, List<String> purchaseIds, List<String> subscribeIds, PayCallbacks.ProductListener listener) {
        List<ProductInfo> found = new ArrayList<>();
        try (InputStream in = context.getAssets().open("vip_products.json")) {
            JSONArray products = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                String id = p.optString("huawei_product_id");
                List<String> ids = p.optBoolean("is_subscription") ? subscribeIds : purchaseIds;
                if (ids.contains(id)) {
                    found.add(new ProductInfo(id, String.format(Locale.US, "%.2f", p.getInt("price") / 100f),
                            String.format(Locale.US, "%.2f", p.getInt("original_price") / 100f), "¥"));
                }
            }
        } catch (Exception e) {
            handler.post(() -> listener.onFail(e.getMessage()));
            return;
        }
        handler.post(() -> listener.onSuccess(found));
    }
}
