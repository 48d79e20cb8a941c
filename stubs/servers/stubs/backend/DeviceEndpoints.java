// Stand-in for the app's HTTP back end: devices, bindings, device state and calls.
package stubs.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.device.HomeDevice;

/**
 * Stand-in back end, home devices and their bindings (com.privelor.go7 MobileService): a device is an account
 * (accType 1, stubs.backend.Accounts) with its MAC, name, model and IM user, plus its live state here; a phone
 * user is bound when the device accepts a bind: the binding's id is the user's relationProId.
 * Also the forwarded calls a device's members miss (calls/insertCalls) and the offline pushes asked for.
 */
public final class DeviceEndpoints {

    /** The home device stand-in's MAC, name and model. */
    public static final String MAC = "AC:7F:00:00:00:01", NAME = "FamCall Pro", MODEL = "AC7";

    private DeviceEndpoints() {
    }

    /** What a device reports: result "0" off the dock, "1" ready, "2" line disconnected, "3" busy, "4" offline. */
    public static class State {
        public String result = "1";
        public String occupier = "";
        public String phLineStatus = "1";
        public int actStatus = 1;
    }

    /** An offline push asked for: the receiver's IM id, the kind (index) and the text. */
    public static class Push {
        public final String imConnect, index, phone;

        Push(String imConnect, String index, String phone) {
            this.imConnect = imConnect;
            this.index = index;
            this.phone = phone;
        }
    }

    public static synchronized State state(Store store, String mac) {
        Map<String, State> states = store.get("device.states", HashMap::new);
        return states.computeIfAbsent(mac.toUpperCase(), k -> new State());
    }

    public static List<Push> pushes(Store store) {
        return store.get("device.pushes", ArrayList::new);
    }

    /** Registers a device account (once per MAC) and returns it. */
    public static Accounts.User register(BackendServer s, String mac, String name, String model, String imUser) {
        Accounts accounts = Accounts.of(s);
        synchronized (accounts) {
            Accounts.User d = accounts.byMac(mac);
            if (d != null) return d;
            d = accounts.add(s, 1, "", mac, "");
            d.macAddress = mac;
            d.username = name;
            d.phoneModel = model;
            d.imConnect = imUser;
            d.relationProId = d.userId;
            d.logStatus = 1;
            return d;
        }
    }

    /** The device a user is bound to, or null. */
    public static Accounts.User deviceOf(BackendServer s, Accounts.User user) {
        if (user == null || user.boundDevice == 0) return null;
        Accounts.User d = Accounts.of(s).byId(user.boundDevice);
        return d != null && d.accType == 1 ? d : null;
    }

    public static void install(BackendServer s) {
        Store store = s.store();
        register(s, MAC, NAME, MODEL, HomeDevice.UID);

        s.route("user/selectUserByMacAddress", r -> {
            Accounts.User d = Accounts.of(s).byMac(need(r, "macAddress").trim());
            if (d == null || d.accType != 1) throw new ApiError(1005, "Device not found");
            return userOf(d);
        });

        s.route("relation/selectProByUserId", r -> {
            Accounts.User d = deviceOf(s, Accounts.of(s).byId(r.getInt("userId")));
            if (d == null) throw new ApiError(1005, "No device bound");
            return userOf(d);
        });

        s.route("relation/unBinding", r -> {
            Accounts.User u = Accounts.of(s).byId(r.getInt("userId"));
            if (deviceOf(s, u) == null) throw new ApiError(1005, "No device bound");
            Accounts.of(s).unbind(u);
            return null;
        });

        s.route("user/selectTableStatusByMac", r -> {
            Accounts.User d = Accounts.of(s).byMac(need(r, "macAddress"));
            if (d == null) throw new ApiError(1005, "Device not found");
            State st = state(store, d.macAddress);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("result", d.logStatus == 1 ? st.result : "4");
            out.put("occupier", st.occupier);
            out.put("phLineStatus", st.phLineStatus);
            return out;
        });

        s.route("equi/selectEquByMac", r -> {
            Accounts.User d = Accounts.of(s).byMac(need(r, "macAddress"));
            if (d == null) throw new ApiError(1005, "Device not found");
            Map<String, Object> pro = new LinkedHashMap<>();
            pro.put("actStatus", state(store, d.macAddress).actStatus);
            pro.put("macAddress", d.macAddress);
            pro.put("phoneModel", d.phoneModel);
            Map<String, Object> out = new HashMap<>();
            out.put("result", pro);
            return out;
        });

        // a forwarded call the member did not take: a missed call (type 2) handed to that member by calls/selectCalls
        s.route("calls/insertCalls", r -> {
            Accounts.User target = Accounts.of(s).byId(r.getInt("userId"));
            if (target == null) throw new ApiError(1005, "No such user");
            long time;
            try {
                time = Long.parseLong(need(r, "callTime"));
            } catch (NumberFormatException e) {
                throw new ApiError(1001, "Bad callTime");
            }
            Go7Endpoints.addMissedCall(store, String.valueOf(target.userId), r.getInt("type"), need(r, "callNumber"),
                    time, need(r, "imConnect"), r.getInt("imConnect"));
            return null;
        });

        s.route("user/offlinePush", r -> {
            if (Accounts.of(s).byImConnect(need(r, "imConnect")) == null) throw new ApiError(1005, "No such user");
            List<Push> pushes = pushes(store);
            synchronized (pushes) {
                pushes.add(new Push(r.get("imConnect"), need(r, "index"), r.get("phone") == null ? "" : r.get("phone")));
            }
            return null;
        });
    }

    private static Map<String, Object> userOf(Accounts.User d) {
        Map<String, Object> out = new HashMap<>();
        out.put("user", d.json());
        return out;
    }

    private static String need(BackendServer.Req r, String field) throws ApiError {
        String v = r.get(field);
        if (v == null || v.trim().isEmpty()) throw new ApiError(1001, "Missing " + field);
        return v;
    }
}
