// Stand-in for the home calling device (a device): its answers to the app's protocol messages.
package stubs.device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StandIns;
import stubs.backend.Accounts;
import stubs.backend.BackendServer;
import stubs.backend.DeviceEndpoints;

/**
 * Stand-in home device's answers to the app's protocol messages (a device: its phone line is a plain model):
 * bind 1030 -> 1031 (the user is bound, the binding's id is its relationProId) or 1032 when the device refuses,
 * unbind 1034, dial 1009 (or 1050 -> 1051 dial rule first) -> the line goes busy and the device asks the phone for
 * voice, answer 1006 / forwarded answer 1014 -> voice request, hang-up or refusal 1007, keys 1042, forward done
 * 1004 -> the voice moves to the member, handset-forward refusal 1015, handsfree 1040 -> 1041, pause 1043, flash
 * 1044. It also places calls (1005), forwards from its handset (1016), cancels (1007) and ends (1008) them, and
 * reports its state (1041, 1060, 1087, 2050/2051, 2060) to the phones bound to it.
 */
public final class DeviceProtocol {
    private static final Map<String, Line> LINES = new ConcurrentHashMap<>();

    private DeviceProtocol() {
    }

    /** The device's phone line as the phones drive it. */
    public static class Line {
        final HomeDevice device;
        /** numbers dialled, keys sent (in call), pauses/flashes ("P"/"F") as the line saw them */
        public final List<String> dialled = new CopyOnWriteArrayList<>();
        public final StringBuffer keys = new StringBuffer();
        /** the phone whose voice the line is on, or null */
        public volatile String activePhone;
        /** the phone being rung (1005) and its number, or null */
        public volatile String ringing;
        public volatile boolean handsfree;
        /** set false to refuse the next binds (1032), as a user declining on the device would */
        public volatile boolean acceptBind = true;
        /** the child handset's forwarded call: the phone asked, and the answer (1014 accept, 1015 refuse) */
        public volatile String handsetForward;
        public volatile int handsetAnswer;

        Line(HomeDevice device) {
            this.device = device;
        }

        /** Back to an idle line, ready and on its dock (voice closed, nothing ringing). */
        public void reset() {
            if (activePhone != null) device.voice("close", activePhone);
            activePhone = ringing = handsetForward = null;
            handsfree = false;
            acceptBind = true;
            keys.setLength(0);
            DeviceEndpoints.State st = DeviceEndpoints.state(backend().store(), DeviceEndpoints.MAC);
            st.result = "1";
            st.occupier = "";
        }

        /** A call comes in on the line: rings the phone (1005 "isRing,number"; isRing "0" rings aloud). */
        public void ring(String phoneUid, String number) {
            ringing = phoneUid;
            setState("3", "");
            device.send(phoneUid, 1005, "0," + number);
        }

        /** The caller hangs up before the phone answered: 1007 (caller cancelled). */
        public void cancel() {
            String phone = ringing;
            ringing = null;
            idle();
            if (phone != null) device.send(phone, 1007, null);
        }

        /** The remote party ends the call: 1008 "2" and the voice closes. */
        public void end() {
            String phone = activePhone != null ? activePhone : ringing;
            if (phone == null) return;
            device.send(phone, 1008, "2");
            hangUp(phone);
        }

        /** A call the child handset forwards to a phone (1016 "number,proId"). */
        public void forwardFromHandset(String phoneUid, String number, int handsetId) {
            handsetForward = phoneUid;
            handsetAnswer = 0;
            device.send(phoneUid, 1016, number + "," + handsetId);
        }

        /** Sends every phone bound to the device a state report (1041, 1060, 1087, 2050, 2051, 2060 ...). */
        public void report(int mType, String param) {
            for (String phone : boundPhones()) device.send(phone, mType, param);
        }

        /** Changes what user/selectTableStatusByMac answers and tells the bound phones (1087). */
        public void setState(String result, String occupier) {
            DeviceEndpoints.State st = DeviceEndpoints.state(backend().store(), DeviceEndpoints.MAC);
            st.result = result;
            st.occupier = occupier;
            report(1087, result);
        }

        /** The line is free again: busy (3) becomes ready (1); off the dock or line cut stay as they are. */
        void idle() {
            if ("3".equals(DeviceEndpoints.state(backend().store(), DeviceEndpoints.MAC).result)) setState("1", "");
        }

        List<String> boundPhones() {
            List<String> out = new ArrayList<>();
            Accounts accounts = Accounts.of(backend());
            Accounts.User pad = accounts.byImConnect(device.uid);
            synchronized (accounts) {
                for (Accounts.User u : accounts.users.values())
                    if (u.accType == 0 && pad != null && u.boundDevice == pad.userId)
                        out.add(u.imConnect);
            }
            return out;
        }

        void voiceTo(String phone) {
            activePhone = phone;
            ringing = null;
            device.voice("request", phone);
        }

        void hangUp(String phone) {
            if (phone != null && phone.equals(activePhone)) {
                device.voice("close", phone);
                activePhone = null;
            }
            if (phone != null && phone.equals(ringing)) ringing = null;
            handsfree = false;
            idle();
        }
    }

    public static Line line(HomeDevice device) {
        return LINES.computeIfAbsent(device.uid, k -> new Line(device));
    }

    private static BackendServer backend() {
        return StandIns.backend();
    }

    private static String name(String phoneUid) {
        Accounts.User u = Accounts.of(backend()).byImConnect(phoneUid);
        return u == null ? phoneUid : u.username;
    }

    public static void install(HomeDevice device) {
        final Line line = line(device);
        device.on(1030, (d, m) -> {
            Accounts accounts = Accounts.of(backend());
            Accounts.User pad = accounts.byImConnect(d.uid);
            Accounts.User user = null;
            try {
                user = accounts.byId(Integer.parseInt(m.params()[0].trim()));
            } catch (RuntimeException ignored) {
                // not a user id
            }
            if (!line.acceptBind || pad == null || user == null || !m.from.equals(user.imConnect)) {
                d.send(m.from, 1032, null);
                return;
            }
            accounts.bind(user, pad);
            d.send(m.from, 1031, null);
        });
        device.on(1034, (d, m) -> {
            // the back end has already dropped the relation (relation/unBinding); the device forgets the phone
            if (m.from.equals(line.activePhone)) line.hangUp(m.from);
        });
        device.on(1050, (d, m) -> d.send(m.from, 1051, m.param == null ? "" : m.param.replaceAll("[^0-9*#+P]", "")));
        device.on(1009, (d, m) -> {
            line.dialled.add(m.param);
            line.keys.setLength(0);
            line.setState("3", name(m.from));
            line.voiceTo(m.from);
        });
        device.on(1006, (d, m) -> {
            if (m.from.equals(line.ringing)) line.voiceTo(m.from);
        });
        device.on(1014, (d, m) -> {
            line.handsetAnswer = 1014;
            line.voiceTo(m.from);
        });
        device.on(1015, (d, m) -> {
            line.handsetAnswer = 1015;
            line.handsetForward = null;
        });
        device.on(1007, (d, m) -> line.hangUp(m.from));
        device.on(1042, (d, m) -> {
            if (m.from.equals(line.activePhone)) line.keys.append(m.param);
        });
        device.on(1043, (d, m) -> line.keys.append('P'));
        device.on(1044, (d, m) -> line.keys.append('F'));
        device.on(1004, (d, m) -> {
            // the member took the forwarded call: the voice leaves the forwarding phone for the member's
            if (m.param == null || !m.from.equals(line.activePhone)) return;
            d.voice("close", m.from);
            line.voiceTo(m.param.trim());
        });
        device.on(1040, (d, m) -> {
            if ("0".equals(m.param)) {
                line.handsfree = true;
                d.send(m.from, 1041, "0");
            } else {
                line.hangUp(m.from);
            }
        });
        // the phone hangs up the voice itself
        device.onVoice(0x12, (d, from) -> {
            String phone = String.valueOf(from);
            if (phone.equals(line.activePhone)) {
                line.activePhone = null;
                line.handsfree = false;
                line.idle();
            }
        });
    }
}
