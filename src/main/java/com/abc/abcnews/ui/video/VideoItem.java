/*
 * Describes a playable, shareable video: stream and caption URLs, thumbnail, show fields, ad
 * duration and asset, analytics values and Chromecast URL building. Only the processed unicorn URL
 * and the ad duration have setters; all other members are getters.
 */
package com.abc.abcnews.ui.video;

import com.abc.abcnews.data.table.ShareableI;

public interface VideoItem extends ShareableI {
  public String getMp4Url();
  public String getThumbnail();
  public String getShow();
  public String getShowCode();
  public String getProcessedUnicornUrl();
  public String getVideoRenditionAnalytics();
  public long getVideoRenditionPubDate();
  public long getGuid();
  public String getProcessedUnicornUrlValue();
  public String getExtraAnalyticsUrlForChromecast();
  public String getUrl();
  public boolean isLiveVideoRendition();
  public String getCaptionUrl();
  public String getTitle();
  public int getAdDuration();
  public String getAdAsset();
  public String getUrlForChromecast(boolean includeExtraAnalyticsUrl, String hashedToken);
  public void setProcessedUnicornUrl(String unicornUxURL);
  public void setAdDuration(int adDuration);
  String getUnicornUrl();
  String getUnicornUxUrl();
}
