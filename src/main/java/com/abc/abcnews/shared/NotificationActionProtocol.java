package com.abc.abcnews.shared;

/**
 * Defines the information regarding the actions the watch can ask the application to perform on its behalf.
 */
public class NotificationActionProtocol {
    /**
     * Defines the keys used in the JSON breadcrumb being sent between the watch and handheld.
     * IMPORTANT:  Make sure to strictly define the values for these keys via the following format:
     *
     *      MyKeyName("JsonKeyValue")
     *
     * DO NOT set values based on the camel case value that we've created for the code.
     * DO NOT set values based on an algorithmic result.
     */
    public enum JsonKeys {
        /**
         * Each constant carries its wire string explicitly. Renaming a constant leaves the
         * protocol unchanged, but editing a string breaks the other side. Guid maps to lower-case
         * "guid", unlike the rest.
         */
        NotificationAction("NotificationAction"),   //The nested JSON object with the name of NotificationAction indicates the action
                                                    //associated with this JSON breadcrumb
        Guid("guid"),                               //The unique identifier associated with a JSON breadcrumb.
        NotificationId("NotificationId"),           //The unique identifier associated with the notification.
        IsSuccess("IsSuccess"),                     //Indicates whether or not the request was successfully processed.
        Analytics("Analytics"),
        MessageId("MessageId"),
        SectionTitle("SectionTitle"),
        StatusCode("StatusCode");

        private final String name;

        JsonKeys(String name){
            this.name = name;
        }

        /**
         * Returns the wire key. name() still returns the constant's name, and valueOf() matches
         * constant names, not wire strings.
         */
        public String toString(){
            return this.name;
        }
    }

    /**
     * Enumerates the actions that the watch can ask the handheld to perform on its behalf.
     * IMPORTANT:  Make sure to strictly define the values for these actions via the following format:
     *
     *      MyActionName("MyActionValue")
     *
     * DO NOT set values based on the camel case value that we've created for the action.
     * DO NOT set values based on an algorithmic result.
     */
    public enum NotificationActions
    {
        /**
         * The watch and the handheld must both use exactly these strings, so a new action has to
         * be added on both sides.
         */
        SaveAndFollow("SaveAndFollow"),
        Share("Share"),
        OpenOnDevice("OpenOnDevice"),
        Acknowledgement("Acknowledgement"),
        OpenRichPushMessage("OpenRichPushMessage"),
        ShareRichPushMessage("ShareRichPushMessage"),
        DeleteRichPushNotification("DeleteRichPushNotification"),
        DownloadWearFeed("DownloadWearFeed"),
        TrackPageView("TrackPageView"),
        DataResponseMessage("DataResponseMessage");

        private final String name;

        NotificationActions(String name){
            this.name = name;
        }

        public String toString(){
            return this.name;
        }
    }
}
