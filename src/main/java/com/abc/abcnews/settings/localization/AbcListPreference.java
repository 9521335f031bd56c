/*
 * List preference whose bound row shows its title and summary in the ProximaNova regular asset
 * font, with the title coloured black.
 */
package com.abc.abcnews.settings.localization;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.abc.abcnews.R;

public class AbcListPreference extends ListPreference {

    public AbcListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView titleTextview = (TextView) view.findViewById(android.R.id.title);
        // Both views come from the platform's standard preference ids, so a layout without
        // android.R.id.summary leaves this null and the setTypeface call below throws.
        TextView summaryTextview = (TextView) view.findViewById(android.R.id.summary);


        Typeface proximaRegular = Typeface.createFromAsset(view.getContext().getAssets(),
                "fonts/ProximaNova-Regular.otf");

        titleTextview.setTypeface(proximaRegular);
        summaryTextview.setTypeface(proximaRegular);
        // Only the title gets the black colour; the summary keeps the theme's colour.
        titleTextview.setTextColor(getContext().getResources().getColor(R.color.black));
    }
}
