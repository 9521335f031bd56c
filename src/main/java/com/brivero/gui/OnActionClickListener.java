/*
 * Callback that receives an integer view id when an action is clicked.
 */
package com.brivero.gui;

public interface OnActionClickListener {
    void onActionClick(int viewId);
}
