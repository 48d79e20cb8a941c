// Stand-in for the voice-signalling server of the P2P voice library: a UDP relay (see the class comment).
package stubs.im;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the voice-signalling server of the P2P voice library (which can't be had): a UDP relay on 127.0.0.1
 * for the com.vc.core.P2PController stand-in. Accounts log in (key "key"); request, accept, reject, cancel and close
 * of a logged-in account reach the other account as events 2, 8, 11, 5 and 18, with the sender's account.
 * No audio is carried.
 */
public class VoiceRelay {
    private static final Map<String, Integer> EVENTS = new ConcurrentHashMap<>();

    static {
        EVENTS.put("request", 0x02);
        EVENTS.put("cancel", 0x05);
        EVENTS.put("accept", 0x08);
        EVENTS.put("reject", 0x0B);
        EVENTS.put("close", 0x12);
    }

    private final DatagramSocket socket;
    private final Map<Long, SocketAddress> accounts = new ConcurrentHashMap<>();
    private final Map<SocketAddress, Long> byAddress = new ConcurrentHashMap<>();

    public VoiceRelay() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::receive, "VoiceRelay");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public boolean isLoggedIn(long account) {
        return accounts.containsKey(account);
    }

    public void stop() {
        socket.close();
    }

    private void receive() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                JsonObject o = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
                handle(o.get("op").getAsString(), o.get("id").getAsLong(), o.has("key") ? o.get("key").getAsString() : null, p.getSocketAddress());
            } catch (IOException | RuntimeException e) {
                // closed, or not a datagram of the client
            }
        }
    }

    private void handle(String op, long id, String key, SocketAddress from) {
        if ("login".equals(op)) {
            boolean ok = id > 0 && key != null && !key.isEmpty();
            if (ok) {
                SocketAddress old = accounts.put(id, from);
                if (old != null) byAddress.remove(old);
                byAddress.put(from, id);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("op", "login");
            answer.addProperty("id", id);
            answer.addProperty("code", ok ? 0 : -1);
            send(answer, from);
            return;
        }
        Long me = byAddress.get(from);
        if (me == null) return;
        if ("logout".equals(op)) {
            accounts.remove(me, from);
            byAddress.remove(from);
            return;
        }
        Integer type = EVENTS.get(op);
        SocketAddress peer = accounts.get(id);
        if (type == null || peer == null) return;
        JsonObject event = new JsonObject();
        event.addProperty("op", "event");
        event.addProperty("type", type);
        event.addProperty("id", me);
        send(event, peer);
    }

    private void send(JsonObject o, SocketAddress to) {
        byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(b, b.length, to));
        } catch (IOException e) {
            // the client is gone
        }
    }
}
