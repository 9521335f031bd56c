/*
 * Binds Britevex ad modules into a list row: the constructor keeps the row's view, and onBind asks
 * a BritevexAdModule's Britevex object to put its creative into that view.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.view.View;

import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.modules.BritevexAdModule;
import com.britevex.sdk.BasicAdView;

import java.util.List;

/**
 * Class to render Britevex ads
 */
public class BritevexAdModuleViewHolder extends BaseModuleViewHolder {

    private View mItemView;

    public BritevexAdModuleViewHolder(Context context, View itemView, List<Module> modules, Section section) {
        super(context, itemView, modules, section);

        mItemView = itemView;
    }

    @Override
    public void onBind(Module module) {
        // Null or non-Britevex modules are skipped and leave the view unchanged.
        if (module != null && module instanceof BritevexAdModule) {
            // The creative is placed only when the row's own view is a BasicAdView; any other view
            // type is left unchanged.
            if (mItemView != null && mItemView instanceof BasicAdView) {
                ((BritevexAdModule) module).getBritevex().putCreativeIntoAdView((BasicAdView) mItemView);
            }
        }
    }
}
