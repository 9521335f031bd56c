// Stand-in for the core library bundled in the Lanvalor ad SDK (not in the tree, not served): the
// screen area the app's content occupies, which ads keep within.
package lib.bundled.core.internal.view;

import android.graphics.Rect;

public class ContentFrame {
    private static Rect sFrame;

    public static synchronized void setFrame(Rect frame) {
        sFrame = frame == null ? null : new Rect(frame);
    }
}
