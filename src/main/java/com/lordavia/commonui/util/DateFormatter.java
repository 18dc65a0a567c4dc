/*
 * Reads server time strings by trying each known pattern in turn, and writes them back as date or
 * date-time text. Each method makes its own SimpleDateFormat. Text that cannot be read falls back
 * in a different way per method: the input itself, "" or null.
 */
package com.lordavia.commonui.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's times ("2024-05-04T10:00:00", "2024-05-04 10:00:00" or "2024-05-04") and
 * formats them for the screens.
 */
public class DateFormatter {
    /**
     * The date-only pattern is last because a parse with a ParsePosition accepts a matching
     * prefix. Tried first, it would read "2024-05-04 10:00:00" as midnight.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /** The time, or null when the text is none of the server's forms. */
    public static Date parse(String text) {
        if (text == null) return null;
        for (String p : PATTERNS) {
            // A new formatter is made on each pass because SimpleDateFormat is not thread-safe.
            // This parse form returns null on a mismatch instead of throwing. Times are read in
            // the default time zone.
            Date d = new SimpleDateFormat(p, Locale.US).parse(text.trim(), new ParsePosition(0));
            if (d != null) return d;
        }
        return null;
    }

    public static Date parseDate(String text) {
        // Same as parse.
        return parse(text);
    }

    /** "yyyy-MM-dd HH:mm", or the text itself when it can't be read. */
    public static String format(String text) {
        Date d = parse(text);
        // For example, "2024-05-04T10:00:00" becomes "2024-05-04 10:00", and "soon" comes back as
        // "soon".
        return d == null ? text : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(d);
    }

    public static String formatDate(Date date) {
        // The date must not be null; the string overloads check this before calling.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** "yyyy-MM-dd", or "" when the text can't be read. */
    public static String formatDate(String text) {
        Date d = parse(text);
        return d == null ? "" : formatDate(d);
    }

    /** "yyyy-MM-dd", or null when the text can't be read. */
    public static String formatExpiryDate(String text) {
        Date d = parse(text);
        return d == null ? null : formatDate(d);
    }

    /** A remaining time as "HH:mm:ss", hours past 24 included. */
    public static String formatDuration(long millis) {
        long s = millis / 1000;
        // For example, 90061000 ms gives s = 90061, which formats as "25:01:01". The hours are not
        // wrapped at 24, and the leftover milliseconds are dropped.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
