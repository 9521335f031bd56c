/*
 * Counts item views that match server-configured events and acts once a count reaches the event's
 * threshold. The counts live in the "abc_news" SharedPreferences. recordEvent checks each
 * configured event against the item's analytics JSON using a video matcher and a story/slideshow
 * matcher. A match feeds two counters: one per active Google Now user, which starts
 * GoogleNowActivityRecorderService, and one shared counter, which subscribes to an Appboy tag.
 * recordRadioEvent does the same for the fixed name "radioListener". notifyRecordingSuccess is the
 * call that resets a user's Google Now counter and stamps the radio time the rate limit reads.
 */
package com.abc.abcnews.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.Event;
import com.abc.abcnews.data.EventsConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.service.GoogleNowActivityRecorderService;
import com.abc.abcnews.util.AbcPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will be called to update current counter for Google Now/Appboy events
 */
public class EventActivityTracker {
    public static final String TAG = EventActivityTracker.class.getCanonicalName();

    public static void recordEvent(Context context, String jsonData) {
        Log.d(TAG, "Checking event to record");

        EventsConfig eventsConfig;
        try {
            // Any failure reading the config, such as a null main config, ends the call silently,
            // before anything is counted.
            eventsConfig = WebConfigurationManager.getInstance().getMainConfig().events;
        } catch (Exception ex) {
            return;
        }

        if (eventsConfig == null || eventsConfig.getEvents() == null) {
            Log.d(TAG, "eventConfig is null");
            return;
        }

        for (Event event : eventsConfig.getEvents()) {
            // This is parsed before the match check, so every event needs a numeric threshold. A
            // non-numeric one throws NumberFormatException, which is caught here and skips that
            // event.
            int threshold;
            try {
                threshold = Integer.parseInt(event.eventThreshold);
            } catch (NumberFormatException ex) {
                continue;
            }

            // An event counts if either matcher accepts the JSON. Both matchers look the event up
            // again by id in the current config.
            if (!isCandidateForRecording(event.id, jsonData)) continue;

            // A matched event with no collection platforms gets no names to count under, so it is
            // skipped.
            if (event.collectionPlatforms == null) continue;

            //update Google Now collection counter
            sendEventToGoogleNowServer(context, event.collectionPlatforms.gnowEventName, threshold);
            //update Appboy counter
            setAppboyCustomAttribute(context, event.collectionPlatforms.pushTagName, threshold);
        }
    }

    public static void recordRadioEvent(Context context) {
        // Radio uses a fixed threshold of 3 rather than a configured one.
        int threshold = 3;

        //only record radio event every 3 minutes at most
        long lastEventRecordedTime = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE).getLong("last_radio_event_recorded", 0L);
        // The stored time defaults to 0, so before any recorded success this check always passes.
        // Only notifyRecordingSuccess writes the stamp, so the 3-minute limit counts from the last
        // successful Google Now recording, not from the last call here.
        if (System.currentTimeMillis() - lastEventRecordedTime < 180000L) { //3 minutes = 180000 msecs
            return;
        }

        //update Google Now collection counter
        sendEventToGoogleNowServer(context, "radioListener", threshold);
        //update Appboy counter
        setAppboyCustomAttribute(context, "radioListener", threshold);
    }

    private static boolean isCandidateForRecording(String eventId, String jsonData) {
        // Null inputs never match, which also keeps the JSON parsing below from seeing null.
        if (eventId == null || jsonData == null) return false;
        if (isCandidateForRecordingVideo(eventId, jsonData) || isCandidateForRecordingSlideshowOrStory(eventId, jsonData)) return true;
        return false;
    }

    /**
     * Story/slideshow matcher. All four "abcn:analytics-*" keys must be present, or getString
     * throws and the result is false. The content type and the action compare case-insensitively.
     * A non-blank configured section must equal the channel or prop5 value exactly, with case. For
     * example, section "US" against channel "us" fails here but would pass in the video matcher.
     */
    private static boolean isCandidateForRecordingSlideshowOrStory(String eventId, String jsonData) {
        try {
            EventsConfig eventsConfig = WebConfigurationManager.getInstance().getMainConfig().events;

            JSONObject json = new JSONObject(jsonData);
            Event event = eventsConfig.getEventById(eventId);

            String contentType = json.getString("abcn:analytics-prop4");
            String contentSection = json.getString("abcn:analytics-channel");
            String videoLocation = json.getString("abcn:analytics-prop5");
            String action = json.getString("abcn:analytics-events");

            if (!contentType.equalsIgnoreCase(event.contentType)) return false;
            if (event.contentSection != null && !event.contentSection.trim().isEmpty() && !event.contentSection.equals(contentSection) && !event.contentSection.equals(videoLocation)) return false;
            if (event.event.equalsIgnoreCase(action)) return true;

        } catch (JSONException ex) {
            return false;
        } catch (Exception ex) {
            // Any other exception, such as a null field on the looked-up event, is logged and
            // treated as no match.
            Log.d(TAG, ex.getMessage());
            return false;
        }
        return false;
    }

    /**
     * Video matcher. It reads the four "analytics-video_start-*" keys, so a story's JSON fails
     * here and falls to the other matcher. The section is compared with the channel and the player
     * location with prop18. Each check is case-insensitive and skipped when its configured value
     * is null or blank.
     */
    private static boolean isCandidateForRecordingVideo(String eventId, String jsonData) {
        try {
            EventsConfig eventsConfig = WebConfigurationManager.getInstance().getMainConfig().events;

            JSONObject json = new JSONObject(jsonData);
            Event event = eventsConfig.getEventById(eventId);

            String contentType = json.getString("analytics-video_start-prop4");
            String contentSection = json.getString("analytics-video_start-channel");
            String videoLocation = json.getString("analytics-video_start-prop18");
            String action = json.getString("analytics-video_start-events");

            if (!contentType.equalsIgnoreCase(event.contentType)) return false;
            if (event.contentSection != null && !event.contentSection.trim().isEmpty() && !event.contentSection.equalsIgnoreCase(contentSection)) return false;
            if (event.videoPlayerLocation != null && !event.videoPlayerLocation.trim().isEmpty() && !event.videoPlayerLocation.equalsIgnoreCase(videoLocation)) return false;
            if (event.event.equalsIgnoreCase(action)) return true;

        } catch (JSONException ex) {
            return false;
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            return false;
        }
        return false;
    }

    public static void notifyRecordingSuccess(Context context, String activityName, String userId) {
        // Only radio records a timestamp, which feeds recordRadioEvent's 3-minute limit.
        if (activityName.equals("radioListener")) {
            context.getSharedPreferences("abc_news", Context.MODE_PRIVATE).edit()
                    .putLong("last_radio_event_recorded", System.currentTimeMillis())
                    .commit();
        }
        // Resets only this user's Google Now counter. The shared Appboy counter resets itself when
        // it fires.
        setCount(context, activityName, userId, 0);
    }

    private static void sendEventToGoogleNowServer(Context context, String activityName, int threshold) {
        Set<String> users = AbcPreferences.getGoogleNowActiveUsers(context);

        // With no active users, nothing is counted at all, so counts made before a user activates
        // are never stored.
        if (users.isEmpty()) return;
        for (String userId : users) {
            int count = incrementCount(context, activityName, userId);

            // The counter is not reset here, so with threshold 3 it fires at 3, again at 4, 5 and
            // on, until notifyRecordingSuccess sets it back to 0.
            if (count >= threshold) {
                Log.d(TAG, "Recording Google Now activity for event id = " + activityName);

                //send the sample for this user id
                Intent intent = new Intent(context, GoogleNowActivityRecorderService.class);
                intent.putExtra("activityName", activityName);
                intent.putExtra("userID", userId);
                // Formatted in the device's default time zone with US digits, e.g. "2020-01-31
                // 14:05:09" style.
                intent.putExtra("createdAt", getCurrentDateStamp());
                context.startService(intent);
            }
        }
    }

    private static void setAppboyCustomAttribute(Context context, String attributeName, final int threshold) {
        // The empty user id makes one counter shared by all users, keyed just by the attribute
        // name.
        int count = incrementCount(context, attributeName, "");
        if (count >= threshold) {
            Log.d(TAG, "Setting Appboy customEvent: " + attributeName);
            // Resets before subscribing, so with threshold 3 it subscribes on the 3rd, 6th, 9th
            // matching call.
            setCount(context, attributeName, "", 0);
            NotificationUtils.subscribeToAppboy(context, attributeName);
        }
    }

    private static int incrementCount(Context context, String activityName, String userId) {
        // The key concatenates the name and user id with no separator, e.g.
        // "Google_now_tracking_counter_radioListener" for Appboy plus the user id for each Google
        // Now user.
        String key = "Google_now_tracking_counter_" + activityName + userId;
        SharedPreferences prefs = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        int value = prefs.getInt(key, 0) + 1;
        // commit writes synchronously, so the next read in the same loop sees the new value.
        prefs.edit().putInt(key, value).commit();
        return value;
    }

    private static void setCount(Context context, String activityName, String userId, int value) {
        String key = "Google_now_tracking_counter_" + activityName + userId;
        context.getSharedPreferences("abc_news", Context.MODE_PRIVATE).edit()
                .putInt(key, value)
                .commit();
    }

    private static int getCount(Context context, String activityName, String userId) {
        String key = "Google_now_tracking_counter_" + activityName + userId;
        return context.getSharedPreferences("abc_news", Context.MODE_PRIVATE).getInt(key, 0);
    }

    private static String getCurrentDateStamp() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date d = new Date();
        String formattedDate = df.format(d);
        return formattedDate;
    }
}
