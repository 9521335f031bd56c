package com.torlator.ui.brfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView of the toolkit's typography; the typeface is set by the code or style that uses it.
 */
public class BRFontTextView extends TextView {

    public BRFontTextView(Context context) {
        super(context);
    }

    public BRFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BRFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
