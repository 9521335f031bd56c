/*
 * Replaces the font of each instance, right after the superclass has applied the layout's
 * attributes, with one of two Typefaces loaded from the assets on first use and shared by all
 * instances through static fields. The bold or regular face is picked from the typeface the
 * attributes left behind.
 */
package com.abc.abcnews.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app font (ProximaNova, from the assets), keeping the bold style the layout
 * asks for. Without the font asset it keeps the system font.
 */
public class AbcTextView extends TextView {

    private static final String FONT_REGULAR = "fonts/ProximaNova-Regular.otf";
    private static final String FONT_BOLD = "fonts/ProximaNova-Bold.otf";

    private static Typeface sRegular;
    private static Typeface sBold;
    private static boolean sLoaded;

    public AbcTextView(Context context) {
        super(context);
        applyAppFont();
    }

    public AbcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAppFont();
    }

    public AbcTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAppFont();
    }

    private void applyAppFont() {
        // Layout editor previews skip asset loading and keep the attributes' font.
        if (isInEditMode()) {
            return;
        }
        loadFonts(getContext());
        Typeface current = getTypeface();
        // Only the bold flag of the layout's typeface is kept; its other style bits are not
        // carried over to the new face.
        boolean bold = current != null && current.isBold();
        Typeface font = bold ? sBold : sRegular;
        if (font != null) {
            setTypeface(font);
        }
    }

    private static synchronized void loadFonts(Context context) {
        if (!sLoaded) {
            // Set before loading, so a missing asset is not tried again; that face then stays null
            // and the system font stays.
            sLoaded = true;
            sRegular = createFromAsset(context, FONT_REGULAR);
            sBold = createFromAsset(context, FONT_BOLD);
        }
    }

    private static Typeface createFromAsset(Context context, String path) {
        try {
            return Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
        } catch (RuntimeException e) {
            // the font is not packaged
            return null;
        }
    }
}
