package com.privelor.go7.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.privelor.go7.push.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import stubs.backend.Accounts;
import stubs.backend.Go7Endpoints;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push: a new Firebase token reaches the back end for the signed-in user; a pushed message shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void newTokenIsUploadedAndMessageIsNotified() {
        Accounts.User u = signIn(true);
        Go7Endpoints.UserState onServer = Go7Endpoints.user(server().store(), String.valueOf(u.userId));
        home();
        // Waiting for any token first means the later wait for fcm-token-7 is about the new token,
        // not the first upload.
        waitUntil(() -> onServer.pushToken != null); // sent on opening the home screen

        ServiceController<MyFirebaseMessagingService> fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        fcm.get().onNewToken("fcm-token-7");
        waitUntil(() -> "fcm-token-7".equals(onServer.pushToken));

        Bundle data = new Bundle();
        // These gcm.n.* keys make RemoteMessage expose a notification payload with this title and
        // body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "FamCall");
        data.putString("gcm.n.body", "Missed call from 5550142");
        fcm.get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // The last notification is taken, since earlier ones may already sit in the same manager.
        Notification n = shown.get(shown.size() - 1);
        assertEquals("Missed call from 5550142", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Missed call from 5550142", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("key"));
        // Destroying the controller ends the service's lifecycle once the checks are done.
        fcm.destroy();
    }
}
