// Stand-in for the maker's pay SDK (com.lordavia.opensdk.core.pay), which can't be had: callback of the purchase query.
package com.lordavia.opensdk.core.pay;

import com.lordavia.opensdk.core.pay.dto.PurchaseInfo;

import java.util.List;

public class PurchaseQuery {
    public interface Callback {
        void onSuccess(List<PurchaseInfo> purchaseInfoList);

        void onFail(String errorMsg);
    }
}
