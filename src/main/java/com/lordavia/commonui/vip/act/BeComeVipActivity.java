/*
 * Shows the VIP purchase screen: the current user's VIP state, a list of VIP prices that can be
 * bought, a promotion countdown and a short FAQ list. onCreate picks the layout, wires the views,
 * then starts the product, question and user requests and checks for unfinished orders. Product
 * data flows from the server through fetchStorePrices (store price comparison) or straight into
 * sortPricesByPreferential and showPrices, which fills VipPriceAdapter and renders the selected
 * entry through onPriceSelected. The fields vipPrices, promotionPrice, discount and
 * countdownEnabled are shared between the product callback, the countdown and the purchase flow. A
 * purchase goes from the buy controls to purchaseVip, which needs login, an adapter selection and
 * the agreement box, and ends the activity once PayManager reports a result.
 */
package com.lordavia.commonui.vip.act;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.lordavia.analyze.Analytics;
import com.lordavia.commonapi.ConfigAPi;
import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.Good;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.commonapi.entiy.VipProducts;
import com.lordavia.commonapi.util.BroadcastHelper;
import com.lordavia.commonapi.util.CacheUtil;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonapi.util.SpHelper;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.CommonUiHelper;
import com.lordavia.commonui.ImageUrlResolver;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.dialog.DefaultDialog;
import com.lordavia.commonui.feedback.MoreQuestionActivity;
import com.lordavia.commonui.feedback.NewFeedBackActivity;
import com.lordavia.commonui.feedback.adapter.MoreQuestionsAdapter;
import com.lordavia.commonui.util.AvatarLoader;
import com.lordavia.commonui.util.DateFormatter;
import com.lordavia.commonui.view.WrapContentLinearLayoutManager;
import com.lordavia.commonui.vip.adapter.VipPriceAdapter;
import com.lordavia.opensdk.core.pay.PayCallbacks;
import com.lordavia.opensdk.core.pay.PayChannel;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.ProductType;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.core.pay.dto.ProductInfo;
import com.lordavia.opensdk.core.pay.ui.PayProgressDialog;
import cache.CacheCleaner;
import channel.ChannelChecker;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick handler serves every clickable view registered in initViews and branches on the view
 * id.
 */
public class BeComeVipActivity extends CommonBaseActivity implements View.OnClickListener {
    private RelativeLayout bottomBar;
    private TextView buyButton;
    private TextView buyView;
    private LinearLayout buyLayout;
    private RecyclerView moreQuestionsRecycler;
    private MoreQuestionsAdapter moreQuestionsAdapter;

    private CheckBox agreeCheck;

    /**
     * Re-renders the user header whenever a broadcast arrives through BroadcastHelper; registered
     * in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserView();
        }
    };

    private ImageView toTopImage;
    private View cancelSubscribeView;
    private TextView sendIntegralView;
    private ScrollView scrollView;
    private VipPriceAdapter vipPriceAdapter;
    private LinearLayout countdownLayout;
    private TextView countdownView;
    /**
     * Only one timer runs at a time: startCountdown cancels the previous one, and onFinish and
     * onDestroy clear this field.
     */
    private CountDownTimer countDownTimer;
    /**
     * Held so onDestroy can dispose the product request and stop its callbacks from touching views
     * after the activity is gone.
     */
    private Disposable productsDisposable;
    /**
     * Set to false in loadVipProducts when the promotion has a total time of -1, so
     * onPriceSelected keeps the countdown row hidden for that promotion.
     */
    private boolean countdownEnabled = true;
    private TextView vipExpireView;
    private TextView nowPriceNameView;
    private TextView nowPriceView;
    private TextView originPriceView;
    private View userVipIcon;
    private TextView currentVipExpireView;
    private TextView vipAgreementView;
    private TextView vipSubscriptionAgreementView;
    private TextView vipSubscriptionDescribeView;
    private TextView vipStorageView;
    /**
     * The list the countdown's onFinish removes the promotion price from before handing it back to
     * the adapter.
     */
    private List<VipPrice> vipPrices;
    private TextView noDataTipView;
    private TextView userNameView;
    private ImageView userHeadImage;
    /**
     * 选择促销进入的商品
     */
    private VipPrice promotionPrice = null;
    /**
     * 当前促销发放
     */
    private Discount discount = null;
    private TextView nowPriceUnitView;
    private TextView placeholderView;
    /**
     * Intent extra naming where the screen was opened from; consumeDiscount sends it to the server
     * and falls back to "unknown" when it is absent.
     */
    public static final String EXTRA_TIMING_KEY = "EXTRA_TIMING";
    /**
     * Broadcast action sent after a promotion price is bought successfully.
     */
    public static final String ACTION_HIDDEN_COUNT_DOWN_VIEW_ACTION = "ACTION_HIDDEN_COUNT_DOWN_VIEW";
    /**
     * Boolean intent extra; when true, showPrices starts a purchase as soon as prices are on
     * screen for a logged-in user.
     */
    public static final String EXTRA_DISCOUNT_KEY = "EXTRA_DISCOUNT";

    /**
     * The two comparison styles get their own layouts; any other style uses the default layout,
     * and all three must contain the view ids that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ImageUrlResolver.getInstance().getComparisonStyle() == ImageUrlResolver.ComparisonStyle.STYLE_COMPARISON_TWO_ROW){
            setContentView(R.layout.activity_become_vip_comptr);
        }else if (ImageUrlResolver.getInstance().getComparisonStyle() == ImageUrlResolver.ComparisonStyle.STYLE_COMPARISON_ONE_ROW){
            setContentView(R.layout.activity_become_vip_comptr_landscape);
        }else {
            setContentView(R.layout.activity_become_vip);
        }
        // Must run first, since every later call reads the view fields it assigns.
        initViews();

        // Runs after initViews so the styled text replaces the plain agreement text that initViews
        // sets.
        applyAgreementStyle();

        adjustBuyButtonWidth();
        // Products and questions load in parallel; each callback updates only its own views.
        loadVipProducts();
        loadQuestions();

        // Registered before the first refresh, so a broadcast arriving while the user info request
        // is in flight still updates the header.
        BroadcastHelper.register(refreshReceiver);
        refreshUserView();
        refreshUserInfo();

        // 检查未处理完成的订单
        boolean isSubscribe = AccountManager.getInstance().isSubscribed();
        // Passes whether the user currently subscribes so PayManager can check pending orders of
        // that kind; a successful completed order only refreshes the header and does not leave the
        // screen.
        PayManager.getInstance().checkUnfinishedOrders(BeComeVipActivity.this, isSubscribe, result -> {
            onPayCompleted(result);
        });
    }

    /**
     * Stops the countdown and the product request before the base teardown so neither callback
     * writes to views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (productsDisposable != null) {
            productsDisposable.dispose();
        }
        super.onDestroy();
        // The receiver is removed after super.onDestroy; until then a broadcast is absorbed by the
        // isDestroyed check in refreshUserView.
        BroadcastHelper.unregister(refreshReceiver);
    }

    /**
     * Called from onCreate, the broadcast receiver, completed orders and the user info request, so
     * it re-reads the user from AccountManager each time.
     */
    private void refreshUserView() {
        // Network and broadcast callbacks can arrive after the activity is destroyed; returning
        // here keeps them from touching its views.
        if (isDestroyed()) {
            return;
        }
        User2 user = AccountManager.getInstance().getUser();
        boolean isPermanentVip = user != null && AccountManager.getInstance().isVip() && user.getExpired_at().contains("always");
        if (user != null) {
            userNameView.setText(user.getE_name());
            AvatarLoader.load(user,this,userHeadImage);
            buyView.setText(R.string.buy);
            buyButton.setText(R.string.buy);

            //取消订阅
            if (AccountManager.getInstance().isSubscribed()) {
                // The cancel-subscription entry appears only for a logged-in user who has an
                // active subscription.
                cancelSubscribeView.setVisibility(View.VISIBLE);
            } else {
                cancelSubscribeView.setVisibility(View.GONE);
            }
        } else {
            // Logged out: a placeholder name and avatar, and neither the expiry line nor the
            // cancel entry.
            userNameView.setText(R.string.no_login);
            userHeadImage.setImageResource(R.drawable.head_portrait);
            currentVipExpireView.setVisibility(View.GONE);
            cancelSubscribeView.setVisibility(View.GONE);
        }
        updateVipExpireView();
    }

    /**
     * An expiry string that contains "always" marks a permanent VIP; otherwise DateFormatter turns
     * it into a display date, and when that gives null the expiry line is hidden instead of
     * showing an empty date.
     */
    private void updateVipExpireView() {
        User2 user = null;
        if (AccountManager.getInstance().isVip()) {
            currentVipExpireView.setVisibility(View.VISIBLE);
            user = AccountManager.getInstance().getUser();
            // The permanent case returns here, before the lines below run.
            if (user.getExpired_at().contains("always")) {
                currentVipExpireView.setText(R.string.vip_permanent_expire);
                return;
            } else {
                String expireStr = DateFormatter.formatExpiryDate(AccountManager.getInstance().getUser().getExpired_at());
                if (expireStr != null) {
                    currentVipExpireView.setText(getString(R.string.vip_expire_time, expireStr));
                } else {
                    currentVipExpireView.setVisibility(View.GONE);
                }
            }
            userVipIcon.setVisibility(View.VISIBLE);
        } else {
            currentVipExpireView.setVisibility(View.GONE);
            userVipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the promotion entry from the cached discount, asks the server for VIP products that
     * include it, then marks the promotion entry in the result and starts the countdown for the
     * time left.
     */
    private void loadVipProducts() {
        // The product request uses type 1 when the store price comparison is on and type 0
        // otherwise.
        int vipType = ImageUrlResolver.getInstance().isPriceComparison() ? 1 : 0;
        discount = (Discount) CacheUtil.getCache(CommonUiHelper.getDiscountKey());
        // A promotion is taken only when the cached discount has not expired and its event carries
        // at least one product; the first product becomes promotionPrice.
        if (discount != null && discount.getExpireDate() - System.currentTimeMillis() > 0
                && discount.getEvent() != null && discount.getEvent().getVipProducts() != null
                && discount.getEvent().getVipProducts().getVip_products().size() > 0) {
            promotionPrice = discount.getEvent().getVipProducts().getVip_products().get(0);
        }
        if (discount != null) {
            // An event total time of -1 takes the first event product even when the discount has
            // expired, and turns the countdown off for the whole screen.
            if (discount.getEvent() != null&&discount.getEvent().getTotal_time() == -1){
                if (discount.getEvent() != null && discount.getEvent().getVipProducts() != null
                        && discount.getEvent().getVipProducts().getVip_products().size() > 0) {
                    promotionPrice = discount.getEvent().getVipProducts().getVip_products().get(0);
                    countdownLayout.setVisibility(View.GONE);
                    countdownEnabled = false;
                }
            }
        }
        // The promotion's commodity id goes with the request so the server can include that
        // product; without a promotion null is sent.
        AccountManager.getApi().getVipProducts(vipType, promotionPrice==null?null: promotionPrice.getCommodity_id())
                .subscribe(new Observer<ResponseResult<VipProducts>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.info("BeComeVipActivity onSubscribe.");
                        productsDisposable = d;
                    }

                    @Override
                    public void onNext(ResponseResult<VipProducts> result) {
                        // A non-zero code leaves the screen as it is: the buy controls stay
                        // disabled because showPrices never runs.
                        if (result.getCode() == 0) {
                            List<VipPrice> prices = result.getData().getVip_products();
                            if (prices == null) {
                                prices = new ArrayList<>();
                            }
                            // Stays -1 without a discount, so no countdown starts; with one it is
                            // the milliseconds left, for example an expiry 90000 ms ahead gives a
                            // 90 s countdown.
                            long discountTimeLeft = -1;
                            if (discount != null) {
                                discountTimeLeft = discount.getExpireDate() - System.currentTimeMillis();
                                if (promotionPrice != null) {
                                    // Each server price whose commodity id matches the promotion
                                    // is flagged, which is what shows the countdown row in
                                    // onPriceSelected and triggers consumeDiscount after a
                                    // successful payment.
                                    for (VipPrice price : prices) {
                                        if (price.getCommodity_id().equals(promotionPrice.getCommodity_id()))
                                            price.setIs_promotion_restrict(true);
                                    }
                                }
                            }

                            // Kept so the countdown's onFinish can drop the promotion entry later.
                            // In the non-comparison path this is the same list that showPrices
                            // filters in place; the comparison path replaces it with the store list.
                            vipPrices = prices;

                            // An empty list does nothing: the adapter is never filled and no
                            // countdown starts.
                            if (prices.size() > 0) {
                                if (ImageUrlResolver.getInstance().isPriceComparison()){
                                    fetchStorePrices(prices);
                                } else {
                                    sortPricesByPreferential(prices);
                                    showPrices(prices);
                                }

                                // The countdown starts even on the comparison path, where the
                                // store prices may still be loading.
                                if (discountTimeLeft > 0) {
                                    startCountdown(discountTimeLeft, promotionPrice);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a toast; the price list stays empty and the buy controls stay
                        // disabled.
                        Toast.makeText(BeComeVipActivity.this, R.string.request_network_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.info("BeComeVipActivity onSubscribe.");
                    }
                });
    }

    /**
     * Looks up the views and attaches the listeners; the three buy controls start disabled and
     * only showPrices enables them, so purchaseVip cannot run before the adapter holds a selected
     * price.
     */
    private void initViews() {
        buyView = (TextView) findViewById(R.id.buy);
        buyButton = (TextView) findViewById(R.id.buy_button);
        buyLayout = (LinearLayout) findViewById(R.id.buy_ll);
        buyView.setOnClickListener(this);
        buyView.setEnabled(false);
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        buyLayout.setEnabled(false);
        View view = findViewById(R.id.feedback);
        view.setOnClickListener(this);
        findViewById(R.id.subscribe_doc_tv).setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);
        vipAgreementView = findViewById(R.id.vip_agreement);
        vipAgreementView.setOnClickListener(this);
        agreeCheck = findViewById(R.id.check_agree);
        agreeCheck.setVisibility(View.VISIBLE);
        vipAgreementView.setText(R.string.vip_agreement);
        vipSubscriptionAgreementView = findViewById(R.id.vip_subscription_agreement);
        vipSubscriptionAgreementView.setOnClickListener(this);
        vipSubscriptionDescribeView = findViewById(R.id.vip_subscription_describe);

        userNameView = findViewById(R.id.user_name);
        userVipIcon = findViewById(R.id.user_vip_ic);
        userHeadImage = findViewById(R.id.user_head);

        toTopImage = findViewById(R.id.iv_to_up);
        toTopImage.setOnClickListener(this);
        cancelSubscribeView = findViewById(R.id.cancel_subscribe_tv);
        cancelSubscribeView.setOnClickListener(this);
        sendIntegralView = findViewById(R.id.send_integral_tv);

        bottomBar = findViewById(R.id.bottom_bar);
        scrollView = findViewById(R.id.become_vip_scrollView);
        // Each scroll re-evaluates both the floating bottom bar and the back-to-top button.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateBottomBarVisibility();
                updateToTopVisibility();
            }
        });

        RecyclerView priceList = findViewById(R.id.price_rl);
        // Prices scroll horizontally in one row, or in two rows for the two-row comparison layout.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
        if (ImageUrlResolver.getInstance().getComparisonStyle() == ImageUrlResolver.ComparisonStyle.STYLE_COMPARISON_TWO_ROW){
            layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL);
        }
        priceList.setLayoutManager(layoutManager);

        // Tapping a price in the adapter routes to onPriceSelected, which redraws the price,
        // expiry and countdown area.
        vipPriceAdapter = new VipPriceAdapter(this);
        vipPriceAdapter.setPriceSelectListener(new VipPriceAdapter.PriceSelectListener() {
            @Override
            public void onPriceSelected(VipPrice price) {
                BeComeVipActivity.this.onPriceSelected(price);
            }
        });
        priceList.setAdapter(vipPriceAdapter);

        countdownLayout = findViewById(R.id.ll_countdown);
        countdownView = findViewById(R.id.tv_countdown);
        vipExpireView = findViewById(R.id.vip_expire);
        currentVipExpireView = findViewById(R.id.current_vip_expire);
        // Only a logged-in permanent VIP gets this text here; onPriceSelected later overwrites it
        // once a price is shown.
        if (AccountManager.getInstance().isLogin() && AccountManager.getInstance().isVip()) {
            User2 user = AccountManager.getInstance().getUser();
            if (user.getExpired_at().contains("always")) {
                vipExpireView.setText(R.string.vip_permanent_expire);
            }
        }
        nowPriceNameView = findViewById(R.id.tv_now_price_name);
        nowPriceUnitView = findViewById(R.id.now_price_unit);
        nowPriceView = findViewById(R.id.now_price);
        originPriceView = findViewById(R.id.origin_price);
        vipStorageView = findViewById(R.id.vip_storage);
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        noDataTipView = findViewById(R.id.no_data_tip);

        findViewById(R.id.more_questions).setOnClickListener(this);
        moreQuestionsRecycler = findViewById(R.id.more_questions_rv);
        LinearLayoutManager questionsLayoutManager = new WrapContentLinearLayoutManager(this);
        questionsLayoutManager.setOrientation(RecyclerView.VERTICAL);
        moreQuestionsRecycler.setLayoutManager(questionsLayoutManager);
        moreQuestionsAdapter = new MoreQuestionsAdapter(this, R.layout.question_item_vip);
        moreQuestionsRecycler.setAdapter(moreQuestionsAdapter);
        findViewById(R.id.tv_feedback).setOnClickListener(this);

    }

    /**
     * Only a successful pending order refreshes the header; other result codes are ignored.
     */
    private void onPayCompleted(PayResult payResult) {
        if (payResult.getResultCode() == PayResult.ResultCode.SUCCESS) {
            LogUtil.info("购买vip时进行补单，刷新信息");
            refreshUserView();
        }
    }

    /**
     * Fills the FAQ list below the prices; a non-zero response code leaves the list and tip
     * untouched.
     */
    private void loadQuestions() {
        AccountManager.getApi().getQuestions(5)
                .subscribe(new Observer<ResponseResult<List<QuestionBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.info("FeedbackActivity getQuestions onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<List<QuestionBean>> listResponseResult) {
                        if (listResponseResult.getCode() == 0) {
                            List<QuestionBean> questions = listResponseResult.getData();
                            // An empty or null list swaps the list for a tip saying there are no
                            // questions yet.
                            if (questions != null && questions.size() > 0) {
                                noDataTipView.setVisibility(View.GONE);
                                moreQuestionsRecycler.setVisibility(View.VISIBLE);
                                moreQuestionsAdapter.setQuestions(questions);
                            } else {
                                noDataTipView.setVisibility(View.VISIBLE);
                                noDataTipView.setText(R.string.no_more_question_now);
                                moreQuestionsRecycler.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a request error the tip shows the network error text instead.
                        noDataTipView.setVisibility(View.VISIBLE);
                        moreQuestionsRecycler.setVisibility(View.GONE);
                        noDataTipView.setText(R.string.request_network_error);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.info("FeedbackActivity getQuestions  onComplete.");
                    }
                });
    }

    /**
     * Focus changes also re-check the back-to-top button, which covers the first layout pass
     * before any scroll event has fired.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateToTopVisibility();
    }

    /**
     * Asks the store for the localized price of each server product that has a store product id,
     * then shows only the products the store returned, in store order and then sorted by
     * preferential.
     */
    private void fetchStorePrices(List<VipPrice> prices) {

        // Keyed by store product id, so a store result is matched back to its server price; a
        // LinkedHashMap keeps the server order.
        Map<String, VipPrice> priceMap = new LinkedHashMap<>();
        List<String> subIds = new ArrayList<>();
        List<String> purIds = new ArrayList<>();
        // Subscriptions and one-time purchases are queried in separate id lists, as queryProducts
        // takes them apart; prices with an empty store id are left out of both.
        for (VipPrice price : prices) {
            if (!TextUtils.isEmpty(price.getHuawei_product_id())) {
                if (price.isIs_subscription()) {
                    subIds.add(price.getHuawei_product_id());
                } else {
                    purIds.add(price.getHuawei_product_id());
                }
                priceMap.put(price.getHuawei_product_id(), price);
            }
        }
        // When no price has a store id the server list is shown as is, with its own cent prices.
        if (priceMap.size() > 0) {
            PayManager.getInstance().queryProducts(this, purIds, subIds, new PayCallbacks.ProductListener() {
                @Override
                public void onSuccess(List<ProductInfo> productInfoList) {
                    // An empty or null store result is treated like a failure: a toast and no
                    // prices, leaving the buy controls disabled.
                    if (productInfoList != null && productInfoList.size() > 0) {
                        List<VipPrice> showPrices = new ArrayList<>();
                        // Store entries whose id is not in the map are skipped, and server prices
                        // the store did not return are dropped from the screen.
                        for (ProductInfo productInfo : productInfoList) {
                            VipPrice vipPrice = priceMap.get(productInfo.getProductId());
                            if (vipPrice != null) {
                                vipPrice.setShowPrice(productInfo.getPrice());
                                vipPrice.setShowOriginalPrice(productInfo.getOriginalPrice());
                                vipPrice.setShowUnit(productInfo.getUnit());
                                showPrices.add(vipPrice);
                            }
                        }
                        // Replaces the list set in loadVipProducts, so the countdown's onFinish
                        // removes the promotion from the list that is actually shown.
                        vipPrices = showPrices;
                        sortPricesByPreferential(showPrices);
                        showPrices(showPrices);
                    } else {
                        Toast.makeText(BeComeVipActivity.this, R.string.get_product_fail, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFail(String message) {
                    Toast.makeText(BeComeVipActivity.this, R.string.get_product_fail, Toast.LENGTH_LONG).show();
                }
            });

        } else {
            // Same as the non-comparison branch of loadVipProducts.
            sortPricesByPreferential(prices);
            showPrices(prices);
        }
    }

    /**
     * The floating bar mirrors the in-page buy button: shown only while that button is scrolled
     * fully off screen.
     */
    private void updateBottomBarVisibility() {
        Rect rect = new Rect();
        // getLocalVisibleRect returns true when any part of buyView is visible in the window.
        boolean localVisibleRect = buyView.getLocalVisibleRect(rect);
        if (localVisibleRect) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back-to-top button appears as soon as the page is scrolled down by any amount and hides
     * again at the top.
     */
    private void updateToTopVisibility() {
        if (scrollView.getScrollY() > 0) {
            toTopImage.setVisibility(View.VISIBLE);
        } else {
            toTopImage.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the title inside the book-title brackets of the agreement text; the resource must
     * contain both brackets, with the opening one first.
     */
    private void applyAgreementStyle() {
        String agreement = getString(R.string.vip_agreement);
        SpannableString agreementSpan = new SpannableString(agreement);
        // The end index is one past the closing bracket because the span end is exclusive, so both
        // brackets are coloured; with brackets at 5 and 12 the span covers characters 5 to 12.
        agreementSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.charge_vip_red)), agreement.indexOf('《'), agreement.indexOf('》') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        vipAgreementView.setText(agreementSpan);
    }

    /**
     * Sizes the buy layout to 13% of the screen width; on a 1080 px wide screen that is 1080 *
     * 0.13 = 140.4, cast to 140 px.
     */
    private void adjustBuyButtonWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams layoutParams = buyLayout.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.13f);
        buyLayout.setLayoutParams(layoutParams);
    }

    private void showExpireDate(int buyMonths) {
        Date vipExpireDate = new Date();
        if (AccountManager.getInstance().isVip()) {
            User2 user = AccountManager.getInstance().getUser();
            vipExpireDate = DateFormatter.parseDate(user.getExpired_at());
        }
        Calendar date = Calendar.getInstance();
        date.setTime(vipExpireDate);
        date.set(Calendar.DATE, date.get(Calendar.DATE) + buyMonths);
        vipExpireView.setText(getString(R.string.vip_buy_expire_time, DateFormatter.formatDate(date.getTime())));
    }

    /**
     * Renders the chosen price: the subscription texts, the expiry the purchase would give, the
     * name, the price and the countdown row.
     */
    private void onPriceSelected(VipPrice price) {
        if (price.isIs_subscription()) {
            vipSubscriptionAgreementView.setVisibility(View.VISIBLE);
            vipSubscriptionDescribeView.setVisibility(View.VISIBLE);
            if (ChannelChecker.getInstance().isHuaweiChannel() || ChannelChecker.getInstance().isAliChannel()) {
                // The price is held in cents and shown in currency units, for example 1800 becomes
                // "18.0".
                vipSubscriptionDescribeView.setText(getString(R.string.vip_subscription_describe_huaweiPay, String.valueOf(price.getPrice() / 100f)));
            }else{
                vipSubscriptionDescribeView.setText(getString(R.string.vip_subscription_describe_aliPay, String.valueOf(price.getPrice() / 100f)));
            }

            vipExpireView.setVisibility(View.INVISIBLE);
        } else {
            vipSubscriptionAgreementView.setVisibility(View.GONE);
            vipSubscriptionDescribeView.setVisibility(View.GONE);
            vipExpireView.setVisibility(View.VISIBLE);
        }

        // A purchase extends from the current VIP expiry for a VIP, or from now for everyone else.
        Date vipExpireDate = new Date();
        if (AccountManager.getInstance().isVip()) {
            User2 user = AccountManager.getInstance().getUser();
            vipExpireDate = DateFormatter.parseDate(user.getExpired_at());
        }
        // When the VIP expiry cannot be parsed the method stops here, so the name, price and
        // countdown row keep what they showed before.
        if (vipExpireDate == null) {
            return;
        }
        Calendar date = Calendar.getInstance();
        date.setTime(vipExpireDate);
        // The validity period is added in days; Calendar rolls over the month, so 25 January plus
        // 30 gives 24 February. A period of 0 or less is shown as permanent.
        if (price.getValidity_period() > 0) {
            date.set(Calendar.DATE, date.get(Calendar.DATE) + price.getValidity_period());
            vipExpireView.setText(getString(R.string.vip_buy_expire_time, DateFormatter.formatDate(date.getTime())));
        } else {
            vipExpireView.setText(R.string.vip_permanent);
        }
        String priceName = price.getName();
        // Only the part before the first dash is shown, so "12 months-VIP" shows as "12 months".
        if (priceName.contains("-")) {
            priceName = priceName.split("-")[0];
        }
        nowPriceNameView.setText(priceName);
        // Prices from the store are already formatted strings with their own unit; otherwise the
        // server's cent values are converted, the original price with two decimals, for example
        // 2500 gives "25.00".
        if (!TextUtils.isEmpty(price.getShowPrice())) {
            nowPriceView.setText(price.getShowPrice());
            nowPriceUnitView.setText(price.getShowUnit());
            originPriceView.setText(getString(R.string.price_org, price.getShowOriginalPrice()));
        } else {
            nowPriceUnitView.setText(getString(R.string.currency_unit));
            nowPriceView.setText(String.valueOf(price.getPrice()/100f));
            originPriceView.setText(getString(R.string.price_org, String.format("%.2f",price.getOriginal_price()/100f)));
            originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The countdown row shows only for the promotion price, and only while the promotion has
        // not switched the countdown off.
        if (price.isIs_promotion_restrict()&&countdownEnabled) {
            countdownLayout.setVisibility(View.VISIBLE);
        } else {
            countdownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the user to log in; the positive button starts the login flow and the negative one only
     * closes the dialog.
     */
    private void promptLogin() {
        String prompt = getString(R.string.please_login_first);
        DefaultDialog dialog = new DefaultDialog(this, prompt, new DefaultDialog.OnDialogButtonClickListener() {
            @Override
            public void onPositiveClick() {
                AccountManager.getInstance().login(BeComeVipActivity.this);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.setNegativeText(R.string.next_time);
        dialog.setPositiveText(R.string.login_now);
        dialog.show();
    }

    /**
     * Drops subscription prices in place when the pay channel cannot subscribe, so the caller's
     * list shrinks too. When any price is left, it then enables the buy controls and renders the
     * adapter's current selection.
     */
    private void showPrices(List<VipPrice> prices) {
        if (!PayManager.getInstance().isSupported(ProductType.Kind.SUBSCRIBE)) {
            List<VipPrice> removeList = new ArrayList<>();
            for (VipPrice vipPrice : prices) {
                if (vipPrice.isIs_subscription()) {
                    removeList.add(vipPrice);
                }
            }
            prices.removeAll(removeList);
        }
        vipPriceAdapter.setPrices(prices);
        if (prices.isEmpty()) {
            return;
        }

        buyView.setEnabled(true);
        buyButton.setEnabled(true);
        buyLayout.setEnabled(true);

        onPriceSelected(vipPriceAdapter.getSelectedPrice());
        // Opening with EXTRA_DISCOUNT starts a purchase at once for a logged-in user, once the
        // prices are shown. The box is checked first because purchaseVip will not pay while it is
        // unchecked.
        if (AccountManager.getInstance().isLogin() && getIntent() != null && getIntent().getBooleanExtra(EXTRA_DISCOUNT_KEY, false)){
            agreeCheck.setChecked(true);
            purchaseVip();
        }
    }

    /**
     * Counts down the time left on the promotion, updating the label each second, and at the end
     * drops the promotion price from the shown list and hides the row.
     */
    private void startCountdown(long millisInFuture, final VipPrice promotionPrice) {
        if (millisInFuture > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // Ticks every 1000 ms; each tick formats the remaining milliseconds through
            // DateFormatter.
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String duration = DateFormatter.formatDuration(millisUntilFinished);
                    countdownView.setText(getString(R.string.countdown, duration));
                }

                @Override
                public void onFinish() {
                    // Cleared first so onDestroy does not cancel a timer that has already
                    // finished.
                    countDownTimer = null;
                    // List.remove matches by equals; after the removal the adapter is given the
                    // same list again.
                    if (vipPrices != null && promotionPrice != null) {
                        vipPrices.remove(promotionPrice);
                        vipPriceAdapter.setPrices(vipPrices);
                    }
                    countdownLayout.setVisibility(View.GONE);
                }
            };
            countDownTimer.start();
        } else {
            countdownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts in place, highest preferential value first: comparing 10 with 30 gives 30 - 10 = 20,
     * so the 30 entry goes first.
     */
    private void sortPricesByPreferential(List<VipPrice> prices) {
        Collections.sort(prices, new Comparator<VipPrice>() {
            @Override
            public int compare(VipPrice lhs, VipPrice rhs) {
                return (int) (rhs.getPreferential() - lhs.getPreferential());
            }
        });
    }

    /**
     * Marks the promotion as used in the local cache and reports its use to the server; called
     * only after a successful payment of a promotion price.
     */
    private void consumeDiscount() {
        if (discount == null) {
            return;
        }
        // The times are set to -1 and the flag cleared before the discount is written back to the
        // cache under the same key.
        discount.setOpenDiscountTime(-1);
        discount.setExpireDate(-1);
        discount.setHasDiscounts(false);
        CacheUtil.putCache(discount, CommonUiHelper.getDiscountKey());

        // The timing extra tells the server where the screen was opened from; "unknown" is sent
        // when the intent lacks it.
        String timing = getIntent() != null && getIntent().getStringExtra(EXTRA_TIMING_KEY) != null ?
                getIntent().getStringExtra(EXTRA_TIMING_KEY) : "unknown";
        // The server reply is only logged; a failure does not roll back the local cache update
        // above.
        new ConfigAPi(this).useDiscount(timing, this.discount.getId()).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseResult<String> result) {
                Log.d("UseDiscount", "success");
            }

            @Override
            public void onError(Throwable e) {
                Log.e("UseDiscount", "error", e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Leaving goes through the exit-ad helper; the activity closes only when it calls onConfirm.
     */
    @Override
    public void onBackPressed() {
        // The same entry key as the close button, so back and close lead to the same exit flow.
        CommonUiHelper.getInstance().showAdBeforeExit(this, "ENTRY_EXIT_VIP",new CommonUiHelper.ExitCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onConfirm() {
                BeComeVipActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Dispatches by view id; buy, feedback and document links, subscription cancel, scroll to top
     * and login all share this handler.
     */
    @Override
    public void onClick(View view) {
        // The close icon also goes through the exit-ad helper and finishes only on onConfirm.
        if (view.getId() == R.id.close_iv) {
            CommonUiHelper.getInstance().showAdBeforeExit(this, "ENTRY_EXIT_VIP",new CommonUiHelper.ExitCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
        } else if (view.getId() == R.id.buy || view.getId() == R.id.buy_button || view.getId() == R.id.buy_ll) {
            purchaseVip();
        } else if (view.getId() == R.id.more_questions || view.getId() == R.id.tv_feedback) {
            // isFastClick drops repeated taps so a double tap does not open the same screen twice.
            if (CommonUiHelper.isFastClick(this)) return;
            startActivity(new Intent(this, MoreQuestionActivity.class));
        } else if (view.getId() == R.id.feedback) {
            if (CommonUiHelper.isFastClick(this)) return;
            startActivity(new Intent(this, NewFeedBackActivity.class));
        } else if (view.getId() == R.id.subscribe_doc_tv) {
            LordaviaWebViewActivity.start(this, ImageUrlResolver.getInstance().getDocUrl(), getString(R.string.vip_about));
        } else if (view.getId() == R.id.vip_agreement) {
            LordaviaWebViewActivity.start(this, ImageUrlResolver.getInstance().getVipAgreementUrl(),getString(R.string.vip_agreement_title));
        } else if (view.getId() == R.id.vip_subscription_agreement) {
            LordaviaWebViewActivity.start(this, ImageUrlResolver.getInstance().getSubscriptionAgreementUrl(),getString(R.string.vip_subscription_title));
        } else if (view.getId() == R.id.cancel_subscribe_tv) {
            User2 user = AccountManager.getInstance().getUser();
            if (user == null) {
                return;
            }
            PayChannel.ChannelType channelType = null;
            // The user's pay method picks the channel: 2 is Huawei Pay, 4 is Alipay, 6 is WeChat
            // Pay; any other value does nothing.
            if (user.getPay_method() == 2) {
                channelType = PayChannel.ChannelType.HUAWEI_PAY;
            } else if (user.getPay_method() == 4) {
                channelType = PayChannel.ChannelType.ALI_PAY;
            } else if (user.getPay_method() == 6) {
                channelType = PayChannel.ChannelType.WECHAT_PAY;
            }
            if (channelType == null) {
                return;
            }
            // Alipay cancels through a two-step confirmation and the server's unsubscribe API; the
            // other channels hand the cancel to PayManager.
            if (channelType == PayChannel.ChannelType.ALI_PAY) {
                showCancelSubscribeDialog();
            } else {
                PayManager.getInstance().cancelSubscribe(channelType);
            }
        } else if (view.getId() == R.id.iv_to_up) {
            scrollView.smoothScrollTo(0, 0);
        } else if (view.getId() == R.id.user_head || view.getId() == R.id.user_name) {
            AccountManager.getInstance().login(this);
        }

    }

    /**
     * Asks twice before cancelling an Alipay subscription: the first dialog's confirm text sits on
     * its negative button, which opens a warning dialog whose "ok" negative button calls the
     * unsubscribe API.
     */
    private void showCancelSubscribeDialog() {

        DefaultDialog dialog = new DefaultDialog(this, R.string.cancel_subscribe_title, new DefaultDialog.OnDialogButtonClickListener() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {
                // Title, message and buttons use HTML font colours so the warning text shows in
                // red and the buttons in their own colours under the dialog theme.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(BeComeVipActivity.this, R.style.uikit_warm_dialog_theme)
                        .setIcon(R.drawable.warning)
                        .setTitle(Html.fromHtml("<font color=\"#E62121\">" + getString(R.string.cancel_subscribe_tip) + "</font>"))
                        .setMessage(Html.fromHtml("<font color=\"#696868\">" + getString(R.string.cancel_subscribe_description) + "</font>"))
                        .setPositiveButton(Html.fromHtml("<font color=\"#056de8\">" + getString(R.string.cancel) + "</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(Html.fromHtml("<font color=\"#696868\">" + getString(R.string.ok) + "</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A progress dialog covers the unsubscribe request and is
                                // dismissed on both the result and the error path.
                                final PayProgressDialog progressDialog = new PayProgressDialog(BeComeVipActivity.this);
                                progressDialog.show();
                                AccountManager.getInstance().getUnsubscribeApi().subscribe(new Observer<ResponseResult<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        LogUtil.info("alipaySubscriptionUnSign onSubscribe");
                                    }

                                    @Override
                                    public void onNext(ResponseResult<String> result) {

                                        // Code 0 means the subscription was cancelled and the user
                                        // info is reloaded; 1506 gives the no-subscription toast;
                                        // any other code gives the failure toast.
                                        if (result.getCode() == 0) {
                                            Toast.makeText(BeComeVipActivity.this, R.string.cancel_subscribe_success, Toast.LENGTH_SHORT).show();
                                            refreshUserInfo();
                                        } else if (result.getCode() == 1506) {
                                            Toast.makeText(BeComeVipActivity.this, R.string.no_subscribe, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(BeComeVipActivity.this, R.string.cancel_subscribe_failed, Toast.LENGTH_LONG).show();
                                        }
                                        // isShowing is checked so a dialog already dismissed is
                                        // not dismissed a second time.
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LogUtil.error("alipaySubscriptionUnSign onError");
                                        Toast.makeText(BeComeVipActivity.this, R.string.cancel_subscribe_failed, Toast.LENGTH_LONG).show();
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onComplete() {
                                        LogUtil.info("alipaySubscriptionUnSign onComplete");
                                    }
                                });
                            }
                        });
                AlertDialog alertDialog1 = alertDialog.create();
                alertDialog1.show();
            }
        });
        dialog.setPositiveText(R.string.cancel);
        dialog.setNegativeText(R.string.confirm);
        dialog.show();
    }

    /**
     * Requires login, then the agreement box, then pays for the adapter's selected price with its
     * store product id and kind.
     */
    private void purchaseVip() {
        if (AccountManager.getInstance().isLogin()) {
            final VipPrice price = vipPriceAdapter.getSelectedPrice();
            // Without the checked box nothing is paid; the toast names the subscription agreement
            // as well only for a subscription price.
            if (!agreeCheck.isChecked()) {
                if (price.isIs_subscription()) {
                    Toast.makeText(BeComeVipActivity.this, getString(R.string.vip_agree_tip, getString(R.string.vip_agreement_title_tip), getString(R.string.vip_subscription_agreement)), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BeComeVipActivity.this, getString(R.string.vip_agree_tip, getString(R.string.vip_agreement_title_tip), ""), Toast.LENGTH_LONG).show();
                }
                return;
            }
            String productId = price.getHuawei_product_id();
            // The selected price's subscription flag decides whether PayManager runs a
            // subscription or a one-time purchase.
            ProductType.Kind productKind = price.isIs_subscription() ? ProductType.Kind.SUBSCRIBE : ProductType.Kind.PURCHASE;
            PayManager.getInstance().pay(this, new PayManager.PayCallback() {
                @Override
                public void onResult(PayResult payResult) {
                    // Success reports pay state 4, clears the paying flag and the cache, logs the
                    // price in currency units and opens the success screen with the months and
                    // product name.
                    if (payResult.getResultCode() == PayResult.ResultCode.SUCCESS) {
                        BroadcastHelper.reportPayState(4);
                        final VipPrice price = vipPriceAdapter.getSelectedPrice();

                        PayManager.getInstance().setPaying(false);
                        CacheCleaner.getInstance().clear();
                        // The analytics value is in currency units, for example 1800 cents is
                        // logged as 18.0.
                        Analytics.getInstance().logEvent("pay_count", "price", price.getPrice()/ 100.0f);
                        startActivity(new Intent(BeComeVipActivity.this, BuyVipSuccessActivity.class)
                                .putExtra("EXTRA_BUY_MONTH", price.getValidity_period_by_month())
                                .putExtra("EXTRA_BUY_STORAGE", price.getName()));
                        // For the promotion price the discount is consumed, the local expire key
                        // is reset to 0 and other listeners are told to hide their countdown.
                        if (price.isIs_promotion_restrict()) {
                            consumeDiscount();
                            SpHelper.getInstance().putLong("KEY_LOCAL_DISCOUNT_EXPIRE",0L);
                            BroadcastHelper.send(new Intent(ACTION_HIDDEN_COUNT_DOWN_VIEW_ACTION));
                        }
                    } else {
                        startActivity(new Intent(BeComeVipActivity.this, BuyVipFailedActivity.class)
                                .putExtra("EXTRA_PAYRESULT", payResult.getMessage()));
                    }
                    // Runs after either result, so this screen closes once the success or failure
                    // screen is started.
                    finish();
                }
            }, buildGoodsJson(), productId, productKind);

        } else {
            promptLogin();
        }
    }

    /**
     * Builds the order body for PayManager: a JSON array with one entry for the selected commodity
     * id and a count of 1, serialized by Gson.
     */
    private String buildGoodsJson() {
        VipPrice price = vipPriceAdapter.getSelectedPrice();
        List<Good> goodsList = new ArrayList<>();
        Good good = new Good();
        Good.GoodId goodId = new Good.GoodId();
        goodId.setId(price.getCommodity_id());
        good.setGoods(goodId);
        good.setGoods_count(1);

        goodsList.add(good);
        return new Gson().toJson(goodsList);
    }

    /**
     * Reloads the user from the server when logged in; a code 0 reply re-renders the header, and
     * errors are only logged.
     */
    private void refreshUserInfo() {
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().getUserInfo().subscribe(new Observer<ResponseResult<User2>>() {

                @Override
                public void onSubscribe(Disposable d) {
                    LogUtil.info("UserActivity getUser onSubscribe.");
                }

                @Override
                public void onNext(ResponseResult<User2> userResponseResult) {
                    // refreshUserView reads the user from AccountManager again rather than from
                    // this response.
                    if (userResponseResult.getCode() == 0) {
                        refreshUserView();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.error("UserActivity getUser onError.", e);
                }

                @Override
                public void onComplete() {
                    LogUtil.info("UserActivity getUser onComplete.");
                }
            });
        }

    }

}
