// Stand-in for MobileIMSDK's client core (no registry serves MobileIMSDK): holds the login state, the listeners the
// app sets, and hands the events of the UDP client (core.LocalUDPDataSender) to them on the main thread.
package net.openmob.mobileimsdk.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import net.openmob.mobileimsdk.android.core.AutoReLoginDaemon;
import net.openmob.mobileimsdk.android.core.KeepAliveDaemon;
import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;
import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;
import net.openmob.mobileimsdk.android.event.MessageQoSEvent;

public class ClientCoreSDK {
    /** Whether a lost link starts the re-login daemon by itself. */
    public static boolean autoReLogin = true;
    private static ClientCoreSDK instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean _init = false;
    private boolean localDeviceNetworkOk = true;
    private volatile boolean connectedToServer = false;
    private String currentLoginUserId, currentLoginToken, currentLoginExtra;
    private ChatBaseEvent chatBaseEvent;
    private ChatTransDataEvent chatTransDataEvent;
    private MessageQoSEvent messageQoSEvent;

    public static synchronized ClientCoreSDK getInstance() {
        if (instance == null) instance = new ClientCoreSDK();
        return instance;
    }

    public synchronized void init(Context c) {
        if (_init) return;
        context = c.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The network state is read only once here and never updated afterwards in this stub, so a
        // later loss or return of the network goes unseen; MobileIMSDK's init also registers a
        // receiver for connectivity changes that keeps this flag current.
        localDeviceNetworkOk = info != null && info.isConnected();
        _init = true;
    }

    public synchronized void release() {
        AutoReLoginDaemon.getInstance(context).stop();
        KeepAliveDaemon.getInstance(context).stop();
        LocalUDPDataSender.getInstance(context).close();
        connectedToServer = false;
        _init = false;
    }

    public boolean isInitialed() {
        return _init;
    }

    public boolean isLocalDeviceNetworkOk() {
        return localDeviceNetworkOk;
    }

    public boolean isConnectedToServer() {
        return connectedToServer;
    }

    public Context getContext() {
        return context;
    }

    public String getCurrentLoginUserId() {
        return currentLoginUserId;
    }

    public void setCurrentLoginUserId(String id) {
        currentLoginUserId = id;
    }

    public String getCurrentLoginToken() {
        return currentLoginToken;
    }

    public void setCurrentLoginToken(String token) {
        currentLoginToken = token;
    }

    public void setCurrentLoginExtra(String extra) {
        currentLoginExtra = extra;
    }

    public void setChatBaseEvent(ChatBaseEvent e) {
        chatBaseEvent = e;
    }

    public void setChatTransDataEvent(ChatTransDataEvent e) {
        chatTransDataEvent = e;
    }

    public void setMessageQoSEvent(MessageQoSEvent e) {
        messageQoSEvent = e;
    }

    /** The server answered a login: 0 = logged in (keep-alive starts, re-login stops). */
    public void onLoginResponse(final int code) {
        connectedToServer = code == 0;
        if (code == 0) {
            AutoReLoginDaemon.getInstance(context).stop();
            KeepAliveDaemon.getInstance(context).start();
        }
        main.post(() -> {
            if (chatBaseEvent != null) chatBaseEvent.onLoginMessage(code);
        });
    }

    /** Keep-alive went unanswered: the link is down. */
    public void onLinkLost() {
        connectedToServer = false;
        main.post(() -> {
            if (chatBaseEvent != null) chatBaseEvent.onLinkCloseMessage(-1);
        });
        if (autoReLogin && _init) AutoReLoginDaemon.getInstance(context).start(false);
    }

    public void onLoggedOut() {
        connectedToServer = false;
        AutoReLoginDaemon.getInstance(context).stop();
        KeepAliveDaemon.getInstance(context).stop();
    }

    public void onData(final String fp, final String from, final String data, final int typeu) {
        main.post(() -> {
            if (chatTransDataEvent != null) chatTransDataEvent.onTransBuffer(fp, from, data, typeu);
        });
    }

    public void onError(final int code, final String msg) {
        main.post(() -> {
            if (chatTransDataEvent != null) chatTransDataEvent.onErrorResponse(code, msg);
        });
    }

    public void onReceived(final String fp) {
        main.post(() -> {
            if (messageQoSEvent != null) messageQoSEvent.messagesBeReceived(fp);
        });
    }

    public void onLost(final java.util.ArrayList<net.openmob.mobileimsdk.server.protocal.Protocal> lost) {
        main.post(() -> {
            if (messageQoSEvent != null) messageQoSEvent.messagesLost(lost);
        });
    }
}
