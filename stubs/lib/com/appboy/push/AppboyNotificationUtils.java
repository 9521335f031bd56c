// Stand-in for the Appboy Android SDK 1.x (not served): fills a notification from the push bundle.
// Keys: t title, a text, s summary, p priority (-2..2), ac accent colour, ab_ct category,
// ab_vis visibility, ab_pn public version (a bundle with t and a), n notification id.
package com.appboy.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.appboy.configuration.XmlAppConfigurationProvider;

public class AppboyNotificationUtils {
    public static final String APPBOY_NOTIFICATION_OPENED_SUFFIX = ".intent.APPBOY_NOTIFICATION_OPENED";
    public static final String APPBOY_NOTIFICATION_RECEIVED_SUFFIX = ".intent.APPBOY_PUSH_RECEIVED";

    public static void setTitleIfPresent(NotificationCompat.Builder builder, Bundle extras) {
        if (extras != null && extras.getString("t") != null) {
            builder.setContentTitle(extras.getString("t"));
        }
    }

    public static void setContentIfPresent(NotificationCompat.Builder builder, Bundle extras) {
        if (extras != null && extras.getString("a") != null) {
            builder.setContentText(extras.getString("a"));
        }
    }

    public static void setTickerIfPresent(NotificationCompat.Builder builder, Bundle extras) {
        if (extras != null && extras.getString("t") != null) {
            builder.setTicker(extras.getString("t"));
        }
    }

    /**
     * A tap on the notification broadcasts <package>.intent.APPBOY_NOTIFICATION_OPENED to the app
     * with the push bundle as extras.
     */
    public static void setContentIntentIfPresent(Context context, NotificationCompat.Builder builder, Bundle extras) {
        if (extras == null) {
            return;
        }
        Intent opened = new Intent(context.getPackageName() + APPBOY_NOTIFICATION_OPENED_SUFFIX)
                .setPackage(context.getPackageName())
                .putExtras(extras);
        builder.setContentIntent(PendingIntent.getBroadcast(context, getNotificationId(extras), opened,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * @return true when a large icon was set.
     */
    public static boolean setLargeIconIfPresentAndSupported(Context context, XmlAppConfigurationProvider provider,
                                                            NotificationCompat.Builder builder) {
        int resId = provider != null ? provider.getLargeNotificationIconResourceId() : 0;
        if (resId == 0) {
            return false;
        }
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId);
        if (icon == null) {
            return false;
        }
        builder.setLargeIcon(icon);
        return true;
    }

    public static void setSummaryTextIfPresentAndSupported(NotificationCompat.Builder builder, Bundle extras) {
        if (extras != null && extras.getString("s") != null) {
            builder.setSubText(extras.getString("s"));
        }
    }

    public static void setPriorityIfPresentAndSupported(NotificationCompat.Builder builder, Bundle extras) {
        if (extras != null && extras.getString("p") != null) {
            try {
                int priority = Integer.parseInt(extras.getString("p"));
                if (priority >= NotificationCompat.PRIORITY_MIN && priority <= NotificationCompat.PRIORITY_MAX) {
                    builder.setPriority(priority);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * The expanded view shows the whole text.
     */
    public static void setStyleIfSupported(Context context, NotificationCompat.Builder builder, Bundle extras,
                                           Bundle appboyExtras) {
        // appboyExtras goes unused in this stub, so no push gets the library's big-picture style
        // with an image; the expanded view is always big text taken from "a", with "s" as its
        // summary.
        if (extras != null && extras.getString("a") != null) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(extras.getString("a"));
            if (extras.getString("s") != null) {
                style.setSummaryText(extras.getString("s"));
            }
            builder.setStyle(style);
        }
    }

    public static void setAccentColorIfPresentAndSupported(XmlAppConfigurationProvider provider,
                                                           NotificationCompat.Builder builder, Bundle extras) {
        if (extras != null && extras.getString("ac") != null) {
            try {
                builder.setColor((int) Long.parseLong(extras.getString("ac")));
                return;
            } catch (NumberFormatException ignored) {
            }
        }
        if (provider != null && provider.getDefaultNotificationAccentColor() != 0) {
            builder.setColor(provider.getDefaultNotificationAccentColor());
        }
    }

    public static void setCategoryIfPresentAndSupported(NotificationCompat.Builder builder, Bundle extras) {
        if (extras != null && extras.getString("ab_ct") != null) {
            builder.setCategory(extras.getString("ab_ct"));
        }
    }

    public static void setVisibilityIfPresentAndSupported(NotificationCompat.Builder builder, Bundle extras) {
        if (extras != null && extras.getString("ab_vis") != null) {
            try {
                int visibility = Integer.parseInt(extras.getString("ab_vis"));
                if (visibility >= NotificationCompat.VISIBILITY_SECRET && visibility <= NotificationCompat.VISIBILITY_PUBLIC) {
                    builder.setVisibility(visibility);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * The version shown on a secure lock screen, from the ab_pn bundle.
     */
    public static void setPublicVersionIfPresentAndSupported(Context context, XmlAppConfigurationProvider provider,
                                                             NotificationCompat.Builder builder, Bundle extras) {
        Bundle publicExtras = extras != null ? extras.getBundle("ab_pn") : null;
        if (publicExtras == null) {
            return;
        }
        NotificationCompat.Builder publicBuilder = new NotificationCompat.Builder(context);
        setTitleIfPresent(publicBuilder, publicExtras);
        setContentIfPresent(publicBuilder, publicExtras);
        int smallIcon = provider != null ? provider.getSmallNotificationIconResourceId() : 0;
        publicBuilder.setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon);
        builder.setPublicVersion(publicBuilder.build());
    }

    /**
     * The id of the push's notification: its "n" value, else one made from its title and text.
     */
    public static int getNotificationId(Bundle extras) {
        if (extras != null) {
            if (extras.getString("n") != null) {
                try {
                    return Integer.parseInt(extras.getString("n"));
                } catch (NumberFormatException ignored) {
                }
            }
            return (extras.getString("t") + "|" + extras.getString("a")).hashCode();
        }
        return 0;
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }
}
