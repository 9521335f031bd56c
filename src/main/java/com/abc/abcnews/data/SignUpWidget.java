/*
 * Gson-mapped sign-up widget settings. Option models are turned lazily into pairs of title and
 * custom attribute for display.
 */
package com.abc.abcnews.data;

import android.util.Pair;

import com.abc.abcnews.data.gsonModels.SignUpWidgetOptionModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SignUpWidget {

    public static final String JSON_HEADER_IMAGE = "headerImg";
    public static final String JSON_INTRO_TEXT = "introText";
    public static final String JSON_IS_ACTIVE = "isActive";
    public static final String JSON_OPTIONS = "options";
    @SerializedName(JSON_IS_ACTIVE)
    private boolean mIsActive;
    @SerializedName(JSON_OPTIONS)
    private ArrayList<SignUpWidgetOptionModel> mOptions;
    @SerializedName(JSON_HEADER_IMAGE)
    private String mImageUrl;
    @SerializedName(JSON_INTRO_TEXT)
    private String mIntroText;
    private ArrayList<Pair<String, String>> mOptionPairs;

    /**
     * Gson uses this no-arg constructor, so keys absent from the JSON keep these empty defaults
     * instead of null.
     */
    public SignUpWidget() {
        mOptions = new ArrayList<>();
        mImageUrl = "";
        mIntroText = "";
        mOptionPairs = new ArrayList<>();
    }

    private void parseOptions() {
        for (SignUpWidgetOptionModel option : mOptions) {
            mOptionPairs.add(new Pair<>(option.getTitle(), option.getCustomAttribute()));
        }
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getIntroText() {
        return mIntroText;
    }

    /**
     * Pairs are built on first call and cached. When there are no options, the empty list is
     * rebuilt on each call, which adds nothing.
     */
    public ArrayList<Pair<String, String>> getOptions() {
        if (mOptionPairs.isEmpty()) {
            parseOptions();
        }
        return mOptionPairs;
    }

    public boolean isActive() {
        return mIsActive;
    }
}
