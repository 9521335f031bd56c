/*
 * Callbacks the sign-in flow uses to show provider choice, show provider login, and report the
 * signed-in state.
 */
package com.abc.abcnews.features.fullEpisodes.StateMachine.AdobePass

import com.adobe.adobepass.accessenabler.models.Mvpd
import java.util.ArrayList

interface iMVPDActivityDelegate{
    fun showMVPDSelectionActivity(mvpdList: ArrayList<Mvpd>)
    fun showMVPDLoginActivity(mvpdUrl: String, mvpd: Mvpd)
    fun updateAuthenticated()
}
