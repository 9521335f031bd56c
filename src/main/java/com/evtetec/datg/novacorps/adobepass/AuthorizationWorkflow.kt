package com.evtetec.datg.novacorps.adobepass

import android.content.Context
import android.support.annotation.NonNull

import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.novacorps.adobepass.models.PreauthorizedResource

import rx.Observable

/**
 * The implementation in AccessEnablerAuthorizationWorkflow builds an MRSS feed from the video
 * arguments. It matches preauthorization answers back to each Brand by resource ID.
 */
interface AuthorizationWorkflow {

    /**
     * [Observable] that will call authorization to retrieve the [AuthorizationStatus].
     *
     * @param resourceId String value for resourceId that will be used to make authorization calls.
     * @param mediaId String value for mediaId that identifies an asset.
     * @param mediaTitle String value for mediaTitle that identifies the name of the asset.
     * @param ratingScheme Rating system of the video content, see [RatingScheme].
     * @param rating String rating value.
     */
    fun authorizeVideo(@NonNull context: Context,
                       resourceId: String,
                       mediaId: String,
                       mediaTitle: String,
                       ratingScheme: RatingScheme,
                       rating: String): Observable<AuthorizationStatus>

    /**
     * Checks whether the user is pre-authorized for the resource ID of each [Brand].
     * For every [Brand] in the passed list, will return a [PreauthorizedResource] with an appended
     * Boolean flag to indicate whether the user is pre-authorized
     *
     * @param context Android context.
     * @param resources List of [Brand] objects
     */
    fun checkPreauthorizedResources(context: Context, resources: List<Brand>): Observable<List<PreauthorizedResource>>
}
