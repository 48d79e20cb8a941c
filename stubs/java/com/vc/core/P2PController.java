// Stand-in for the com.vc P2P voice library's controller (no registry serves it): a real UDP client of the
// voice-signalling relay (stubs/servers stubs.im.VoiceRelay) at VcConstants.SERVER_IP and the port go7.avPort
// (default VcConstants.SERVER_PORT). Login, request, accept/reject, cancel and close go to the relay as JSON
// datagrams; the relay's events (2 request, 5 cancel, 8 accept, 11 reject, 18 close) and the login result come
// back to the registered listeners on the main thread. No audio is carried. Returns -1 when not logged in (or no
// network), -2 when the datagram could not be sent, 0 when sent.
package com.vc.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.renvovan.rainbowav.sdk.iface.ILoginEventListener;
import net.renvovan.rainbowav.sdk.iface.IReceiveEventListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class P2PController {
    private static P2PController instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<IReceiveEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ILoginEventListener loginListener;
    private DatagramSocket socket;
    private volatile long account;

    public static synchronized P2PController getInstance() {
        if (instance == null) instance = new P2PController();
        return instance;
    }

    public synchronized void initNet(Context context) {
        if (socket != null) return;
        try {
            final DatagramSocket s = new DatagramSocket();
            socket = s;
            Thread t = new Thread(() -> receive(s), "P2PController");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            socket = null;
        }
    }

    public synchronized void uinit() {
        if (socket != null) socket.close();
        socket = null;
        account = 0;
    }

    public void registryRequestEventListener(IReceiveEventListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void unRegistryRequestEventListener(IReceiveEventListener l) {
        listeners.remove(l);
    }

    public void setLoginEventListener(ILoginEventListener l) {
        loginListener = l;
    }

    public int userLogin(long account, String key) {
        return send("login", account, key);
    }

    public void userLogOut(long account) {
        send("logout", account, null);
        this.account = 0;
    }

    /** Opens the audio path (a device: nothing to open here). */
    public void initAudio() {
    }

    public int requestAction(long from, long to, int apn, int mediaType) {
        return account == 0 ? -1 : send("request", to, null);
    }

    public int receiveAction(long from, long remote, int apn, int mediaType, int reject) {
        return account == 0 ? -1 : send(reject == 0 ? "accept" : "reject", remote, null);
    }

    public int cancelAction(long from, long remote, int mediaType) {
        return account == 0 ? -1 : send("cancel", remote, null);
    }

    public int closeAction(long from, long remote, int mediaType) {
        return account == 0 ? -1 : send("close", remote, null);
    }

    private synchronized int send(String op, long id, String key) {
        if (socket == null) return -1;
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("id", id);
        if (key != null) o.addProperty("key", key);
        byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(b, b.length, InetAddress.getByName(VcConstants.SERVER_IP),
                    Integer.getInteger("go7.avPort", VcConstants.SERVER_PORT)));
            return 0;
        } catch (IOException | RuntimeException e) {
            return -2;
        }
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[4096];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
                JsonObject o = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
                final long id = o.get("id").getAsLong();
                if ("login".equals(o.get("op").getAsString())) {
                    final boolean ok = o.get("code").getAsInt() == 0;
                    if (ok) account = id;
                    main.post(() -> {
                        ILoginEventListener l = loginListener;
                        if (l == null) return;
                        if (ok) l.onLoginSucc(id, null);
                        else l.onLoginFail(id, null);
                    });
                } else {
                    final int type = o.get("type").getAsInt();
                    main.post(() -> {
                        for (IReceiveEventListener l : listeners) l.onReceiveEvent(type, id, null);
                    });
                }
            } catch (IOException | RuntimeException e) {
                // closed, or not a datagram of the relay
            }
        }
    }
}
