// Stand-in for the Appboy Android SDK 1.x (not served): closes the in-app message being shown.
package com.appboy.ui.inappmessage;

import android.app.Dialog;

public class InAppMessageCloser {
    private final Dialog mDialog;

    InAppMessageCloser(Dialog dialog) {
        mDialog = dialog;
    }

    /**
     * The stand-in's message is a dialog, which closes without animation either way.
     */
    public void close(boolean animate) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
