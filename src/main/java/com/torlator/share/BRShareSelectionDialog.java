package com.torlator.share;

/**
 * Share selection shown as a dialog. Its host supplies the object to share and hears when the
 * share is done.
 */
public class BRShareSelectionDialog {

    public interface ShareDialogHost {
        void onShareComplete();

        Object getObjectToShare();
    }
}
