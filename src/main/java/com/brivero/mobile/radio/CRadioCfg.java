package com.brivero.mobile.radio;

import com.brivero.global.Global;
import com.brivero.utils.PathUtils;

/**
 * The player's configuration: where the device's public certificate is kept.
 */
public class CRadioCfg {
    private static CRadioCfg sInstance;

    public static synchronized CRadioCfg getInstance() {
        if (sInstance == null) {
            sInstance = new CRadioCfg();
        }
        return sInstance;
    }

    /**
     * The device's public certificate, beside the radio's other files (the private one is
     * Global.getPrivateNpcFile()).
     */
    public String getCertificateFile() {
        return PathUtils.add(Global.getBriveroDir(), "npc.pub");
    }
}
