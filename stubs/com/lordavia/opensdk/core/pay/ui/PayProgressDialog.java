// Stand-in for the maker's pay SDK (com.lordavia.opensdk.core.pay), which can't be had: its "please wait" dialog.
package com.lordavia.opensdk.core.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class PayProgressDialog extends Dialog {
    public PayProgressDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
