/*
 * Draws a circular progress indicator: a filled disc, a full ring track around it and, once
 * progress is above zero, a clockwise arc from twelve o'clock with a centred percentage label.
 * Radius, stroke width and colours are read from the TasksCompletedView attributes at
 * construction, and the paints are built once from those values. setProgress stores the value and
 * posts an invalidate, so it can be called from any thread. onDraw recomputes the centre from the
 * current size on every frame.
 */
package com.lordavia.magicvideomaker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lordavia.magicvideomaker.R;

public class LordaviaProgressBar extends View {
    private int progressColor;
    /**
     * Radius of the ring's centre line, derived in readAttributes so that the stroke's inner edge
     * meets the disc's edge.
     */
    private float arcRadius;
    private int trackColor;
    private float strokeWidth;
    private float circleRadius;
    private int fillColor;
    /**
     * Fixed at 100, so progress is read as a percentage both for the arc's sweep and for the
     * label.
     */
    private int maxProgress = 100;

    private float textHeight, textWidth;//中间进度百分比的字符串的宽度
    private Paint progressArcPaint;   // the paint for the foreground arc of progress
    private Paint trackPaint;  //background track paint
    private Paint textPaint; //paint for progress text
    private Paint backgroundPaint; //background paint
    private int progress;
    private int centerX;
    private int centerY;

    /**
     * Only the XML constructor exists. The attributes must be read before initPaints, because the
     * paints take their colours and stroke width from those fields.
     */
    public LordaviaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TasksCompletedView, 0, 0);

        // The defaults are 80 and 10 pixels, and every colour defaults to opaque white.
        circleRadius = a.getDimension(R.styleable.TasksCompletedView_tcvRadius, 80.f);
        strokeWidth = a.getDimension(R.styleable.TasksCompletedView_tcvStrokeWidth, 10.f);
        fillColor = a.getColor(R.styleable.TasksCompletedView_tcvCircleColor, 0xFFFFFFFF);
        progressColor = a.getColor(R.styleable.TasksCompletedView_tcvRingColor, 0xFFFFFFFF);
        trackColor = a.getColor(R.styleable.TasksCompletedView_tcvRingBgColor, 0xFFFFFFFF);
        // The TypedArray is recycled once all values are read, as the framework requires.
        a.recycle();

        // With the defaults, 80 + 10 / 2 = 85, so the 10-pixel stroke covers radii 80 to 90 and
        // its inner edge touches the disc.
        arcRadius = circleRadius + strokeWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is taken from the current size, so the drawing follows any relayout; the
        // radii stay fixed and are not scaled to the view.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, circleRadius, backgroundPaint);
        RectF oval = new RectF();
        // The oval is the square of side 2 * arcRadius centred on the view. With width 200 and
        // arcRadius 85, left is 15 and right is 185.
        oval.left = (centerX - arcRadius);                             // Width
        oval.top = (centerY - arcRadius);                              // Height
        oval.right = (arcRadius * 2 + (centerX - arcRadius));                         // Width
        oval.bottom = (arcRadius * 2 + ((centerY - arcRadius)));                        // Height
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // At zero progress only the disc and the empty track are drawn, with no arc and no label.
        if (progress > 0) {
            RectF progressOval = new RectF();
            progressOval.left = (centerX - arcRadius);                             // Width
            progressOval.top = (centerY - arcRadius);                              // Height
            progressOval.right = (arcRadius * 2 + (centerX - arcRadius));                         // Width
            progressOval.bottom = (arcRadius * 2 + ((centerY - arcRadius)));                        // Height
            // A start angle of -90 degrees is twelve o'clock, and the sweep grows clockwise;
            // progress 25 sweeps 25 / 100 * 360 = 90 degrees, which ends at three o'clock.
            canvas.drawArc(progressOval, -90, ((float) progress / maxProgress) * 360, false, progressArcPaint);
            String text = progress + "%";
            textWidth = textPaint.measureText(text, 0, text.length());
            // The label is centred horizontally by its measured width. The baseline sits a quarter
            // of the line height below the centre, so a 40-pixel line puts it 10 pixels down.
            canvas.drawText(text, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);

        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate rather than invalidate, so a caller off the main thread can still trigger
        // the redraw.
        postInvalidate();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(fillColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressArcPaint = new Paint();
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setColor(progressColor);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.textColorMenu));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_large_size));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The line height runs from ascent to descent and is rounded up. It is computed once here
        // because the text size never changes afterwards.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }
}
