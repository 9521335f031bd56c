/*
 * A serializable pair of a related link's URL and title, filled by the constructor and read
 * through public fields.
 */
package com.abc.abcnews.objects;

import java.io.Serializable;

public class RelatedItem
implements Serializable {
    private static final long serialVersionUID = 7058489403187630655L;
    public String title;
    public String url;

    public RelatedItem(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
