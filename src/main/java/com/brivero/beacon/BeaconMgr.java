package com.brivero.beacon;

import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;

import java.util.Map;

/**
 * The radio's usage beacons.
 */
public class BeaconMgr {
    private static final Log log = LogFactory.getLog(BeaconMgr.class);

    /**
     * When the current stream was asked for (ms), reported with the next track request; -1 when
     * it has been reported.
     */
    public static long totalStartTime = -1;

    /**
     * Records the named beacon with its parameters.
     */
    public static void trigger_static(String name, Map<String, String> params) {
        log.info("beacon: " + name + " " + params);
    }
}
