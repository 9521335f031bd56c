package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of an author's social entry. Each field is null when its key is absent.
 */
public class AuthorSocial implements Serializable {

    @SerializedName("link")
    private String link;

    @SerializedName("type")
    private String type;

    @SerializedName("username")
    private String username;

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }
}
