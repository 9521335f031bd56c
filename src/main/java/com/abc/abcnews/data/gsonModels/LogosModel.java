/*
 * Carries the logo fields Gson reads from one JSON object, each bound to its key by
 * @SerializedName and each with one getter; nothing is derived or checked, so any key the JSON
 * leaves out reads as null.
 */
package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Logo model
 */
public class LogosModel implements Serializable {

    @SerializedName("alt")
    public String alt;

    @SerializedName("circlelogo2x")
    private String circleLogo2x;

    /**
     * Key spellings differ in style from field to field (circlelogoHdpi, circle-logo-retina,
     * circlelogo2x); each must match the feed exactly or its field stays null.
     */
    @SerializedName("circlelogoHdpi")
    public String circleLogoHdpiUrl;

    @SerializedName("circle-logo-retina")
    public String circleLogoRetinaUrl;

    @SerializedName("circlelogo")
    public String circleLogoUrl;

    /**
     * The JSON key is code and the Java field is refCode; getCode is the getter that returns it.
     */
    @SerializedName("code")
    public String refCode;

    @SerializedName("name")
    public String name;

    @SerializedName("retina")
    public String retina;

    @SerializedName("squeezebacklogo")
    private String squeezeBackLogo;

    @SerializedName("thumboverlay")
    private String thumbOverlay;

    @SerializedName("url")
    public String url;

    public String getAlt() {
        return alt;
    }

    public String getCircleLogo2x() {
        return circleLogo2x;
    }

    public String getCircleLogoHdpiUrl() {
        return circleLogoHdpiUrl;
    }

    public String getCircleLogoRetinaUrl() {
        return circleLogoRetinaUrl;
    }

    public String getCircleLogoUrl() {
        return circleLogoUrl;
    }

    public String getCode() {
        return refCode;
    }

    public String getName() {
        return name;
    }

    public String getRetina() {
        return retina;
    }

    public String getSqueezeBackLogo() {
        return squeezeBackLogo;
    }

    public String getThumbOverlay() {
        return thumbOverlay;
    }

    public String getUrl() {
        return url;
    }
}
