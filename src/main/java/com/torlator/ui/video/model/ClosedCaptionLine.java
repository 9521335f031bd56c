package com.torlator.ui.video.model;

/**
 * One timed line of closed captions: shown from its start time for its duration. Times arrive as
 * timed-text clock values ("00:00:01.500", "00:01:02", "1.5s", "250ms") and are kept in
 * milliseconds; a value that cannot be read counts as 0.
 */
public class ClosedCaptionLine {
    private int mStartTimeMs;
    private int mDurationMs;
    private String mCaptionText;

    public void setStartTime(String startTime) {
        mStartTimeMs = parseClockTime(startTime);
    }

    public void setDuration(String duration) {
        mDurationMs = parseClockTime(duration);
    }

    public void setCaptionText(String captionText) {
        mCaptionText = captionText;
    }

    public String getCaptionText() {
        return mCaptionText;
    }

    /** True while the line is on screen at the given position (ms). */
    public boolean isShownAt(int positionMs) {
        return positionMs >= mStartTimeMs && positionMs < mStartTimeMs + mDurationMs;
    }

    static int parseClockTime(String value) {
        if (value == null) {
            return 0;
        }
        String time = value.trim();
        try {
            if (time.endsWith("ms")) {
                return (int) Double.parseDouble(time.substring(0, time.length() - 2));
            }
            if (time.endsWith("s")) {
                return (int) (Double.parseDouble(time.substring(0, time.length() - 1)) * 1000);
            }
            String[] parts = time.split(":");
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return (int) Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
