// Stand-in for the IM server: a UDP relay (see the class comment).
package stubs.im;

import com.google.gson.JsonObject;

import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM server (which can't be had): a UDP relay on 127.0.0.1 speaking the packets of the
 * MobileIMSDK client stand-in (Protocal as JSON). Login by user id and token (checked by the given Auth), keep-alive,
 * messages relayed between logged-in users (the receiver's acknowledgement goes back to the sender: QoS), online and
 * offline notices (typeu 1 / 2) to the other users. A second login of a user from elsewhere gets the earlier session
 * the app's forced-offline message (custom protocol 2053 with the new token) and replaces it.
 */
public class ImRelay {
    public interface Auth {
        boolean check(String uid, String token);
    }

    public static int SESSION_TIME_OUT = 10000;

    private static class Session {
        final String uid;
        final String token;
        final SocketAddress address;
        volatile long seen = System.currentTimeMillis();

        Session(String uid, String token, SocketAddress address) {
            this.uid = uid;
            this.token = token;
            this.address = address;
        }
    }

    private final DatagramSocket socket;
    private final Auth auth;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Timer sweeper = new Timer("ImRelay-sweeper", true);

    public ImRelay(Auth auth) throws IOException {
        this.auth = auth;
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::receive, "ImRelay");
        t.setDaemon(true);
        t.start();
        sweeper.schedule(new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                for (Session s : sessions.values())
                    if (now - s.seen > SESSION_TIME_OUT && sessions.remove(s.uid, s)) notice(s.uid, 2);
            }
        }, 1000, 1000);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public boolean isOnline(String uid) {
        return sessions.containsKey(uid);
    }

    public void stop() {
        sweeper.cancel();
        socket.close();
    }

    private void receive() {
        byte[] buf = new byte[65507];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                handle(Protocal.parse(packet.getData(), packet.getLength()), packet.getSocketAddress());
            } catch (IOException | RuntimeException e) {
                // closed, or not a packet of the client
            }
        }
    }

    private void handle(Protocal p, SocketAddress from) {
        Session s = p.from == null ? null : sessions.get(p.from);
        boolean known = s != null && s.address.equals(from);
        switch (p.type) {
            case Protocal.LOGIN:
                if (!auth.check(p.from, p.dataContent)) {
                    send(new Protocal(Protocal.LOGIN_RESPONSE, "1", "0", p.from), from);
                    return;
                }
                if (s != null && !known) kick(s, p.dataContent);
                sessions.put(p.from, new Session(p.from, p.dataContent, from));
                send(new Protocal(Protocal.LOGIN_RESPONSE, "0", "0", p.from), from);
                if (!known) notice(p.from, 1);
                break;
            case Protocal.KEEP_ALIVE:
                if (!known) return;
                s.seen = System.currentTimeMillis();
                send(new Protocal(Protocal.KEEP_ALIVE_RESPONSE, null, "0", p.from), from);
                break;
            case Protocal.LOGOUT:
                if (known && sessions.remove(p.from, s)) notice(p.from, 2);
                break;
            case Protocal.COMMON_DATA:
            case Protocal.ACK:
                if (!known) return;
                s.seen = System.currentTimeMillis();
                Session to = p.to == null ? null : sessions.get(p.to);
                if (to != null) send(p, to.address);
                break;
            default:
                break;
        }
    }

    /** The user logs in elsewhere: the earlier session is told (2053, the new token) and dropped. */
    private void kick(Session old, String newToken) {
        sessions.remove(old.uid, old);
        JsonObject protocol = new JsonObject();
        protocol.addProperty("myUid", old.uid);
        protocol.addProperty("remoteUid", "0");
        protocol.addProperty("mType", 2053);
        protocol.addProperty("mParam", newToken);
        push(old.address, old.uid, chatBody("0", old.uid, protocol.toString(), 10008), 3);
    }

    /** The body of a chat message (content type ty) as the app's MsgBodyRoot reads it. */
    public static String chatBody(String f, String t, String m, int ty) {
        JsonObject body = new JsonObject();
        body.addProperty("f", f);
        body.addProperty("t", t);
        body.addProperty("m", m);
        body.addProperty("ty", ty);
        return body.toString();
    }

    private void notice(String uid, int typeu) {
        for (Session other : sessions.values())
            if (!other.uid.equals(uid)) push(other.address, other.uid, uid, typeu);
    }

    private void push(SocketAddress address, String toUid, String content, int typeu) {
        Protocal p = new Protocal(Protocal.COMMON_DATA, content, "0", toUid);
        p.typeu = typeu;
        if (typeu == 3) {
            p.QoS = true;
            p.fp = Protocal.genFingerPrint();
        }
        send(p, address);
    }

    private void send(Protocal p, SocketAddress to) {
        byte[] bytes = p.toBytes();
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException e) {
            // the client is gone; its session times out
        }
    }
}
