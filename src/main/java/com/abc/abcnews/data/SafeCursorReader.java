/*
 * Static cursor getters that look up a column by name and return the caller's default when the
 * cursor has no such column.
 */
package com.abc.abcnews.data;

import android.database.Cursor;

public class SafeCursorReader {

    public static int getInt(Cursor cursor, String columnName, int defaultValue) {
        int result = defaultValue;
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and the
            // catch turns that into the default. Any other exception from the cursor still
            // propagates.
            result = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException ex) {

        }
        return result;
    }

    public static long getLong(Cursor cursor, String columnName, long defaultValue) {
        long result = defaultValue;
        try {
            result = cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException ex) {

        }
        return result;
    }

    public static String getString(Cursor cursor, String columnName, String defaultValue) {
        String result = defaultValue;
        try {
            result = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException ex) {

        }
        return result;
    }
}
