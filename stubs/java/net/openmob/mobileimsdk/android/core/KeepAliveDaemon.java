// Stand-in for MobileIMSDK's keep-alive daemon (no registry serves MobileIMSDK): pings the server while logged in
// and reports the link lost when the server stops answering.
package net.openmob.mobileimsdk.android.core;

import android.content.Context;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import java.util.Timer;
import java.util.TimerTask;

/**
 * start resets the reply clock; each tick pings unless no reply came within the timeout, then
 * stops its own timer before reporting the link lost, so with the defaults the fifth unanswered
 * tick reports it.
 */
public class KeepAliveDaemon {
    public static int KEEP_ALIVE_INTERVAL = 1000;
    public static int NETWORK_CONNECTION_TIME_OUT = 4000;
    private static KeepAliveDaemon instance;
    private final Context context;
    private Timer timer;
    private volatile long lastResponse;

    private KeepAliveDaemon(Context context) {
        this.context = context;
    }

    public static synchronized KeepAliveDaemon getInstance(Context context) {
        if (instance == null) instance = new KeepAliveDaemon(context);
        return instance;
    }

    public synchronized void start() {
        if (timer != null) return;
        lastResponse = System.currentTimeMillis();
        timer = new Timer("KeepAliveDaemon", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastResponse > NETWORK_CONNECTION_TIME_OUT) {
                    stop();
                    ClientCoreSDK.getInstance().onLinkLost();
                } else {
                    LocalUDPDataSender.getInstance(context).sendKeepAlive();
                }
            }
        }, KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL);
    }

    public synchronized void stop() {
        if (timer != null) timer.cancel();
        timer = null;
    }

    public synchronized boolean isKeepAliveRunning() {
        return timer != null;
    }

    void onResponse() {
        lastResponse = System.currentTimeMillis();
    }
}
