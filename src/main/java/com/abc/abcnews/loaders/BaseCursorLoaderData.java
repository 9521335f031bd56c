package com.abc.abcnews.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * LoaderData whose result is a Cursor over the content provider. Subclasses fetch and save the
 * data; this class keeps the query arguments and runs the query that yields the delivered Cursor.
 */
public abstract class BaseCursorLoaderData extends BaseLoaderData {

    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private String[] selectionArgs;
    private final String sortOrder;
    private Cursor cursor;

    public BaseCursorLoaderData(final Uri uri, final String[] projection, final String selection,
                                final String[] selectionArgs, final String sortOrder) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public Uri getContentUri() {
        return uri;
    }

    /**
     * Only the Cursor is offered; any other class gets null.
     */
    @Override
    public <D> D getResultData(final Class<D> dataClass) {
        return dataClass.equals(Cursor.class) ? dataClass.cast(cursor) : null;
    }

    @Override
    public void postDeliveryCleanup(final Context context) {
    }

    /**
     * Runs the query on the calling (background) thread and fills the cursor window there.
     */
    @Override
    public boolean query(final Context context) {
        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor != null;
    }

    /**
     * Points the next query at other rows with the same selection.
     */
    protected void updateQuerySelectionArgs(final String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }
}
