/*
 * Wraps one Author parsed from the "abcn:author" key and exposes its fields through getters that
 * delegate to it. The three social getters go through getAuthorSocial and return an empty string
 * when there is no social entry, so callers get "" rather than null for link, type and username.
 */
package com.abc.abcnews.data.gsonModels;

import com.abc.abcnews.data.table.Author;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthorModel implements Serializable {

    private static final String AUTHOR_NAME_KEY = "name";
    private static final String AUTHOR_NAME_LINK_KEY = "link";

    /**
     * No default is assigned, so this is null when the JSON lacks the key, and the getters that
     * call it directly rely on it being present.
     */
    @SerializedName("abcn:author")
    private Author author;

    public Author getAuthorData() {
        return author;
    }

    public String getAuthorProvider() {
        return author.getAuthorProvider();
    }

    public AuthorSocial getAuthorSocial() {
        return author.getAuthorSocial();
    }

    public String getLinkFromAuthorName() {
        return author.getAuthorNameLink();
    }

    public String getLinkFromAuthorSocial() {
        return getAuthorSocial() != null ? getAuthorSocial().getLink() : "";
    }

    public String getNameFromAuthorName() {
        return author.getAuthorName();
    }

    public String getTypeFromAuthorSocial() {
        return getAuthorSocial() != null ? getAuthorSocial().getType() : "";
    }

    public String getUsernameFromAuthorSocial() {
        return getAuthorSocial() != null ? getAuthorSocial().getUsername() : "";
    }

}
