// Stand-in for the Appboy Android SDK 1.x (not served): a button of an in-app message.
package com.appboy.models;

import android.net.Uri;

import com.appboy.enums.inappmessage.ClickAction;

public class MessageButton {
    private final String mText;
    private final ClickAction mClickAction;
    private final Uri mUri;

    public MessageButton(String text, ClickAction clickAction, Uri uri) {
        mText = text;
        mClickAction = clickAction != null ? clickAction : ClickAction.NONE;
        mUri = uri;
    }

    public String getText() {
        return mText;
    }

    public ClickAction getClickAction() {
        return mClickAction;
    }

    public Uri getUri() {
        return mUri;
    }
}
