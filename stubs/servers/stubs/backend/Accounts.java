// Stand-in for the app's HTTP back end: accounts, devices and the SMS gateway's codes, in memory.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in back end: the accounts (phone users and home devices), their security questions, trusted phones and login
 * history, the association rows between accounts (association and assistance requests), and the SMS codes sent.
 * Kept in the server's Store; other areas' endpoints look users up here (Accounts.of(server).byId(..) ...).
 */
public final class Accounts {
    private static final Gson GSON = new Gson();

    /** One account; the plain fields are the app's user JSON (data.user), the transient ones stay on the server. */
    public static class User {
        public int userId;
        public String username, password, phone, macAddress, email, birthday, photo, countryCode, imConnect;
        public int sex = 1, accType, logStatus, appTypeId = 1, callStatus, admin;
        public String createTime, token, phoneModel, bssId, ssId;
        /** the id of this phone's binding to a device (0 when unbound); the app tells members apart by it */
        public Integer relationProId;
        /** the device account this phone is bound to, 0 when none */
        public transient int boundDevice;
        /** security questions and answers, each joined with ★ */
        public transient String problem, answer;
        /** phones (snNum) that may sign in without an SMS check */
        public final transient Set<String> trustedDevices = new LinkedHashSet<>();
        public final transient List<Login> logins = new ArrayList<>();

        public JsonObject json() {
            return GSON.toJsonTree(this).getAsJsonObject();
        }

        /** The phone of the latest sign-in, or null. */
        public String lastDevice() {
            return logins.isEmpty() ? null : logins.get(logins.size() - 1).snNum;
        }
    }

    /** One sign-in of an account from a phone. */
    public static class Login {
        public long id;
        public String snNum, phoneModel;
        public long time;
    }

    /** A request of friendsId to userId: msgType 0 association, 1 assistance; msgResult 0 pending, 1 agreed, 2 ignored. */
    public static class Message {
        public long msgId;
        public int userId, friendsId, msgType, msgResult, isRead, isDelete;
        public long bindingTime;
    }

    /** An SMS as the gateway stand-in took it. */
    public static class Sms {
        public String countryCode, phone, code;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Sms> smsOutbox = new ArrayList<>();
    private int nextUserId = 10001;
    private long nextMsgId = 1, nextLoginId = 1;
    private int nextBindId = 50001;
    private final Random random = new Random();

    public static Accounts of(BackendServer server) {
        return of(server.store());
    }

    public static Accounts of(Store store) {
        return store.get("sign.accounts", Accounts::new);
    }

    /** Binds a phone to a device: the binding gets its own id. */
    public synchronized void bind(User user, User device) {
        user.boundDevice = device.userId;
        user.relationProId = nextBindId++;
    }

    public synchronized void unbind(User user) {
        user.boundDevice = 0;
        user.relationProId = 0;
    }

    public synchronized User byId(int userId) {
        return users.get(userId);
    }

    public synchronized User byPhone(String phone) {
        for (User u : users.values()) if (u.accType == 0 && phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    public synchronized User byImConnect(String imConnect) {
        for (User u : users.values()) if (imConnect != null && imConnect.equals(u.imConnect)) return u;
        return null;
    }

    public synchronized User byMac(String macAddress) {
        for (User u : users.values()) if (macAddress != null && macAddress.equalsIgnoreCase(u.macAddress)) return u;
        return null;
    }

    /** A new account (accType 0 phone, 1 home device) with its IM id and token; the IM server learns it too. */
    public synchronized User add(BackendServer server, int accType, String countryCode, String phone, String md5Password) {
        User u = new User();
        u.userId = nextUserId++;
        u.accType = accType;
        u.countryCode = countryCode;
        u.phone = phone;
        u.password = md5Password;
        u.username = phone;
        u.createTime = String.valueOf(System.currentTimeMillis());
        u.imConnect = String.valueOf(300000 + u.userId);
        users.put(u.userId, u);
        newToken(server, u);
        return u;
    }

    /** A fresh token for the account (one per sign-in, as a real back end gives); the IM server takes only this one. */
    public synchronized void newToken(BackendServer server, User u) {
        u.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        ChatEndpoints.addUser(server, u.imConnect, u.token);
    }

    /** Records a sign-in of the account from a phone, which is then trusted. */
    public synchronized Login login(User u, String snNum, String phoneModel) {
        Login l = new Login();
        l.id = nextLoginId++;
        l.snNum = snNum;
        l.phoneModel = phoneModel;
        l.time = System.currentTimeMillis();
        u.logins.add(l);
        u.trustedDevices.add(snNum);
        u.logStatus = 1;
        return l;
    }

    public synchronized Message addMessage(int userId, int friendsId, int msgType, long bindingTime) {
        Message m = new Message();
        m.msgId = nextMsgId++;
        m.userId = userId;
        m.friendsId = friendsId;
        m.msgType = msgType;
        m.bindingTime = bindingTime;
        messages.add(m);
        return m;
    }

    public synchronized Message message(long msgId) {
        for (Message m : messages) if (m.msgId == msgId) return m;
        return null;
    }

    /** Whether the two accounts are associated (an agreed association request either way). */
    public synchronized boolean associated(int a, int b) {
        for (Message m : messages)
            if (m.msgType == 0 && m.msgResult == 1 && ((m.userId == a && m.friendsId == b) || (m.userId == b && m.friendsId == a)))
                return true;
        return false;
    }

    /** The SMS gateway stand-in: keeps the text it would send; the code is what sms/valiCode checks. */
    public synchronized Sms sendSms(String countryCode, String phone) {
        Sms sms = new Sms();
        sms.countryCode = countryCode;
        sms.phone = phone;
        sms.code = String.format("%06d", random.nextInt(1000000));
        smsOutbox.add(sms);
        return sms;
    }

    /** The latest code sent to a phone, or null. */
    public synchronized String smsCode(String phone) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) if (smsOutbox.get(i).phone.equals(phone)) return smsOutbox.get(i).code;
        return null;
    }

    /** Checks and uses up the code sent to a phone. */
    public synchronized boolean useSmsCode(String phone, String code) {
        String sent = smsCode(phone);
        if (sent == null || !sent.equals(code)) return false;
        smsOutbox.removeIf(s -> s.phone.equals(phone));
        return true;
    }
}
