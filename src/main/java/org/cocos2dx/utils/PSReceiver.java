/*
 * Checks the broadcast's action and extras, then builds a PendingIntent that starts the named
 * activity in a new task. On Android 8 and later it creates a notification channel, and it posts a
 * notification built from the extras under the extras' id.
 */
package org.cocos2dx.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Receives the alarms PSLocalNotification sets and posts the notification their extras describe.
 * A tap opens activityName.
 */
public class PSReceiver extends BroadcastReceiver {

    public static final String LOCAL_NOTIFY = "org.cocos2dx.utils.PSReceiver.LOCAL_NOTIFY";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!LOCAL_NOTIFY.equals(intent.getAction()) || extras == null) {
            return;
        }
        // The id is both the PendingIntent request code and the notification id, so a later
        // broadcast with the same id updates the earlier notification and its tap target instead
        // of adding another; a missing id reads as 0.
        int id = extras.getInt("id");
        Intent openIntent = new Intent();
        openIntent.setClassName(context, extras.getString("activityName"));
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE stops the system or another app from filling in the intent; recent
        // Android versions require either it or FLAG_MUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification is shown only on a channel.
            nm.createNotificationChannel(new NotificationChannel(LOCAL_NOTIFY, extras.getString("appName"),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, LOCAL_NOTIFY);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder
                .setSmallIcon(context.getResources().getIdentifier(extras.getString("iconName"), "mipmap",
                        context.getPackageName()))
                .setTicker(extras.getString("ticker"))
                .setContentTitle(extras.getString("title"))
                .setContentText(extras.getString("text"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        nm.notify(id, notification);
    }
}
