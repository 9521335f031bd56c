/*
 * A fallback module holder that keeps the views it was built with and ignores the module on every
 * bind.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.view.View;

import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.Module;

import java.util.List;

public class DefaultModuleViewHolder extends BaseModuleViewHolder {

    public DefaultModuleViewHolder(Context context, View view, List modules, Section section) {
        super(context, view, modules, section);
    }

    @Override
    public void onBind(Module dataModule) {
        // Do nothing.
    }
}
