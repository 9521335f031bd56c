// Stand-in for Romain Guy's ViewServer (not served), which lets the Hierarchy Viewer inspect the
// windows of a debuggable app: it keeps the registered windows and the focused one; it opens no
// socket.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ViewServer {

    private static ViewServer sServer;

    private final List<Activity> mWindows = new ArrayList<>();
    private Activity mFocusedWindow;

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public synchronized void addWindow(Activity activity) {
        if (!mWindows.contains(activity)) {
            mWindows.add(activity);
        }
    }

    public synchronized void removeWindow(Activity activity) {
        mWindows.remove(activity);
        if (mFocusedWindow == activity) {
            mFocusedWindow = null;
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        mFocusedWindow = activity;
    }
}
