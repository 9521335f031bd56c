/*
 * Root of the parsed main configuration, filled by Gson from the object under "config". Nested
 * blocks such as "apis", "alerts", "myAlerts", "ad", "csrInfo" and "fullEpisodes" become their own
 * model classes. The "podcasts", "sections" and "shows" arrays become lists of per-item models,
 * and those item classes write themselves to content providers. Most getters return fields
 * unchanged, with three kinds of exception: two string flags are turned into booleans, and two
 * analytics blocks are kept as raw parsed values and re-serialized on request. Fields with
 * initializers keep those values when their key is missing; the others stay null or 0.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import com.abc.abcnews.data.SignUpWidget;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigDayparts.MainConfigDaypart;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigEvents.MainConfigEventsModel;
import com.abc.abcnews.util.AbcNewsUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MainConfigModel {

    /**
     * The only string that turns the "displayOutbrain" and "britevex" flags on. The comparison is
     * exact, so "TRUE" or "yes" read as false.
     */
    private final String TRUE_STRING = "true";

    /**
     * Pre-created, together with the alerts, myAlerts, dayparts and signupWidget fields, so their
     * getters return an empty object or list rather than null when the key is absent from the
     * JSON.
     */
    @SerializedName("apis")
    private ApisMainConfigModel apis = new ApisMainConfigModel();

    @SerializedName("alerts")
    private BreakingNewsMainConfigModel breakingNewsMainConfigModel = new BreakingNewsMainConfigModel();

    /**
     * These three lists have no initializer, so a missing key leaves them null, and callers must
     * check before iterating.
     */
    @SerializedName("podcasts")
    private List<PodcastMainConfigModel> podcastsList;

    @SerializedName("sections")
    private List<SectionsMainConfigModel> sectionModelList;

    @SerializedName("shows")
    private List<ShowMainConfigModel> originalsAndShowsList;

    @SerializedName("ad")
    private AdMainConfigModel ad;

    @SerializedName("termsURL")
    private String termsURL;

    @SerializedName("privacyURL")
    private String privacyURL;

    @SerializedName("adChoicesURL")
    private String adChoicesURL;

    @SerializedName("feedbackURL")
    private String feedbackURL;

    @SerializedName("rateAppURL")
    private String rateAppURL;

    @SerializedName("csrInfo")
    private CustomerServiceInfoModel csrInfo;

    @SerializedName("myAlerts")
    private MyAlertsMainConfigModel alertsMainConfigData = new MyAlertsMainConfigModel();

    /**
     * Declared as Object so Gson keeps whatever structure the JSON has, as maps, lists and
     * primitives, without a dedicated model class. The getters below hand that value to
     * AbcNewsUtil.toJson to get a string back.
     */
    @SerializedName("inbox-analytics")
    private Object alertsActivityAnalytics;

    @SerializedName("radioTabAnalytics")
    private Object listenActivityAnalytics;

    @SerializedName("displayOutbrain")
    private String displayOutbrain;

    @SerializedName("shareEmailSubject")
    private String shareEmailSubject = "";

    @SerializedName("shareEmailBody")
    private String shareEmailBody = "";

    @SerializedName("shareAlertEmailSubject")
    private String shareAlertEmailSubject;

    @SerializedName("shareAlertEmailBody")
    private String shareAlertEmailBody;

    @SerializedName("shareArticleEmailBody")
    private String shareArticleEmailBody;

    @SerializedName("outbrainHeadlines")
    private int outbrainHeadlines;

    @SerializedName("outbrainPosition")
    private int outbrainPosition;

    @SerializedName("outbrainPrivacy")
    private String outbrainPrivacy = "";

    @SerializedName("britevex")
    private String britevexFlag;

    @SerializedName("androidWearUrl")
    private String wearFeedUrl;

    /**
     * Explicitly null: unlike dayparts, a missing "events" key gives callers null, not an empty
     * list.
     */
    @SerializedName("events")
    private List<MainConfigEventsModel> events = null;

    @SerializedName("dayparts")
    private List<MainConfigDaypart> mainConfigDaypartList = new ArrayList<>();

    @SerializedName("baseurl")
    private String baseurl;

    @SerializedName("fullEpisodes")
    private FullEpisodesMainConfigModel fullEpisodesMainConfig;

    /**
     * These three intervals stay 0 when their keys are absent. The unit of each is given in its
     * JSON key name.
     */
    @SerializedName("checkForLiveBlogPollingIntervalInMinutes")
    private int checkForLiveBlogPollingIntervalInMinutes;

    @SerializedName("liveBlogQuietTimerInMinutes")
    private int liveBlogQuietTimerInMinutes;

    @SerializedName("liveBlogIsLivePollingIntervalInSeconds")
    private int liveBlogIsLivePollingIntervalInSeconds;

    @SerializedName("shareSocialPrefix")
    private String shareSocialPrefix;

    @SerializedName("signupWidget")
    private SignUpWidget mSignUpWidget = new SignUpWidget();

    public String getAdChoicesURL() {
        return adChoicesURL;
    }

    /**
     * Re-serializes the raw "inbox-analytics" value through AbcNewsUtil.toJson rather than
     * returning the parsed object.
     */
    public String getAlertsActivityAnalytics() {
        return AbcNewsUtil.toJson(alertsActivityAnalytics);
    }

    public MyAlertsMainConfigModel getAlertsMainConfigData() {
        return alertsMainConfigData;
    }

    public String getAndroidWearUrl() {
        return wearFeedUrl;
    }

    public ApisMainConfigModel getApis() {
        return apis;
    }

    public String getBaseUrl() {
        return baseurl;
    }

    public BreakingNewsMainConfigModel getBreakingNewsModel() {
        return breakingNewsMainConfigModel;
    }

    public int getCheckForLiveBlogPollingIntervalInMinutes() {
        return checkForLiveBlogPollingIntervalInMinutes;
    }

    public CustomerServiceInfoModel getCsrInfo() {
        return csrInfo;
    }

    public List<MainConfigDaypart> getDayparts() {
        return mainConfigDaypartList;
    }

    /**
     * Calls equals on the constant so a null flag yields false instead of throwing. For example,
     * "true" gives true, while "false", "True" or an absent key give false.
     */
    public boolean getDisplayOutbrain() {
        return TRUE_STRING.equals(displayOutbrain);
    }

    public List<MainConfigEventsModel> getEvents() {
        return events;
    }

    public String getFeedbackURL() {
        return feedbackURL;
    }

    public FullEpisodesMainConfigModel getFullEpisodesMainConfig() {
        return fullEpisodesMainConfig;
    }

    public String getListenActivityAnalytics() {
        return AbcNewsUtil.toJson(listenActivityAnalytics);
    }

    public int getLiveBlogIsLivePollingIntervalInSeconds() {
        return liveBlogIsLivePollingIntervalInSeconds;
    }

    public int getLiveBlogQuietTimerInMinutes() {
        return liveBlogQuietTimerInMinutes;
    }

    public List<ShowMainConfigModel> getOriginalsAndShowsModelList() {
        return originalsAndShowsList;
    }

    public int getOutbrainHeadlines() {
        return outbrainHeadlines;
    }

    public int getOutbrainPosition() {
        return outbrainPosition;
    }

    public String getOutbrainPrivacy() {
        return outbrainPrivacy;
    }

    public List<PodcastMainConfigModel> getPodcastsList() {
        return podcastsList;
    }

    public String getPrivacyURL() {
        return privacyURL;
    }

    public String getRateAppURL() {
        return rateAppURL;
    }

    public List<SectionsMainConfigModel> getSectionModelList() {
        return sectionModelList;
    }

    public String getShareAlertEmailBody() {
        return shareAlertEmailBody;
    }

    public String getShareAlertEmailSubject() {
        return shareAlertEmailSubject;
    }

    public String getShareArticleEmailBody() {
        return shareArticleEmailBody;
    }

    public String getShareEmailBody() {
        return shareEmailBody;
    }

    public String getShareEmailSubject() {
        return shareEmailSubject;
    }

    public String getShareSocialPrefix() {
        return shareSocialPrefix;
    }

    /**
     * Same exact "true" comparison as getDisplayOutbrain, applied to the "britevex" key.
     */
    public boolean getBritevexFlag() {
        return TRUE_STRING.equals(britevexFlag);
    }

    public SignUpWidget getSignUpWidget() {
        return mSignUpWidget;
    }

    public String getTermsURL() {
        return termsURL;
    }

    public AdMainConfigModel getAd() {
        return ad;
    }
}
