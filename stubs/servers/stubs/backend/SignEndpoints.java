// Stand-in for the app's HTTP back end: the account endpoints (sign module).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

import stubs.backend.Accounts.Message;
import stubs.backend.Accounts.User;

/**
 * Stand-in back end, accounts (com.privelor.sign MobileSignService / ProSignService): register, sign in with the MD5
 * password (a sign-in from another phone than the last gets a new token, the only one the IM server then takes),
 * single-login check, SMS codes (sent through the gateway stand-in of Accounts and checked here), forgotten and
 * changed passwords, security questions, profile, log out, and the association rows between accounts.
 */
public final class SignEndpoints {
    static final int NO_ACCOUNT = 1003, WRONG_PASSWORD = 1004, WRONG_CODE = 1006, REFUSED = 1007, EXISTS = 1002;

    private SignEndpoints() {
    }

    public static void install(BackendServer s) {
        Accounts a = Accounts.of(s);
        s.route("user/registerPhone", r -> {
            synchronized (a) {
                String phone = need(r, "phone");
                if (a.byPhone(phone) != null) throw new ApiError(EXISTS, "This phone number is already registered");
                User u = a.add(s, 0, r.get("countryCode"), phone, need(r, "password"));
                u.appTypeId = intOr(r.get("appTypeId"), 1);
                u.phoneModel = r.get("phoneModel");
                u.bssId = r.get("bssId");
                u.ssId = r.get("ssId");
                u.problem = r.get("problem");
                u.answer = r.get("answer");
                a.login(u, need(r, "snNum"), u.phoneModel);
                return userAndStatus(u, 0);
            }
        });
        s.route("user/phoneLoginUp", r -> {
            synchronized (a) {
                User u = signIn(a, r);
                String snNum = need(r, "snNum");
                if (!snNum.equals(u.lastDevice())) a.newToken(s, u);
                u.phoneModel = r.get("phoneModel");
                u.bssId = r.get("bssId");
                u.ssId = r.get("ssId");
                // a phone the account never used must pass an SMS check first (status 1)
                if (!u.trustedDevices.isEmpty() && !u.trustedDevices.contains(snNum)) return userAndStatus(u, 1);
                a.login(u, snNum, u.phoneModel);
                return userAndStatus(u, 0);
            }
        });
        s.route("user/checkSingleRelog", r -> {
            synchronized (a) {
                User u = signIn(a, r);
                JsonObject history = new JsonObject();
                String last = u.lastDevice();
                history.add("snNum", last == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(last));
                JsonObject data = new JsonObject();
                data.add("history", history);
                return data;
            }
        });
        s.route("user/getUserEntity", r -> {
            JsonObject data = new JsonObject();
            data.add("user", user(a, r).json());
            return data;
        });
        s.route("user/logOut", r -> {
            user(a, r).logStatus = 0;
            return null;
        });
        s.route("user/getSecuityQuestion", r -> {
            User u = a.byPhone(need(r, "phone"));
            if (u == null) throw new ApiError(NO_ACCOUNT, "The account does not exist");
            if (u.problem == null || u.problem.isEmpty()) throw new ApiError(1005, "No security questions are set for this account");
            JsonObject security = new JsonObject();
            security.addProperty("userId", u.userId);
            security.addProperty("problem", u.problem);
            security.addProperty("answer", u.answer);
            JsonObject data = new JsonObject();
            data.add("security", security);
            return data;
        });
        s.route("user/updateSecuityQuestion", r -> {
            User u = user(a, r);
            u.problem = need(r, "problem");
            u.answer = need(r, "answer");
            return null;
        });
        s.route("user/updateWifiInfo", r -> {
            User u = a.byImConnect(need(r, "imConnect"));
            if (u == null) throw new ApiError(NO_ACCOUNT, "The account does not exist");
            u.bssId = r.get("bssId");
            u.ssId = r.get("ssId");
            return null;
        });
        s.route("sms/sendRegister", r -> {
            a.sendSms(r.get("countryCode"), need(r, "phone"));
            return null;
        });
        s.route("sms/valiCode", r -> {
            synchronized (a) {
                User u = user(a, r);
                if (!a.useSmsCode(u.phone, need(r, "registerCode"))) throw new ApiError(WRONG_CODE, "Wrong verification code");
                a.login(u, need(r, "snNum"), r.get("phoneModel"));
                return null;
            }
        });
        s.route("user/forgetPwd", r -> {
            synchronized (a) {
                User u = a.byPhone(need(r, "phone"));
                if (u == null) throw new ApiError(NO_ACCOUNT, "The account does not exist");
                if (!a.useSmsCode(u.phone, need(r, "registerCode"))) throw new ApiError(WRONG_CODE, "Wrong verification code");
                u.password = need(r, "password");
                return null;
            }
        });
        s.route("user/resetPassword", r -> {
            User u = a.byPhone(need(r, "phone"));
            if (u == null) throw new ApiError(NO_ACCOUNT, "The account does not exist");
            u.password = need(r, "newPwd");
            return null;
        });
        s.route("user/updateUserPwd", r -> {
            User u = user(a, r);
            if (!u.password.equals(need(r, "oldPassword"))) throw new ApiError(WRONG_PASSWORD, "The old password is wrong");
            u.password = need(r, "newPassword");
            return null;
        });
        s.route("user/updateUserById", r -> {
            User u = user(a, r);
            if (r.get("username") != null) u.username = r.get("username");
            if (r.get("sex") != null) u.sex = intOr(r.get("sex"), u.sex);
            if (r.get("birthday") != null) u.birthday = r.get("birthday");
            byte[] photo = r.files().get("file");
            if (photo != null && photo.length > 0) {
                Map<Integer, byte[]> photos = s.store().get("sign.photos", java.util.HashMap::new);
                photos.put(u.userId, photo);
                u.photo = s.baseUrl() + r.get("folder") + "/" + u.userId + ".jpg";
            }
            JsonObject data = new JsonObject();
            data.add("user", u.json());
            return data;
        });
        s.route("user/proLoginUp", r -> {
            User u = a.byMac(need(r, "macAddress"));
            if (u == null || u.accType == 0) throw new ApiError(NO_ACCOUNT, "The device is not registered");
            return userAndStatus(u, 0);
        });
        s.route("equi/registerEqui", r -> {
            synchronized (a) {
                User u = a.byMac(need(r, "macAddress"));
                if (u == null) {
                    u = a.add(s, 1, null, r.get("proNum"), null);
                    u.macAddress = r.get("macAddress");
                    u.username = r.get("proNum");
                }
                return userAndStatus(u, 0);
            }
        });

        s.route("friend/addFriendRequest", r -> {
            synchronized (a) {
                User to = user(a, r), from = a.byId(intOr(need(r, "friendsId"), 0));
                if (from == null) throw new ApiError(NO_ACCOUNT, "The account does not exist");
                if (to.userId == from.userId) throw new ApiError(REFUSED, "Can't associate your own account");
                int msgType = intOr(need(r, "msgType"), 0);
                if (msgType == 0 && a.associated(to.userId, from.userId)) throw new ApiError(REFUSED, "The accounts are already associated");
                if (msgType == 1 && !a.associated(to.userId, from.userId)) throw new ApiError(REFUSED, "Only an associated account can assist");
                a.addMessage(to.userId, from.userId, msgType, longOr(r.get("bindingTime"), System.currentTimeMillis()));
                return null;
            }
        });
        s.route("friend/getFriendMsgList", r -> {
            synchronized (a) {
                User me = user(a, r);
                boolean markRead = "1".equals(r.get("index"));
                JsonArray list = new JsonArray();
                for (Message m : a.messages) {
                    if (m.userId != me.userId) continue;
                    list.add(row(a, m));
                    if (markRead) m.isRead = 1;
                }
                return list(list);
            }
        });
        s.route("friend/getFriendList", r -> {
            synchronized (a) {
                User me = user(a, r);
                JsonArray list = new JsonArray();
                for (Message m : a.messages) if (m.userId == me.userId || m.friendsId == me.userId) list.add(row(a, m));
                return list(list);
            }
        });
        s.route("friend/treatMsg", r -> {
            Message m = message(a, r);
            int result = intOr(need(r, "msgResult"), 0);
            if (result != 1 && result != 2) throw new ApiError(1001, "Bad parameter msgResult");
            m.msgResult = result;
            m.isRead = 1;
            return null;
        });
        s.route("friend/deletMsg", r -> {
            message(a, r).isDelete = 1;
            return null;
        });
        s.route("friend/deleteAllMsg", r -> {
            synchronized (a) {
                int me = user(a, r).userId;
                for (Message m : a.messages) if (m.userId == me) m.isDelete = 1;
                return null;
            }
        });
        s.route("friend/deleteFriend", r -> {
            synchronized (a) {
                a.messages.remove(message(a, r));
                return null;
            }
        });
        s.route("friend/assVerificate", r -> {
            synchronized (a) {
                int helper = intOr(need(r, "userId"), 0), asker = intOr(need(r, "friendsId"), 0);
                Message latest = null;
                for (Message m : a.messages) if (m.msgType == 1 && m.userId == helper && m.friendsId == asker) latest = m;
                if (latest == null) throw new ApiError(1009, "No assistance request was sent");
                JsonObject data = new JsonObject();
                data.addProperty("msgResult", String.valueOf(latest.msgResult));
                return data;
            }
        });
    }

    /** The account of phone + MD5 password, or the refusal the app shows. */
    private static User signIn(Accounts a, BackendServer.Req r) throws ApiError {
        User u = a.byPhone(need(r, "phone"));
        if (u == null) throw new ApiError(NO_ACCOUNT, "The account does not exist");
        if (!u.password.equals(need(r, "password"))) throw new ApiError(WRONG_PASSWORD, "Wrong account or password");
        return u;
    }

    private static User user(Accounts a, BackendServer.Req r) throws ApiError {
        User u = a.byId(intOr(need(r, "userId"), 0));
        if (u == null) throw new ApiError(NO_ACCOUNT, "The account does not exist");
        return u;
    }

    private static Message message(Accounts a, BackendServer.Req r) throws ApiError {
        Message m = a.message(longOr(need(r, "msgId"), 0));
        if (m == null) throw new ApiError(1010, "The message does not exist");
        return m;
    }

    /** A row as the app reads it: phone/name/photo of userId, friend* of friendsId (the requester). */
    private static JsonObject row(Accounts a, Message m) {
        User to = a.byId(m.userId), from = a.byId(m.friendsId);
        JsonObject o = new JsonObject();
        o.addProperty("msgId", m.msgId);
        o.addProperty("userId", m.userId);
        o.addProperty("friendsId", m.friendsId);
        o.addProperty("phone", to.phone);
        o.addProperty("name", to.username);
        o.addProperty("photo", to.photo);
        o.addProperty("friendPhone", from.phone);
        o.addProperty("friendName", from.username);
        o.addProperty("friendPhoto", from.photo);
        o.addProperty("msgType", m.msgType);
        o.addProperty("msgResult", m.msgResult);
        o.addProperty("isRead", m.isRead);
        o.addProperty("isDelete", m.isDelete);
        return o;
    }

    private static JsonObject list(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private static JsonObject userAndStatus(User u, int status) {
        JsonObject data = new JsonObject();
        data.add("user", u.json());
        data.addProperty("status", status);
        return data;
    }

    static String need(BackendServer.Req r, String field) throws ApiError {
        String v = r.get(field);
        if (v == null || v.isEmpty()) throw new ApiError(1001, "Missing parameter " + field);
        return v;
    }

    private static int intOr(String v, int or) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return or;
        }
    }

    private static long longOr(String v, long or) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return or;
        }
    }
}
