/*
 * Top-level Gson target: the JSON's "config" object becomes the MainConfigModel returned by
 * getConfig.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import com.google.gson.annotations.SerializedName;

public class ConfigModel {

    @SerializedName("config")
    private MainConfigModel config;

    public MainConfigModel getConfig() {
        return config;
    }

}
