// Stands in for the maker's config backend (discount use), which can't be had: a used discount is recorded
// on the device (prefs "config_server"), and a discount can be used only once.
package com.lordavia.commonapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.commonapi.entiy.ResponseResult;

import io.reactivex.Observable;

public class ConfigAPi {
    private final SharedPreferences store;

    public ConfigAPi(Context context) {
        store = context.getApplicationContext().getSharedPreferences("config_server", Context.MODE_PRIVATE);
    }

    public Observable<ResponseResult<String>> useDiscount(String timing, String discountId) {
        return Observable.fromCallable(() -> {
            String key = "used_" + discountId;
            if (store.contains(key)) {
                return new ResponseResult<>(1, "discount already used", (String) null);
            }
            store.edit().putString(key, timing).apply();
            return new ResponseResult<>(0, "ok", discountId);
        });
    }
}
