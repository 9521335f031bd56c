// Stand-in for the FreeWheel AdManager SDK (not served): one ad request and its slots.
package tv.freewheel.ad.interfaces;

import android.app.Activity;

public interface IAdContext {
    IConstants getConstants();

    void setProfile(String profile, String defaultTemporalSlotProfile, String defaultVideoPlayerSlotProfile,
                    String defaultSiteSectionSlotProfile);

    void setSiteSection(String customId, int randomNumber, int networkId, int idType, int fallbackId);

    void setVideoAsset(String customId, double duration, String location, boolean autoPlay, int randomNumber,
                       int networkId, int idType, int fallbackId);

    void addVideoPlayerNonTemporalSlot(String customId, String adUnit, int width, int height, String slotProfile,
                                       boolean acceptCompanion, String acceptContentType, String acceptPrimaryContentType,
                                       int initialAdOption, String compatibleDimensions);

    void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height, String slotProfile,
                                       boolean acceptCompanion, String acceptContentType, String acceptPrimaryContentType,
                                       int initialAdOption, String compatibleDimensions);

    void addKeyValue(String key, String value);

    void setActivity(Activity activity);

    void addEventListener(String eventType, IEventListener listener);

    void submitRequest(double timeoutSeconds);

    /** null when the response has no slot with this id. */
    ISlot getSlotByCustomId(String customId);
}
