/*
 * Exercises the VIP purchase screen end to end. It checks the price list and preselected
 * promotion, a cached discount that adds an offer row with a countdown, the sign-in dialog, and
 * the agreement checkbox. It also covers payment outcomes routed to the success or failure screen,
 * cancelling a subscription, a comparison mode opened with EXTRA_DISCOUNT_KEY on a set channel,
 * and the footer buttons. Tests share the AccountManager singleton and the discount cache, so
 * tearDown clears the channel and logs out, and each signIn registers a fresh phone account.
 * PayManager.setNextResult primes the outcome of the next buy click; unprimed purchases end on the
 * failure screen. After clicks that post work, idle drains the main looper before anything is
 * asserted.
 */
package com.lordavia.commonui.vip.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.util.CacheUtil;
import com.lordavia.commonui.CommonUiHelper;
import com.lordavia.commonui.R;
import com.lordavia.commonui.account.act.ThreeLoginActivity;
import com.lordavia.commonui.feedback.FeedbackActivity;
import com.lordavia.commonui.feedback.MoreQuestionActivity;
import com.lordavia.commonui.feedback.NewFeedBackActivity;
import com.lordavia.commonui.vip.adapter.VipPriceAdapter;
import com.lordavia.core.config.AppHolder;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.dto.PayResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeComeVipActivityTest {
    /**
     * Incremented by every signIn so that two calls landing in the same microsecond still produce
     * different phone numbers.
     */
    private static int phones = 0;

    /**
     * Resets the shared channel and signed-in user so one test's account or channel does not leak
     * into the next test's screen.
     */
    @After
    public void tearDown() {
        AppHolder.setChannel(null);
        AccountManager.getInstance().logout();
    }

    /**
     * Runs only tasks already due on the paused main looper; delayed work such as countdown ticks
     * or offer expiry needs idleFor to advance the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a new phone account with the code the account stand-in sends, which signs it in. */
    private static void signIn() throws Exception {
        AccountManager am = AccountManager.getInstance();
        // "139" plus eight digits: the modulo keeps the value below 100000000, so %08d pads it to
        // exactly eight digits, e.g. a value of 42 gives 13900000042.
        String phone = String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100000000L);
        // The token returned with the code request must be passed back to register together with
        // the code.
        String token = am.sendVerifyCode(phone, 0).blockingFirst().getData();
        // The code is read back from the outbox file kept for this phone number, and trim drops
        // the surrounding whitespace so it matches what was sent.
        String code = new String(Files.readAllBytes(am.outboxFile(phone).toPath())).trim();
        // A result code of 0 means registration succeeded, which also leaves this account signed
        // in for the rest of the test.
        assertEquals(0, am.register(null, phone, "secret1", code, token, -1).blockingFirst().getCode());
    }

    private static BeComeVipActivity open(Intent intent) {
        // setup() drives the activity through create, start and resume, and idle then runs the
        // loading work those steps posted.
        BeComeVipActivity activity = Robolectric.buildActivity(BeComeVipActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static List<String> names(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.price_rl);
        // Zero measure specs are UNSPECIFIED; the explicit 2000x1000 layout is what makes the list
        // create child rows, which are then read in display order.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 1000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.vip_time_tv)).getText().toString());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void priceListShowsCatalogueByPreferentialWithPromotionSelected() {
        BeComeVipActivity activity = open(new Intent());
        // Five catalogue entries with "Forever" first; the "12 months offer" row only appears when
        // a discount is cached, as the next test shows.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.price_rl)).getAdapter().getItemCount());
        List<String> names = names(activity);
        assertEquals("Forever", names.get(0));
        assertFalse(names.contains("12 months offer"));
        // the first promotion is preselected and rendered below the list
        assertEquals("12 months", text(activity, R.id.tv_now_price_name));
        // Without a cached discount the countdown strip stays hidden.
        assertEquals("98.0", text(activity, R.id.now_price));
        assertTrue(activity.findViewById(R.id.buy).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_countdown).getVisibility());
    }

    @Test
    public void cachedDiscountAddsPromotionWithCountdownAndIsSpentByItsPurchase() throws Exception {
        signIn();
        // The discount expires an hour from now, with total_time 3600 seconds, and names
        // vip_year_offer, which the screen lists as "12 months offer" and preselects.
        long end = System.currentTimeMillis() + 3600_000L;
        Discount discount = new Gson().fromJson("{\"id\":\"d1\",\"expireDate\":" + end + ",\"event\":{\"total_time\":3600,"
                + "\"vipProducts\":{\"vip_products\":[{\"commodity_id\":\"vip_year_offer\"}]}}}", Discount.class);
        CacheUtil.putCache(discount, CommonUiHelper.getDiscountKey());
        BeComeVipActivity activity = open(new Intent());
        assertTrue(names(activity).contains("12 months offer"));
        assertEquals("12 months offer", text(activity, R.id.tv_now_price_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_countdown).getVisibility());
        // Advancing the clock one second lets the countdown tick once and write its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(activity, R.id.tv_countdown).startsWith("Offer ends in"));

        ((CheckBox) activity.findViewById(R.id.check_agree)).setChecked(true);
        PayManager.getInstance().setNextResult(new PayResult(PayResult.ResultCode.SUCCESS, "paid"));
        activity.findViewById(R.id.buy).performClick();
        idle();
        assertEquals(BuyVipSuccessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Buying the offer marks the cached discount as spent by setting its expireDate to -1.
        assertEquals(-1, ((Discount) CacheUtil.getCache(CommonUiHelper.getDiscountKey())).getExpireDate());
    }

    @Test
    public void buyingSignedOutAsksToSignIn() {
        BeComeVipActivity activity = open(new Intent());
        // No signIn here and tearDown logged the previous user out, so buying opens the sign-in
        // dialog instead of paying.
        activity.findViewById(R.id.buy).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.please_login_first), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Confirming the dialog leads to ThreeLoginActivity.
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(ThreeLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingSignedInNeedsAgreementThenEndsUnpaid() throws Exception {
        signIn();
        BeComeVipActivity activity = open(new Intent());
        // The agreement box starts unchecked, so the first click only toasts and starts nothing.
        activity.findViewById(R.id.buy).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please read and agree"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) activity.findViewById(R.id.check_agree)).setChecked(true);
        // No result is primed, so this payment ends unpaid: the failure screen is started and the
        // purchase screen finishes.
        activity.findViewById(R.id.buy).performClick();
        idle();
        Intent failed = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyVipFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Checked both locally and through a fresh user-info fetch, so neither source reports VIP
        // after the failed payment.
        assertFalse(AccountManager.getInstance().isVip());
        assertFalse(AccountManager.getInstance().userInfoObservable().blockingFirst().getData().isVip());

        // The failure screen is built from the exact intent that was started, so it shows the
        // reason that intent carries, and its feedback button opens FeedbackActivity.
        BuyVipFailedActivity screen = Robolectric.buildActivity(BuyVipFailedActivity.class, failed).setup().get();
        assertEquals("Reason: pay service unavailable", text(screen, R.id.pay_error_reason_tv));
        screen.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidPurchaseShowsNewVipAndExpiry() throws Exception {
        signIn();
        BeComeVipActivity activity = open(new Intent());
        ((CheckBox) activity.findViewById(R.id.check_agree)).setChecked(true);
        PayManager.getInstance().setNextResult(new PayResult(PayResult.ResultCode.SUCCESS, "paid"));
        activity.findViewById(R.id.buy).performClick();
        idle();
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyVipSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The preselected "12 months" promotion is what gets bought, so the success intent carries
        // 12 months.
        assertEquals(12, success.getIntExtra(BuyVipSuccessActivity.EXTRA_BUY_MONTH_KEY, 0));

        BuyVipSuccessActivity screen = Robolectric.buildActivity(BuyVipSuccessActivity.class, success).setup().get();
        idle();
        assertEquals(screen.getString(R.string.vip_success), text(screen, R.id.vip_success_tip));
        String expiry = AccountManager.getInstance().getUser().getExpired_at();
        assertTrue(AccountManager.getInstance().isVip());
        // The expected year is today plus 365 days, computed the same way the expiry should move,
        // so a purchase made late in the year expects the following year.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 365);
        String year = String.valueOf(end.get(Calendar.YEAR));
        assertTrue(expiry.startsWith(year));
        // The text itself is the failure message, so a mismatch prints what the screen actually
        // showed.
        assertTrue(text(screen, R.id.vip_expire), text(screen, R.id.vip_expire).startsWith("VIP until") && text(screen, R.id.vip_expire).contains(year));
    }

    @Test
    public void subscriberCancelsRenewalThroughPayChannel() throws Exception {
        signIn();
        BeComeVipActivity activity = open(new Intent());
        // The cancel link stays hidden until a renewal subscription exists.
        assertEquals(View.GONE, activity.findViewById(R.id.cancel_subscribe_tv).getVisibility());
        RecyclerView list = activity.findViewById(R.id.price_rl);
        // The child index matches the position in names because names reads children in order;
        // selecting the renewal row reveals the subscription agreement.
        list.getChildAt(names(activity).indexOf("Monthly renewal")).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip_subscription_agreement).getVisibility());
        ((CheckBox) activity.findViewById(R.id.check_agree)).setChecked(true);
        PayManager.getInstance().setNextResult(new PayResult(PayResult.ResultCode.SUCCESS, "paid"));
        activity.findViewById(R.id.buy).performClick();
        idle();

        // A reopened screen reads the new subscription state and shows the cancel link.
        BeComeVipActivity again = open(new Intent());
        assertTrue(AccountManager.getInstance().isSubscribed());
        assertEquals(View.VISIBLE, again.findViewById(R.id.cancel_subscribe_tv).getVisibility());
        again.findViewById(R.id.cancel_subscribe_tv).performClick();
        // Waiting for refreshed user info makes isSubscribed reflect the cancellation; VIP remains
        // because cancelling only stops renewal.
        AccountManager.getInstance().userInfoObservable().blockingFirst();
        assertFalse(AccountManager.getInstance().isSubscribed());
        assertTrue(AccountManager.getInstance().isVip());
    }

    @Test
    public void comparisonModeShowsStorePricesBeforeDiscountEntryPays() throws Exception {
        // A channel plus EXTRA_DISCOUNT_KEY opens comparison mode, where the price is shown with
        // two decimals and a "¥" unit instead of the "98.0" format.
        AppHolder.setChannel("huawei");
        signIn();
        BeComeVipActivity activity = open(new Intent().putExtra(BeComeVipActivity.EXTRA_DISCOUNT_KEY, true));
        assertEquals("98.00", text(activity, R.id.now_price));
        assertEquals("¥", text(activity, R.id.now_price_unit));
        // Opening in this mode already attempts payment with no buy click; since no result is
        // primed, the failure screen is started.
        Intent failed = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyVipFailedActivity.class.getName(), failed.getComponent().getClassName());
    }

    @Test
    public void comparisonModeOfferEndKeepsTheStoreList() throws Exception {
        AppHolder.setChannel("huawei");
        signIn();
        // A discount with only 60 seconds left, so its offer row can be outlived within the test.
        Discount discount = new Gson().fromJson("{\"id\":\"d2\",\"expireDate\":" + (System.currentTimeMillis() + 60_000L)
                + ",\"event\":{\"total_time\":60,\"vipProducts\":{\"vip_products\":[{\"commodity_id\":\"vip_year_offer\"}]}}}", Discount.class);
        CacheUtil.putCache(discount, CommonUiHelper.getDiscountKey());
        BeComeVipActivity activity = open(new Intent());
        List<String> shown = names(activity);
        assertTrue(shown.remove("12 months offer"));
        // Advancing 61 seconds passes the expiry; the offer row disappears while every other row
        // stays in place and in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(shown, names(activity));
    }

    @Test
    public void questionFeedbackAndBackButtons() {
        BeComeVipActivity activity = open(new Intent());
        activity.findViewById(R.id.more_questions).performClick();
        assertEquals(MoreQuestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The looper clock moves one second between the two clicks before feedback is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.feedback).performClick();
        assertEquals(NewFeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back finishes the screen instead of navigating elsewhere.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
