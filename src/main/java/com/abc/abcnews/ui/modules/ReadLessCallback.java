/*
 * Callback that receives a list position for a read-less action.
 */
package com.abc.abcnews.ui.modules;

public interface ReadLessCallback {

    void onReadLess(int position);

}
