// Stand-in for the Appboy Android SDK 1.x (not served): what a click on an in-app message does.
package com.appboy.enums.inappmessage;

public enum ClickAction {
    NEWS_FEED,
    URI,
    NONE
}
