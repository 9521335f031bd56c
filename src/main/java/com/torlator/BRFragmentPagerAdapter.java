package com.torlator;

import android.support.v4.app.Fragment;

/**
 * Pager of fragment pages. Each page gets a tag and is told when it becomes, or stops being, the
 * selected page.
 */
public class BRFragmentPagerAdapter {

    public interface PageFragment {
        void setPageTag(String tag);

        Fragment asFragment();

        boolean wasDettached();

        void onPageSelected();

        void onPageUnselected();

        void refresh();
    }
}
