/*
 * Category header that restyles its title on each bind: ProximaNova bold from assets, the black
 * colour resource and all-caps display.
 */
package com.abc.abcnews.settings.localization;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.abc.abcnews.R;

public class AbcPreferenceCategory extends PreferenceCategory {

    public AbcPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbcPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView titleTextview = (TextView) view.findViewById(android.R.id.title);

        Typeface proximaBold = Typeface.createFromAsset(view.getContext().getAssets(),
                "fonts/ProximaNova-Bold.otf");
        titleTextview.setTypeface(proximaBold);
        titleTextview.setTextColor(getContext().getResources().getColor(R.color.black));
        // setAllCaps only changes how the title is drawn; the category's stored title text keeps
        // its original case.
        titleTextview.setAllCaps(true);
    }
}
