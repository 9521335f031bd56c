// Stand-in for the Appboy Android SDK 1.x (not served): an in-app message.
package com.appboy.models;

import android.net.Uri;

import com.appboy.enums.inappmessage.ClickAction;

import java.util.List;
import java.util.Map;

public interface IInAppMessage {
    String getMessage();

    Map<String, String> getExtras();

    ClickAction getClickAction();

    Uri getUri();

    List<MessageButton> getMessageButtons();
}
