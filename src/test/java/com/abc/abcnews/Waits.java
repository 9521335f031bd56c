package com.abc.abcnews;

import android.app.Activity;

/** Waits, as a user looks at a screen until its content is in, for work on background threads. */
public final class Waits {

    private Waits() {
    }

    /** True once the activity shows the text; gives up after the given time (real time, as the background threads work in it). */
    public static boolean showsText(Activity activity, String text, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (AppHost.texts(activity.getWindow().getDecorView()).contains(text)) {
                return true;
            }
            AppHost.settle(200);
        }
        return AppHost.texts(activity.getWindow().getDecorView()).contains(text);
    }
}
