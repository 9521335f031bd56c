/*
 * Wraps the RelatedItem found under abcn:related and forwards each getter to it, so callers read
 * related-content fields without reaching into the nested object. getGuid also turns the id into a
 * number, using -1 when the id is missing.
 */
package com.abc.abcnews.data.gsonModels;

import com.abc.abcnews.data.table.RelatedItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * RelatedModel
 */
public class RelatedModel implements Serializable {

    /**
     * Starts as a new RelatedItem so the forwarding getters have a target when the key is absent.
     */
    @SerializedName("abcn:related")
    private RelatedItem related = new RelatedItem();

    public String getContentType() {
        return related.getContentType();
    }

    public String getCredit() {
        return related.getCredit();
    }

    /**
     * For example, with no id the result stays -1; otherwise it is the IdModel's pcData value
     * widened to long.
     */
    public long getGuid() {
        long guid = -1;
        IdModel idModel = getId();
        if (idModel != null) {
            guid = idModel.getPcData();
        }
        return guid;
    }

    public IdModel getId() {
        return related.getId();
    }

    public String getImage() {
        return related.getImage();
    }

    public String getPubDateAttr() {
        return related.getPubDateAttr();
    }

    public RelatedItem getRelatedModel() {
        return related;
    }

    public String getRetina() {
        return related.getRetinaImageUrl();
    }

    public String getTitleAttr() {
        return related.getTitle();
    }

    public String getType() {
        return related.getType();
    }

    public String getUrl() {
        return related.getUrl();
    }

    public String getUrlSite() {
        return related.getUrlSite();
    }
}
