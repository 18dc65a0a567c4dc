/*
 * A payment-failure screen that shows the reason passed in the PAY_RESULT_EXTRA intent extra, a
 * feedback link rendered from HTML, and a close button that finishes the activity.
 */
package com.lordavia.commonui.vip.act;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.CommonUiHelper;
import com.lordavia.commonui.R;

public class BuyVipFailedActivity extends CommonBaseActivity implements View.OnClickListener {
    private TextView errorTextView;
    public static final String PAY_RESULT_EXTRA = "EXTRA_PAYRESULT";

    private void initViews() {
        TextView feedbackView = findViewById(R.id.feedback);
        feedbackView.setText(Html.fromHtml(getString(R.string.buy_failed_error_msg)));
        feedbackView.setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);

        TextView textView = findViewById(R.id.pay_error_reason_tv);
        String payResult = getIntent().getStringExtra(PAY_RESULT_EXTRA);
        // A missing or empty reason falls back to the localized "unknown" string.
        if (TextUtils.isEmpty(payResult)) payResult = getString(R.string.unknown);
        textView.setText(getString(R.string.pay_error_reason, payResult));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_iv) {
            finish();
        } else if (view.getId() == R.id.feedback) {
            // Feedback is handed to CommonUiHelper, and this screen is not finished, so it stays
            // behind the feedback flow.
            CommonUiHelper.startFeedback(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip_failed);
        // Views are looked up only after setContentView, because findViewById searches the
        // inflated layout.
        initViews();
    }
}
