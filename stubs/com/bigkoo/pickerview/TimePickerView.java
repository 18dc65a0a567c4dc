// Stand-in for the Android-PickerView time picker (com.bigkoo.pickerview, not served): a date
// picker over a range that returns the picked date.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    /** Told the picked date. */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder options;
    private final Calendar selected = Calendar.getInstance();
    private DatePickerDialog dialog;

    TimePickerView(Builder options) {
        this.options = options;
        if (options.date != null) selected.setTime(options.date.getTime());
    }

    /** Sets the date shown when opened. */
    public void setDate(Calendar date) {
        selected.setTime(date.getTime());
    }

    /** Shows the picker. */
    public void show() {
        // Opens the platform DatePickerDialog instead of the library's wheel view, so only year,
        // month and day can be chosen. selected.set(y, m, d) keeps the hour and minute that
        // selected already held.
        dialog = new DatePickerDialog(options.context, (view, y, m, d) -> {
            selected.set(y, m, d);
            options.listener.onTimeSelect(selected.getTime(), null);
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        if (options.start != null) dialog.getDatePicker().setMinDate(options.start.getTimeInMillis());
        if (options.end != null) dialog.getDatePicker().setMaxDate(options.end.getTimeInMillis());
        dialog.show();
    }

    public DatePickerDialog getDialog() {
        return dialog;
    }

    public static class Builder {
        final Context context;
        final OnTimeSelectListener listener;
        Calendar start, end, date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Range of dates offered. */
        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** Date selected at first. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** Look options (cyclic, shown fields, colours, closing on an outside tap, text size, line spacing): the system picker keeps its own. */
        public Builder isCyclic(boolean b) { return this; }
        /**
         * Ignored: the library shows only the wheels flagged here, while this stub always offers
         * just a calendar date.
         */
        public Builder setType(boolean[] fields) { return this; }
        public Builder setBgColor(int color) { return this; }
        public Builder setTitleBgColor(int color) { return this; }
        public Builder setOutSideCancelable(boolean b) { return this; }
        public Builder setSubmitColor(int color) { return this; }
        public Builder setCancelColor(int color) { return this; }
        public Builder setTextColorCenter(int color) { return this; }
        public Builder setContentSize(int size) { return this; }
        public Builder setLineSpacingMultiplier(float spacing) { return this; }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
