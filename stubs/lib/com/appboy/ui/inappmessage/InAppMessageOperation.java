// Stand-in for the Appboy Android SDK 1.x (not served): what to do with an in-app message about to
// be shown.
package com.appboy.ui.inappmessage;

public enum InAppMessageOperation {
    DISPLAY_NOW,
    DISPLAY_LATER,
    DISCARD
}
