package com.torlator.ui.stackedlist;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of one part of a stacked list, one item each.
 */
public class StackableArrayAdapter<T> extends ArrayAdapter<T> {

    public StackableArrayAdapter(Context context, int resource) {
        super(context, resource);
    }
}
