/*
 * Keeps one shared instance that holds a context, title and text, set together through setContext.
 * sendNormalNotification posts them. On Android O and later it first makes sure the channel
 * exists. It builds an auto-cancelling notification with the app icon, and attaches the app's
 * launch intent when the package has one. Because the state is shared, a setContext call from
 * elsewhere between the two steps changes what gets posted.
 */
package com.bravolin.base.common.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Posts plain notifications: setContext gives the title and text, sendNormalNotification posts
 * them under an id; tapping one opens the app.
 */
public class Notify {

    private static final String CHANNEL_ID = "default";
    /**
     * volatile together with the second null check inside the lock lets only one thread create the
     * instance.
     */
    private static volatile Notify sInstance;

    private Context mContext;
    private String mTitle;
    private String mContent;

    private Notify() {
    }

    public static Notify getInstance() {
        if (sInstance == null) {
            synchronized (Notify.class) {
                if (sInstance == null) {
                    sInstance = new Notify();
                }
            }
        }
        return sInstance;
    }

    public Notify setContext(Context context, String title, String content) {
        // The application context is kept when there is one, so the shared instance does not hold
        // on to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mTitle = title;
        mContent = content;
        return this;
    }

    /**
     * setContext must have run first, since mContext is used without a null check.
     */
    public void sendNormalNotification(int id) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // The home screen creates this channel; it is made here too if it is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // An app icon id of 0 falls back to the platform's default app icon, because a
        // notification needs a small icon.
        int icon = mContext.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(mTitle)
                .setContentText(mContent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE exists from API 23, hence the version check.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The id is also the request code, so each id gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes one that already exists.
            builder.setContentIntent(PendingIntent.getActivity(mContext, id, launch, flags));
        }
        // Posting again with an id already on screen replaces that notification.
        manager.notify(id, builder.build());
    }
}
