/*
 * Turns in-app message clicks into navigation inside the app. When a message arrives, its extras
 * under the left and right target keys, each written as "type,value", are split into a target type
 * and either a numeric id or a text reference, stored per side. A later click whose URI equals one
 * of those key names replays the stored side through handleClickAction, which opens a story,
 * video, tab, live video, section, show, web page or subscription. The stored fields change only
 * when a new message carries that side's key.
 */
package com.abc.abcnews.appboy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.service.NewsItemDownloadService;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.ui.SectionsPagerActivity;
import com.abc.abcnews.ui.WebViewActivity;
import com.abc.abcnews.ui.listen.ListenActivity;
import com.abc.abcnews.ui.live.LiveVideoActivity;
import com.abc.abcnews.ui.myAlerts.AlertsActivity;
import com.abc.abcnews.ui.originalsAndShows.OriginalsShowsPagerActivity;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;
import com.appboy.enums.inappmessage.ClickAction;
import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * InAppMessagerManager, class to manage the actions when a In App message is received
 */
public class InAppMessagerManager implements IInAppMessageManagerListener {
    /**
     * Application context, which is why the activities started here carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;
    /**
     * Target types such as "story" or "tab", taken from the last message that carried each side's
     * key.
     */
    private String mDeeplinkUriLeft;
    private String mDeeplinkUriRight;
    private static final String APPBOY_DEEPLINK_TARGET_LEFT = "appboydeeplinktarget_left";
    private static final String APPBOY_DEEPLINK_TARGET_RIGHT = "appboydeeplinktarget_right";
    private static final String COMMA = ",";
    private static final String VIDEO_KEY = "video";
    private static final String NEWS_ITEM_KEY = "story";
    private static final String LIVE_VIDEO_KEY = "livevideo";
    private static final String TAB_KEY = "tab";
    private static final String CATEGORY_KEY = "category";
    private static final String SHOWS_KEY = "show";
    private static final String URL_KEY = "url";
    private static final String SLUG_KEY = "slug";
    /**
     * Positions of the type and the value within a split "type,value" extra.
     */
    private static final int KEY = 0;
    private static final int VALUE = 1;
    /**
     * Tab ids compared with the numeric value of a "tab" target; any other id opens nothing.
     */
    private static final int ALERTS_TAB = 2;
    public static final int LIVE_VIDEO_TAB = 3;
    public static final int LISTEN_TAB = 5;

    /**
     * Numeric value of each side's target, kept only when the value parses as a long.
     */
    private long mGuidLeft;
    private long mGuidRight;
    /**
     * Text value of each side's target, kept when the value does not parse as a long.
     */
    private String mRefLeft;
    private String mRefRight;


    public InAppMessagerManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only a value with exactly one comma yields a target: "story,12345" gives "story", while
     * "url,a,b" or "story" gives an empty type and leaves that side's id and reference as they
     * were.
     */
    private String getDeeplinkUri(Map<String, String> extras, final String appboyDeeplinkTag){
        String key_and_value = extras.get(appboyDeeplinkTag);
        String[] split_key_value = key_and_value.split(COMMA);
        String deeplinkUri = "";
        if(split_key_value.length == 2) {
            deeplinkUri = storeDeeplinkTarget(split_key_value[KEY],split_key_value[VALUE], appboyDeeplinkTag);
        }
        return deeplinkUri;
    }

    /**
     * Returns the type as given; its work is storing the value. "tab,3" sets the id to 3, while
     * "category,Politics" fails to parse, so the catch stores "Politics" as the reference and the
     * id keeps its earlier value.
     */
    private String storeDeeplinkTarget(String deeplinkUri , String value , final String appboyDeeplinkTag) {
        try {
            long guid;
            if (APPBOY_DEEPLINK_TARGET_RIGHT.equalsIgnoreCase(appboyDeeplinkTag)) {
                guid = Long.parseLong(value);
                this.mGuidRight = guid;
            } else if (APPBOY_DEEPLINK_TARGET_LEFT.equalsIgnoreCase(appboyDeeplinkTag)) {
                guid = Long.parseLong(value);
                this.mGuidLeft = guid;
            }
        } catch (Exception e) {
            if (APPBOY_DEEPLINK_TARGET_RIGHT.equalsIgnoreCase(appboyDeeplinkTag)) {
                this.mRefRight = value;
            } else if (APPBOY_DEEPLINK_TARGET_LEFT.equalsIgnoreCase(appboyDeeplinkTag)) {
                this.mRefLeft = value;
            }
        }

        return deeplinkUri;
    }

    /**
     * @return always display the message immediately.
     */
    @Override
    public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage) {
        return InAppMessageOperation.DISPLAY_NOW;
    }

    @Override
    public boolean onInAppMessageReceived(IInAppMessage inAppMessage) {
        // Each side is parsed only when its key is present, so a message with one side keeps the
        // other side's earlier target.
        Map<String, String> extras = inAppMessage.getExtras();
        if (extras.containsKey(APPBOY_DEEPLINK_TARGET_LEFT)) {
            mDeeplinkUriLeft = getDeeplinkUri(extras, APPBOY_DEEPLINK_TARGET_LEFT);
        }
        if (extras.containsKey(APPBOY_DEEPLINK_TARGET_RIGHT)) {
            mDeeplinkUriRight = getDeeplinkUri(extras, APPBOY_DEEPLINK_TARGET_RIGHT);
        }
        // Returning false does not claim the message, so the SDK still handles it.
        return false;
    }

    @Override
    public void onInAppMessageDismissed(final IInAppMessage inAppMessage) {
    }

    /**
     * @return always true, the click is handled here
     */
    @Override
    public boolean onInAppMessageClicked(final IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser) {
        ClickAction clickAction = inAppMessage.getClickAction();
        // Only URI clicks navigate; any other click action just closes the message.
        if(ClickAction.URI.equals(clickAction)){
            handleClick( inAppMessage.getUri().toString());
        }
        inAppMessageCloser.close(false); // Here we choose to manually close the in-app message
        return true;
    }

    /**
     * @return always true, the click is handled here
     */
    @Override
    public boolean onInAppMessageButtonClicked(MessageButton inAppMessageButton, InAppMessageCloser inAppMessageCloser) {
        ClickAction clickAction = inAppMessageButton.getClickAction();
        if(ClickAction.URI.equals(clickAction)){
            handleClick(inAppMessageButton.getUri().toString());
        }
        inAppMessageCloser.close(false); // Here we choose to manually close the in-app message
        return true;
    }

    /**
     * The click URI is expected to be the key name itself, such as "appboydeeplinktarget_left";
     * any other URI opens nothing.
     */
    private void handleClick(String uri){
        if(APPBOY_DEEPLINK_TARGET_LEFT.equalsIgnoreCase(uri)){
            handleClickAction(mDeeplinkUriLeft , mGuidLeft, mRefLeft);
        } else if(APPBOY_DEEPLINK_TARGET_RIGHT.equalsIgnoreCase(uri)) {
            handleClickAction(mDeeplinkUriRight , mGuidRight, mRefRight);
        }
    }

    private void openActivity(Class activityClazz , final String intentKey ,Long GUID){
        Intent startActivityIntent = new Intent(mContext, activityClazz);
        if(StringUtils.isNonEmpty(intentKey)) {
            startActivityIntent.putExtra(intentKey, GUID);
        }
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(startActivityIntent);
    }

    /**
     * The tab branches pass an empty key and reference, so their activity starts with no extra.
     */
    private void openActivity(Class activityClazz , final String intentKey ,String ref){
        Intent startActivityIntent = new Intent(mContext , activityClazz);
        if(StringUtils.isNonEmpty(ref) && StringUtils.isNonEmpty(intentKey)) {
            startActivityIntent.putExtra(intentKey , ref);
        }
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(startActivityIntent);
    }

    /**
     * @param uri type of the target, case-insensitive
     * @param GUID id of the news item or of the tab
     * @param ref section or show reference, url or slug
     */
    public void handleClickAction(String uri , final long GUID , String ref) {
        // A null or empty type does nothing; the type is lower-cased, so "Story" and "STORY" both
        // match.
        if(StringUtils.isNonEmpty(uri)) {
            switch (uri.toLowerCase()) {
                case NEWS_ITEM_KEY:
                case VIDEO_KEY:
                    // Story and video targets both fetch the item first, because the item decides
                    // whether the video playlist or the article screen opens.
                    NewsItemDownloadService.downloadNewsItemAsync(GUID, new ReturnNewsItemCallback() {
                        @Override
                        public void onFetchReturn(NewsItem newsItem) {
                            if (NewsItem.isVideo(newsItem)) {
                                final Intent startVideoIntent = VideoPlaylistActivity.getStartIntentToDownloadNewsItem(mContext, GUID);
                                mContext.startActivity(startVideoIntent);
                            } else {
                                openActivity(NewsItemActivity.class, "extraNewsItemGuid", GUID);
                            }
                        }
                    });

                    break;
                case TAB_KEY:
                    // Only ids 2, 3 and 5 open a screen; "tab,4", for example, does nothing.
                    if (GUID == ALERTS_TAB) {
                        openActivity(AlertsActivity.class, "", "");
                    } else if (GUID == LIVE_VIDEO_TAB) {
                        openActivity(LiveVideoActivity.class, "", "");
                    } else if (GUID == LISTEN_TAB) {
                        openActivity(ListenActivity.class, "", "");
                    }
                    break;
                case LIVE_VIDEO_KEY:
                    openActivity(LiveVideoActivity.class, "extraBreakingItemGuid", GUID);
                    break;
                case CATEGORY_KEY:
                    // getRef gives back the reference only when it matches a configured section,
                    // otherwise "", and then no extra is added.
                    openActivity(SectionsPagerActivity.class, "extra_ref", getRef(true, ref));
                    break;
                case SHOWS_KEY:
                    openActivity(OriginalsShowsPagerActivity.class, "extra_ref", getRef(false, ref));
                    break;
                // Unknown types land here too: a valid URL opens in the in-app web view, any other
                // non-empty reference goes to the system as a VIEW intent, and a missing handler
                // is ignored.
                case URL_KEY:
                default:
                    if (AbcNewsUtil.isValidUrl(ref)) {
                        Intent webViewIntent = new Intent(mContext, WebViewActivity.class);
                        webViewIntent.putExtra("UrlFromLinkClick", ref);
                        webViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(webViewIntent);
                    } else {
                        if (StringUtils.isNonEmpty(ref)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ref));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    }
                    break;
                // Still matched by its own label although it follows default, since case order
                // does not change which label a switch jumps to.
                case SLUG_KEY:
                    NotificationUtils.onNotificationSubscription(mContext, ref);
                    break;
            }
        }
    }

    /**
     * Compares the reference, ignoring case, with each section's title and ref: categories against
     * the main config's section list, shows against the user's preferred originals and shows. It
     * returns the caller's reference as given rather than the section's ref, and "" with no
     * context, no config, an empty reference or no match.
     */
    private String getRef(boolean isCategory, String ref) {
        MainConfig mainConfig = null;
        if (null != mContext) {
            mainConfig = WebConfigurationManager.getInstance().getMainConfig(mContext);
        }

        ArrayList<Section> sectionList = null;
        if (null != mainConfig) {

            if (isCategory) {
                sectionList = (ArrayList)mainConfig.getSectionList();
            } else {
                sectionList = mainConfig.getUserPreferredOriginalAndShowList(mContext);
            }

            if (null != ref && StringUtils.isNonEmpty(ref)) {
                for (final Section section : sectionList) {
                    if (null != section && (ref.equalsIgnoreCase(section.getTitle()) || ref.equalsIgnoreCase(section.getRef())))
                        return ref;
                }

            }
        }
        return "";
    }
}
