/*
 * Posts and removes one ongoing notification that opens the app's launcher activity when tapped.
 * On Android O and later, init must run before show, because the builder names the channel that
 * init registers; older versions ignore the channel id. show and cancel both use one fixed
 * notification id, so a second show replaces the first, and each sets the static showing flag to
 * match what it just did.
 */
package com.galdalio.inonenew.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.galdalio.inonenew.R;

/**
 * The app's standing notification; a tap on it opens the app.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "home";
    private static final int NOTIFICATION_ID = 1;

    /** True while the notification is shown. */
    public static boolean showing = false;

    public static void init(Context context) {
        // Notification channels exist only from API 26; registering the same id again creates no
        // duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager(context).createNotificationChannel(channel);
        }
    }

    public static void show(Context context) {
        // The app's own launch intent, the same one the launcher starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT makes each show reuse one PendingIntent.
        // FLAG_IMMUTABLE stops the receiver from filling in the intent, and from Android 12 on a
        // mutability flag is required.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing(true) keeps the user from swiping the notification away, so it stays until
        // cancel is called.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.open_app))
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        manager(context).notify(NOTIFICATION_ID, builder.build());
        showing = true;
    }

    public static void cancel(Context context) {
        manager(context).cancel(NOTIFICATION_ID);
        showing = false;
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
