package com.abc.abcnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for services: Robolectric records the services the app starts without running them, so they
 * are run here as the system would, each started service created and handed its intent.
 */
public final class StartedServices {

    private StartedServices() {
    }

    /**
     * Runs the services of the given types started so far (and those they start), in order; the other started
     * services are left out. Returns how many ran.
     */
    @SafeVarargs
    public static int run(Class<? extends Service>... types) {
        java.util.List<Class<? extends Service>> wanted = java.util.Arrays.asList(types);
        int count = 0;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                if (!wanted.contains(type)) {
                    continue;
                }
                count++;
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
                } else {
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return count;
    }
}
