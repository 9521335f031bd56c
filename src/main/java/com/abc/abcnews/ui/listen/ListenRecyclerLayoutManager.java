/*
 * Lays out the listen list as a vertical grid of two columns, fixed when the manager is built.
 */
package com.abc.abcnews.ui.listen;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class ListenRecyclerLayoutManager extends GridLayoutManager {

    private static final int NUMBER_OF_COLUMNS = 2;

    public ListenRecyclerLayoutManager(Context context) {
        super(context, NUMBER_OF_COLUMNS);
    }
}
