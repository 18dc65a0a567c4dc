/*
 * A membership-expiry reminder dialog whose show() decides from the cached account user whether
 * and what to display. It skips when another tip dialog is open, the context is not a live
 * Activity, no user is cached, the user is subscribed with status 1, or the expiry is "always". A
 * VIP with up to 7 valid days left gets a styled renew hint, and a user expired by 1 to 3 days
 * gets an expired hint, each at most once per 24 hours per user id. Show and dismiss set and clear
 * the shared CommonUiHelper.dialogShowing flag.
 */
package com.lordavia.commonui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.SpHelper;
import com.lordavia.commonui.CommonUiHelper;
import com.lordavia.commonui.R;
import com.lordavia.commonui.util.DateFormatter;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

public class VipExpireTipDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView expireTimeTv;
    private TextView expireAtTv;

    public VipExpireTipDialog(@NonNull Context context) {
        super(context, R.style.unstoppable_dialog);
        setContext(context);
        initView();
        setOnDismissListener((di) -> resetShowFlag(di));
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void initView() {
        setContentView(R.layout.dialog_vip_expire_tip);
        expireTimeTv = (TextView) findViewById(R.id.tip_expire_time);
        expireAtTv = (TextView) findViewById(R.id.vip_expire_at);
        findViewById(R.id.buy_now).setOnClickListener(this);
        findViewById(R.id.next_time).setOnClickListener(this);
    }

    private static void resetShowFlag(DialogInterface dialogInterface) {
        CommonUiHelper.dialogShowing = false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buy_now) {
            context.startActivity(new Intent(context, BeComeVipActivity.class));
            dismiss();
        } else if (id == R.id.next_time) {
            dismiss();
        }
    }


    @Override
    public void show() {
        if (CommonUiHelper.dialogShowing) return;
        // The dialog is only shown over an Activity that has not been destroyed.
        if (!(context instanceof Activity)) return;
        if (((Activity) context).isDestroyed()) return;

        User2 user = AccountManager.getInstance().getUser();
        if (user == null) return;

        // 订阅用户不显示会员过期窗口
        if (AccountManager.getInstance().isSubscribed() && user.getSubscribe_status() == 1) return;
        String expiredAt = AccountManager.getInstance().getUser().getExpired_at();
        if (!TextUtils.isEmpty(expiredAt) && expiredAt.equals("always")) return;

        // Only expiry strings containing "T" are formatted; otherwise the expire-time text keeps
        // its layout default.
        if (!TextUtils.isEmpty(expiredAt) && expiredAt.contains("T")) {
            String s = DateFormatter.formatDate(expiredAt);
            expireTimeTv.setText(context.getString(R.string.vip_expire, s));
        }
        if (user.isVip() && user.getValid_days() <= 7) {
            // A valid_days of 0 uses the "today" string; for example, 5 passes "5" to the
            // day_after string.
            String s = context.getString(R.string.vip_expire_renew_tip, user.getValid_days() == 0 ? context.getString(R.string.today) : context.getString(R.string.day_after, String.valueOf(user.getValid_days())));
            SpannableString spannableString = new SpannableString(s);
            AbsoluteSizeSpan normal = new AbsoluteSizeSpan(22, true);
            AbsoluteSizeSpan big = new AbsoluteSizeSpan(30, true);
            // The whole text gets 22dp, then characters 4 and 5 are enlarged to 30dp and
            // recolored; this relies on the formatted text being at least 6 characters long.
            spannableString.setSpan(normal, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(big, 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dialog_vip_expire_tip)), 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            expireAtTv.setText(spannableString);
            // Throttle keys include the user id, so each account is limited separately, and the
            // before-expiry and after-expiry cases use distinct keys.
            long lastTime = SpHelper.getInstance().getLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_BEFORE" + user.getId());
            if (System.currentTimeMillis() - lastTime <= 86400000L) return;
            SpHelper.getInstance().putLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_BEFORE" + user.getId(), System.currentTimeMillis());
        } else if (user.getValid_days() < 0 && user.getValid_days() >= -3) {
            String s = context.getString(R.string.vip_has_expired_tip, String.valueOf(-user.getValid_days()));
            expireAtTv.setText(s);
            long lastTime = SpHelper.getInstance().getLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_AFTER" + user.getId());
            if (System.currentTimeMillis() - lastTime <= 86400000L)
                return;
            SpHelper.getInstance().putLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_AFTER" + user.getId(), System.currentTimeMillis());
        } else return;

        // Only the two branches above reach this point, and each has already recorded its
        // timestamp.
        super.show();
        CommonUiHelper.dialogShowing = true;
    }
}
