/*
 * Holds the title and custom attribute of one sign-up option read from JSON; both default to an
 * empty string when their key is missing.
 */
package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * SignUpWidgetOptionModel.java
 */
public class SignUpWidgetOptionModel implements Serializable {

    /**
     * Public so other code can use the same key strings that the annotations below are bound to.
     */
    public static final String JSON_OPTION_CUSTOM_ATTRIBUTE = "custom-attribute";
    public static final String JSON_OPTION_TITLE = "title";

    @SerializedName(JSON_OPTION_CUSTOM_ATTRIBUTE)
    private String customAttribute;

    @SerializedName(JSON_OPTION_TITLE)
    private String title = "";

    public SignUpWidgetOptionModel() {
        customAttribute = "";
    }

    public String getCustomAttribute() {
        return customAttribute;
    }

    public String getTitle() {
        return title;
    }
}
