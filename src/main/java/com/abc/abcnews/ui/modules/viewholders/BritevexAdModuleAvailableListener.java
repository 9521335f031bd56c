package com.abc.abcnews.ui.modules.viewholders;

import com.abc.abcnews.model.Module;

/**
 * Callback that receives a Module once a Britevex ad module is available.
 */
public interface BritevexAdModuleAvailableListener {
    void onBritevexAdModuleAvailable(Module module);
}
