/*
 * Holds mutable caption appearance settings; the defaults give white monospace text on a black
 * background, with no edge effect and a window color of 0.
 */
package com.evtetec.datg.walkman.model

import android.graphics.Color
import android.graphics.Typeface

data class CaptionStyle (
    var textColor: Int = Color.WHITE,
    var textSize: Int = TEXT_SIZE_NORMAL,
    var edgeType: EdgeType = EdgeType.NONE,
    var typeface: Typeface = Typeface.MONOSPACE,
    var backgroundColor: Int = DEFAULT_BACKGROUND_COLOR,
    var windowColor: Int = 0) {

    enum class EdgeType {
        NONE,
        DROP_SHADOW,
        RAISED,
        DEPRESSED,
        UNIFORM
    }

    companion object {
        /**
         * Size constants scale around TEXT_SIZE_NORMAL of 100, from 50 up to 200.
         */
        const val TEXT_SIZE_NORMAL = 100
        const val TEXT_SIZE_SMALL = 75
        const val TEXT_SIZE_XSMALL = 50
        const val TEXT_SIZE_LARGE = 150
        const val TEXT_SIZE_XLARGE = 200

        const val DEFAULT_BACKGROUND_COLOR = Color.BLACK

    }
}
