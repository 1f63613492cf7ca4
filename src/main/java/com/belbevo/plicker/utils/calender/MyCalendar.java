package com.belbevo.plicker.utils.calender;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows a date picker at once, starting at the date in the TextView (dd/MM/yyyy) or today, and
 * writes the picked date back into it as dd/MM/yyyy. noFutureDates limits the picker to today and
 * earlier. type (1 for the attendance date) is kept for the callers; only dd/MM/yyyy is used.
 */
public class MyCalendar implements DatePickerDialog.OnDateSetListener {

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private final TextView target;

    public MyCalendar(Activity activity, TextView target, boolean noFutureDates, int type) {
        this.target = target;
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(target.getText().toString()));
        } catch (ParseException e) {
            // not a date yet: start at today
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (noFutureDates) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        target.setText(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime()));
    }
}
