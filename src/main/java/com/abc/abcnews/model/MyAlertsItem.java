package com.abc.abcnews.model;

import android.content.Context;
import android.text.TextUtils;

import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.ui.myAlerts.AlertsListItemWrapperInterface;

import java.io.Serializable;

/**
 * MyAlertsItem is a data-wrapper class used as a list item type for the alerts inbox.
 *
 * A MyAlertsItem contains data (see below) that represents ether a single Alert item or
 * an Alert item's associated NewsItem data object (if the Alert item has associated NewsItem data)
 */
public class MyAlertsItem implements Serializable, AlertsListItemWrapperInterface {

    /* The parent alert item associated with this inbox (list item) item  */
    private Alert               alert;
    /* The associated news item headline data (if available) */
    private NewsItem            newsItem;
    /* The headline title text string to display in inbox */
    private String              title;
    /* The guid (long) of the associated Alert */
    private long                guid;
    /* The publication date timestamp of the associated Alert/NewsItem */
    private long                timestamp;
    /* The custom attribute string of the associated Alert/NewsItem */
    private String              customAttribute;
    /* The display name string of the associated Alert/NewsItem */
    private String              displayName;
    /* The guid string of the associated Alert */
    private String              guidString;
    /* The flag state defining if the MyAlertsItem has an associated NewsItem data object (vs just Alert) */
    private boolean             hasAssociatedNewsItem;
    /* The image url string of the associated NewsItem */
    private String              thumbnailUrl;
    /* The type of news item value string of the associated NewsItem */
    private String              type;
    /* The status of the data having been viewed by the user in the inbox */
    private boolean             isRead;

    /**
     * MyAlertsItem item constructor, no NewsItem data
     *
     * @param context         the context
     * @param alert           the Alert object represented
     */
    public MyAlertsItem(Context context, Alert alert) {
        this.alert = alert;
        this.hasAssociatedNewsItem = false;
        this.title = alert.getTitleForInboxItem();
        this.timestamp = alert.getPubTimestamp();
        this.customAttribute = alert.getCustomAttribute();
        this.displayName = alert.getDisplayName();

        // Without a context, guid stays 0, guidString stays null and isRead stays false. setGuid
        // can supply the guid afterwards.
        if (context != null) {
            setCommonAlertAndNewsItemInitProperties(context);
        }
    }

    /**
     * MyAlertsItem item constructor including NewsItem data
     *
     * @param context         the context
     * @param alert           the Alert object represented
     * @param associatedNewsItem the associated NewsItem
     */
    public MyAlertsItem(Context context, Alert alert, NewsItem associatedNewsItem) {
        this.newsItem = associatedNewsItem;
        this.alert = alert;
        // This flag decides whether getNewsItem, getThumbnailUrl and getType return their fields
        // or null.
        this.hasAssociatedNewsItem = true;
        // Title and timestamp come only from the news item, never from the alert.
        this.title = associatedNewsItem.getTitle();
        this.timestamp = associatedNewsItem.getPubTimestamp();
        this.thumbnailUrl = associatedNewsItem.getStoredArticleImageUrl();
        this.type = associatedNewsItem.getType();

        // Priority is the news item's value, then the alert's value. If both are null or empty the
        // result is null, never "".
        if (!TextUtils.isEmpty(associatedNewsItem.getCustomAttribute())) {
            this.customAttribute = associatedNewsItem.getCustomAttribute();
        } else if (!TextUtils.isEmpty(alert.getCustomAttribute())) {
            this.customAttribute =  alert.getCustomAttribute();
        } else {
            this.customAttribute = null;
        }

        // Same priority as the custom attribute: news item first, then alert, else null.
        if (!TextUtils.isEmpty(associatedNewsItem.getDisplayName())) {
            this.displayName = associatedNewsItem.getDisplayName();
        } else if (!TextUtils.isEmpty(alert.getDisplayName())) {
            this.displayName = alert.getDisplayName();
        } else {
            this.displayName = null;
        }

        if (context != null) {
            setCommonAlertAndNewsItemInitProperties(context);
        }
    }

    /**
     * Guid and guidString always come from the alert, even when a news item is attached. The read
     * state needs a context to look up.
     */
    private void setCommonAlertAndNewsItemInitProperties(Context context) {
        this.guid = alert.getGuidLong();
        this.guidString = alert.getGuidString();
        this.isRead = alert.isViewed(context);
    }

    /**
     * Getter method for the parent Alert object associated with this News story
     *
     * @return the associated Alerts based object
     */
    public Alert getAlert() {
        return alert;
    }

    /**
     * Getter method for the my alerts list item object.
     *
     * @return this object
     */
    @Override
    public MyAlertsItem getAlertItem() {
        return this;
    }

    /**
     * Getter method for the custom attribute of the associated Alert/NewsItem
     *
     * @return the custom attribute string
     */
    @Override
    public String getCustomAttribute() {
        return customAttribute;
    }

    /**
     * Getter method for the display name of the associated Alert/NewsItem
     *
     * @return the display name string
     */
    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Getter method for the guid long value of the associated Alert
     *
     * @return the guid's long value
     */
    @Override
    public long getGuid() {
        return guid;
    }

    /**
     * Getter method for the guid's string value of the associated Alert
     *
     * @return the guid's string output
     */
    public String getGuidString() {
        return guidString;
    }

    /**
     * Getter method for the associated NewsItem if one is available,
     * or null if not
     *
     * @return the created NewsItem object or null if none is available for this object
     */
    @Override
    public NewsItem getNewsItem() {
        return (hasAssociatedNewsItem ? newsItem : null);
    }

    /**
     * Getter method for the associated NewsItem's thumbnail image url, if available,
     * or null if not
     *
     * @return the image url string or null if none is available for this object
     */
    @Override
    public String getThumbnailUrl() {
        return (hasAssociatedNewsItem ? thumbnailUrl : null);
    }

    /**
     * Getter method for the timestamp of the associated Alert (if no NewsItem)
     * or associated NewsItem
     *
     * @return the timestamp long value
     */
    @Override
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Getter method for the title text of the associated Alert (if no NewsItem)
     * or associated NewsItem
     *
     * @return the text string of the title
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Getter method for the NewsItem.Type property of the associated NewsItem
     *
     * @return the string value
     */
    @Override
    public String getType() {
        return (hasAssociatedNewsItem ? type : null);
    }

    /**
     * Getter method to check if the MyAlertsItem object has an associated NewsItem or not
     *
     * @return the status flag of having an associated NewsItem,
     * or false if not
     */
    @Override
    public boolean hasAssociatedNewsItem() {
        return hasAssociatedNewsItem;
    }

    /**
     * Getter method for the isRead status of the viewed state in the inbox
     *
     * @return if the user has viewed the data in the inbox
     */
    @Override
    public boolean isRead() {
        return isRead;
    }

    /**
     * Method to mark the item as viewed
     */
    public void markAlertItemAsRead() {
        // Changes only this wrapper's flag; the alert's own viewed state is untouched here.
        this.isRead = true;
    }

    /**
     * Setter method to set the guid value (if needed after creation of the MyAlertsItem).
     *
     * @param guid the guid long value to set
     */
    public void setGuid(long guid) {
        this.guid = guid;
    }

    @Override
    public String toString() {
        return (
                hasAssociatedNewsItem
                        ? "Title = " + title
                        + ", Guid = " + guid
                        + ", Custom Attribute = " + customAttribute
                        + ", Display Name = " + displayName
                        + ", ThumbnailUrl = " + thumbnailUrl
                        + ", Type = " + type
                        + ", Timestamp = " + timestamp
                        + ", isRead = " + isRead
                        + ", hasAssociatedNewsItem = true"

                        : "Title = " + title
                        + ", Guid = " + guid
                        + ", Custom Attribute = " + customAttribute
                        + ", Display Name = " + displayName
                        + ", Timestamp = " + timestamp
                        + ", isRead = " + isRead
                        + ", hasAssociatedNewsItem = false"
        );
    }
}
