/*
 * Gson model holding five string values, caid, keywords, recipes, show and subsection, each read
 * from the JSON key of the same name and returned unchanged by its getter.
 */
package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdSectionModel implements Serializable {

    /**
     * None of these fields has a default, so each stays null when its key is missing from the
     * JSON.
     */
    @SerializedName("caid")
    private String caid;

    @SerializedName("keywords")
    private String keywords;

    @SerializedName("recipes")
    private String recipes;

    @SerializedName("show")
    private String show;

    @SerializedName("subsection")
    private String subsection;

    public String getCaid() {
        return caid;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getRecipes() {
        return recipes;
    }

    public String getShow() {
        return show;
    }

    public String getSubsection() {
        return subsection;
    }
}
