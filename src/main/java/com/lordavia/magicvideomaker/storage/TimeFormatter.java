/*
 * Turns a millisecond count into a clock string whose layout depends on how many whole seconds it
 * holds: under a minute, under an hour, or an hour and more. Both static methods share the same
 * branching and build every field as two zero-padded digits. formatWithMillis also appends one
 * tenths digit after a dot. No state is shared, so either method can be called from any thread in
 * any order.
 */
package com.lordavia.magicvideomaker.storage;

public class TimeFormatter {
    /**
     * Formats as MM:SS.t, or HH:MM:SS.t from one hour on (t = tenths of a second).
     */

    public static String formatWithMillis(long totalMilliseconds) {
        // The tenths digit is truncated, not rounded: 1234 ms gives millis 234 and fraction 2, and
        // 999 ms gives fraction 9.
        int millis = (int) (totalMilliseconds % 1000);
        int fraction= millis/ 100;
        // Below one second only the tenths change, so 450 ms gives "00:00.4".
        if (totalMilliseconds < 1000) {
            return "00:00."+fraction;
        }
        // Whole seconds, with the sub-second part dropped by integer division; the boxed Long is
        // unboxed in each comparison below.
        Long seconds = totalMilliseconds / 1000;
        if (seconds < 60) {
            if (seconds < 10) {
                return "00:0" + seconds.intValue()+"."+fraction;
            } else {
                return "00:" + seconds.intValue()+"."+fraction;
            }
        } else if (seconds < 60 * 60) {
            // MM:SS
            int minutes = (int) (seconds / 60);
            String mins = (minutes < 10 ? ("0" + minutes) : ("" + minutes));
            int sec = (int) (seconds % 60);
            String ses = (sec < 10 ? ("0" + sec) : ("" + sec));
            return mins + ":" + ses + "." + fraction;
        } else {
            // Hours are padded only below 10, so 100 hours or more print with three or more
            // digits; 3723456 ms gives hours 1, minutes 2 (3723 % 3600 = 123, / 60), sec 3 and
            // fraction 4, which makes "01:02:03.4".
            int hours = (int) (seconds / 3600);
            String hou = (hours < 10 ? ("0" + hours) : ("" + hours));
            int minutes = (int) (seconds % 3600 / 60);
            String mins = (minutes < 10 ? ("0" + minutes) : ("" + minutes));
            // Taking seconds % 60 directly is enough because an hour is a whole number of minutes.
            int sec = (int) (seconds % 60);
            String ses = (sec < 10 ? ("0" + sec) : ("" + sec));
            return hou + ":" + mins + ":" + ses + "." + fraction;
        }
    }

    /**
     *   Formats as MM:SS, or HH:MM:SS from one hour on.
     */
    public static String formatSeconds(long totalMilliseconds) {
        // No tenths are shown, so 59999 ms is still "00:59" and only reaches "01:00" at 60000 ms.
        Long seconds = totalMilliseconds / 1000;
        if (seconds < 60) {
            if (seconds < 10) {
                return "00:0" + seconds.intValue();
            } else {
                return "00:" + seconds.intValue();
            }
        } else if (seconds < 60 * 60) {
            // MM:SS
            int minutes = (int) (seconds / 60);
            String mins = (minutes < 10 ? ("0" + minutes) : ("" + minutes));
            int sec = (int) (seconds % 60);
            String ses = (sec < 10 ? ("0" + sec) : ("" + sec));
            return mins + ":" + ses;
        } else {
            // Same hour layout as formatWithMillis without the tenths: 3723456 ms gives
            // "01:02:03".
            int hours = (int) (seconds / 3600);
            String hou = (hours < 10 ? ("0" + hours) : ("" + hours));
            int minutes = (int) (seconds % 3600 / 60);
            String mins = (minutes < 10 ? ("0" + minutes) : ("" + minutes));
            int sec = (int) (seconds % 60);
            String ses = (sec < 10 ? ("0" + sec) : ("" + sec));
            return hou + ":" + mins + ":" + ses;
        }
    }
}
