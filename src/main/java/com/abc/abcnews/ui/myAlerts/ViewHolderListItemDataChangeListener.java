/*
 * Callbacks through which list items report changed data, either for the whole list or for one
 * position.
 */
package com.abc.abcnews.ui.myAlerts;

public interface ViewHolderListItemDataChangeListener {
    void onViewHolderDataChange();
    void onViewHolderDataChangeOnPosition(int position);
}
