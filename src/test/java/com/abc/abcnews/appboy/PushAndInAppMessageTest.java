/*
 * Drives a returning user's app at its deck through pushes and in-app messages. push builds the
 * GCM receive intent with title, text and JSON extras, hands it straight to the Appboy receiver,
 * then lets the app settle for 500 ms. The first test checks that the push is posted as a
 * notification, kept as one Alert row, and opens its story when sent. The second runs the download
 * service that a lock-screen push starts and reads the saved item. The third tests a modal whose
 * buttons carry URIs that are keys into the message's extras, and checks that only the positive
 * button's target opens.
 */
package com.abc.abcnews.appboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.StartedServices;
import com.abc.abcnews.Waits;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.service.NewsItemDownloadService;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.util.NewsItemUtil;
import com.appboy.AppboyGcmReceiver;
import com.appboy.enums.inappmessage.ClickAction;
import com.appboy.models.InAppMessageModal;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pushes come as GCM would bring them, through the Appboy receiver (the c2dm route itself is the system's);
 * in-app messages as the Appboy SDK hands them to its manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PushAndInAppMessageTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    private static void push(String title, String text, String extraJson) {
        // In the intent, "t" carries the title (read back as the notification's EXTRA_TITLE), "a"
        // the text, and "extra" the JSON naming the message type and story guid.
        Intent push = new Intent(AppboyGcmReceiver.GCM_RECEIVE_INTENT_ACTION).putExtra("t", title).putExtra("a", text)
                .putExtra("extra", extraJson);
        new AppboyGcmReceiver().onReceive(AppHost.app(), push);
        AppHost.settle(500);
    }

    private static List<Notification> notifications() {
        // Returns every notification posted so far, as recorded by the shadow NotificationManager.
        return shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPushIsShownKeptInTheInboxAndOpensItsStory() throws Exception {
        AppHost.deck();
        push("Park plan approved", "The council voted tonight",
                "{\"messageType\":\"both\",\"newsItemGuid\":\"10001\",\"link\":\"story,10001\"}");

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Park plan approved", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The inbox holds one Alert row for the one push.
        try (Cursor inbox = AppHost.app().getContentResolver().query(Alert.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, inbox.getCount());
        }

        // Sending the content intent only records a start request; follow then launches the
        // activity it asked for.
        shown.get(0).contentIntent.send();
        AppHost.settle(500);
        Activity story = AppHost.follow();
        assertTrue(story instanceof NewsItemActivity);
        assertTrue(Waits.showsText(story, "City council approves riverside park plan", 10000));
    }

    @Test
    public void aLockScreenPushDownloadsItsStoryIntoTheDevicesStore() {
        AppHost.deck();
        // Precondition: story 10033 is not stored before the push arrives.
        assertNull(NewsItemUtil.getNewsItem(10033));
        push("Budget", "What the vote means", "{\"messageType\":\"lockscreen\",\"newsItemGuid\":\"10033\"}");
        // Robolectric records started services without running them, so exactly one
        // NewsItemDownloadService is run here, and it saves the story.
        assertEquals(1, StartedServices.run(NewsItemDownloadService.class));
        assertEquals("Analysis: what the budget vote means", NewsItemUtil.getNewsItem(10033).getTitle());
    }

    @Test
    public void anInAppMessagesButtonOpensItsTarget() {
        AppHost.deck();
        Map<String, String> extras = new HashMap<>();
        // The button URIs below are these key names, not links; each button's target is looked up
        // under its key.
        extras.put("appboydeeplinktarget_left", "category,politics");
        extras.put("appboydeeplinktarget_right", "story,10001");
        List<MessageButton> buttons = Arrays.asList(
                new MessageButton("Politics", ClickAction.URI, Uri.parse("appboydeeplinktarget_left")),
                new MessageButton("Read", ClickAction.URI, Uri.parse("appboydeeplinktarget_right")));
        AppboyInAppMessageManager.getInstance().addInAppMessage(
                new InAppMessageModal("The park plan passed", extras, ClickAction.NONE, null, buttons));
        AppHost.settle(500);

        android.app.AlertDialog message = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The second button appears as the dialog's positive button.
        assertEquals("Read", message.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        message.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(2000);
        assertTrue(!message.isShowing());
        Activity story = AppHost.follow();
        assertTrue(String.valueOf(story), story instanceof NewsItemActivity);
        assertTrue(Waits.showsText(story, "City council approves riverside park plan", 10000));
        // After the story, no further activity is requested; follow waits up to 3 s of real time
        // and then returns null.
        assertNull(AppHost.follow());
    }
}
