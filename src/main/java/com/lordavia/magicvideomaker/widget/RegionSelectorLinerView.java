/*
 * A flat bar that fills its whole area with the unselected colour, then paints the span from
 * startX to endX over it in the selected colour. setRange replaces the span and redraws. Both ends
 * are view-local pixels, and before setRange both are 0, so only the unselected colour shows.
 */
package com.lordavia.magicvideomaker.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lordavia.magicvideomaker.R;

public class RegionSelectorLinerView extends View {
    private Paint selectedPaint;
    private Paint unselectedPaint;
    private int startX;
    private int endX;

    public RegionSelectorLinerView(Context context) {
        this(context, null);
    }

    public RegionSelectorLinerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        Resources resources = getResources();

        selectedPaint = new Paint();
        // Anti-aliasing is off on both paints, so the rectangle edges land on whole pixels with no
        // blended border.
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(resources.getColor(R.color.regionselectorliner_selected));

        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(false);
        unselectedPaint.setColor(resources.getColor(R.color.regionselectorliner_unselected));
    }

    public void setRange(int startX, int endX) {
        this.startX = startX;
        this.endX = endX;
        // invalidate, unlike postInvalidate, must be called on the main thread.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        float height = getMeasuredHeight();

        canvas.drawRect(0, 0, width, height, unselectedPaint);
        // Drawn second, so the selected span covers the unselected background; the span always
        // uses the full height.
        canvas.drawRect(startX, 0, endX, height, selectedPaint);
    }


}
