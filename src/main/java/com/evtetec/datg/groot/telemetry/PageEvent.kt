/*
 * Reports page telemetry for one network: the constructor stores the network name in the inherited
 * defaults, and click, pageView and pageExit each build a fresh EventProperties for a single call
 * and pass it to track. All three record page name, show, collection, campaign, three site-section
 * levels and a multitasking flag; pageView and pageExit add layout type and screen orientation,
 * and only pageView adds content ID. Nullable IDs are forwarded as given.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.EventProperties

class PageEvent(networkName: String) : TelemetryLogEvent("page_event", TelemetryEvent.Priority.LOW) {
    /**
     * Orientation is written as its lowercase value string, not the enum name.
     */
    enum class ScreenOrientation(val value: String) {
        PORTRAIT("portrait"),
        LANDSCAPE("landscape")
    }

    init {
        // A new EventProperties replaces any inherited defaults, so the network entry is the only
        // default this class sets.
        defaults = EventProperties()
        defaults?.put("network", networkName)
    }

    /**
     * click omits layout type and screen orientation, recording only the page context and whether
     * multitasking was on.
     */
    fun click(
        pageName: String,
        showId: String?,
        collectionId: String?,
        campaignId: String?,
        siteSectionL2: String,
        siteSectionL3: String,
        siteSectionL4: String,
        multitasking: Boolean
    ) {

        val properties = EventProperties().apply {
            put("event_type", "click")
            put("page_name", pageName)
            put("show_id", showId)
            put("collection_id", collectionId)
            put("campaign_id", campaignId)
            put("site_section_level2", siteSectionL2)
            put("site_section_level3", siteSectionL3)
            put("site_section_level4", siteSectionL4)
            put("multitasking", multitasking)
        }

        track(properties)
    }

    fun pageExit(
        pageName: String,
        showId: String?,
        collectionId: String?,
        layoutType: String?,
        campaignId: String?,
        siteSectionL2: String,
        siteSectionL3: String,
        siteSectionL4: String,
        screenOrientation: ScreenOrientation,
        multitasking: Boolean
    ) {

        val properties = EventProperties().apply {
            put("event_type", "page_exit")
            put("page_name", pageName)
            put("show_id", showId)
            put("collection_id", collectionId)
            put("layout_type", layoutType)
            put("campaign_id", campaignId)
            put("site_section_level2", siteSectionL2)
            put("site_section_level3", siteSectionL3)
            put("site_section_level4", siteSectionL4)
            put("screen_orientation", screenOrientation.value)
            put("multitasking", multitasking)
        }

        track(properties)
    }

    /**
     * Takes every pageExit field plus contentId, stored as content_id; nullable IDs are passed to
     * put unchanged.
     */
    fun pageView(
        pageName: String,
        showId: String?,
        collectionId: String?,
        contentId: String?,
        layoutType: String?,
        campaignId: String?,
        siteSectionL2: String,
        siteSectionL3: String,
        siteSectionL4: String,
        screenOrientation: ScreenOrientation,
        multitasking: Boolean
    ) {

        val properties = EventProperties().apply {
            put("event_type", "page_view")
            put("page_name", pageName)
            put("show_id", showId)
            put("collection_id", collectionId)
            put("content_id", contentId)
            put("layout_type", layoutType)
            put("campaign_id", campaignId)
            put("site_section_level2", siteSectionL2)
            put("site_section_level3", siteSectionL3)
            put("site_section_level4", siteSectionL4)
            put("screen_orientation", screenOrientation.value)
            put("multitasking", multitasking)
        }

        track(properties)
    }
}
