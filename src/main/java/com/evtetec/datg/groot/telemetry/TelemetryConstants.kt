/*
 * Holds the fixed strings of the telemetry layer in one object with nested groups: configuration
 * parameter names, event keys, event type values and event name values, plus a data model version
 * string. Every member is a const val, so Kotlin inlines each value into the code that reads it. A
 * changed value therefore reaches only code that is compiled again against this object. Some
 * strings appear under more than one member, in different groups or within one group, so a string
 * alone does not always tell which constant produced it.
 */
package com.evtetec.datg.groot.telemetry

object TelemetryConstants {
    /**
     * This is the version value itself. EventKeys.DATA_MODEL_VERSION has the same member name but
     * holds the key string, so a file that imports both by simple name must qualify one of them.
     */
    const val DATA_MODEL_VERSION = "0.3.1.2"

    /**
     * Configuration parameter names are written in camelCase, while the event keys below use
     * snake_case, so the two sets are not interchangeable.
     */
    object ConfigParameters {

        /**
         * This differs from EventKeys.LOG_MESSAGE, which is the singular snake_case string
         * log_message.
         */
        const val LOG_MESSAGES = "logMessages"
        const val MESSAGE_LIMIT = "messageLimit"
        const val MESSAGE_TIMEOUT = "messageTimeout"
        const val SESSION_TIMEOUT = "sessionTimeout"
    }

    /**
     * The blank lines and inline group comments in this object only order the source and do not
     * create separate scopes, so every member name must stay unique across all of EventKeys.
     */
    object EventKeys {
        const val ADVERTISER_ID = "advertiser_id"
        const val VENDOR_ID = "vendor_id"
        const val LIVE = "live"
        const val CAMPAIGN_ID = "campaign_id"
        const val BRAND_ID = "brand_id"
        const val AFFILIATE = "affiliate"
        const val AD_POD = "ad_pod"
        const val AD_POSITION = "ad_position"
        /**
         * The member name and the string differ, because the string carries an extra datg_ad_
         * prefix. A text search for one form will not find the other.
         */
        const val TRANSACTION_ID = "datg_ad_transaction_id"
        const val AD_TYPE = "ad_type"
        const val AD_APPROACH = "ad_approach"
        const val BEACON_URL = "beacon_url"
        const val BEACON_TYPE = "beacon_type"
        const val APP_NAME = "app_name"
        const val APP_ENVIRONMENT = "app_environment"
        const val APP_ID = "app_id"
        const val APP_VERSION = "app_version"
        const val APP_BUILD_NUMBER = "app_build_number"
        /**
         * This is the key under which a version is named, not the version itself, which is
         * TelemetryConstants.DATA_MODEL_VERSION.
         */
        const val DATA_MODEL_VERSION = "datamodel_version"
        const val DEVICE_FAMILY = "device_family"
        const val DEVICE_ID = "device_id"
        const val DEVICE_MODEL = "device_model"
        const val IP = "ip"
        const val LBS_LAT = "lbs_lat"
        const val LBS_LONG = "lbs_long"
        const val LBS_ZIP_CODE = "lbs_zip_code"
        const val USER_AGENT = "user_agent"
        const val OS = "os"
        const val OS_VERSION = "os_version"
        const val SCREEN_ORIENTATION = "screen_orientation"
        const val SCREEN_RESOLUTION = "screen_resolution"
        const val USER_ID = "user_id"
        const val GROUP_TYPE = "group_type"
        const val EVENT_ID = "event_id"
        const val EVENT_NAME = "event_name"
        const val EVENT_TIME = "event_time"
        const val EVENT_TYPE = "event_type"
        const val MVPD_ID = "mvpd_id"
        const val REQUEST_URL = "request_url"
        const val PAGE_NAME = "page_name"
        const val REFERRER = "referrer"
        const val SOURCE = "source"
        const val SEARCH_KEYWORDS = "search_keywords"
        const val USER_ID_SENDER = "user_id_sender"
        const val MUI = "mui"
        const val USER_TYPE = "user_type"
        const val CREATIVE_TYPE = "creative_type"
        const val CREATIVE_ID = "creative_id"
        const val BUTTON_TEXT = "button_text"
        const val CTA_TEXT = "cta_text"

        const val ASSET = "asset"
        const val AVAILABILITY_ZONE = "availability_zone"
        /**
         * This has the same string as DATA_CENTER_HEADER further down. AVAILABILITY_ZONE and NODE
         * likewise match their header members, while TRACE_ID and TRACE_ID_HEADER differ.
         */
        const val DATA_CENTER = "data_center"
        const val ENVIRONMENT = "environment"
        const val NODE = "node"
        const val VIDEO_ID = "video_id"
        const val CONTENT_ID = "content_id"
        const val RENDITION_ID = "rendition_id"
        const val SHOW_ID = "show_id"
        const val COLLECTION_ID = "collection_id"
        const val CARD_MODULE_NAME = "card_module_name"
        const val CARD_TYPE = "card_type"
        const val LAYOUT_TYPE = "layout_type"
        const val SITE_SECTION_LEVEL2 = "site_section_level2"
        const val SITE_SECTION_LEVEL3 = "site_section_level3"
        const val SITE_SECTION_LEVEL4 = "site_section_level4"
        const val VIDEO_POSITION = "video_position"
        const val AD_PROGRESS_POSITION = "ad_progress_position"
        const val DESCRIPTION = "description"
        const val DURATION = "duration"
        const val DURATION_WATCHED = "duration_watched"
        const val QUARTILE = "quartile"
        const val BITRATE = "bitrate"
        const val LOG_MESSAGE = "log_message"
        const val MESSAGE = "message"
        const val LAUNCH_NUMBER = "launch_number"
        const val ENTRY_SCREEN = "entry_screen"
        const val EXIT_SCREEN = "exit_screen"
        const val INITIATION_TYPE = "initiation_type"
        /**
         * The string mixes case (authN). Kotlin string equality is case-sensitive, so authn_type
         * would be a different key.
         */
        const val AUTHN_TYPE = "authN_type"
        const val SESSION_ID = "session_id"
        const val TEST_TEMPLATE_NAME = "test_template_name"
        const val USER_AB_TEST_PATH = "user_ab_test_path"
        const val TRACE_ID = "trace_id"

        //Header specific
        const val DATA_CENTER_HEADER = "data_center"
        /**
         * These strings match their non-header twins. If both members are written into one map, it
         * holds a single entry, and the later write replaces the earlier one.
         */
        const val AVAILABILITY_ZONE_HEADER = "availability_zone"
        /**
         * This is the only header key whose string differs from its non-header twin TRACE_ID. It
         * is mixed-case with hyphens rather than snake_case.
         */
        const val TRACE_ID_HEADER = "X-DATG-Trace-Id"
        const val NODE_HEADER = "node"
        // Network Types
        const val NETWORK = "network"
        const val CONNECTION_TYPE = "connection_type"
        // MVPD
        const val MVPD = "mvpd"
        // Error Logging
        const val ACCESS_LEVEL = "access_level"
        const val AUTH_CODE = "auth_code"
        const val ERROR_CODE = "error_code"
        const val ERROR_MESSAGE = "error_message"
        const val STACKTRACE = "stacktrace"
        // Multitasking
        const val MULTITASKING = "multitasking"
        // API Events
        const val API_REQUEST = "api_request"
        const val API_RESPONSE = "api_response"
        const val RESPONSE_DURATION = "response_duration"
        const val RESPONSE_SIZE = "response_size"
        const val RESPONSE_STATUS = "response_status"
        const val PLAYLIST = "playlist"

        const val AD_COUNT = "ad_count"
        const val IMPRESSION_LIST = "impression_list"
        const val CASTING_TYPE = "casting_type"
        const val MVPD_AUTH_STATUS = "mvpd_auth_status"
        const val ONEID_AUTH_STATUS = "oneid_auth_status"

        const val PLAYER_VERSION = "player_version"

        const val ASSET_SIZE = "asset_size"
    }

    /**
     * Two values here equal EventNames values. DEVICE and API_EVENT hold device_event and
     * api_event, the same strings as EventNames.DEVICE and EventNames.API, so at those points a
     * string cannot tell an event type from an event name.
     */
    object EventTypes {
        // Blocked Events
        const val BLOCKED = "blocked"

        const val CLICK = "click"

        const val DEVICE = "device_event"

        // API Events
        const val API_EVENT = "api_event"
        const val API_ERROR = "api_error"

        // App Events
        const val APP_FOREGROUND = "app_foreground"
        const val APP_BACKGROUND = "app_background"
        const val APP_CRASH = "app_crash"
        const val APP_INITIALIZED = "app_initialized"
        const val APP_LAUNCHED = "app_launched"
        const val APP_FORCED_UPDATE = "app_forced_update"
        const val APP_OPTIONAL_UPDATE = "app_optional_update"
        const val APP_MAINTENANCE_MODE = "app_maintenance_mode"
        const val APP_FEEDBACK_SUBMITTED = "app_feedback_submitted"
        const val APP_DEEP_LINK = "app_deep_link"


        // Ad Events
        const val AD_IMPRESSION = "ad_impression"
        const val AD_ERROR = "ad_error"
        const val CC_ON = "cc_on"
        const val CC_OFF = "cc_off"

        // Ad Pod Events
        const val AD_POD_START = "ad_pod_start"
        const val AD_POD_END = "ad_pod_end"

        // Ad Pod Events Video
        const val CONTENT_PLAYBACK_START = "content_playback_start"
        const val PLAYBACK_INTERRUPT_START = "playback_interrupt_start"
        const val PLAYBACK_INTERRUPT_END = "playback_interrupt_end"
        const val AD_SKIP = "ad_skip"
        const val AD_CLICK = "ad_click"

        // Ad Analytics
        const val AD_BEACON = "ad_beacon"
        const val AD_BITRATE_UPDATE = "ad_bitrate_update"
        const val AD_START = "ad_start"
        const val AD_END = "ad_end"
        const val AD_PROGRESS = "ad_progress"
        const val AD_STOP = "ad_stop"
        const val AD_PAUSE = "ad_pause"
        const val AD_RESUME = "ad_resume"


        // Session Events
        const val SESSION_STARTED = "session_started"
        const val SESSION_ENDED = "session_ended"

        // Video Playback Events
        const val PLAYBACK_PROGRESS = "playback_progress"
        const val PLAYBACK_PROGRESS_LIVE = "playback_progress_live"
        const val VIDEO_BUTTON = "video_button"
        const val PLAYBACK_STARTED = "playback_started"
        const val SEEK = "seek"
        const val PLAYBACK_PAUSE = "playback_pause"
        const val PLAYBACK_RESUME = "playback_resume"
        const val PLAYBACK_STOP = "playback_stop"
        const val PLAYBACK_COMPLETED = "playback_completed"
        const val STALLING_STARTED = "stalling_started"
        const val STALLING_ENDED = "stalling_ended"
        const val BUFFERING_START = "buffering_start"
        const val BUFFERING_END = "buffering_end"
        const val VIDEO_ERROR = "video_error"
        const val FULL_SCREEN_SELECTED = "full_screen_selected"
        const val MINIMIZED_FULL_SCREEN = "minimized_full_screen"
        const val AUTH_PRESENTED = "auth_presented"

        // Video Lifecycle Events
        const val PLAYER_LOADED = "player_loaded"
        const val PLAYER_EXIT = "player_exit"

        // Login and authorization Events
        const val LOGIN_FAILURE = "login_failure"
        const val LOGIN_ATTEMPT = "login_attempt"
        /**
         * Like the AUTHN_ values below, these keep an upper-case letter, and lower-casing them
         * yields different strings.
         */
        const val AUTHZ_FAILURE = "authZ_failure"
        const val AUTHZ_SUCCESS = "authZ_success"

        // Errors
        const val ERROR = "error"
        const val MVPD_ERROR = "mvpd_error"
        const val PAGE_ERROR = "page_error"

        const val AUTHN_EXPIRED = "authN_expired"
        const val AUTHN_FAILURE = "authN_failure"
        const val AUTHN_SUCCESS = "authN_success"

        const val CASTING_STARTED = "casting_started"
        const val CASTING_ENDED = "casting_ended"

        // Page Events
        const val PAGE_VIEW = "page_view"
        const val PAGE_EXIT = "page_exit"

        const val UPDATED = "updated"

        const val INITIATE = "initiate"

        const val LOGIN_SUCCESS = "login_success"
        const val LOGOUT = "logout"
        const val LOGIN_SSO = "login_sso"
        const val END_CARD_DISPLAYED = "end_card_displayed"

        const val CONCURRENCY_MONITOR_FAILURE = "concurrency_monitor_failure"
        const val CONT_PLAYBACK_TIMEOUT_PROMPT = "cont_playback_timeout_prompt"
        const val CONT_PLAYBACK_TIMEOUT_REJECTED = "cont_playback_timeout_rejected"
        const val CONT_PLAYBACK_TIMED_OUT = "cont_playback_timed_out"
        const val CONT_PLAYBACK_TIMER_RESET = "cont_playback_timer_reset"
    }

    /**
     * Keys for telemetry interaction events, e.g. [AdEvent], [AppEvent], [ApiEvent].
     */
    object EventNames {
        /**
         * All values here end in _event. Editing DEVICE or API in this object leaves the equal
         * strings in EventTypes unchanged, so the pairs would stop matching.
         */
        const val AD = "ad_event"
        const val APP = "app_event"
        const val API = "api_event"
        const val DEVICE = "device_event"
        /**
         * The member name and the string differ, because the string adds _auth and so breaks the
         * member-name-plus-_event pattern of its siblings.
         */
        const val MVPD = "mvpd_auth_event"
        const val VIDEO = "video_event"
        const val PAGE = "page_event"
        const val ERROR = "error_event"
        const val SESSION = "session_event"
        const val LOG = "log_event"
    }
}
