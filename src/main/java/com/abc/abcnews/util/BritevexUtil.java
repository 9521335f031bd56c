package com.abc.abcnews.util;

import com.abc.abcnews.adapters.TopStoriesModuleAdapter;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleRecyclerViewType;

/**
 * Places the Britevex ad module in a module list.
 */
public class BritevexUtil {

    /**
     * The ad goes right after the first headline list row (at the top when there is none), once:
     * when the list already shows an ad, that row is redrawn with the new one.
     */
    public static void addBritevexAdModuleToTopStoriesAdapter(Module britevexAdModule, TopStoriesModuleAdapter adapter) {
        if (britevexAdModule == null || adapter == null) {
            return;
        }
        int existing = adapter.findPositionByType(ModuleRecyclerViewType.BRITEVEX_AD);
        if (existing > -1) {
            adapter.removeItemAtPosition(existing);
            adapter.setDataForBritevexAd(britevexAdModule, existing);
            return;
        }
        int headline = adapter.findHeadlineListTypeInSubset(0);
        adapter.setDataForBritevexAd(britevexAdModule, headline > -1 ? headline + 1 : 0);
    }
}
