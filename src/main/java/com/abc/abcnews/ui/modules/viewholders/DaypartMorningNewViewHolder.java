package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.modules.ReadLessCallback;

import java.util.List;

public class DaypartMorningNewViewHolder extends TheLatestMainViewHolder {

    @Bind(R.id.the_latest_circle) TextView theLatestCircleView;
    @Bind(R.id.the_latest_parent_container) RelativeLayout parentContainer;

    /**
     * The UI in this VH is the same as {@link TheLatestMainViewHolder} - but with a different
     * background in the parent container, and a different circle background
     */
    public DaypartMorningNewViewHolder(Context context, View view, List<Module> modules, Section parentSection, ReadLessCallback readLessCallback) {
        super(context, view, modules, parentSection, readLessCallback);
        // Must run before the two background calls below, which use the fields it binds.
        ButterKnife.bind(this, view);
        theLatestCircleView.setBackgroundResource(R.drawable.module_daypart_morning_circle);
        parentContainer.setBackgroundResource(R.color.daypart_morning_item_background);
    }
}
