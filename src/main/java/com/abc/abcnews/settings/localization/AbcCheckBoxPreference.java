/*
 * Checkbox preference that, each time its row view is bound, sets the title to the ProximaNova
 * regular font from assets and to the black colour resource. The checkbox and summary keep their
 * default style.
 */
package com.abc.abcnews.settings.localization;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.abc.abcnews.R;

public class AbcCheckBoxPreference extends CheckBoxPreference {

    public AbcCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbcCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbcCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView titleTextview = (TextView) view.findViewById(android.R.id.title);


        // The typeface is created from the asset on every bind and is not cached between rows.
        Typeface proximaRegular = Typeface.createFromAsset(view.getContext().getAssets(),
                "fonts/ProximaNova-Regular.otf");
        titleTextview.setTypeface(proximaRegular);
        titleTextview.setTextColor(getContext().getResources().getColor(R.color.black));
    }
}
