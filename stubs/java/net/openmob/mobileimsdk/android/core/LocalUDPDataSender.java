// Stand-in for MobileIMSDK's UDP sender (no registry serves MobileIMSDK): a real UDP client of the IM relay at
// ConfigEntity.serverIP:serverUDPPort. Sends login, logout, keep-alive and common data (QoS: resent until the
// receiver's acknowledgement comes back, reported lost after 3 resends); a receive thread acknowledges and hands on
// what arrives through ClientCoreSDK. Return codes: 0 sent, 202 send failed, 203 SDK not initialised, 204 not
// logged in, 205 no local network.
package net.openmob.mobileimsdk.android.core;

import android.content.Context;
import android.os.AsyncTask;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The socket, its receive thread and the QoS timer start together on the first send and end
 * together in close, which also drops pending messages. A QoS message stays in pending under its
 * fingerprint until an ACK naming it arrives; each timer tick raises its retry count and resends
 * it, and once that count passes 3 it goes to onLost instead. Incoming QoS data is acknowledged
 * every time, but only the first copy of a fingerprint reaches onData, remembering the latest 500.
 * sendKeepAlive skips the initialisation and network checks that the public senders make, and
 * sendLoginout reports the logout even when the send fails.
 */
public class LocalUDPDataSender {
    public static final int CODE_OK = 0, CODE_SEND_FAILED = 202, CODE_NOT_INIT = 203, CODE_NOT_LOGGED_IN = 204,
            CODE_NO_NETWORK = 205;
    public static int QOS_RESEND_INTERVAL = 1500;
    private static LocalUDPDataSender instance;

    private DatagramSocket socket;
    private Timer qosTimer;
    private final Map<String, Protocal> pending = new ConcurrentHashMap<>();
    private final Map<String, Boolean> seen = new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > 500;
        }
    };

    public static synchronized LocalUDPDataSender getInstance(Context context) {
        if (instance == null) instance = new LocalUDPDataSender();
        return instance;
    }

    private int check() {
        ClientCoreSDK sdk = ClientCoreSDK.getInstance();
        if (!sdk.isInitialed()) return CODE_NOT_INIT;
        if (!sdk.isLocalDeviceNetworkOk()) return CODE_NO_NETWORK;
        return CODE_OK;
    }

    public int sendLogin(String loginUserId, String token) {
        int code = check();
        if (code != CODE_OK) return code;
        ClientCoreSDK.getInstance().setCurrentLoginUserId(loginUserId);
        ClientCoreSDK.getInstance().setCurrentLoginToken(token);
        return send(new Protocal(Protocal.LOGIN, token, loginUserId, "0"));
    }

    public int sendLoginout() {
        int code = check();
        if (code != CODE_OK) return code;
        code = send(new Protocal(Protocal.LOGOUT, null, ClientCoreSDK.getInstance().getCurrentLoginUserId(), "0"));
        ClientCoreSDK.getInstance().onLoggedOut();
        return code;
    }

    int sendKeepAlive() {
        return send(new Protocal(Protocal.KEEP_ALIVE, null, ClientCoreSDK.getInstance().getCurrentLoginUserId(), "0"));
    }

    public int sendCommonData(String dataContent, String toUserId, boolean QoS, String fingerPrint, int typeu) {
        int code = check();
        if (code != CODE_OK) return code;
        if (!ClientCoreSDK.getInstance().isConnectedToServer()) return CODE_NOT_LOGGED_IN;
        Protocal p = new Protocal(Protocal.COMMON_DATA, dataContent, ClientCoreSDK.getInstance().getCurrentLoginUserId(), toUserId);
        p.QoS = QoS && fingerPrint != null;
        p.fp = fingerPrint;
        p.typeu = typeu;
        if (p.QoS) pending.put(fingerPrint, p); // before sending: the acknowledgement may come first
        code = send(p);
        if (code != CODE_OK && p.QoS) pending.remove(fingerPrint);
        return code;
    }

    private synchronized int send(Protocal p) {
        try {
            open();
            byte[] bytes = p.toBytes();
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ConfigEntity.serverIP), ConfigEntity.serverUDPPort));
            return CODE_OK;
        } catch (IOException | RuntimeException e) {
            return CODE_SEND_FAILED;
        }
    }

    private void open() throws IOException {
        if (socket != null) return;
        final DatagramSocket s = new DatagramSocket();
        socket = s;
        Thread receiver = new Thread(() -> receive(s), "LocalUDPDataReciever");
        receiver.setDaemon(true);
        receiver.start();
        qosTimer = new Timer("QoS4SendDaemon", true);
        qosTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                resendPending();
            }
        }, QOS_RESEND_INTERVAL, QOS_RESEND_INTERVAL);
    }

    public synchronized void close() {
        if (socket != null) socket.close();
        if (qosTimer != null) qosTimer.cancel();
        socket = null;
        qosTimer = null;
        pending.clear();
    }

    private void resendPending() {
        ArrayList<Protocal> lost = new ArrayList<>();
        for (Protocal p : pending.values()) {
            if (++p.retryCount > 3) {
                pending.remove(p.fp);
                lost.add(p);
            } else {
                send(p);
            }
        }
        if (!lost.isEmpty()) ClientCoreSDK.getInstance().onLost(lost);
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[65507];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
                handle(Protocal.parse(packet.getData(), packet.getLength()));
            } catch (IOException e) {
                // closed, or an ICMP error of a datagram: the keep-alive daemon judges the link
            } catch (RuntimeException e) {
                // not a packet of ours
            }
        }
    }

    private void handle(Protocal p) {
        ClientCoreSDK sdk = ClientCoreSDK.getInstance();
        switch (p.type) {
            case Protocal.LOGIN_RESPONSE:
                sdk.onLoginResponse(Integer.parseInt(p.dataContent));
                break;
            case Protocal.KEEP_ALIVE_RESPONSE:
                KeepAliveDaemon.getInstance(sdk.getContext()).onResponse();
                break;
            case Protocal.ACK:
                if (pending.remove(p.dataContent) != null) sdk.onReceived(p.dataContent);
                break;
            case Protocal.ERROR:
                sdk.onError(p.typeu, p.dataContent);
                break;
            case Protocal.COMMON_DATA:
                if (p.QoS && p.fp != null) {
                    send(new Protocal(Protocal.ACK, p.fp, sdk.getCurrentLoginUserId(), p.from));
                    synchronized (seen) {
                        if (seen.put(p.fp, Boolean.TRUE) != null) return;
                    }
                }
                sdk.onData(p.fp, p.from, p.dataContent, p.typeu);
                break;
            default:
                break;
        }
    }

    /** Sends the login off the main thread; fireAfterSendLogin gets the send code on the main thread. */
    public abstract static class SendLoginDataAsync extends AsyncTask<Object, Integer, Integer> {
        protected final Context context;
        protected final String loginUserId;
        protected final String loginToken;

        public SendLoginDataAsync(Context context, String loginUserId, String loginToken) {
            this.context = context;
            this.loginUserId = loginUserId;
            this.loginToken = loginToken;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return LocalUDPDataSender.getInstance(context).sendLogin(loginUserId, loginToken);
        }

        @Override
        protected void onPostExecute(Integer code) {
            fireAfterSendLogin(code);
        }

        protected abstract void fireAfterSendLogin(int code);
    }
}
