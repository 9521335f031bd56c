// Stand-in for the FreeWheel AdManager SDK (not served).
package tv.freewheel.ad.interfaces;

public interface IConstants {
    int SLOT_OPTION_INITIAL_AD_STAND_ALONE();

    int ID_TYPE_CUSTOM();

    String EVENT_REQUEST_COMPLETE();

    String EVENT_ERROR();

    String EVENT_AD_LOADED();

    String EVENT_AD_CLOSE();

    String EVENT_SLOT_ENDED();
}
