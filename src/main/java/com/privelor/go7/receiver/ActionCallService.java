/*
 * Runs a service that promotes itself to the foreground or stops itself, depending on the start
 * intent's "startOrKill" extra. The promotion builds a silent notification whose tap opens either
 * this package's launch intent or a named activity class. onCreate caches the NotificationManager
 * that setForeground uses, and onCreate always runs before onStartCommand delivers a command.
 * Binding is not supported.
 */
package com.privelor.go7.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.privelor.go7.R;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.SystemUtils;

public class ActionCallService extends Service {
    /**
     * Set in onCreate. setForeground needs it to create the notification channel.
     */
    private NotificationManager mNotificationManager = null;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Runs only on API 26 and above, because NotificationChannel and the channel-based
     * Notification.Builder need it. onStartCommand checks the version before calling.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void setForeground(String contentTitle, String intentActivity) {
        Intent notificationIntent;
        // intentActivity must be non-null because equals is called on it. "Home" selects the app's
        // launch intent. Any other value is loaded as a fully qualified class name.
        if (intentActivity.equals("Home")) {
            notificationIntent = ApplicationContext.getContext().getPackageManager().
                    getLaunchIntentForPackage(SystemUtils.getPackageName(ApplicationContext.getContext()));
            // getLaunchIntentForPackage returns null when the package has no launcher activity. In
            // that case the flags are skipped and the pending intent is built with no intent to
            // start.
            if (notificationIntent != null) {
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
        } else {
            notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                // If the class cannot be found, the exception is printed and no component is set.
                // The intent then stays a bare MAIN/LAUNCHER intent.
                notificationIntent.setComponent(new ComponentName(getPackageName(), Class.forName(intentActivity).getCanonicalName()));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent across calls and
        // replaces its contents with the newest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String NOTIFICATION_CHANNEL_ID = "channelid1";
        String NOTIFICATION_CHANNEL_NAME = "channelname";
        // Sound and vibration are turned off on the channel, so notifications posted to it stay
        // silent. Creating a channel whose id already exists does not reset settings the user has
        // changed.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(true);
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        mNotificationManager.createNotificationChannel(notificationChannel);
        Notification foregroundNote = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(contentTitle).setSmallIcon(R.mipmap.ic_launcher_simple)
                .setContentIntent(contentIntent).build();
        // The fixed id 101 means each new start request replaces the same notification rather than
        // adding another.
        startForeground(101, foregroundNote);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command, so nothing is done.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String contentTitle = intent.getStringExtra("contentTitle");
        String intentActivity = intent.getStringExtra("intentActivity");
        // A missing extra reads as -1 and does nothing. 1 goes foreground (below API 26 the
        // request is ignored). 0 stops the service, and its foreground notification goes with it.
        int startOrKill = intent.getIntExtra("startOrKill", -1);//：-1无新操作 1开前台 0撤前台
        if (startOrKill == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setForeground(contentTitle, intentActivity);
            }
        } else if (startOrKill == 0) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
