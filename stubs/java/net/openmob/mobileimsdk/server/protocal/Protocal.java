// Stand-in for MobileIMSDK's packet (no registry serves MobileIMSDK): one JSON datagram between the IM client
// stand-in (net.openmob.mobileimsdk.android) and the IM relay stand-in (stubs/servers stubs.im.ImRelay).
package net.openmob.mobileimsdk.server.protocal;

import com.google.gson.Gson;

import java.util.UUID;

public class Protocal {
    public static final int LOGIN = 0, KEEP_ALIVE = 1, COMMON_DATA = 2, LOGOUT = 3, ACK = 4;
    public static final int LOGIN_RESPONSE = 50, KEEP_ALIVE_RESPONSE = 51, ERROR = 52;
    private static final Gson GSON = new Gson();

    public int type;
    /** LOGIN: token; LOGIN_RESPONSE / ERROR: code; ACK: the acknowledged fingerprint; else the payload. */
    public String dataContent;
    public String from;
    public String to;
    public String fp;
    public boolean QoS;
    public int typeu;
    public transient int retryCount;

    public Protocal(int type, String dataContent, String from, String to) {
        this.type = type;
        this.dataContent = dataContent;
        this.from = from;
        this.to = to;
    }

    public static String genFingerPrint() {
        return UUID.randomUUID().toString();
    }

    public byte[] toBytes() {
        return GSON.toJson(this).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public static Protocal parse(byte[] data, int length) {
        return GSON.fromJson(new String(data, 0, length, java.nio.charset.StandardCharsets.UTF_8), Protocal.class);
    }
}
