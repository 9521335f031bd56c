package com.abc.abcnews.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/**
 * Helpers for the app's home screen widgets.
 */
public class WidgetUtils {

    /**
     * Asks the app's widgets to redraw, e.g. after the alert center changed.
     */
    public static void invokeAppWidgetUpdate(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
