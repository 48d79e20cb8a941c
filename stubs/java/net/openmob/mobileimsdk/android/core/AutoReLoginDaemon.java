// Stand-in for MobileIMSDK's re-login daemon (no registry serves MobileIMSDK): resends the login of the current
// user every few seconds until the server accepts it.
package net.openmob.mobileimsdk.android.core;

import android.content.Context;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A second start while the timer runs is ignored; each tick resends the stored user's login, skips
 * ticks with no stored user, and keeps going until stop cancels the timer.
 */
public class AutoReLoginDaemon {
    public static int AUTO_RE_LOGIN_INTERVAL = 2000;
    private static AutoReLoginDaemon instance;
    private final Context context;
    private Timer timer;

    private AutoReLoginDaemon(Context context) {
        this.context = context;
    }

    public static synchronized AutoReLoginDaemon getInstance(Context context) {
        if (instance == null) instance = new AutoReLoginDaemon(context);
        return instance;
    }

    public synchronized void start(boolean immediately) {
        if (timer != null) return;
        timer = new Timer("AutoReLoginDaemon", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ClientCoreSDK sdk = ClientCoreSDK.getInstance();
                if (sdk.getCurrentLoginUserId() != null)
                    LocalUDPDataSender.getInstance(context).sendLogin(sdk.getCurrentLoginUserId(), sdk.getCurrentLoginToken());
            }
        }, immediately ? 0 : AUTO_RE_LOGIN_INTERVAL, AUTO_RE_LOGIN_INTERVAL);
    }

    public synchronized void stop() {
        if (timer != null) timer.cancel();
        timer = null;
    }

    public synchronized boolean isAutoReLoginRunning() {
        return timer != null;
    }
}
