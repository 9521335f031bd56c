/*
 * Wraps the personalization web services. Each public method stamps an Operation onto the caller's
 * ProfileParams and passes it with a service name to createProfileRequest. That helper refuses to
 * run without a profile JWT, fills in the brand id and maps the operation to an instrumentation
 * Element. It then returns either the Observable from configurationGuard or an authorized Rocket
 * request that is tracked and passed through handleApiError. Methods with typed results chain
 * model(...) onto the raw Response Observable. requestAnonymousBind alone skips the helper and its
 * JWT check. Because params is changed in place, a reused instance keeps the last operation and
 * brand id.
 */
package com.evtetec.datg.nebula.profile

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.track
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.build
import com.evtetec.datg.nebula.config.configurationGuard
import com.evtetec.datg.nebula.config.handleApiError
import com.evtetec.datg.nebula.profile.model.AnonymousBind
import com.evtetec.datg.nebula.profile.model.User
import com.evtetec.datg.nebula.profile.model.UserList
import com.evtetec.datg.nebula.profile.model.UserProfile
import com.evtetec.datg.nebula.profile.param.ProfileParams
import com.evtetec.datg.nebula.profile.param.ProfileParams.Operation
import com.evtetec.datg.rocket.Response
import com.evtetec.datg.rocket.Rocket
import com.evtetec.datg.rocket.model
import rx.Observable

object Profile {
    /**
     * Every profile request reports under this component, both in the guard and in handleApiError.
     */
    internal val COMPONENT = Component.NEBULA_PROFILE

    /**
     * The operation must be set before createProfileRequest runs, because the helper picks the
     * tracking Element from params.operation. For example, ADD_FAVORITE_SHOW yields
     * Element.ADD_FAVORITE_SHOW.
     */
    @JvmStatic
    fun addFavoriteShow(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.ADD_FAVORITE_SHOW
        }
        return createProfileRequest(params, "personalization-favorites-add-show")
    }

    /**
     * ADD_VIDEO_TO_HISTORY is tracked as Element.ADD_VIDEO_TO_HISTORY and sent to the history add
     * service.
     */
    @JvmStatic
    fun addHistoryVideo(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.ADD_VIDEO_TO_HISTORY
        }
        return createProfileRequest(params, "personalization-history-add-video")
    }

    @JvmStatic
    fun addSearchHistory(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.ADD_TO_SEARCH_HISTORY
        }
        return createProfileRequest(params, "personalization-searchhistory-add")
    }

    /**
     * ADD_TO_WATCHLIST is tracked as Element.ADD_VIDEO_TO_WATCHLIST, so the Operation and Element
     * names differ.
     */
    @JvmStatic
    fun addWatchListVideo(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.ADD_TO_WATCHLIST
        }
        return createProfileRequest(params, "personalization-watchlist-add-video")
    }

    @JvmStatic
    fun clearHistory(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.CLEAR_HISTORY
        }
        return createProfileRequest(params, "personalization-history-clear")
    }

    /**
     * The raw Response is decoded into a User by model, while the guard, tracking and error
     * handling stay in the helper.
     */
    @JvmStatic
    fun createProfile(params: ProfileParams): Observable<User> {
        params.apply {
            operation = Operation.CREATE_PROFILE
        }
        return createProfileRequest(params, "personalization-create-profile").model(User::class.java)
    }

    /**
     * Callers must set params.operation first. A missing JWT throws IllegalArgumentException
     * synchronously at call time, before any Observable exists, so an Rx error handler cannot
     * catch it.
     */
    private fun createProfileRequest(params: ProfileParams, serviceName: String): Observable<Response> {

        if (ConfigurationManager.profileJwt == null) {
            throw IllegalArgumentException("Profile Jwt is not set on the Configuration Manager")
        } else {
            // brandId is overwritten on every call and becomes null when no brand is configured.
            params.apply {
                brandId = ConfigurationManager.brand?.id
            }
            val webService = ConfigurationManager.getWebService(serviceName)
            // Any operation not listed falls to Element.DEFAULT, so its tracking and errors carry
            // no specific element.
            val element = when (params.operation) {
                Operation.GET_FAVORITES -> Element.FAVORITES_REQUEST
                Operation.ADD_FAVORITE_SHOW -> Element.ADD_FAVORITE_SHOW
                Operation.REMOVE_FAVORITE_SHOW -> Element.DELETE_FAVORITE_SHOW
                Operation.CLEAR_HISTORY -> Element.CLEAR_HISTORY
                Operation.GET_HISTORY -> Element.HISTORY_REQUEST
                Operation.ADD_VIDEO_TO_HISTORY -> Element.ADD_VIDEO_TO_HISTORY
                Operation.REMOVE_VIDEO_FROM_HISTORY -> Element.DELETE_VIDEO_FROM_HISTORY
                Operation.ADD_TO_SEARCH_HISTORY -> Element.ADD_TO_SEARCH_HISTORY
                Operation.DELETE_SEARCH_HISTORY -> Element.DELETE_SEARCH_HISTORY
                Operation.ADD_TO_WATCHLIST -> Element.ADD_VIDEO_TO_WATCHLIST
                Operation.REMOVE_FROM_WATCHLIST -> Element.DELETE_VIDEO_FROM_WATCHLIST
                Operation.GET_WATCHLIST -> Element.WATCHLIST_REQUEST
                Operation.GET_VIDEO_PROGRESS -> Element.VIDEO_HISTORY_REQUEST
                Operation.ANONYMOUS_BIND -> Element.ANONYMOUS_BIND
                Operation.CREATE_PROFILE -> Element.CREATE_PROFILE
                Operation.EDIT_PROFILE -> Element.EDIT_PROFILE
                Operation.DELETE_PROFILE -> Element.DELETE_PROFILE
                Operation.GET_PROFILES -> Element.GET_PROFILES
                else -> Element.DEFAULT
            }

            // The params given to the guard already carry the operation and brand id set above.
            return webService.configurationGuard(params, COMPONENT, element) ?: {
                // The JWT is read again here and sent as "JWT <token>". Only these calls pass
                // appendBrandAndDevice = false to build, while requestAnonymousBind uses the default.
                Rocket.build(params, webService!!, appendBrandAndDevice = false).header("Authorization", "JWT ${ConfigurationManager.profileJwt}")
                    .create().track().handleApiError(COMPONENT, element)
            }()
        }
    }

    /**
     * REMOVE_FAVORITE_SHOW maps to Element.DELETE_FAVORITE_SHOW, so the remove and delete names
     * differ between Operation and Element.
     */
    @JvmStatic
    fun deleteFavoriteShow(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.REMOVE_FAVORITE_SHOW
        }
        return createProfileRequest(params, "personalization-favorites-delete-show")
    }

    @JvmStatic
    fun deleteHistoryVideo(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.REMOVE_VIDEO_FROM_HISTORY
        }
        return createProfileRequest(params, "personalization-history-delete-video")
    }

    @JvmStatic
    fun deleteProfile(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.DELETE_PROFILE
        }
        return createProfileRequest(params, "personalization-delete-profile")
    }

    @JvmStatic
    fun deleteSearchHistory(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.DELETE_SEARCH_HISTORY
        }
        return createProfileRequest(params, "personalization-searchhistory-delete")
    }

    @JvmStatic
    fun deleteWatchListVideo(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.REMOVE_FROM_WATCHLIST
        }
        return createProfileRequest(params, "personalization-watchlist-delete-video")
    }

    @JvmStatic
    fun editProfile(params: ProfileParams): Observable<Response> {
        params.apply {
            operation = Operation.EDIT_PROFILE
        }
        return createProfileRequest(params, "personalization-edit-profile")
    }

    /**
     * The profile list is decoded as a UserList, and GET_PROFILES is tracked as
     * Element.GET_PROFILES.
     */
    @JvmStatic
    fun getProfiles(params: ProfileParams): Observable<UserList> {
        params.apply {
            operation = Operation.GET_PROFILES
        }
        return createProfileRequest(params, "personalization-get-profiles").model(UserList::class.java)
    }

    /**
     * No profile JWT is needed here. The method bypasses createProfileRequest, sets brandId and
     * operation itself, sends no Authorization header and calls build with its default brand and
     * device handling.
     */
    @JvmStatic
    fun requestAnonymousBind(params: ProfileParams): Observable<AnonymousBind> {
        params.apply {
            brandId = ConfigurationManager.brand?.id
            operation = Operation.ANONYMOUS_BIND
        }

        val webService = ConfigurationManager.getWebService("personalization-bind-anonymous")
        // A non-null Observable from the guard is returned before any request is built, the same
        // rule the other methods express with the elvis operator.
        webService.configurationGuard<AnonymousBind>(params, COMPONENT, Element.ANONYMOUS_BIND)?.let {
            return it
        }

        return Rocket.build(params, webService!!).create().track().model(AnonymousBind::class.java).handleApiError(COMPONENT, Element.ANONYMOUS_BIND)
    }

    /**
     * Favorites, history, video history and watch list all decode into UserProfile and differ only
     * in service name and operation.
     */
    @JvmStatic
    fun requestFavorites(params: ProfileParams): Observable<UserProfile> {
        params.apply {
            operation = Operation.GET_FAVORITES
        }
        return createProfileRequest(params, "personalization-favorites-get").model(UserProfile::class.java)
    }

    @JvmStatic
    fun requestHistory(params: ProfileParams): Observable<UserProfile> {
        params.apply {
            operation = Operation.GET_HISTORY
        }
        return createProfileRequest(params, "personalization-history-get").model(UserProfile::class.java)
    }

    /**
     * GET_VIDEO_PROGRESS is tracked as Element.VIDEO_HISTORY_REQUEST, not as a progress element.
     */
    @JvmStatic
    fun requestVideoHistory(params: ProfileParams): Observable<UserProfile> {
        params.apply {
            operation = Operation.GET_VIDEO_PROGRESS
        }
        return createProfileRequest(params, "personalization-get-video-history").model(UserProfile::class.java)
    }

    /**
     * GET_WATCHLIST is tracked as Element.WATCHLIST_REQUEST, and like the other reads it still
     * requires the profile JWT.
     */
    @JvmStatic
    fun requestWatchList(params: ProfileParams): Observable<UserProfile> {
        params.apply {
            operation = Operation.GET_WATCHLIST
        }
        return createProfileRequest(params, "personalization-watchlist-get").model(UserProfile::class.java)
    }
}
