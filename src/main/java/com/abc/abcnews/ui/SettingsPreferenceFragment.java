/*
 * A settings screen that loads one of two preference layouts, depending on a market check, and
 * fills each control from stored values. Every control then reports changes back here, and each
 * new value is written to storage. Most values live in the private "abc_news" store, and some go
 * through AbcPreferences helpers. The sync row is handled in its own way: the stored interval in
 * minutes is mapped to a list index when the screen opens, and a new choice turns account syncing
 * on or off and sets up a periodic sync. onCreateView must run first, because it sets the fields
 * that onPreferenceChange compares against.
 */
package com.abc.abcnews.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.AbcPreferences;

@SuppressWarnings("deprecation")
public class SettingsPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private static final String TAG = SettingsPreferenceFragment.class.getCanonicalName();

    /**
     * These keys must match the keys in the preference XML, because findPreference looks controls
     * up by them. The two video keys are also used as storage keys in "abc_news".
     */
    private static final String ROW_SYNC_STORIES = "row_sync_stories";
    private static final String FONT_SIZE_PREF_KEY = "article_font_size";
    private static final String PUSH_NOTIF_SOUND_PREF_KEY = "push_notif_sound_prefs";
    private static final String PUSH_NOTIF_PREF_KEY = "push_notif_prefs";
    private static final String VIDEO_PLAYER_AUTO_PLAY_FLAG = "video_auto_play";
    private static final String VIDEO_PLAYER_AUDIO_DEFAULT = "video_player_audio_default_state";


    /**
     * Each field is assigned in onCreateView. In the alternate-layout branch, the two push fields
     * stay null, so their branches in onPreferenceChange never match.
     */
    private ListPreference mRowSyncStories;
    private ListPreference mFontSizePreference;
    private ListPreference mPushNotificationPreference;
    private CheckBoxPreference mPushSoundEnabled; 
    private CheckBoxPreference mWearDailyDigestEnabled;
    private CheckBoxPreference mWearInboxAlertsEnabled;
    private CheckBoxPreference mVideoPlayerAudioDefault;
    private CheckBoxPreference mVideoPlayerAutoPlayForTopStoriesEnabled;

    /**
     * The index is used directly as an array position. Font list values are parsed as integers and
     * passed in here, so those values act as label indices.
     */
    private String getFontSizeLabel(int index) {
        String[] fontPrefs = getResources().getStringArray(R.array.font_pref_labels);
        return fontPrefs[index];
    }

    private String getPushNotifLabel(int index) {
        String[] pushNotifPrefs = getResources().getStringArray(R.array.push_notif_pref_labels);
        return pushNotifPrefs[index];
    }

    public static SettingsPreferenceFragment newInstance() {
        return new SettingsPreferenceFragment();
    }

    /**
     * Sets the sync interval with the new value from ListPreference
     * 
     * @param index index of the selected sync frequency; 0 disables syncing
     */
    private void updateSyncInterval(int index) {
        // The method needs an account of this type with this exact name; if there is none, it
        // returns and leaves syncing and the stored values as they were.
        Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.abc.abcnews.accounttype");
        if (accounts == null || accounts.length <= 0) {
            return;
        }
        Account newsAccount = null;
        for (Account account : accounts) {
            if (account.name.equals("ABCNewsAccount")) {
                newsAccount = account;
                break;
            }
        }
        if (newsAccount == null) {
            return;
        }

        // This is the same store that setSyncPreference reads "prefSyncInterval" from when the
        // screen opens.
        SharedPreferences prefs = getActivity().getSharedPreferences("abc_news",
                                                                     Context.MODE_PRIVATE);
        // Index 0 is the "never" entry. Syncing is switched off here and the stored interval is
        // reset to 0.
        if (index == 0) {
            // disable syncs
            ContentResolver.setSyncAutomatically(newsAccount, "com.abc.abcnews", false);
            ContentResolver.setIsSyncable(newsAccount, "com.abc.abcnews", 0);

            // save that sync is disabled
            prefs.edit().putBoolean("prefSyncEnabled", false).putInt("prefSyncInterval", 0).commit();
            return;
        }
        else if (!prefs.getBoolean("prefSyncEnabled", false)) {
            // reset isSyncable and syncAuto ( if needed ) to overcome user disabling sync in
            // Settings
            ContentResolver.setIsSyncable(newsAccount, "com.abc.abcnews", 1);
            ContentResolver.setSyncAutomatically(newsAccount, "com.abc.abcnews", true);
            prefs.edit().putBoolean("prefSyncEnabled", true).commit();
        }

        // An index past the end of the value array returns here, after the enable step above has
        // already run.
        String[] values = getResources().getStringArray(R.array.sync_frequency_value);
        if (values == null || index >= values.length) {
            return;
        }

        // set the new sync interval (minutes to seconds), then update the one stored in preference
        int syncInterval = Integer.parseInt(values[index]);
        // The stored values are minutes, and addPeriodicSync takes seconds. For example, 15
        // becomes 60L * 15 = 900 seconds; the long literal makes the product a long.
        ContentResolver.addPeriodicSync(newsAccount,
                                        "com.abc.abcnews",
                                        new Bundle(),
                                        60L * syncInterval);
        // Minutes are stored, not seconds, so setSyncPreference can match this number against the
        // value array.
        prefs.edit().putInt("prefSyncInterval", syncInterval).commit();
    }

    protected boolean isInboxNotification() {
        return getActivity().getSharedPreferences("abc_news", Context.MODE_PRIVATE).getBoolean("inbox_notification",
                                                                                                               true);
    }

    /**
     * Each of these getters reads a boolean from "abc_news" and returns true when the key has
     * never been written.
     */
    protected boolean isVideoPlayerAudioDefaultEnabled() {
        return getActivity().getSharedPreferences("abc_news", Context.MODE_PRIVATE).getBoolean(VIDEO_PLAYER_AUDIO_DEFAULT,
                                                                                                               true);
    }

    protected boolean isVideoPlayerAutoPlayEnabled() {
        return getActivity().getSharedPreferences("abc_news", Context.MODE_PRIVATE).getBoolean(VIDEO_PLAYER_AUTO_PLAY_FLAG,
                                                                                                               true);
    }

    protected boolean isWearDailyDigestEnabled() {
        return getActivity().getSharedPreferences("abc_news", Context.MODE_PRIVATE).getBoolean("wear_daily_digest_notifications_enabled_pref",
                                                                                                               true);
    }

    protected boolean isWearInboxAlertsEnabled() {
        return getActivity().getSharedPreferences("abc_news", Context.MODE_PRIVATE).getBoolean("wear_inbox_alerts_notifications_enabled_pref",
                                                                                                               true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // When the market check is false, the full layout with push controls is loaded and those
        // controls are filled in before the shared controls below.
        if (!AbcNewsUtil.isAmazonMarket(getActivity())) {
            addPreferencesFromResource(R.xml.settings_preference_fragment);
            mPushSoundEnabled = (CheckBoxPreference) findPreference(PUSH_NOTIF_SOUND_PREF_KEY);
            boolean pushSoundPref = AbcPreferences.getPushSoundPreferenceEnabled(getActivity());
            mPushSoundEnabled.setChecked(pushSoundPref);
            mPushSoundEnabled.setOnPreferenceChangeListener(this);
            
            mPushNotificationPreference = (ListPreference) findPreference(PUSH_NOTIF_PREF_KEY);
           
            int pushNotifPref = AbcPreferences.getPushNotifPreference(getActivity());
            
            // A stored index outside the list makes setValueIndex throw. The index then falls back
            // to 0 and is saved again, so the next time the screen opens it reads a valid index.
            try {
                mPushNotificationPreference.setValueIndex(pushNotifPref);
            } catch (IndexOutOfBoundsException e) {
                pushNotifPref = 0;
                mPushNotificationPreference.setValueIndex(pushNotifPref);
                AbcPreferences.setPushNotifPreference(pushNotifPref, getActivity());
            }
            
            // The summary uses the same index as the selection; after a fallback, that is label 0.
            mPushNotificationPreference.setSummary(getPushNotifLabel(pushNotifPref));
            mPushNotificationPreference.setOnPreferenceChangeListener(this);
        } else {
            // Amazon market uses its own preference layout without push notification settings
            addPreferencesFromResource(R.xml.settings_preference_fragment_amazon);
        }
        
        
       

        // The controls from here on exist in both layouts, so they are set up whichever branch
        // ran.
        mFontSizePreference = (ListPreference) findPreference(FONT_SIZE_PREF_KEY);
        int fontSizePref = AbcPreferences.getFontSizePreference(getActivity());
        
        // This uses the same out-of-range fallback as the push list: reset to 0, select it, and
        // save it.
        try {
            mFontSizePreference.setValueIndex(fontSizePref);
        } catch (IndexOutOfBoundsException e) {
            fontSizePref = 0;
            mFontSizePreference.setValueIndex(fontSizePref);
            AbcPreferences.setFontSize(fontSizePref, getActivity());
        }
        
        mFontSizePreference.setSummary(getFontSizeLabel(fontSizePref));
        mFontSizePreference.setOnPreferenceChangeListener(this);
        
        mRowSyncStories = (ListPreference) findPreference(ROW_SYNC_STORIES);
        mRowSyncStories.getDialog();
        // The selection is set from the stored minutes before the listener is attached.
        setSyncPreference();
        mRowSyncStories.setOnPreferenceChangeListener(this);
       
        mVideoPlayerAudioDefault = (CheckBoxPreference) findPreference(VIDEO_PLAYER_AUDIO_DEFAULT);
        // The audio default is read from, and later written to, "abc_news" under
        // VIDEO_PLAYER_AUDIO_DEFAULT.
        mVideoPlayerAudioDefault.setChecked(isVideoPlayerAudioDefaultEnabled());
        mVideoPlayerAudioDefault.setOnPreferenceChangeListener(this);
        
        mVideoPlayerAutoPlayForTopStoriesEnabled = (CheckBoxPreference) findPreference(VIDEO_PLAYER_AUTO_PLAY_FLAG);
        // The checkbox state comes from "abc_news", while changes are saved through an
        // AbcPreferences helper in onPreferenceChange.
        mVideoPlayerAutoPlayForTopStoriesEnabled.setChecked(isVideoPlayerAutoPlayEnabled());
        mVideoPlayerAutoPlayForTopStoriesEnabled.setOnPreferenceChangeListener(this);

        // Wear settings
        mWearDailyDigestEnabled = (CheckBoxPreference) findPreference(getResources().getString(R.string.setting_wear_daily_digest_key));
        // The wear keys come from string resources rather than constants, and the stored values
        // are kept under separate literal keys in "abc_news".
        mWearDailyDigestEnabled.setChecked(isWearDailyDigestEnabled());
        mWearDailyDigestEnabled.setOnPreferenceChangeListener(this);

        mWearInboxAlertsEnabled = (CheckBoxPreference) findPreference(getResources().getString(R.string.setting_wear_inbox_alerts_key));
        mWearInboxAlertsEnabled.setChecked(isWearInboxAlertsEnabled());
        mWearInboxAlertsEnabled.setOnPreferenceChangeListener(this);

        return view;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // The store is opened up front; only the audio and wear branches write to it directly.
        SharedPreferences sp = getActivity().getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        // Each control is matched against the field holding it. A change from any other preference
        // falls through every branch and is still accepted.
        if (preference.equals(mRowSyncStories)) {
            // The new value string is turned back into its list position. That position supplies
            // the summary text and drives updateSyncInterval.
            int index = mRowSyncStories.findIndexOfValue(newValue.toString());
            preference.setSummary(mRowSyncStories.getEntries()[index]);
            updateSyncInterval(index);
        }
        else if (preference.equals(mFontSizePreference)) {
            // The list value is an integer. It is the label index and also the value saved as the
            // font size.
            int fontSize = Integer.parseInt(newValue.toString());
            preference.setSummary(getFontSizeLabel(fontSize));
            AbcPreferences.setFontSize(fontSize, getActivity());
        }
        else if (preference.equals(mPushSoundEnabled)) {
            boolean isEnabled = Boolean.parseBoolean(newValue.toString());
            AbcPreferences.setPushSoundPreferenceEnabled(getActivity(),isEnabled);
           
        }
        
        else if (preference.equals(mPushNotificationPreference)) {
            // After the new push choice is saved, the subscription type is refreshed from stored
            // preferences, so the save must come first.
            int pushNotif = Integer.parseInt(newValue.toString());
            preference.setSummary(getPushNotifLabel(pushNotif));   
            AbcPreferences.setPushNotifPreference(pushNotif, getActivity());
            NotificationUtils.updateAppBoySubscriptionTypeBasedOnSharedPrefs(getActivity());
        }
       
        else if (preference.equals(mWearDailyDigestEnabled)) {
            // newValue arrives as a Boolean for checkboxes; parsing its string form gives the same
            // value.
            boolean isEnabled = Boolean.parseBoolean(newValue.toString());
            sp.edit().putBoolean("wear_daily_digest_notifications_enabled_pref",
                                 isEnabled).commit();

        }
        
        else if (preference.equals(mWearInboxAlertsEnabled)) {
            boolean isEnabled = Boolean.parseBoolean(newValue.toString());
            sp.edit().putBoolean("wear_inbox_alerts_notifications_enabled_pref",
                                 isEnabled).commit();

        }
        
        else if (preference.equals(mVideoPlayerAudioDefault)) {
            boolean isEnabled = Boolean.parseBoolean(newValue.toString());
            sp.edit().putBoolean(VIDEO_PLAYER_AUDIO_DEFAULT,isEnabled).commit();
        }
        
        else if (preference.equals(mVideoPlayerAutoPlayForTopStoriesEnabled)) {
            // Unlike the audio default, this value is saved through an AbcPreferences helper
            // instead of being written to "abc_news" here.
            boolean isEnabled = Boolean.parseBoolean(newValue.toString());
            AbcPreferences.setVideoPlayerAutoPlayFlagForTopStories(getActivity(),isEnabled);
            
        }
       
        // Returning true tells the framework to accept newValue and apply it to the control
        // itself.
        return true;
    }

    /**
     * This finds the list position whose numeric value equals the stored minutes. For values such
     * as {"0","15","30"} and a stored 30, the result is index 2.
     */
    protected void setSyncPreference() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("abc_news",
                                                                            Context.MODE_PRIVATE);
        // With no stored interval, 0 is used, which matches the "never" entry if that entry's
        // value is 0.
        int selectedInterval = sharedPref.getInt("prefSyncInterval", 0);
        String[] values = getResources().getStringArray(R.array.sync_frequency_value);
        // If no value matches, index stays 0, so an unknown stored interval shows up as the first
        // entry.
        int index = 0;
        try {
            for (int i = 0; i < values.length; i++) {
                int value = Integer.parseInt(values[i]);
                if (selectedInterval == value) {
                    index = i;
                    break;
                }
            }
        } catch (Exception e) {
            // just set given index as 0, so it'll be set as manual (never sync)
            index = 0;
        }
        // The summary is read back from the selected entry, so it always shows the label for the
        // chosen index.
        mRowSyncStories.setValueIndex(index);
        mRowSyncStories.setSummary(mRowSyncStories.getEntry());
    }
}
