// Stand-in for the GDT ad SDK (com.qq.e): one native express ad view. render draws a placeholder
// and reports render success and exposure; a tap is a click, the close mark closes it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandIn;

public class NativeExpressADView extends FrameLayout {
    private final ADSize size;
    private NativeExpressAD.NativeExpressADListener listener;
    private boolean exposed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.listener = listener;
    }

    public void render() {
        if (listener == null) return;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        View ad = StandIn.placeholder(getContext(), "Ad", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onADClicked(NativeExpressADView.this);
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (size.getHeight() * density)));
        View close = StandIn.placeholder(getContext(), "×", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onADClosed(NativeExpressADView.this);
            }
        });
        close.setMinimumHeight(0);
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.END));
        listener.onRenderSuccess(this);
        if (!exposed) {
            exposed = true;
            listener.onADExposure(this);
        }
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
