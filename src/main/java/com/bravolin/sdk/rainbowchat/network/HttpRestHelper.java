/*
 * Sends login and register forms to the chat server and decodes its answers with Gson. Both submit
 * methods share one private post routine that serialises the form, checks the HTTP status and
 * parses the body into DataFromServer. The two parse methods then turn the answer's inner JSON
 * string into a user entity or a uid.
 */
package com.bravolin.sdk.rainbowchat.network;

import android.util.Log;

import com.bravolin.sdk.Const;
import com.eva.framework.dto.DataFromServer;
import com.eva.framework.dto.LoginInfo2;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.http.logic.dto.UserRegisterDTO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Register and log in against the chat server: POST of the form as JSON, answer DataFromServer
 * {success, returnValue}. Runs on the caller's thread; null when the server can't be reached.
 */
public class HttpRestHelper {

    private static final String TAG = "AuraIMSdk:1.0.92-SNAPSHOT " + HttpRestHelper.class.getSimpleName();

    public static DataFromServer submitLoginToServer(LoginInfo2 loginInfo) {
        return post("user/login", loginInfo);
    }

    /**
     * authed_info of the login answer: the logged-in user.
     */
    public static RosterElementEntity parseLoginFromServer(String authedInfo) {
        // A new Gson per call turns the string into the user entity; malformed JSON throws out to
        // the caller here, unlike parseRegisterFromServer, which catches it.
        return new Gson().fromJson(authedInfo, RosterElementEntity.class);
    }

    public static DataFromServer submitRegisterToServer(UserRegisterDTO register) {
        return post("user/register", register);
    }

    /**
     * The new user's uid ("0" when the account exists already); null when the answer holds no user.
     */
    public static String parseRegisterFromServer(String returnValue) {
        try {
            RosterElementEntity user = new Gson().fromJson(returnValue, RosterElementEntity.class);
            // A null entity, as Gson gives for null input, maps to null rather than a uid.
            return user == null ? null : user.getUser_uid();
        } catch (JsonParseException e) {
            Log.w(TAG, "register answer " + returnValue);
            return null;
        }
    }

    private static DataFromServer post(String path, Object form) {
        HttpURLConnection c = null;
        try {
            // The base address comes from the system property go7.chatUrl when set, else from
            // Const; path is appended as is, so the base needs its own trailing slash, e.g. base
            // plus "user/login".
            c = (HttpURLConnection) new URL(System.getProperty("go7.chatUrl", Const.HTTP_COMMON_CONTROLLER_URL) + path).openConnection();
            c.setRequestMethod("POST");
            // Ten-second limits on connecting and on each read keep a dead server from blocking
            // the caller's thread without end.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // try-with-resources closes the request body before getResponseCode, which then
            // completes the exchange and waits for the status.
            try (OutputStream out = c.getOutputStream()) {
                out.write(new Gson().toJson(form).getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, including other 2xx codes, gives null, the same answer as an
            // unreachable server.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1; the body is decoded as UTF-8
                // only once the whole stream is in memory.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            return new Gson().fromJson(body.toString("UTF-8"), DataFromServer.class);
        } catch (IOException | JsonParseException e) {
            Log.w(TAG, "post " + path + " failed: " + e);
            return null;
        } finally {
            // disconnect runs on every exit, including the early null return for a non-200 status
            // and the catch path.
            if (c != null) c.disconnect();
        }
    }
}
