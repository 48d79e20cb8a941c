/*
 * Builds VideoExampleActivity through Robolectric's full lifecycle and checks that its video
 * views, GL renderer and audio are ready. It then sends headset plug broadcasts: plugging in must
 * turn the speakerphone off, and unplugging must turn it back on. Tearing the activity down must
 * clear its broadcast handler and stop the audio.
 */
package net.renvovan.rainbowav.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import net.renvovan.rainbowav.demo.VideoExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The example video screen on VideoActivity: views, renderer and audio set up, the headset plug routes the speaker. */
@RunWith(RobolectricTestRunner.class)
public class VideoExampleTest {

    @Test
    public void exampleRunsAndFollowsTheHeadsetPlug() {
        // setup runs create, start and resume, so anything those callbacks set up exists for the
        // checks below.
        ActivityController<VideoExampleActivity> controller = Robolectric.buildActivity(VideoExampleActivity.class).setup();
        VideoExampleActivity activity = controller.get();
        assertNotNull(activity.bigVideo);
        assertNotNull(activity.glRender);
        assertNotNull(activity.localSurfaceView);
        assertTrue(activity.audioStart());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // The broadcast is only delivered when the main looper runs, so the looper is idled before
        // the speaker state is read.
        shadowOf(getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(getMainLooper()).idle();
        assertTrue(audio.isSpeakerphoneOn());

        controller.pause().stop().destroy();
        assertNull(activity.mBoardcaseHandler);
        // After pause, stop and destroy, audioStart reports false.
        assertFalse(activity.audioStart());
    }
}
