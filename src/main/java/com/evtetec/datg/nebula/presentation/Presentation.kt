/*
 * Fetches the distributor list and the MVPD picker from web services looked up by name in
 * ConfigurationManager, and returns them as Rx Observables. Each request first calls
 * configurationGuard with the params and an instrumentation element. If the guard returns a
 * non-null Observable, that Observable is returned unchanged. Otherwise the inline lambda builds
 * the Rocket request, tracks it, parses the body into models and passes failures through
 * handleApiError.
 */
package com.evtetec.datg.nebula.presentation

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.track
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.build
import com.evtetec.datg.nebula.config.configurationGuard
import com.evtetec.datg.nebula.config.handleApiError
import com.evtetec.datg.nebula.config.urlMap
import com.evtetec.datg.nebula.presentation.model.Distributor
import com.evtetec.datg.nebula.presentation.model.MvpdPicker
import com.evtetec.datg.nebula.presentation.param.DistributorParams
import com.evtetec.datg.nebula.presentation.param.MvpdPickerParams
import com.evtetec.datg.rocket.Rocket
import com.evtetec.datg.rocket.model
import com.evtetec.datg.rocket.models
import rx.Observable

object Presentation {

    /**
     * Both requests pass this component tag to configurationGuard and handleApiError, so they
     * report under the same component.
     */
    internal val COMPONENT = Component.NEBULA_PRESENTATION
    /**
     * These service names are looked up through ConfigurationManager.getWebService, one for each
     * public request method.
     */
    const val DISTRIBUTORS_WEB_SERVICE = "distributors"
    const val MVPD_PICKER_WEB_SERVICE = "mvpdpicker"

    /**
     * @param params DistributorParams object required for the call
     * @return Observable containing a List of Distributor objects
     */
    @JvmStatic
    fun requestDistributors(params: DistributorParams): Observable<List<Distributor>> {
        val webService = ConfigurationManager.getWebService(DISTRIBUTORS_WEB_SERVICE)

        return webService.configurationGuard(params, COMPONENT, Element.DISTRIBUTORS_REQUEST) ?: {
            // Compute the URL
            var rocketUrl = webService!!.url
            // The URL mapping runs before the isp value is appended, so the mapping never sees the
            // isp parameter.
            params.urlMapping?.let { urlMapping ->
                rocketUrl = rocketUrl.urlMap(urlMapping)
            }
            // The isp value is joined with "&". For example, a url "…?a=1" with isp "x" becomes
            // "…?a=1&isp=x".
            params.isp?.let {
                rocketUrl = rocketUrl + "&isp=$it"
            }

            // The response body must hold a JSON array under "distributor", which models turns
            // into the Distributor list. The appversion header is sent only when a version is
            // configured, and caller-supplied headers are added after it.
            Rocket.get(rocketUrl!!).apply {
                ConfigurationManager.version?.let {
                    this.header("appversion", it)
                }
                params.headers?.let {
                    this.headers(it)
                }
            }.create().track().models(Distributor::class.java) { response ->
                response.getJSONArray("distributor")
            }.handleApiError(COMPONENT, Element.DISTRIBUTORS_REQUEST)
        }()
    }

    /**
     * @param params [MvpdPickerParams] object required for the response
     * @return [Observable] containing a [MvpdPicker] object
     */
    @JvmStatic
    fun requestMvpdPicker(params: MvpdPickerParams): Observable<MvpdPicker> {
        val webService = ConfigurationManager.getWebService(MVPD_PICKER_WEB_SERVICE)

        return webService.configurationGuard(params, COMPONENT, Element.MVPD_PICKER_REQUEST) ?: {
            // Here the URL and headers come entirely from build, using the configured service and
            // params, with no isp or mapping handling as in requestDistributors.
            Rocket.build(params, webService!!).create().track()
                .model(MvpdPicker::class.java).handleApiError(COMPONENT, Element.MVPD_PICKER_REQUEST)
        }()
    }
}
