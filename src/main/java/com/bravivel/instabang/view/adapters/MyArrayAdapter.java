package com.bravivel.instabang.view.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Dropdown list of an AutoCompleteTextView, e.g. the school names a Facebook search returns.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

    public MyArrayAdapter(Context context, T[] objects) {
        super(context, android.R.layout.simple_dropdown_item_1line, objects);
    }
}
