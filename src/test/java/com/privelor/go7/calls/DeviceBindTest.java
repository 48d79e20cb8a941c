/*
 * Drives the device manager screen through three paths: typing the MAC and binding, scanning a QR
 * code and binding, and unbinding an account that is already bound. The QR code is drawn with
 * zxing and handed back as a camera result. Each test signs in through the shared CallsTests
 * helpers and clears what the home device has received, so later message checks see only this
 * test's traffic. It then opens the screen with deviceManager. Both bind tests end in assertBound,
 * which checks the device message, the back end's record, the stored preferences and the home
 * screen that follows.
 */
package com.privelor.go7.calls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privelor.go7.R;
import com.privelor.go7.ui.activity.DeviceManagerActivity;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.zxing.android.CaptureActivity;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.library.util.storage.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Accounts;
import stubs.backend.DeviceEndpoints;
import stubs.device.HomeDevice;

import static com.privelor.go7.calls.CallsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device manager: bind the home device by its MAC or its scanned QR code, and unbind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DeviceBindTest {

    @After
    public void leave() {
        signOut();
    }

    /**
     * Opens the device manager from the given activity with is_skip set to false. The cast relies
     * on open returning the activity started from this intent.
     */
    private static DeviceManagerActivity deviceManager(Activity from) {
        Bundle extras = new Bundle();
        extras.putBoolean("is_skip", false);
        Intent intent = new Intent(from, DeviceManagerActivity.class).putExtras(extras);
        return (DeviceManagerActivity) open(intent);
    }

    /** After the bind button: the device saw 1030 and said yes, the back end keeps the binding, home opens. */
    private static void assertBound(Accounts.User u, DeviceManagerActivity dm) {
        // The device must have received a 1030 message whose first parameter is the signed-in
        // user's id as a string; for example, user 17 gives "17".
        HomeDevice.Msg bind = got(device(), 1030);
        assertEquals(String.valueOf(u.userId), bind.params()[0]);
        // Binding completes asynchronously, so the flag is polled instead of asserted at once.
        waitUntil(() -> UserManager.getInstance().isBind());
        // The id the back end stores for the MAC must equal this user's boundDevice field.
        assertEquals(Accounts.of(server()).byMac(DeviceEndpoints.MAC).userId, u.boundDevice);
        assertEquals(HomeDevice.UID, PreferencesUtils.getString("pad_im_user", null));
        // The screen after binding must be HomeActivity opened on tab 2; the -1 default makes a
        // missing extra fail the check.
        Activity home = next(dm);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(2, home.getIntent().getIntExtra("home_tab", -1));
    }

    @Test
    public void bindByTypedMac() {
        // With account(false), the bind button starts disabled until a MAC is typed, as the next
        // assertion checks.
        Accounts.User u = account(false);
        HomeActivity home = signIn(u);
        // Clearing here means got only finds messages sent after the screen opens.
        device().received.clear();
        DeviceManagerActivity dm = deviceManager(home);
        assertFalse(dm.findViewById(R.id.tv_device_manager_bind).isEnabled());
        ((EditText) dm.findViewById(R.id.et_device_manager_input)).setText(DeviceEndpoints.MAC);
        click(dm, R.id.tv_device_manager_bind);
        assertBound(u, dm);
        // Only the typed-MAC path is checked for the pad_mac preference.
        assertEquals(DeviceEndpoints.MAC, PreferencesUtils.getString("pad_mac", null));
    }

    @Test
    public void bindByScannedQrCode() throws Exception {
        Accounts.User u = account(false);
        HomeActivity home = signIn(u);
        device().received.clear();
        DeviceManagerActivity dm = deviceManager(home);
        // The scan icon starts CaptureActivity for a result, which is checked by class name.
        click(dm, R.id.iv_device_manager_scan);
        ShadowActivity.IntentForResult scan = shadowOf(dm).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Robolectric records a start for result in the plain started-activity queue as well, so
        // this drains that entry.
        shadowOf(dm).getNextStartedActivity();
        CaptureActivity capture = (CaptureActivity) open(scan.intent);

        // the camera app takes a picture of the device's QR code
        click(capture, R.id.tv_capture_camera);
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries the bitmap under "data", as ACTION_IMAGE_CAPTURE does. The
        // encoded text is the device name and MAC joined by a comma.
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", qrCode(DeviceEndpoints.NAME + "," + DeviceEndpoints.MAC)));
        // Decoding the picture finishes the capture screen with the decoded text under
        // codedContent.
        assertTrue(capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(DeviceEndpoints.NAME + "," + DeviceEndpoints.MAC, result.getStringExtra("codedContent"));

        // The capture screen's result code and intent are passed back to the device manager as the
        // answer to its scan request.
        shadowOf(dm).receiveResult(scan.intent, shadowOf(capture).getResultCode(), result);
        // After the scan, the screen looks the device up; the stored pad_model shows that lookup
        // has finished.
        waitUntil(() -> DeviceEndpoints.MODEL.equals(PreferencesUtils.getString("pad_model", null)));
        // The scanned name appears in the tips line, and the MAC fills the input.
        assertEquals(DeviceEndpoints.NAME, text(dm, R.id.tv_device_manager_tips));
        assertEquals(DeviceEndpoints.MAC, text(dm, R.id.et_device_manager_input));
        click(dm, R.id.tv_device_manager_bind);
        assertBound(u, dm);
    }

    @Test
    public void unbind() throws Exception {
        Accounts.User u = account(true);
        HomeActivity home = signIn(u);
        // The test waits for the device UID to be stored before opening the screen, so the screen
        // opens in its bound state.
        waitUntil(() -> HomeDevice.UID.equals(PreferencesUtils.getString("pad_im_user", null)));
        device().received.clear();
        DeviceManagerActivity dm = deviceManager(home);
        assertEquals(DeviceEndpoints.MAC, text(dm, R.id.et_device_manager_input));
        assertEquals("Unbind", text(dm, R.id.tv_device_manager_bind));
        click(dm, R.id.tv_device_manager_bind);
        // Unbinding asks for confirmation in a dialog; its confirm view completes the request.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_untied_confirm));
        // The back end clears relationProId when the unbind goes through.
        waitUntil(() -> u.relationProId == 0);
        // The device receives a 1034 message sent from this user's IM id.
        assertEquals(u.imConnect, got(device(), 1034).from);
        assertFalse(UserManager.getInstance().isBind());
        waitUntil(() -> "Bind".equals(text(dm, R.id.tv_device_manager_bind)));
    }

    /** A QR code as zxing draws it, as the camera would hand back its picture. */
    static Bitmap qrCode(String text) throws Exception {
        // Encodes the text into a 240 by 240 module matrix.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // Pixels are stored row by row at index y * width + x; for example, with width 240, point
        // (3, 2) lands at 483.
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        // The stride is the width, so each matrix row maps to one bitmap row.
        b.setPixels(pixels, 0, m.getWidth(), 0, 0, m.getWidth(), m.getHeight());
        return b;
    }
}
