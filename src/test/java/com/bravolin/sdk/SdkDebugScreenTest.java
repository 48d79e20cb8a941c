package com.bravolin.sdk;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.bravolin.sdk.av.RealTimeEvent;
import com.bravolin.sdk.debug.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.device.HomeDevice;
import stubs.im.ImStandIns;

import static org.junit.Assert.assertEquals;

/** The sdk's own test screen: register, log in, connect, and answer the device's voice request. */
@RunWith(RobolectricTestRunner.class)
public class SdkDebugScreenTest extends ImTestSupport {

    /**
     * Polls up to 8000 ms until the latest toast starts with the given text; an older toast with
     * other text does not count.
     */
    private static void toast(String starts) {
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(starts), 8000);
    }

    @Test
    public void registerLogInConnectAndAnswerAVoiceRequest() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        EditText uidField = a.findViewById(R.id.et_uid);
        // A unique account name goes in the field first, and after registering the same field is
        // reused for the numeric uid.
        uidField.setText("acc" + System.nanoTime());
        ((EditText) a.findViewById(R.id.et_pwd)).setText("pw");
        a.findViewById(R.id.but_register).performClick();
        toast("注册成功");

        String uid = AIMManager.getInstance().getLocalUserInfo().getUser_uid();
        uidField.setText(uid);
        a.findViewById(R.id.but_login_http).performClick();
        // The login toast carries the uid, which ties it to this account.
        toast("登陆HTTP服务器成功；UID：" + uid);
        a.findViewById(R.id.but_login).performClick();
        toast("连接IM服务器成功");
        until(() -> ImStandIns.voiceRelay().isLoggedIn(Long.parseLong(uid)), 5000);

        HomeDevice device = ImStandIns.device();
        until(device::isOnline, 5000);
        device.voiceEvents.clear();
        device.voice("request", uid);
        TextView info = a.findViewById(R.id.tv_info);
        // The info text turning red shows the request reached the screen, which also puts the
        // device's uid into the uid field, as checked next.
        until(() -> info.getCurrentTextColor() == Color.RED, 5000);
        assertEquals(HomeDevice.UID, uidField.getText().toString());
        a.findViewById(R.id.but_acceptaudio).performClick();
        until(() -> device.voiceEvents.stream().anyMatch(e -> e[0] == RealTimeEvent.RT_EVENT_ACCEPT_ACTION && e[1] == Long.parseLong(uid)), 5000);
        // The activity is taken through pause, stop and destroy so it is gone before the SDK is
        // released after the test.
        screen.pause().stop().destroy();
    }
}
