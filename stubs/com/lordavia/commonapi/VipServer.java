// Stands in for the maker's VIP backend, which can't be had: the product catalogue is the shipped file
// assets/vip_products.json; VIP time is added to an account only when the pay store reports a paid order
// (orderPaid), and a subscription bought that way can be cancelled.
package com.lordavia.commonapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.commonapi.entiy.VipProducts;
import com.lordavia.commonapi.util.FileUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;

public class VipServer {
    /** subscribe_status bits: 1 subscribed, 2 renewal cancelled. pay_method 2: the store channel. */
    private static final int SUBSCRIBED = 1, CANCELLED = 2, PAY_STORE = 2, NO_SUBSCRIPTION = 1506;
    private static final long DAY = 24L * 3600 * 1000;

    private static JsonArray catalogue() throws Exception {
        try (Reader in = new InputStreamReader(FileUtil.appContext().getAssets().open("vip_products.json"), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonArray();
        }
    }

    /** The products on sale; a promotion-only product is listed only when its id is asked for. */
    static Observable<ResponseResult<VipProducts>> getVipProducts(int vipType, String promotionId) {
        return Observable.fromCallable(() -> {
            List<VipPrice> prices = new ArrayList<>();
            for (JsonElement e : catalogue()) {
                JsonObject p = e.getAsJsonObject();
                boolean promotionOnly = p.has("promotion_only") && p.get("promotion_only").getAsBoolean();
                if (!promotionOnly || p.get("commodity_id").getAsString().equals(promotionId)) {
                    prices.add(new Gson().fromJson(p, VipPrice.class));
                }
            }
            return new ResponseResult<>(0, "success", new VipProducts(prices));
        });
    }

    /**
     * The store reports a paid order of the goods (JSON list of {goods: {id}, goods_count}): the
     * signed-in account gets each product's days added to its VIP time, or VIP forever.
     */
    public static void orderPaid(String goodsJson) throws Exception {
        AccountManager manager = AccountManager.getInstance();
        User2 client = manager.getUser();
        AccountManager.Account account = client == null ? null : manager.findById(client.getId());
        if (account == null) throw new IllegalStateException("order paid without a signed-in account");
        User2 user = account.user;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        for (JsonElement g : JsonParser.parseString(goodsJson).getAsJsonArray()) {
            String id = g.getAsJsonObject().getAsJsonObject("goods").get("id").getAsString();
            int count = g.getAsJsonObject().get("goods_count").getAsInt();
            for (JsonElement e : catalogue()) {
                VipPrice price = new Gson().fromJson(e, VipPrice.class);
                if (!id.equals(price.getCommodity_id())) continue;
                if (price.getValidity_period() <= 0 || "always".equals(user.getExpired_at())) {
                    user.setExpired_at("always");
                } else {
                    long from = System.currentTimeMillis();
                    if (user.isVip() && user.getExpired_at() != null) from = Math.max(from, format.parse(user.getExpired_at()).getTime());
                    long end = from + price.getValidity_period() * DAY * count;
                    user.setExpired_at(format.format(new Date(end)));
                    user.setValid_days((int) ((end - System.currentTimeMillis()) / DAY));
                }
                user.setVip(true);
                user.setPay_method(PAY_STORE);
                if (price.isIs_subscription()) user.setSubscribe_status(SUBSCRIBED);
            }
        }
        manager.update(account);
    }

    /** A term VIP counts its days left (negative once past) and ends when its expiry has passed. */
    static void expire(User2 user) throws Exception {
        String at = user.getExpired_at();
        if (!user.isVip() || at == null || "always".equals(at)) return;
        long left = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(at).getTime() - System.currentTimeMillis();
        user.setValid_days((int) Math.floor(left / (double) DAY));
        if (left <= 0) user.setVip(false);
    }

    /** Cancels the renewal of the signed-in account's subscription. */
    public static Observable<ResponseResult<String>> unsubscribe() {
        return Observable.fromCallable(() -> {
            AccountManager manager = AccountManager.getInstance();
            User2 client = manager.getUser();
            AccountManager.Account account = client == null ? null : manager.findById(client.getId());
            if (account == null || (account.user.getSubscribe_status() & SUBSCRIBED) == 0
                    || (account.user.getSubscribe_status() & CANCELLED) != 0) {
                return new ResponseResult<String>(NO_SUBSCRIPTION, "no subscription", null);
            }
            account.user.setSubscribe_status(SUBSCRIBED | CANCELLED);
            manager.update(account);
            return new ResponseResult<>(0, "success", "");
        });
    }
}
