/*
 * Opens a screen titled with a module's display name and fills its single fragment slot with
 * either a section view or a shows view. The two openActivity overloads put the module, and
 * optionally a section, into the intent extras. onCreate reads them back and picks the fragment by
 * whether a section extra is present.
 */
package com.abc.abcnews.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.originalsAndShows.ShowsFragment;

import java.io.Serializable;

/**
 * Module-specified film strip screen.
 *
 * Hosts a {@link SectionFragment} when a section is given, otherwise a {@link ShowsFragment}
 * for the module.
 */
public class FilmStripActivity extends BaseNewsItemActivity
{
    /**
     * Extra keys written by both openActivity overloads and read back in onCreate.
     */
    private static final String MODULE_TAG = "ref_tag";
    private static final String SECTION_TAG = "section_tag";

    /**
     * Does nothing when context is null. Without a section extra, onCreate shows the module's
     * shows fragment.
     */
    public static void openActivity(final Context context, final Module module) {
        if (context != null) {
            Intent intent = new Intent(context, FilmStripActivity.class);
            intent.putExtra(MODULE_TAG, module);
            context.startActivity(intent);
        }
    }

    public static void openActivity(final Context context, final Module module
            , final Section section) {

        if (context != null) {
            Intent intent = new Intent(context, FilmStripActivity.class);
            intent.putExtra(MODULE_TAG, module);
            intent.putExtra(SECTION_TAG, section);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.film_strip_activity_layout);

        // Read through getSerializableExtra, so a missing extra yields null, and the instanceof
        // checks below reject values of the wrong type.
        Serializable moduleObj = getIntent().getSerializableExtra(MODULE_TAG);
        Serializable sectionObj = getIntent().getSerializableExtra(SECTION_TAG);

        if (moduleObj instanceof Module) {
            Module module = ((Module) moduleObj);
            setActionBarTitle(module.getDisplayName());

            // When the module is missing, or a section extra is present but is not a Section, no
            // fragment is added and the container stays empty.
            if (sectionObj instanceof Section) {
                openSectionFragment(((Section) sectionObj), module);
            }
            else if (sectionObj == null) {
                openShowFragment(module);
            }
        }
    }

    /**
     * replace swaps out whatever fragment currently occupies film_strip_fragment.
     */
    private void openSectionFragment(final Section section, final Module module) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.film_strip_fragment, SectionFragment.newInstance(section, module))
                .commit();
    }

    private void openShowFragment(final Module module) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.film_strip_fragment, ShowsFragment.newInstance(module))
                .commit();
    }
}
