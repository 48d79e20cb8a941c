/*
 * Exercises the photo picker through its builder, the way calling screens start it, and checks the
 * result it sends back. The gallery test installs a fake media store with
 * ContactsTestSupport.Gallery, opens the picker from the request the caller started, taps grid
 * cells and reads the selected paths. The camera test answers the picker's capture request with a
 * file it writes itself, then decodes the cropped output.
 */
package com.bravolin.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.bravolin.contacts.ContactsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static com.bravolin.contacts.ContactsTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picker as its callers use it: several photos from the gallery, and a camera shot cropped. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    private Activity caller;

    /**
     * ContactsTestSupport.start() runs before each test, and a plain set-up Activity stands in as
     * the screen that launches the picker and receives its result.
     */
    @Before
    public void setUp() {
        ContactsTestSupport.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a blank w by h JPEG into dir, creating the folder first, so the picker and the
     * decoder have a real file to read.
     */
    private File image(File dir, String name, int w, int h) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * The grid creates its child views only after a measure and layout pass, so without the fixed
     * 480 by 800 layout getChildAt would return null.
     */
    private static View cell(Activity picker, int i) {
        GridView grid = picker.findViewById(R.id.gv_photos);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.getChildAt(i);
    }

    @Test
    public void galleryReturnsThePickedPhotosUpToTheCount() throws IOException {
        String a = image(caller.getCacheDir(), "a.jpg", 40, 40).getAbsolutePath();
        String b = image(caller.getCacheDir(), "b.jpg", 40, 40).getAbsolutePath();
        String c = image(caller.getCacheDir(), "c.jpg", 40, 40).getAbsolutePath();
        // Four entries given as path and folder pairs; /gone.jpg has no file, so the grid shows
        // the camera tile plus 3 files rather than 5 cells.
        ContactsTestSupport.Gallery.install(a, "Camera", b, "Camera", c, "Downloads", "/gone.jpg", "Camera");
        // With c preselected and a limit of 2, one more pick fills the count; cell 0 is the camera
        // tile, so cells 1 and 2 are a and b.
        PhotoPicker.builder().setPhotoCount(2).setShowCamera(true).setPreviewEnabled(false)
                .setSelected(new ArrayList<>(Arrays.asList(c))).start(caller);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(233, request.requestCode);
        Activity picker = open(request.intent);
        assertEquals(4, ((GridView) picker.findViewById(R.id.gv_photos)).getAdapter().getCount()); // camera + 3 files
        cell(picker, 1).findViewById(R.id.iv_selected).performClick(); // a: 2 of 2
        cell(picker, 2).findViewById(R.id.iv_selected).performClick(); // b: over the count, refused
        picker.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The preselected path comes first, then the tapped one, and the refused b is absent.
        assertEquals(Arrays.asList(c, a), shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void cameraShotComesBackCroppedToTheRatio() throws IOException {
        // A 9:6 crop ratio applied to a 300 by 300 shot keeps the full width and cuts the height
        // to 300 × 6 / 9 = 200.
        PhotoPicker.builder().setOpenCamera(true).setCrop(true).setCropXY(9, 6).start(caller);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        Activity picker = open(request.intent);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picker expects the camera app to write to EXTRA_OUTPUT, so the test writes the
        // square image under that name in the picker's Pictures folder before replying.
        image(picker.getExternalFilesDir("Pictures"), target.getLastPathSegment(), 300, 300);
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The cropped file's path comes back in the CAMEAR_PATH extra.
        String path = shadowOf(picker).getResultIntent().getStringExtra("CAMEAR_PATH");
        Bitmap shot = BitmapFactory.decodeFile(path);
        assertEquals(Arrays.asList(300, 200), Arrays.asList(shot.getWidth(), shot.getHeight()));
        // The picker finishes itself after returning the cropped shot.
        assertTrue(picker.isFinishing());
    }
}
