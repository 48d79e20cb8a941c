// Stand-in for the chat server's HTTP register and login (see the class comment).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chat server's HTTP register and login (which can't be had), served by the back end stand-in
 * under rainbowchat_pro/ (go7.chatUrl): JSON form in, {"success":..,"returnValue":"<JSON text>"} out, as the app's
 * HttpRestHelper reads it. Accounts: uid, mail, password (which is also the IM token), kept in the back end store;
 * the IM relay checks its logins against them.
 */
public class ChatEndpoints {
    public static final String ROOT = "rainbowchat_pro/";
    private static final Gson GSON = new Gson();

    public static class ChatUser {
        String user_uid, user_mail, nickname, user_sex, token;
        transient String psw;
    }

    public static void install(BackendServer s) {
        s.route(ROOT + "user/register", r -> register(s, r.json()));
        s.route(ROOT + "user/login", r -> login(s, r.json()));
    }

    static Map<String, ChatUser> users(BackendServer s) {
        return s.store().get("chat.users", ConcurrentHashMap::new);
    }

    /** An account (as the IM relay and the home device use it) whose password is its token. */
    public static void addUser(BackendServer s, String uid, String token) {
        ChatUser u = new ChatUser();
        u.user_uid = uid;
        u.user_mail = uid;
        u.psw = token;
        users(s).put(uid, u);
    }

    /** Whether the IM login (uid, token) is an account's. */
    public static boolean checkToken(BackendServer s, String uid, String token) {
        ChatUser u = uid == null ? null : users(s).get(uid);
        return u != null && u.psw.equals(token);
    }

    private static synchronized Object register(BackendServer s, JsonObject form) {
        String mail = text(form, "user_mail"), psw = text(form, "user_psw");
        if (mail.isEmpty() || psw.isEmpty()) return answer(false, "Account and password are needed");
        ChatUser u = find(s, mail);
        if (u != null) return answer(true, "{\"user_uid\":\"0\"}");
        u = new ChatUser();
        u.user_uid = String.valueOf(s.store().get("chat.nextUid", () -> new AtomicLong(400100)).incrementAndGet());
        u.user_mail = mail.toLowerCase();
        u.nickname = text(form, "nickname");
        u.user_sex = text(form, "user_sex");
        u.psw = psw;
        users(s).put(u.user_uid, u);
        return answer(true, GSON.toJson(u));
    }

    private static Object login(BackendServer s, JsonObject form) {
        ChatUser u = find(s, text(form, "loginName"));
        if (u == null || !u.psw.equals(text(form, "loginPsw"))) return answer(false, "Wrong account or password");
        u.token = u.psw;
        JsonObject value = new JsonObject();
        value.addProperty("update_info", "client " + text(form, "clientVersion") + " is up to date");
        value.addProperty("authed_info", GSON.toJson(u));
        return answer(true, value.toString());
    }

    private static ChatUser find(BackendServer s, String name) {
        for (ChatUser u : users(s).values())
            if (u.user_uid.equals(name) || u.user_mail.equalsIgnoreCase(name)) return u;
        return null;
    }

    private static String text(JsonObject form, String name) {
        return form.has(name) && !form.get(name).isJsonNull() ? form.get(name).getAsString().trim() : "";
    }

    private static BackendServer.Raw answer(boolean success, String returnValue) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("returnValue", returnValue);
        return new BackendServer.Raw(o.toString());
    }
}
