/*
 * Common read-only view over section and show config entries. It lets a caller read titles, refs,
 * URLs, thumbnails, ad values and template type without knowing which kind of entry it holds.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

public interface SectionsShowsModelInterface {

    String getAdCsid();

    String getAdKvPageType();

    String getAdKvShow();

    String getFeatureURL();

    String getRef();

    String getSectionsURL();

    String getBritevexKey();

    String getShortTitle();

    int getTemplateType();

    String getThumbnailUrl();

    String getThumbnailUrl2x();

    String getThumbnailUrlHdpi();

    String getTitle();

    String getUrl();

    boolean isAlertWidget();

}
