/*
 * Posts a single ongoing, low-priority status notification whose title and text depend on an
 * active flag. showRunningNotification picks string resources and passes them to postNotification.
 * postNotification makes sure the "AppsRunning" channel exists on Android 8.0 and later, then
 * notifies with the notification that buildNotification builds.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import pl.com.galnolix.android.kdsclient.R;

public class RunningNotifications {

    public static void showRunningNotification(Context context, boolean active) {
        Resources res = context.getResources();
        // When the flag is inactive, the text reuses the running title with a period appended.
        postNotification(context,
                active ? res.getString(R.string.running_notification_title) : res.getString(R.string.running_notification_create_title),
                active ? res.getString(R.string.running_notification_text) : res.getString(R.string.running_notification_title) + ".");
    }

    public static NotificationCompat.Builder buildNotification(Context context, String title, String message) {
        // The channel id must match the one created in postNotification, or Android 8.0 and later
        // will not show the notification. It is ongoing and not auto-cancelled, so the user cannot
        // swipe it away, and setOnlyAlertOnce keeps updates from alerting again.
        return new NotificationCompat.Builder(context, "AppsRunning")
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_action_search)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message);
    }

    private static void postNotification(Context context, String title, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and creating an existing channel again leaves it
        // unchanged, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("AppsRunning", context.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed tag "Running" and id 0 make each call replace the same notification instead of
        // adding another.
        notificationManager.notify("Running", 0, buildNotification(context, title, message).build());
    }
}
