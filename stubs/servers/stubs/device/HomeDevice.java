// Stand-in for the home calling device: a plain IM and voice client (see the class comment).
package stubs.device;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the home calling device (a device): a plain client of the IM relay and of the voice relay on
 * 127.0.0.1, logged in as the device's IM user. It receives the app's custom protocol messages (JSON
 * {myUid,remoteUid,mType,mParam} as chat content type 10008) and answers them through its handler table
 * (mType -> handler, filled by stubs.device.DeviceProtocol); send() and voice() let it speak first (a call to the
 * phone, a voice request). Every message and voice event it gets is kept in order for tests to read.
 */
public class HomeDevice {
    /** The device's IM user and token (its AV account is the same number). */
    public static final String UID = "900001", TOKEN = "pad-900001";

    public interface Handler {
        void handle(HomeDevice device, Msg msg);
    }

    public interface VoiceHandler {
        void handle(HomeDevice device, long fromAccount);
    }

    /** One custom protocol message: sender uid, type, parameter. */
    public static class Msg {
        public final String from;
        public final int type;
        public final String param;

        Msg(String from, int type, String param) {
            this.from = from;
            this.type = type;
            this.param = param;
        }

        public String[] params() {
            return param == null ? new String[0] : param.replaceAll(",$", "").split(",");
        }
    }

    public final String uid;
    private final String token;
    private final int imPort, avPort;
    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    private final Set<String> handled = ConcurrentHashMap.newKeySet();
    private final Map<Integer, VoiceHandler> voiceHandlers = new ConcurrentHashMap<>();
    public final List<Msg> received = new CopyOnWriteArrayList<>();
    /** Voice events got: {type, from account}. */
    public final List<long[]> voiceEvents = new CopyOnWriteArrayList<>();
    private DatagramSocket im, av;
    private Timer keepAlive;
    private volatile boolean loggedIn, avLoggedIn;

    public HomeDevice(String uid, String token, int imPort, int avPort) {
        this.uid = uid;
        this.token = token;
        this.imPort = imPort;
        this.avPort = avPort;
    }

    public HomeDevice on(int mType, Handler handler) {
        handlers.put(mType, handler);
        return this;
    }

    public HomeDevice onVoice(int eventType, VoiceHandler handler) {
        voiceHandlers.put(eventType, handler);
        return this;
    }

    public synchronized void start() throws IOException {
        if (im != null) return;
        im = new DatagramSocket();
        av = new DatagramSocket();
        final DatagramSocket s1 = im, s2 = av;
        thread(() -> receiveIm(s1));
        thread(() -> receiveAv(s2));
        keepAlive = new Timer("HomeDevice-keepalive", true);
        keepAlive.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!loggedIn) sendIm(new Protocal(Protocal.LOGIN, token, uid, "0"));
                else sendIm(new Protocal(Protocal.KEEP_ALIVE, null, uid, "0"));
                if (!avLoggedIn) voice("login", uid);
            }
        }, 0, 1000);
    }

    /** Goes offline (logs out of both relays). */
    public synchronized void stop() {
        if (im == null) return;
        sendIm(new Protocal(Protocal.LOGOUT, null, uid, "0"));
        voice("logout", uid);
        keepAlive.cancel();
        im.close();
        av.close();
        im = av = null;
        loggedIn = avLoggedIn = false;
    }

    public boolean isOnline() {
        return loggedIn && avLoggedIn;
    }

    /** Sends the phone remoteUid a custom protocol message. */
    public void send(String remoteUid, int mType, String param) {
        JsonObject protocol = new JsonObject();
        protocol.addProperty("myUid", uid);
        protocol.addProperty("remoteUid", remoteUid);
        protocol.addProperty("mType", mType);
        protocol.addProperty("mParam", param);
        JsonObject body = new JsonObject();
        body.addProperty("f", uid);
        body.addProperty("t", remoteUid);
        body.addProperty("m", protocol.toString());
        body.addProperty("ty", 10008);
        Protocal p = new Protocal(Protocal.COMMON_DATA, body.toString(), uid, remoteUid);
        p.typeu = 3;
        p.QoS = true;
        p.fp = Protocal.genFingerPrint();
        sendIm(p);
    }

    /** A voice-signalling action towards an account: request, accept, reject, cancel, close (login, logout). */
    public void voice(String op, String remoteUid) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("id", Long.parseLong(remoteUid));
        if ("login".equals(op)) o.addProperty("key", "key");
        byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
        send(av, b, avPort);
    }

    /** The last message of this type got within the time, or null. */
    public Msg await(int mType, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            for (int i = received.size() - 1; i >= 0; i--)
                if (received.get(i).type == mType) return received.get(i);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void sendIm(Protocal p) {
        send(im, p.toBytes(), imPort);
    }

    private static void send(DatagramSocket s, byte[] b, int port) {
        if (s == null) return;
        try {
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            // closed
        }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "HomeDevice");
        t.setDaemon(true);
        t.start();
    }

    private void receiveIm(DatagramSocket s) {
        byte[] buf = new byte[65507];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
                Protocal p = Protocal.parse(packet.getData(), packet.getLength());
                if (p.type == Protocal.LOGIN_RESPONSE) {
                    loggedIn = "0".equals(p.dataContent);
                } else if (p.type == Protocal.COMMON_DATA && p.typeu == 3) {
                    if (p.QoS) sendIm(new Protocal(Protocal.ACK, p.fp, uid, p.from));
                    if (p.QoS && !handled.add(p.fp)) continue; // a resent copy of a message already acted on
                    JsonObject body = JsonParser.parseString(p.dataContent).getAsJsonObject();
                    if (body.get("ty").getAsInt() != 10008) continue;
                    JsonObject m = JsonParser.parseString(body.get("m").getAsString()).getAsJsonObject();
                    Msg msg = new Msg(body.get("f").getAsString(), m.get("mType").getAsInt(),
                            m.has("mParam") && !m.get("mParam").isJsonNull() ? m.get("mParam").getAsString() : null);
                    received.add(msg);
                    Handler h = handlers.get(msg.type);
                    if (h != null) h.handle(this, msg);
                }
            } catch (IOException | RuntimeException e) {
                // closed, or a message that is not the app's protocol
            }
        }
    }

    private void receiveAv(DatagramSocket s) {
        byte[] buf = new byte[4096];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
                JsonObject o = JsonParser.parseString(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
                if ("login".equals(o.get("op").getAsString())) {
                    avLoggedIn = o.get("code").getAsInt() == 0;
                } else {
                    int type = o.get("type").getAsInt();
                    long from = o.get("id").getAsLong();
                    voiceEvents.add(new long[]{type, from});
                    VoiceHandler h = voiceHandlers.get(type);
                    if (h != null) h.handle(this, from);
                }
            } catch (IOException | RuntimeException e) {
                // closed
            }
        }
    }
}
