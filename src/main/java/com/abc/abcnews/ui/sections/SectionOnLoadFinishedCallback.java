/*
 * Receives a section's cursor and whether its network refresh had finished.
 */
package com.abc.abcnews.ui.sections;

import android.database.Cursor;

public interface SectionOnLoadFinishedCallback {
    void sectionOnLoadFinished(Cursor cursor, boolean isNetworkCallComplete);
}
