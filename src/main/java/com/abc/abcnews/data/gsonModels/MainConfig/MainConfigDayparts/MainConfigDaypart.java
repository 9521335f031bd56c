package com.abc.abcnews.data.gsonModels.MainConfig.MainConfigDayparts;

import com.abc.abcnews.util.AbcNewsUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Represents a daypart, which is a day of the week, with a schedule contained in it
 */
public class MainConfigDaypart {

    // Used when converting from the key of days to calendar object's day
    private static final int[] CALENDAR_DAYS = { Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
            Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };
    /**
     * isDefault must parse to this number for the daypart to count as default.
     */
    private static final int IS_DEFAULT_VALUE = 1;
    // Valid Keys for the day of week
    private static final String[] JSON_DAYS = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday",
            "saturday" };

    /**
     * Converts from the key string (e.g. "sunday") to the day of the week from Calendar (e.g. Calendar.MONDAY)
     *
     * @param dayName
     *            The day string to convert to the Calendar day
     * @return the day from Calendar instance, or -1 if the key is unknown
     */
    public static int mapStringDayToCalendarDay(String dayName) {
        // Stays -1 when no key matches, including a null or differently cased name, because equals
        // is an exact match.
        int dayFromCalendar = -1;
        // JSON_DAYS and CALENDAR_DAYS are matched by index, so both arrays must keep the same
        // order and length.
        for (int i = 0; i < JSON_DAYS.length; i++) {
            if (JSON_DAYS[i].equals(dayName)) {
                dayFromCalendar = CALENDAR_DAYS[i];
            }
        }
        return dayFromCalendar;
    }

    // The day of the week
    @SerializedName("day")
    private String day;

    // The id of this daypart
    @SerializedName("id")
    private String id;

    // Whether this daypart is default or not.  Set to String for lenient parsing purposes.
    @SerializedName("isDefault")
    private String isDefault;

    // The schedule of Dayparts associated with this day
    @SerializedName("schedule")
    private List<MainConfigDaypartSchedule> schedule = new ArrayList<MainConfigDaypartSchedule>();

    /**
     * Gets the day of week given by this daypart.
     *
     * @return the day of week, given by the key string
     */
    public String getDay() {
        return day;
    }

    /**
     * Gets the id of this daypart
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /***
     * Gets the daypart schedule associated with this day of week.
     *
     * @return a list of schedules
     */
    public List<MainConfigDaypartSchedule> getSchedule() {
        return schedule;
    }

    /**
     * Returns whether this daypart is default or not
     *
     * @return whether this daypart is default
     */
    public boolean isDefault() {

        // Check if the default number matches the expectation
        if (IS_DEFAULT_VALUE == AbcNewsUtil.parseInt(isDefault, IS_DEFAULT_VALUE)) {
            // Reached when the parsed value, or the fallback of 1 that parseInt is given, equals
            // IS_DEFAULT_VALUE.
            return true;
        } else {
            return false;
        }

    }

}
