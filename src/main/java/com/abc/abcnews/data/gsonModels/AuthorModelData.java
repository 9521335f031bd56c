/*
 * Holds author fields read by Gson, where the author name may arrive either as a plain string or
 * as a JSON object carrying name and link entries. The getters check the stored runtime type to
 * pull out the right value and fall back to an empty string for anything else.
 */
package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;

public class AuthorModelData implements Serializable {

    private static final String AUTHOR_LINK_KEY = "link";
    private static final String AUTHOR_NAME_KEY = "name";

    /**
     * Typed as Object so Gson can keep a JSON object here as a LinkedTreeMap or a JSON string as a
     * String.
     */
    @SerializedName("abcn:author-name")
    private Object authorName;

    @SerializedName("abcn:author-provider")
    public String authorProvider;

    @SerializedName("abcn:author-social")
    private AuthorSocial authorSocial;


    public String getAuthorName() {
        // For {"name":"A","link":"L"} this returns "A"; for "A" it returns "A"; when absent it
        // returns "".
        if (authorName instanceof LinkedTreeMap) {
            return (String) ((LinkedTreeMap) authorName).get(AUTHOR_NAME_KEY);
        } else if (authorName instanceof String) {
            return (String) authorName;
        } else {
            return "";
        }
    }

    /**
     * Only the object form carries a link, so a plain string name always gives "".
     */
    public String getAuthorNameLink() {
        if (authorName instanceof LinkedTreeMap) {
            return (String) ((LinkedTreeMap) authorName).get(AUTHOR_LINK_KEY);
        } else {
            return "";
        }
    }

    public String getAuthorProvider() {
        return authorProvider;
    }

    public AuthorSocial getAuthorSocial() {
        return authorSocial;
    }
}
