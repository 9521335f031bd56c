// Stand-in for the Appboy Android SDK 1.x (not served): a modal in-app message built on the device
// (there is no Appboy server to send one), shown by AppboyInAppMessageManager.addInAppMessage.
package com.appboy.models;

import android.net.Uri;

import com.appboy.enums.inappmessage.ClickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppMessageModal implements IInAppMessage {
    private final String mMessage;
    private final Map<String, String> mExtras;
    private final ClickAction mClickAction;
    private final Uri mUri;
    private final List<MessageButton> mButtons;

    public InAppMessageModal(String message, Map<String, String> extras, ClickAction clickAction, Uri uri,
                             List<MessageButton> buttons) {
        mMessage = message;
        mExtras = extras != null ? extras : new HashMap<String, String>();
        mClickAction = clickAction != null ? clickAction : ClickAction.NONE;
        mUri = uri;
        mButtons = buttons != null ? buttons : new ArrayList<MessageButton>();
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public Map<String, String> getExtras() {
        return mExtras;
    }

    @Override
    public ClickAction getClickAction() {
        return mClickAction;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public List<MessageButton> getMessageButtons() {
        return mButtons;
    }
}
