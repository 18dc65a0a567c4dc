/*
 * Static helpers that turn a Context into pixel measurements: the full screen width, and a dp
 * value scaled by the display's density.
 */
package com.lordavia.ad.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    /**
     * 获取显示屏宽度，无法获取 Display 时返回 0
     */
    public static int getScreenWidth(Context context) {
        int screenWidth = 0;
        // On API 17 and up, getRealSize reports the whole display, including areas such as system
        // bars; older versions fall back to the DisplayMetrics width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // 17
            Display display = null;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                display = wm.getDefaultDisplay();
            } else if (context instanceof Activity) {
                display = ((Activity) context).getWindowManager().getDefaultDisplay();
            }
            if (display != null) {
                Point point = new Point();
                display.getRealSize(point);
                screenWidth = point.x;
            }
        } else {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int dpToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5, where plain truncation would give 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
