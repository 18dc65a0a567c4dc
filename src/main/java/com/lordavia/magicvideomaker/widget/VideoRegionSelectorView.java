/*
 * Keeps the range and the play position as millisecond values and maps them to pixels in toX.
 * placeParts repositions every child from those values and runs after each change and on resize.
 * Handles report finger moves through the PositionChangeListener callbacks; onMoved turns the raw
 * screen x back into milliseconds, clamps it against the other handle and minRange, and then tells
 * the outer listener. setDuration must come first, because moves are ignored while duration is 0.
 */
package com.lordavia.magicvideomaker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordavia.magicvideomaker.R;

/**
 * Cut range selector over a video's duration: a bar (RegionSelectorLinerView) painting the chosen
 * range, two drag handles (RegionSelectorPositionView) for its start and end in milliseconds, and
 * a marker at the play position.
 */
public class VideoRegionSelectorView extends FrameLayout implements RegionSelectorPositionView.PositionChangeListener {

    public interface OnPositionChangeListener {
        void onStartPositionChanged(VideoRegionSelectorView bar, int progress);

        void onEndPositionChanged(VideoRegionSelectorView bar, int progress);
    }

    private final RegionSelectorLinerView liner;
    private final RegionSelectorPositionView startHandle;
    private final RegionSelectorPositionView endHandle;
    private final View playMarker;
    /**
     * Handle width in pixels. Positions map onto the view width minus this value, so a handle at
     * the end position still fits inside the view.
     */
    private final int handleWidth;
    private OnPositionChangeListener listener;
    private int duration;
    private int minRange;
    private int start;
    private int end;
    private int play;

    /**
     * Children are added as bar, marker, then handles, so the handles draw on top and get touches
     * first.
     */
    public VideoRegionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = (int) (16 * density);
        liner = new RegionSelectorLinerView(context);
        addView(liner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (8 * density), Gravity.CENTER_VERTICAL));
        playMarker = new View(context);
        playMarker.setBackgroundColor(Color.WHITE);
        addView(playMarker, new LayoutParams((int) (2 * density), LayoutParams.MATCH_PARENT));
        startHandle = addHandle(context);
        endHandle = addHandle(context);
    }

    private RegionSelectorPositionView addHandle(Context context) {
        RegionSelectorPositionView handle = new RegionSelectorPositionView(context);
        handle.setImageResource(R.drawable.ic_region_handle_editor);
        handle.setScaleType(ImageView.ScaleType.FIT_XY);
        // Hidden until showHandles is called, so at first only the bar and the marker show.
        handle.setVisibility(INVISIBLE);
        handle.setPositionChangeListener(this);
        addView(handle, new LayoutParams(handleWidth, LayoutParams.MATCH_PARENT));
        return handle;
    }

    public void setPositionChangeListner(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the whole duration; the handles keep at least minRange (ms) apart.
     */
    public void setDuration(int duration, int minRange) {
        this.duration = duration;
        // Clamped so that a minRange longer than the video cannot make the limits cross. With
        // duration 3000 and minRange 5000, the handles are locked at 0 and 3000.
        this.minRange = Math.min(minRange, duration);
        start = 0;
        end = duration;
        play = 0;
        // Listeners are not told about this reset.
        placeParts();
    }

    public void showHandles() {
        startHandle.setVisibility(VISIBLE);
        endHandle.setVisibility(VISIBLE);
    }

    public int getStartValuePosition() {
        return start;
    }

    public int getEndValuePosition() {
        return end;
    }

    public void setPlayPosition(int position) {
        play = position;
        placeParts();
    }

    private int toX(int position) {
        // Scales into 0..width-handleWidth. The long cast prevents int overflow when position
        // times width is large, for example 3,600,000 ms on a 1000 px track. A zero duration maps
        // every position to 0.
        return duration <= 0 ? 0 : (int) ((long) position * (getWidth() - handleWidth) / duration);
    }

    private void placeParts() {
        // Handles are placed by their left edge, so the bar ends and the marker are shifted by
        // half a handle to line up with the handle centres.
        int half = handleWidth / 2;
        startHandle.setTranslationX(toX(start));
        endHandle.setTranslationX(toX(end));
        playMarker.setTranslationX(toX(play) + half);
        liner.setRange(toX(start) + half, toX(end) + half);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getWidth is 0 before layout, so placement done earlier is redone here once the real
        // width is known.
        placeParts();
    }

    @Override
    public void onPressed(RegionSelectorPositionView view, float rawX) {
    }

    @Override
    public void onMoved(RegionSelectorPositionView view, float rawX) {
        // Ignores drags until a duration is set and the view is wider than a handle, which also
        // keeps the division below from using a zero or negative track.
        if (duration <= 0 || getWidth() <= handleWidth) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The inverse of toX, measured from the handle's centre. On a 1016 px view with 16 px
        // handles and duration 10000, a finger 508 px from the left gives (508 - 8) * 10000 / 1000
        // = 5000.
        int position = (int) ((rawX - location[0] - handleWidth / 2f) * duration / (getWidth() - handleWidth));
        if (view == startHandle) {
            // Start is kept at least minRange before end and never below 0.
            start = Math.max(0, Math.min(position, end - minRange));
            placeParts();
            // The listener is optional, and it receives the clamped value rather than the raw
            // finger position.
            if (listener != null) {
                listener.onStartPositionChanged(this, start);
            }
        } else {
            // End is kept at least minRange after start and never past duration.
            end = Math.min(duration, Math.max(position, start + minRange));
            placeParts();
            if (listener != null) {
                listener.onEndPositionChanged(this, end);
            }
        }
    }

    @Override
    public void onReleased(RegionSelectorPositionView view) {
    }
}
