package com.abc.abcnews.data.gsonModels.MainConfig.MainConfigDayparts;

import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * The daypart schedule for a daypart on one day
 */
public class MainConfigDaypartSchedule {

    /**
     * Matched case-sensitively against the text after the colon, so "PM" in capitals is not
     * treated as afternoon.
     */
    private static final String KEY_PM = "pm";
    private static final int MIDNIGHT_NOON_HACK = 12; // 12AM == 0, 12PM == 12
    private static final int MINUTES_IN_HOUR = 60;
    private static final int SECONDS_IN_MINUTE = 60;

    /**
     * Gets the seconds since midnight, given the time stamp
     *
     * @param timeStamp
     *            the String in the format { 12:00am, 1:30pm, ... }
     * @return the number of seconds, or -1 on failure
     */
    private static int toSeconds(String timeStamp) {

        // Split in to 12:30pm -> { 12, 30pm }
        String[] tokens = timeStamp.split(":");

        int hour = 0;
        int minutes = 0;

        // Initialize in a try-catch block
        {
            // NumberFormat.parse reads only the leading number, so "30pm" gives 30 and the suffix
            // is ignored; digits follow the default locale.
            try {

                // Parse the number for the minutes
                minutes = NumberFormat.getInstance().parse(tokens[1]).intValue();

                // Parse the hours
                hour = NumberFormat.getInstance().parse(tokens[0]).intValue();

                // Twelve is midnight in this format
                if (hour == MIDNIGHT_NOON_HACK) {
                    // 12 drops to 0 first, so "12:00am" is 0 and "12:15pm" becomes 12 after the
                    // afternoon shift.
                    hour = 0;
                }

                // Shift afternoon hours onto the 24 hour clock
                boolean isPM = tokens[1].contains(KEY_PM);
                if (isPM) {
                    // Example: "1:30pm" gives 13 * 3600 + 30 * 60 = 48600 seconds.
                    hour += 12;
                }

            } catch (ParseException e) {

                // Debug
                e.printStackTrace();

                // Failure
                return -1;
            }

        }

        // Get the total seconds
        int totalSeconds = ((hour * MINUTES_IN_HOUR) * SECONDS_IN_MINUTE) + (minutes * SECONDS_IN_MINUTE);

        return totalSeconds;
    }

    // The end time
    @SerializedName("endTime")
    private String endTime;

    // The start time
    @SerializedName("startTime")
    private String startTime;

    // The URL Associated with this Daypart Schedule and time frame
    @SerializedName("url")
    private String url;

    /**
     * Gets the end time in seconds since midnight
     *
     * @return the seconds since midnight, for the end time
     */
    public int getEndTime() {

        // Parsed again on every call, giving -1 when parsing fails.
        return toSeconds(endTime);
    }

    /**
     * Gets the start time in seconds since midnight
     *
     * @return the seconds since midnight, for the start
     */
    public int getStartTime() {

        return toSeconds(startTime);
    }

    /**
     * Gets the url associated with this schedule
     *
     * @return The url associated with this time frame
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns whether the particular time is during the schedule
     *
     * @param hours
     *            the hours on a 24 hour clock
     * @param minutes
     *            the minutes
     *
     * @return whether it is during this schedule
     */
    public boolean isDuring(int hours, int minutes) {

        // Get the total seconds
        int totalSeconds = ((hours * MINUTES_IN_HOUR) * SECONDS_IN_MINUTE) + (minutes * SECONDS_IN_MINUTE);

        // Failed, just return false
        if (totalSeconds < 0) {
            // Only negative hours or minutes reach this.
            return false;
        }

        // Start is inclusive and end exclusive, so an end of -1, or any end not after the start,
        // matches no time.
        return totalSeconds >= getStartTime() && totalSeconds < getEndTime();
    }
}
