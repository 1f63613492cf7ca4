package com.belbevo.plicker.utils;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter for a list of names, with the platform's spinner item layouts.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Activity activity, List<String> items) {
        super(activity, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public CustomSpinnerAdapter(Activity activity, String[] items) {
        super(activity, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
