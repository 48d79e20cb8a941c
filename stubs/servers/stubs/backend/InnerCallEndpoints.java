// Stand-in for the app's HTTP back end: family members and handsets (intercom).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.im.ImRelay;
import stubs.im.ImStandIns;

/**
 * Stand-in back end, intercom (com.bravolin.internalcall IInnerUsersServices / HttpPostThread):
 * relation/selectRelationByUserId answers the family of a user's home device: the device (proInfo), its members
 * (phone users bound to it, stubs.backend.Accounts) and its cordless handsets (noRopeMachine, kept here per device).
 * Presence is the IM relay's (logStatus 1 online, 0 offline, 2 signed out); call status is the account's (set by
 * user/updateCallStatus, Go7Endpoints). The other requests of these screens are DeviceEndpoints' and Go7Endpoints'.
 */
public final class InnerCallEndpoints {

    private InnerCallEndpoints() {
    }

    /** A cordless handset of a device: its number on the device is relationProId. */
    public static class Handset {
        public int userId, relationProId;
        public String username;
        /** "0" in it marks a handset that is switched off (the app drops those). */
        public String password = "1";
    }

    public static List<Handset> handsets(Store store, int deviceId) {
        Map<Integer, List<Handset>> all = store.get("intercom.handsets", HashMap::new);
        synchronized (all) {
            return all.computeIfAbsent(deviceId, k -> new ArrayList<>());
        }
    }

    /** Adds a handset to a device and returns it. */
    public static Handset addHandset(Store store, int deviceId, int number, String name) {
        Handset h = new Handset();
        h.userId = 20000 + deviceId % 10000 * 10 + number;
        h.relationProId = number;
        h.username = name;
        List<Handset> list = handsets(store, deviceId);
        synchronized (list) {
            list.add(h);
        }
        return h;
    }

    public static void install(BackendServer s) {
        Store store = s.store();
        s.route("relation/selectRelationByUserId", r -> {
            Accounts accounts = Accounts.of(s);
            JsonObject data = new JsonObject();
            JsonArray members = new JsonArray();
            JsonArray handsets = new JsonArray();
            synchronized (accounts) {
                Accounts.User me = accounts.byId(r.getInt("userId"));
                if (me == null) throw new ApiError(1005, "No such user");
                Accounts.User device = me.accType == 1 ? me : DeviceEndpoints.deviceOf(s, me);
                if (device == null) {
                    members.add(entity(me));
                } else {
                    data.add("proInfo", entity(device));
                    for (Accounts.User u : accounts.users.values())
                        if (u.accType == 0 && u.boundDevice == device.userId)
                            members.add(entity(u));
                    List<Handset> list = handsets(store, device.userId);
                    synchronized (list) {
                        for (Handset h : list) {
                            JsonObject o = new JsonObject();
                            o.addProperty("userId", h.userId);
                            o.addProperty("username", h.username);
                            o.addProperty("accType", 2);
                            o.addProperty("relationProId", h.relationProId);
                            o.addProperty("password", h.password);
                            o.addProperty("logStatus", 1);
                            o.addProperty("callStatus", 0);
                            o.addProperty("macAddress", device.macAddress);
                            handsets.add(o);
                        }
                    }
                }
            }
            data.add("list", members);
            data.add("noRopeMachine", handsets);
            return data;
        });
    }

    /** A user as the app reads it, with its live presence. */
    private static JsonObject entity(Accounts.User u) {
        JsonObject o = u.json();
        ImRelay relay = ImStandIns.imRelay();
        int logStatus;
        if (relay != null && u.imConnect != null && relay.isOnline(u.imConnect)) logStatus = 1;
        else logStatus = u.logStatus == 1 ? 0 : 2;
        o.addProperty("logStatus", logStatus);
        return o;
    }
}
