// Stand-in for the support library's MediaRouteButton (mediarouter-v7, not served): the action bar
// button that lists cast routes. It draws nothing of its own; the cast manager hides it when it
// has no routes to offer.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
