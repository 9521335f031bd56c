// Stand-in for the Uplynk player SDK (not served): how captions are drawn. The stand-in player
// keeps it but draws no captions.
package com.uplynk.media;

import android.graphics.Typeface;

public class CaptionStyle {
    public int textColor;
    /** Percent of the normal size. */
    public int textSize = 100;
    public int edgeType;
    public Typeface typeface;
    public int backgroundColor;
    public int windowColor;
}
