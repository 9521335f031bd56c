package com.abc.abcnews;

import android.app.Activity;

/** Waits, as a user looks at a screen until its content is in, for work on background threads. */
public final class Waits {

    private Waits() {
    }

    /** True once the activity shows the text; gives up after about the given time of the app's clock. */
    public static boolean showsText(Activity activity, String text, long millis) {
        for (long t = 0; t < millis; t += 200) {
            if (AppHost.texts(activity.getWindow().getDecorView()).contains(text)) {
                return true;
            }
            AppHost.settle(200);
        }
        return AppHost.texts(activity.getWindow().getDecorView()).contains(text);
    }
}
