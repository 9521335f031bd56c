// Stand-in for the FreeWheel AdManager SDK (not served): the names of events, options and id types.
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

class Constants implements IConstants {
    static final Constants INSTANCE = new Constants();

    @Override public int SLOT_OPTION_INITIAL_AD_STAND_ALONE() { return 0; }
    @Override public int ID_TYPE_CUSTOM() { return 0; }
    @Override public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
    @Override public String EVENT_ERROR() { return "error"; }
    @Override public String EVENT_AD_LOADED() { return "adLoaded"; }
    @Override public String EVENT_AD_CLOSE() { return "adClose"; }
    @Override public String EVENT_SLOT_ENDED() { return "slotEnded"; }
}
