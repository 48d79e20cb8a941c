/*
 * Receives Firebase Cloud Messaging traffic. Each notification message becomes a system
 * notification that opens the app's launch activity, and each new token is forwarded as a local
 * "tokenReceiver" broadcast. On creation the service wakes the screen. If HomeActivity exists, it
 * broadcasts ACTION_STOP_SERVICE with type 0 to its own stopReceiver, which starts a 500 ms poll
 * for freshly posted notifications from this package. Each hit wakes the device and opens
 * MyLauncherActivity while it is locked, and type 1 or onDestroy stops the poll.
 */
package com.privelor.go7.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.privelor.go7.R;
import com.privelor.go7.ui.activity.MyLauncherActivity;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.init.UserInit;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.LoggerManager;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.base.library.util.SystemUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private NotificationManager notificationManager;
    /**
     * A static flag readable from other classes. It is true from onCreate until onDestroy and is
     * set again on each poll hit.
     */
    public static boolean isFirebaseMsgGet = false;
    private BroadcastReceiver stopReceiver;
    /**
     * Records whether stopReceiver is registered, so registStopReceiver registers it at most once;
     * onDestroy clears it when unregistering.
     */
    private boolean flag = false;
    /**
     * Action of the broadcast that controls the poll; the int extra "type" selects 0 to start it
     * and 1 to stop it.
     */
    public final static String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";
    private Timer timer;
    private TimerTask timerTask;
    private UserInfo localUserInfo;
    /**
     * The when timestamp of the last notification the poll acted on; it is 0 until the first hit.
     */
    private long lastHandledPostTime = 0L;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        isFirebaseMsgGet = true;
        stopReceiver = new stopReceiver();
        // Registration must come before the broadcast below, or the service would miss its own
        // start signal.
        registStopReceiver();
        SystemUtils.wakeUpAndUnlock(ApplicationContext.getContext());
        // When HomeActivity is absent and the activity stack is empty, the user is restored from
        // the "USERINFO" preferences if no phone is loaded. A relogin is then attempted with the
        // stored phone and password. When activities exist but none is HomeActivity, neither
        // branch acts.
        if (AppManager.hasThisAct("HomeActivity")) {
            Intent intent = new Intent();
            intent.setAction(ACTION_STOP_SERVICE);
            intent.putExtra("type", 0);
            sendBroadcast(intent);
        } else {
            if (AppStackUtils.getInstance().getStack().size() == 0) {
                if (UserManager.getUser().getPhone() == null) {
                    UserManager.getInstance().restoreByharedPrefence(getSharedPreferences("USERINFO",MODE_PRIVATE), UserManager.getUser());
                }
                UserInit.checkSingleRelog1(this, UserManager.getUser().getPhone(), UserManager.getUser().getPassword());
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void registStopReceiver() {
        if (!flag) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_STOP_SERVICE);
            registerReceiver(stopReceiver, filter);
            flag = true;
        }
    }


    class stopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_STOP_SERVICE)) {
                int type = intent.getIntExtra("type", -1);
                // Any other type, including the default -1 when the extra is missing, is ignored.
                switch (type) {
                    case 0:
                        // Cancels any earlier poll first, so a repeated type 0 broadcast never
                        // leaves two timers running.
                        stopPoll();
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (hasFCMNotify() > 0L) {
                                    isFirebaseMsgGet = true;
                                    SystemUtils.wakeUpAndUnlock(ApplicationContext.getContext());
                                    startLaunchActWhenLocked();
                                }
                            }
                        };
                        // Runs at once and then every 500 ms on the Timer's background thread,
                        // until stopPoll cancels it.
                        timer.schedule(timerTask, 0, 500);
                        break;
                    case 1:
                        stopPoll();

                        break;
                }
            }
        }
    }


    private void startLaunchActWhenLocked() {
        // Opens the launcher activity only while the device is locked; otherwise a hit just wakes
        // the screen. A cancelled PendingIntent is only printed.
        if (AppManager.isLocked(ApplicationContext.getContext())) {
            Intent intent = new Intent(this, MyLauncherActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断是否有本应用刚发出的通知栏
     */
    private long hasFCMNotify() {
        // Returns 1 for a hit and 0 otherwise, and always 0 below API 23. Take a notification with
        // when at 10000 checked at 10400: it is a hit, since 400 is under 600, and it is recorded.
        // The next tick sees the same when and skips it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (notificationManager.getActiveNotifications().length > 0) {
                for (int i = 0; i < notificationManager.getActiveNotifications().length; i++) {
                    StatusBarNotification notification = notificationManager.getActiveNotifications()[i];
                    if (notification.getPackageName().contains(getPackageName())) {
                        long postTime = notification.getNotification().when;
                        long nowTime = System.currentTimeMillis();
                        // when is the notification's timestamp. Only notifications from this
                        // package younger than 600 ms count, and each only once.
                        if (nowTime - postTime < 600 && postTime != lastHandledPostTime) {
                            lastHandledPostTime = postTime;
                            return 1;
                        }
                    }
                }
            }
        }
        return 0;
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        LoggerManager.d("onNewToken");
        // The token stays inside this process: LocalBroadcastManager delivers it under action
        // "tokenReceiver" with the extra "google_token".
        Intent tokenIntent = new Intent("tokenReceiver");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        tokenIntent.putExtra("google_token", s);
        localBroadcastManager.sendBroadcast(tokenIntent);
    }

    /**
     * 判断屏幕是否点亮
     *
     * @param context 上下文
     * @return 点亮返回true，否则返回false
     */
    private boolean isScreenOn(Context context) {
        // Uses isInteractive from API 20 on and isScreenOn before that, and treats a missing
        // PowerManager as screen on.
        boolean screenStatus;
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= 20) {
                screenStatus = manager.isInteractive();
            } else {
                screenStatus = manager.isScreenOn();
            }
        } else {
            screenStatus = true;
        }
        return screenStatus;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LoggerManager.d("MyFirebaseMessagingService" + (remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null));
        super.onMessageReceived(remoteMessage);
        // Only messages with a notification payload produce a system notification; a data-only
        // message is just logged with a null body.
        if (remoteMessage.getNotification() != null) {
            LoggerManager.d("\u6536\u5230\u901a\u77e5 Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        flag = false;
        // Clearing flag first lets a recreated service register its receiver again; stopPoll then
        // ends any running timer.
        unregisterReceiver(stopReceiver);
        stopPoll();
        isFirebaseMsgGet = false;
    }

    /** Cancels the lock-screen poll's timer and task, if one runs. */
    private void stopPoll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    private void sendNotification(String messageBody) {
        // The launch intent carries the message body as the extra "key". NEW_TASK with
        // RESET_TASK_IF_NEEDED brings the app's task to the front.
        Intent intent = ApplicationContext.getContext().getPackageManager().getLaunchIntentForPackage(SystemUtils.getPackageName(ApplicationContext.getContext()));
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.putExtra("key", messageBody);
        }
        Random rand = new Random();
        // One random number serves as both the PendingIntent request code and the notification ID.
        // Each message therefore gets its own entry and its own extras, instead of
        // FLAG_UPDATE_CURRENT overwriting the previous message's intent.
        int notifyid = rand.nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = "channelid1";
        String channelName = "channelname33";
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel. Creating a channel that already exists under
        // the same ID leaves its settings unchanged, so doing it per message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationChannel.enableVibration(false);
                notificationChannel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder uses the same channelId as above. The notification has content text but no
        // title, and setAutoCancel removes it once tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_simple)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (notificationManager != null) {
            notificationManager.notify(notifyid, notificationBuilder.build());
        }


    }
}
