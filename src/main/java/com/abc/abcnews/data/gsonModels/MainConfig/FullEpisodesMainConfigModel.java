/*
 * Reads the "fullEpisodes" config block and pushes its four values into AbcPreferences through the
 * static setFullEpisodesPreferences. The class has no getters, so these settings reach the rest of
 * the app only through that call.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import android.content.Context;

import com.abc.abcnews.util.AbcPreferences;
import com.google.gson.annotations.SerializedName;

public class FullEpisodesMainConfigModel {

    @SerializedName("configUrl")
    private String configUrl;

    @SerializedName("maxEpisodesToDisplay")
    private int maxEpisodesToDisplay;

    @SerializedName("maxItemsPerCall")
    private int maxItemsPerCall;

    @SerializedName("version")
    private String version;

    /**
     * The model must be non-null because its fields are read directly. Absent integer keys are
     * passed on as 0 and absent strings as null.
     */
    public static void setFullEpisodesPreferences(final Context context, final FullEpisodesMainConfigModel fullEpisodesMainConfigModel) {
        AbcPreferences.setFullEpisodesMaxEpisodes(context, fullEpisodesMainConfigModel.maxEpisodesToDisplay);
        AbcPreferences.setFullEpisodesMaxItemsPerCall(context, fullEpisodesMainConfigModel.maxItemsPerCall);
        AbcPreferences.setFullEpisodesConfigUrl(context, fullEpisodesMainConfigModel.configUrl);
        AbcPreferences.setFullEpisodesVersion(context, fullEpisodesMainConfigModel.version);

    }

}
