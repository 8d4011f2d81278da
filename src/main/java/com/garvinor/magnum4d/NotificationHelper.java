/*
 * Posts a system notification with a title, a message and a tap intent. First it makes sure the
 * app's one channel exists on Android 8 and later. The notification removes itself when tapped.
 */
package com.garvinor.magnum4d;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the app's system notifications on its one channel.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "magnum4d_notifications";

    public static void showNotification(Context context, String title, String message, PendingIntent pendingIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // reset settings the user has changed, so calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The id is the low 32 bits of the current time, so posts made at different moments get
        // different ids and do not replace one another.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
