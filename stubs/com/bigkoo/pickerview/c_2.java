// Stand-in for the Android-PickerView time picker (com.bigkoo.pickerview, not served; its obfuscated
// names kept as the callers use them): a date picker over a range that returns the picked date.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class c_2 {
    /** Told the picked date. */
    public interface b_2 {
        void a(Date date, View v);
    }

    private final a_2 options;
    private final Calendar selected = Calendar.getInstance();
    private DatePickerDialog dialog;

    c_2(a_2 options) {
        this.options = options;
        if (options.date != null) selected.setTime(options.date.getTime());
    }

    /** Sets the date shown when opened. */
    public void D(Calendar date) {
        selected.setTime(date.getTime());
    }

    /** Shows the picker. */
    public void v() {
        dialog = new DatePickerDialog(options.context, (view, y, m, d) -> {
            selected.set(y, m, d);
            options.listener.a(selected.getTime(), null);
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        if (options.start != null) dialog.getDatePicker().setMinDate(options.start.getTimeInMillis());
        if (options.end != null) dialog.getDatePicker().setMaxDate(options.end.getTimeInMillis());
        dialog.show();
    }

    public DatePickerDialog getDialog() {
        return dialog;
    }

    /** Builder. */
    public static class a_2 {
        final Context context;
        final b_2 listener;
        Calendar start, end, date;

        public a_2(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Range of dates offered. */
        public a_2 m0(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** Date selected at first. */
        public a_2 d0(Calendar date) {
            this.date = date;
            return this;
        }

        /** Look options (cyclic, shown fields, colours, text size, line spacing): the system picker keeps its own. */
        public a_2 V(boolean b) { return this; }
        public a_2 y0(boolean[] fields) { return this; }
        public a_2 Z(int color) { return this; }
        public a_2 u0(int color) { return this; }
        public a_2 l0(boolean b) { return this; }
        public a_2 p0(int color) { return this; }
        public a_2 a0(int color) { return this; }
        public a_2 r0(int color) { return this; }
        public a_2 c0(int size) { return this; }
        public a_2 j0(float spacing) { return this; }

        public c_2 T() {
            return new c_2(this);
        }
    }
}
