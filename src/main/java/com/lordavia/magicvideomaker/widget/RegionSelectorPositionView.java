/*
 * A draggable handle image that turns each touch gesture into listener callbacks. A press reports
 * onPressed with the screen X. Each move reports onMoved with the screen X, replaced by 0 when it
 * lies left of the captured windowLeft. A release reports onReleased only for a gesture held and
 * moved far enough, and is otherwise treated as a click. captureWindowLeft should run after
 * layout; until then windowLeft is 0.
 */
package com.lordavia.magicvideomaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lordavia.magicvideomaker.MvLog;

public class RegionSelectorPositionView extends ImageView {

    private PositionChangeListener positionListener;
    private long pressTime;
    private float lastX;
    private float lastY;
    /**
     * moveX and moveY add up the absolute travel along the path, not the net displacement, so a
     * drag that wanders and returns still counts as moved.
     */
    private float moveX;
    private float moveY;
    private int windowLeft = 0;

    public RegionSelectorPositionView(Context context) {
        this(context, null);
    }

    public RegionSelectorPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface PositionChangeListener {
        void onPressed(RegionSelectorPositionView view, float rawX);

        void onMoved(RegionSelectorPositionView view, float rawX);

        void onReleased(RegionSelectorPositionView view);
    }

    /**
     * Records the view's left edge in window coordinates once; the value is not refreshed if the
     * view later moves.
     */
    public void captureWindowLeft(){
        int location[] = new int[2];
        getLocationInWindow(location);
        windowLeft = location[0];
        MvLog.logDebug(" "+"ivEndPosition.getX():" + location[0]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                // The travel totals are reset on each press, so every gesture is judged on its
                // own.
                moveX = 0;
                moveY = 0;
                pressTime = System.currentTimeMillis();
                requestFocus();
                MvLog.logDebug("MotionEvent.ACTION_DOWN " + "Down RawX:" + event.getRawX() + ",event.getX():" + event.getX());
                if (positionListener != null) {
                    positionListener.onPressed(this, event.getRawX());
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // A drag needs more than 200 ms and more than 20 px of travel on either axis: 300
                // ms with 25 px of wiggle counts, while a quick tap goes to performClick and
                // onReleased is not called.
                if (System.currentTimeMillis() - pressTime > 200 && (moveX > 20 || moveY > 20)) {
                    if (positionListener != null) {
                        positionListener.onReleased(this);
                    }
                } else {
                    performClick();
                }
                MvLog.logDebug("MotionEvent.ACTION_UP " + "X");
                break;
            case MotionEvent.ACTION_MOVE:
                // Travel uses view-local getX and getY, while the listener receives screen rawX.
                moveX = moveX + Math.abs(event.getX() - lastX);
                moveY = moveY + Math.abs(event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                MvLog.logDebug("MotionEvent.ACTION_MOVE" + " " + "X:" + event.getRawX());
                if (positionListener != null) {
                    // For example, with windowLeft 40, a rawX of 30 is reported as 0 and a rawX of
                    // 55 is reported unchanged.
                    positionListener.onMoved(this, event.getRawX()>= windowLeft ? event.getRawX():0);//在左边界以左时取 0
                }
                break;
        }
        // True is returned for every event, so the view keeps the whole gesture and receives the
        // MOVE and UP events that follow a DOWN.
        return true;
    }

    public void setPositionChangeListener(PositionChangeListener listener) {
        this.positionListener = listener;
    }
}
