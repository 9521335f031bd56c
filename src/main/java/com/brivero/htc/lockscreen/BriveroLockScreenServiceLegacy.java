/*
 * Deprecated lock-screen service whose engine factory returns a remote engine that creates no
 * view. Its onCreateView always returns null, so the service supplies no layout of its own.
 */
package com.brivero.htc.lockscreen;

import android.content.Context;
import android.view.View;

import com.htc.lockscreen.idlescreen.IdleScreenEngine;
import com.htc.lockscreen.idlescreen.IdleScreenService;

@Deprecated
public class BriveroLockScreenServiceLegacy extends IdleScreenService
{
    @Override
    public IdleScreenEngine onCreateEngine()
    {
        return new IdleScreenRemoteEngine(this);
    }
    private static class IdleScreenRemoteEngine extends RemoteEngine
    {
        protected IdleScreenRemoteEngine(IdleScreenService screenService)
        {
            super(screenService);
        }
        @Override
        public View onCreateView(Context context)
        {
            return null;
        }
    }
}
