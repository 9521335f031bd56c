package com.abc.abcnews.ui.alertSignUpWidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.SignUpWidget;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleType;
import com.abc.abcnews.util.AbcNewsUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and places the alert sign-up widget from the main config; follow state is read from and
 * written to local storage through NotificationUtils.
 */
public class AlertWidgetUtils {
    /**
     * Default insertion index, right after the first module. A headline list first gives index 0;
     * a takeover first gives index 2.
     */
    private static final int ALERT_SIGNUP_WIDGET_POSITION = 1;
    /**
     * Caps how many config options become buttons. Setup and unfollow-all use the same cap, so
     * they cover the same buttons.
     */
    private static final int ALERT_WIDGET_MAX_LINES = 5;

    /**
     * Method used to add {@link AlertSignUpWidgetModule} to List of Modules at a static position on the view.
     * If there is a Takeover, the Alert Widget is added after the Takeover Module.
     *
     * @param context
     * @param section
     * @param modules
     * @return
     */
    public static List<Module> addAlertSignupWidgetModule(Context context, Section section,
            List<Module> modules) {

        // The input list is returned as is when it is empty or the widget should not show.
        List<Module> modifiedModules = modules;

        // If leads exist, check if there is a takeover present to determine module insertion position
        if (AbcNewsUtil.isNotEmpty(modules) && shouldShowAlertWidget(context, section)) {
            AlertSignUpWidgetModule alertSignUpWidgetModule = new AlertSignUpWidgetModule();

            // Get the type of the first module
            ModuleType firstModuleType = modules.get(0).getType();

            // If the module type is take over, then push the Alert module after the Takeover
            if (!ModuleType.TAKEOVER.equals(firstModuleType)) {
                // If the module type is headlineList, then push the Alert module at the beginning of modules
                if (ModuleType.HEADLINE_LIST.equals(firstModuleType)) {
                    // A headline list first: the widget goes at index 0, ahead of it.
                    modifiedModules = AbcNewsUtil.addItemAtPosition(modules, 0, alertSignUpWidgetModule);
                } else {
                    // Any other first module: index 1, e.g. [A, B, C] becomes [A, widget, B, C].
                    modifiedModules =
                            AbcNewsUtil.addItemAtPosition(modules, ALERT_SIGNUP_WIDGET_POSITION, alertSignUpWidgetModule);
                }
            } else {
                // A takeover first: index 2, e.g. [takeover, A, B] becomes [takeover, A, widget,
                // B].
                modifiedModules =
                        AbcNewsUtil.addItemAtPosition(modules, ALERT_SIGNUP_WIDGET_POSITION + 1, alertSignUpWidgetModule);
            }
        }
        return modifiedModules;
    }

    /**
     * Utility method to get signUpWidget from Web Configuration Manager
     *
     * @param context
     * @return
     */
    public static SignUpWidget getSignUpWidget(Context context) {
        // Get main config object from local storage
        MainConfigModel mainConfig =
                WebConfigurationManager.getInstance().getMainConfigData(context);

        // Null when no main config is stored; callers must check before use.
        return mainConfig != null ? mainConfig.getSignUpWidget() : null;
    }

    /**
     * Utility method to set up Alert Widget on views such as {@link AlertSignUpWidgetTopStoriesViewHolder} and {@link AlertWidgetLocalVideoViewHolder}
     *
     * @param mContext
     * @param alertWidgetContainer
     */
    public static void setupAlertWidget(Context mContext, LinearLayout alertWidgetContainer) {

        SignUpWidget signUpWidget = getSignUpWidget(mContext);

        // With no config the container is left as it was, neither shown nor cleared.
        if (signUpWidget != null) {
            // Reference to the container holding the alert buttons
            ViewGroup buttonsContainer =
                    (ViewGroup) alertWidgetContainer.findViewById(R.id.alert_signup_widget_buttons_container);
            // Remove any previous views from buttons container
            buttonsContainer.removeAllViews();
            // Set the widget as visible
            alertWidgetContainer.setVisibility(View.VISIBLE);
            // The image view for the top image
            ImageView titleImage =
                    (ImageView) alertWidgetContainer.findViewById(R.id.alert_signup_widget_image);
            String signUpWidgetItemImageUrl = signUpWidget.getImageUrl();
            // Get Alert Widget image if available
            if (!TextUtils.isEmpty(signUpWidgetItemImageUrl)) {
                // Picasso loads the image asynchronously into the view.
                Picasso.with(mContext).load(signUpWidgetItemImageUrl).into(titleImage);
            } else {
                titleImage.setVisibility(View.GONE);
            }
            // The text view for the top title
            TextView titleTextView =
                    (TextView) alertWidgetContainer.findViewById(R.id.alert_signup_widget_title);
            // Get the intro text
            titleTextView.setText(signUpWidget.getIntroText());
            // Get the alerts content from main config and create view holders
            ArrayList<Pair<String, String>> alertsContent = signUpWidget.getOptions();
            // If there are widgets in the config JSON, show up to the maximum threshold of them
            if (AbcNewsUtil.isNotEmpty(alertsContent)) {
                // Shows at most five options; e.g. eight configured options give five buttons.
                int arraySize = alertsContent.size() <= ALERT_WIDGET_MAX_LINES ?
                        alertsContent.size() :
                        ALERT_WIDGET_MAX_LINES;

                // Iterate through the items and create the widgets
                for (int i = 0; i < arraySize; i++) {
                    Pair<String, String> alertSignUpWidgetItem = alertsContent.get(i);

                    // Dividers go only between buttons, so n buttons get n - 1 dividers.
                    if (i > 0) {
                        // Add the divider
                        buttonsContainer.addView(LayoutInflater.from(mContext)
                                .inflate(R.layout.alert_widget_divider_layout, buttonsContainer,
                                        false));
                    }

                    // Create buttons
                    final View item = LayoutInflater.from(mContext)
                            .inflate(R.layout.alert_widget_button_layout, buttonsContainer, false);
                    // The tag is the option's attribute key; unFollowAllItems finds this button
                    // again by it.
                    item.setTag(alertSignUpWidgetItem.second);

                    // Label, follow state and click handler are set before the button is attached.
                    toggleFollowUnfollowButton(alertSignUpWidgetItem, item);

                    buttonsContainer.addView(item);
                }
            }
        }
    }

    /**
     * Check if section and config data are not null. Checks for Active flag and the
     * number of options not being empty.
     *
     * @param context
     * @param section
     * @return
     */
    public static boolean shouldShowAlertWidget(Context context, Section section) {
        MainConfigModel mainConfig =
                WebConfigurationManager.getInstance().getMainConfigData(context);
        // Needs a config, an active widget, a section flagged for alerts and at least one option;
        // if any is missing, no widget module is added.
        return mainConfig != null &&
                mainConfig.getSignUpWidget().isActive() &&
                section != null &&
                section.isAlertWidget() &&
                AbcNewsUtil.isNotEmpty(mainConfig.getSignUpWidget().getOptions());
    }

    /**
     * Utility method to toggle between follow/unfollow states on an alert widget button.
     *
     * @param alertSignUpWidgetItem
     * @param item
     */
    private static void toggleFollowUnfollowButton(final Pair<String, String> alertSignUpWidgetItem,
            final View item) {
        // Get text view for group main text
        TextView mainText = (TextView) item.findViewById(R.id.alert_signup_widget_button_main_text);
        // first is the label shown; second is the custom attribute key used for follow state and
        // as the view tag.
        mainText.setText(alertSignUpWidgetItem.first);

        final TextView followText = (TextView) item.findViewById(
                R.id.custom_attribute_list_item_follow_button_text_view);

        // Get follow icon
        final ImageView followIcon = (ImageView) item.findViewById(
                R.id.custom_attribute_list_item_follow_button_icon);

        // Get context
        final Context context = mainText.getContext();

        final View followLayout =
                item.findViewById(R.id.custom_attribute_list_item_follow_button_container);
        // If user is already following group, show relevant menu item
        if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(context,
                alertSignUpWidgetItem.second)) {
            // Followed state: the button offers unfollow. A click unsubscribes, then calls this
            // method again, which rereads local state and swaps the handler.
            followText.setText(R.string.unfollow_button_text);
            followIcon.setBackgroundResource(R.drawable.video_icon_followed);
            // On click, toggle buttons for button when clicked again
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationUtils.unsubscribeToAppboyCustomAttribute(context,
                            alertSignUpWidgetItem.second);
                    // Call method to toggle
                    toggleFollowUnfollowButton(alertSignUpWidgetItem, item);
                }
            });
        } else {
            // Show follow button state
            followText.setText(R.string.follow_button_text);
            // Not-followed state: the button offers follow.
            followIcon.setBackgroundResource(R.drawable.video_icon_follow);
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unfollow all so only 1 group is followed at a time
                    unFollowAllItems(context, item.getParent());
                    // Every followed option was cleared just before, so at most one option is
                    // followed at a time; then this one is subscribed and redrawn.
                    NotificationUtils.subscribeToAppboyCustomAttribute(context,
                            alertSignUpWidgetItem.second);
                    // Call method to toggle
                    toggleFollowUnfollowButton(alertSignUpWidgetItem, item);
                }
            });
        }
    }

    /**
     * Utility method to unfollow all items under container.
     *
     * @param context
     * @param container
     */
    private static void unFollowAllItems(Context context, ViewParent container) {
        // Get signup widget from main config
        SignUpWidget signUpWidget = getSignUpWidget(context);

        // Works from the config option list, not from child views, scanning the same first five
        // options as setupAlertWidget.
        if (signUpWidget != null) {
            // Get the alerts content from main config
            ArrayList<Pair<String, String>> alertsContent = signUpWidget.getOptions();
            // If there are widgets in the config JSON, check up to the maximum threshold of them
            if (AbcNewsUtil.isNotEmpty(alertsContent)) {
                int arraySize = alertsContent.size() <= ALERT_WIDGET_MAX_LINES ?
                        alertsContent.size() :
                        ALERT_WIDGET_MAX_LINES;

                // Iterate through the items and find their layout and set them back to follow state if they are following it
                for (int i = 0; i < arraySize; i++) {
                    Pair<String, String> alertSignUpWidgetItem = alertsContent.get(i);

                    // Check in local storage to see if user is already following this user attribute
                    if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(context,
                            alertSignUpWidgetItem.second)) {
                        // Unsubscribe from Appboy custom attribute
                        NotificationUtils.unsubscribeToAppboyCustomAttribute(context,
                                alertSignUpWidgetItem.second);
                        // Call method to toggle
                        if (container instanceof ViewGroup) {
                            // Redraws only the button whose tag matches the key. If the parent is
                            // not a ViewGroup, only the subscription is dropped.
                            toggleFollowUnfollowButton(alertSignUpWidgetItem,
                                ((ViewGroup) container).findViewWithTag(
                                        (alertSignUpWidgetItem.second)));
                        }
                    }
                }
            }
        }
    }
}
