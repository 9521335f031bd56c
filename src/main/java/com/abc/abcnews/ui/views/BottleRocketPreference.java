/*
 * Builds the settings row that shows the installed app version. When the preference framework asks
 * for the row's view, onCreateView inflates the layout, reads the version name from the package
 * manager, formats it into a string resource, sets a font from assets, and chooses background and
 * text colors based on whether dark theme is enabled.
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.util.AbcNewsUtil;

public class BottleRocketPreference extends Preference {

    private View mRoot;

    public BottleRocketPreference(Context context) {
        super(context, null);
    }

    public BottleRocketPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

       LayoutInflater inflater = LayoutInflater.from(getContext());
       mRoot = inflater.inflate(R.layout.pref_bottlerocket, parent, false);

       // Stays empty if the package lookup fails, so the row then shows the string resource with
       // an empty version.
       String version = "";
       try {
           version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
       } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
       }

       TextView versionName = (TextView) mRoot.findViewById(R.id.app_version);
       versionName.setText(getContext().getString(R.string.setting_app_version, version));

       // The font is loaded from assets again each time the view is created.
       Typeface proximaNovaRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/ProximaNova-Regular.otf");
       versionName.setTypeface(proximaNovaRegular);

       boolean isDarkTheme = AbcNewsUtil.isDarkThemeEnabled(getContext());

       // Dark theme gives a dark background with white text; otherwise the two colors are swapped.
       mRoot.setBackgroundColor(getContext().getResources().getColor(isDarkTheme ? R.color.dark_theme_background : R.color.white));
       versionName.setTextColor(getContext().getResources().getColor(isDarkTheme ? R.color.white : R.color.dark_theme_background));

       return mRoot;
    }

}
