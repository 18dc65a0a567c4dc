// Stand-in for the maker's pay SDK (com.lordavia.opensdk.core.pay), which can't be had: callbacks of its queries.
package com.lordavia.opensdk.core.pay;

import com.lordavia.opensdk.core.pay.dto.ProductInfo;

import java.util.List;

public class PayCallbacks {
    public interface ProductListener {
        void onSuccess(List<ProductInfo> productInfoList);

        void onFail(String message);
    }
}
