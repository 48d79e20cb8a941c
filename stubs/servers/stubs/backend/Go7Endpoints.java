// Stand-in for the app's HTTP back end: home screen and settings endpoints.
package stubs.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in back end, home screen and settings (com.privelor.go7 MobileService): version, user manual page, feedback
 * with images, do-not-disturb, push token, missed calls, presence and call status, device lock, login history, and
 * the home device's humidity/temperature with its alarm bounds. Data is kept per user id and per device MAC in the
 * server's Store.
 */
public final class Go7Endpoints {

    private Go7Endpoints() {
    }

    /** What app/selectVersion offers for a package (per package name). */
    public static class Version {
        public int version;
        public int mandatoryUpString = 1;
        public String describe = "";
        public String versionName;
        public String apkAddress = "";
    }

    /** One feedback as received, with its images by part name. */
    public static class Feedback {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> images = new LinkedHashMap<>();
    }

    /** What a user set here. */
    public static class UserState {
        public String control = "0";
        public String ringTone;
        public String pushToken;
        public int deviceLock;
        public final List<Map<String, Object>> missedCalls = new ArrayList<>();
    }

    /** The home device's readings and alarm bounds. */
    public static class HumTemp {
        public float temperatureMax = 35, temperatureMin = 5, humidityMax = 80, humidityMin = 20;
        public float temperature = 22.5f, humidity = 45;
        public int allow = 1, ring = 1;
    }

    public static Map<String, Version> versions(Store store) {
        return store.get("go7.versions", java.util.concurrent.ConcurrentHashMap::new);
    }

    public static List<Feedback> feedbacks(Store store) {
        return store.get("go7.feedbacks", ArrayList::new);
    }

    public static synchronized UserState user(Store store, String userId) {
        Map<String, UserState> users = store.get("go7.users", HashMap::new);
        return users.computeIfAbsent(String.valueOf(userId), k -> new UserState());
    }

    public static synchronized HumTemp humTemp(Store store, String mac) {
        Map<String, HumTemp> devices = store.get("go7.humtemp", HashMap::new);
        return devices.computeIfAbsent(mac, k -> new HumTemp());
    }

    /**
     * A missed call for a user, handed out once by calls/selectCalls: type 1 phone, 2 forwarded, 3 intercom;
     * imConnect the calling user's id.
     */
    public static synchronized void addMissedCall(Store store, String userId, int type, String callNumber, long callTime,
                                                  String imConnect, int fromUserId) {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("type", type);
        call.put("callNumber", callNumber);
        call.put("callTime", String.valueOf(callTime));
        call.put("imConnect", imConnect);
        call.put("userId", fromUserId);
        user(store, userId).missedCalls.add(call);
    }

    public static void install(BackendServer s) {
        Store store = s.store();
        String base = s.baseUrl();
        Version current = new Version();
        current.version = 71;
        current.versionName = "2.2.0";
        versions(store).putIfAbsent("com.privelor.go7", current);

        s.route("app/selectVersion", r -> {
            Version v = versions(store).get(need(r, "appPcgName"));
            if (v == null) throw new ApiError(1004, "No version");
            return v;
        });

        s.route("help/userManual", r -> {
            String appType = need(r, "appType");
            if (!appType.matches("[123]")) throw new ApiError(1001, "Bad appType");
            Map<String, String> out = new HashMap<>();
            out.put("url", base + "help/page?appType=" + appType + "&language=" + need(r, "language"));
            return out;
        });
        s.route("help/page", r -> new BackendServer.Raw("<html><body><h1>FamCall user manual</h1><p>"
                + ("1".equals(r.get("appType")) ? "AC7" : "2".equals(r.get("appType")) ? "AC5" : "Getting started")
                + "</p></body></html>"));

        s.route("feedback/feedbackInfo", r -> {
            if (blank(r.get("feedbackMsg"))) throw new ApiError(1001, "Empty feedback");
            Feedback f = new Feedback();
            for (String k : new String[]{"phone", "email", "feedbackMsg", "feedbackTime"}) f.fields.put(k, r.get(k));
            f.images.putAll(r.files());
            synchronized (Go7Endpoints.class) {
                feedbacks(store).add(f);
            }
            return null;
        });

        s.route("user/dontDisturb", r -> {
            String control = need(r, "control");
            if (!control.equals("0") && !control.equals("1")) throw new ApiError(1001, "Bad control");
            UserState u = state(s, r);
            u.control = control;
            u.ringTone = r.get("ringTone");
            return null;
        });
        s.route("user/selectDisturb", r -> {
            Map<String, String> out = new HashMap<>();
            out.put("control", state(s, r).control);
            return out;
        });

        s.route("user/updatePushToken", r -> {
            state(s, r).pushToken = need(r, "pushToken");
            return null;
        });

        s.route("calls/selectCalls", r -> {
            UserState u = state(s, r);
            Map<String, Object> out = new HashMap<>();
            synchronized (Go7Endpoints.class) {
                out.put("callsList", new ArrayList<>(u.missedCalls));
                u.missedCalls.clear();
            }
            return out;
        });

        s.route("user/updLogStatus", r -> {
            int status = r.getInt("logStatus");
            if (status != 0 && status != 1) throw new ApiError(1001, "Bad logStatus");
            Accounts.User u = account(s, r);
            synchronized (Accounts.of(s)) {
                u.logStatus = status;
            }
            return null;
        });
        s.route("user/updateCallStatus", r -> {
            int status = r.getInt("callStatus");
            Accounts.User u = account(s, r);
            synchronized (Accounts.of(s)) {
                u.callStatus = status;
            }
            return null;
        });

        s.route("history/selectHistoryByUserId", r -> {
            Accounts.User u = account(s, r);
            int lock = user(store, String.valueOf(u.userId)).deviceLock;
            List<Map<String, Object>> history = new ArrayList<>();
            synchronized (Accounts.of(s)) {
                for (Accounts.Login l : u.logins) {
                    Map<String, Object> h = new LinkedHashMap<>();
                    h.put("snNum", l.snNum);
                    h.put("userId", u.userId);
                    h.put("DeviceLock", lock);
                    h.put("lastLgonTime", String.valueOf(l.time));
                    h.put("phoneModel", l.phoneModel);
                    h.put("historyId", l.id);
                    history.add(h);
                }
            }
            Map<String, Object> out = new HashMap<>();
            out.put("history", history);
            return out;
        });
        s.route("history/delHistoryById", r -> {
            long id = r.getInt("historyId");
            Accounts accounts = Accounts.of(s);
            synchronized (accounts) {
                for (Accounts.User u : accounts.users.values()) {
                    if (u.logins.removeIf(l -> l.id == id)) return null;
                }
            }
            throw new ApiError(1004, "No such history");
        });

        s.route("history/selectDeviceLock", r -> {
            Map<String, Integer> out = new HashMap<>();
            out.put("result", state(s, r).deviceLock);
            return out;
        });
        s.route("history/updateDev", r -> {
            int lock = r.getInt("deviceLock");
            if (lock != 0 && lock != 1) throw new ApiError(1001, "Bad deviceLock");
            state(s, r).deviceLock = lock;
            return null;
        });

        s.route("equi/temperatureAndHumidiyQuery", r -> {
            // the app reads the values through getData() of what the converter unwraps
            Map<String, Object> out = new HashMap<>();
            out.put("data", humTemp(store, device(s, r)));
            return out;
        });
        s.route("equi/temperaTureAndHumiditySet", r -> {
            HumTemp h = humTemp(store, device(s, r));
            float tMax = num(r, "temperatureMax"), tMin = num(r, "temperatureMin");
            float hMax = num(r, "humidityMax"), hMin = num(r, "humidityMin");
            if (tMin >= tMax || hMin >= hMax) throw new ApiError(1001, "Minimum must be below maximum");
            if (hMin < 0 || hMax > 100) throw new ApiError(1001, "Humidity out of range");
            synchronized (h) {
                h.temperatureMax = tMax;
                h.temperatureMin = tMin;
                h.humidityMax = hMax;
                h.humidityMin = hMin;
                if (r.get("allow") != null) h.allow = r.getInt("allow");
                if (r.get("ring") != null) h.ring = r.getInt("ring");
            }
            Map<String, Object> out = new HashMap<>();
            out.put("data", h);
            return out;
        });
    }

    /** The account named by the request's userId. */
    static Accounts.User account(BackendServer s, BackendServer.Req r) throws ApiError {
        Accounts.User u = Accounts.of(s).byId(r.getInt("userId"));
        if (u == null) throw new ApiError(1002, "No such user");
        return u;
    }

    /** The MAC of the known home device the request names. */
    private static String device(BackendServer s, BackendServer.Req r) throws ApiError {
        Accounts.User d = Accounts.of(s).byMac(need(r, "macAddress"));
        if (d == null || d.accType != 1) throw new ApiError(1005, "Device not found");
        return d.macAddress.toUpperCase();
    }

    private static UserState state(BackendServer s, BackendServer.Req r) throws ApiError {
        return user(s.store(), String.valueOf(account(s, r).userId));
    }

    static String need(BackendServer.Req r, String field) throws ApiError {
        String v = r.get(field);
        if (blank(v)) throw new ApiError(1001, "Missing " + field);
        return v;
    }

    private static float num(BackendServer.Req r, String field) throws ApiError {
        try {
            return Float.parseFloat(need(r, field));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "Bad " + field);
        }
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }
}
