/*
 * Shows headline-list items exactly like its parent, except that each bind gives the container the
 * morning daypart background.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.view.View;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.Module;

import java.util.List;

@Deprecated
public class DaypartMorningItemViewHolder extends HeadlineListViewHolder {

    public DaypartMorningItemViewHolder(Context context, View itemView, List<Module> modulesList, Section section) {
        super(context, itemView, modulesList, section);
    }

    @Override
    public void onBind(Module module) {
        super.onBind(module);
        // This runs after super.onBind, so it replaces any background the parent's bind set on the
        // container.
        container.setBackgroundResource(R.drawable.daypart_morning_item_background_selector);
    }
}
