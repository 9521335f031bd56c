// Stand-in for the Outbrain Android SDK (not served): the "powered by Outbrain" label; it only
// remembers the widget it was registered for.
package com.outbrain.OBSDK.Viewability;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OBTextView extends TextView {
    private String mWidgetId;
    private String mUrl;

    public OBTextView(Context context) {
        super(context);
    }

    public OBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OBTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWidget(String widgetId, String url) {
        mWidgetId = widgetId;
        mUrl = url;
    }
}
