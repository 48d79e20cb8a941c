/*
 * Runs SmartSound under Robolectric with the vendor audio shadows. The fake microphone fills every
 * read with 0x21. Every AudioTrack write is copied into one of two buffers, chosen by the track's
 * content type, and a receiver keeps the bytes reported for sound 1. The tests open and close
 * sound paths by number and check which buffer filled with which byte. They also check the builtin
 * track's volume in handset mode, the UDP relay of SoundSocketServer, and the ARTAudioManager
 * entry points. The Robolectric hooks are static, so they are installed before each test and
 * removed after it.
 */
package com.privelor.smartchannel;

import android.app.Application;
import android.media.AudioAttributes;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;

import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.ARTAudioManager;
import com.bravolin.utils.R;
import com.privelor.smartchannel.sound.SmartSound;
import com.privelor.smartchannel.sound.SmartSoundReceiver;
import com.privelor.smartchannel.sound.twopath.SoundDataIO;
import com.privelor.smartchannel.sound.twopath.SoundSocketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two-path sound under Robolectric's audio shadows: recorders feed the crossed players and the receiver, writes reach the tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVendorAudioUsage.class, ShadowVendorMediaRecorder.class})
public class SmartSoundTest {
    /** What each AudioTrack got, by its usage. */
    private final ByteArrayOutputStream builtin = new ByteArrayOutputStream(), usb = new ByteArrayOutputStream();
    // Set by the data listener whenever the builtin buffer gets a write, and read by the handset
    // test. It is volatile because the listener may run off the test thread.
    private volatile AudioTrack builtinTrack;
    private final ShadowAudioTrack.OnAudioDataWrittenListener tracks = (track, data, format) -> {
        // Tracks with music content type count as the usb player, and every other track counts as
        // the builtin one. The ARTAudioManager test checks that player 4 reports
        // CONTENT_TYPE_MUSIC.
        ByteArrayOutputStream to = track.getAudioAttributes().getContentType() == AudioAttributes.CONTENT_TYPE_MUSIC ? usb : builtin;
        if (to == builtin) builtinTrack = track;
        // Locks on the buffer itself, the same lock only() takes, so a reading test never sees a
        // half-done write.
        synchronized (to) {
            to.write(data, 0, data.length);
        }
    };
    private final Recorded received = new Recorded();

    // Receiver that keeps only the data SmartSound reports for sound 1 and ignores state changes.
    static class Recorded implements SmartSoundReceiver {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public synchronized void output(int sound, byte[] data, int size) {
            if (sound == 1) bytes.write(data, 0, size);
        }

        @Override
        public void stateChange(int sound, int state) {
        }

        /**
         * Synchronized like output, so the polling thread sees bytes that the sound thread added.
         */
        synchronized int size() {
            return bytes.size();
        }
    }

    @Before
    public void shadows() {
        // the microphone hears 0x21 everywhere
        ShadowAudioRecord.setSourceProvider((AudioRecord r) -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each read is filled completely with 0x21 and reported as fully read. Recorded
                // bytes can therefore be told apart from the played patterns 0x5A and 0x33.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0x21);
                return sizeInBytes;
            }
        });
        ShadowAudioTrack.addAudioDataListener(tracks);
        // Every media source reports a 1000 ms duration and no preparation delay, so speakRes can
        // prepare and start its player at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // The listener and record source are static hooks, so they are removed to keep them out of the
    // next test.
    @After
    public void release() {
        ShadowAudioTrack.removeAudioDataListener(tracks);
        ShadowAudioRecord.clearSource();
    }

    // Polls for up to 5 seconds. Each round sleeps 20 ms of real time so other threads can work,
    // then advances the main looper by 100 ms so posted work runs. The assertion fails the test
    // once the deadline passes.
    private static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    // True only when the buffer holds at least one byte and every byte equals value. An empty
    // buffer gives false, so a check cannot pass when nothing was played.
    private static boolean only(ByteArrayOutputStream out, byte value) {
        synchronized (out) {
            byte[] b = out.toByteArray();
            for (byte x : b) if (x != value) return false;
            return b.length > 0;
        }
    }

    @Test
    public void openWriteRecordHandsetSpeakClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartSound sound = SmartSound.create(app);
        assertTrue(sound.registerReceiver(received));
        // Path 4 opens before path 1. The data of path 1 is expected both at the receiver and on
        // the music-typed usb track.
        sound.open(4);
        sound.open(1);
        // the builtin microphone reaches the receiver and, crossed, the usb player
        until(() -> received.size() > 0 && usb.size() > 0);
        sound.close(1);
        // Only the microphone's 0x21 reached the usb track.
        assertTrue(only(usb, (byte) 0x21));

        sound.open(2);
        byte[] pcm = new byte[640];
        Arrays.fill(pcm, (byte) 0x5A);
        // Writing 640 bytes to open path 2 returns the full count, and all of them land in the
        // builtin buffer as 0x5A.
        assertEquals(640, sound.writeToPlayer(2, pcm, 0, 640));
        assertTrue(only(builtin, (byte) 0x5A));
        // A size of exactly 640 also shows that no microphone data reached the builtin track while
        // paths 4 and 1 were open.
        assertEquals(640, builtin.size());

        MediaPlayer ring = sound.speakRes(2, R.raw.call_out_def);
        assertNotNull(ring);
        assertTrue(ring.isPlaying());
        ring.release();
        assertEquals(null, sound.speakRes(1, R.raw.call_out_def));

        sound.close(2);
        sound.close(4);
        // Once paths 2 and 4 are closed, writeToPlayer answers -1 instead of a count.
        assertEquals(-1, sound.writeToPlayer(2, pcm, 0, 640));
        sound.unregisterReceiver();
    }

    /** Handset mode turns the builtin player down, whether set before it opens or while it plays. */
    @Test
    public void handsetModeSetsTheBuiltinTrackVolume() {
        SmartSound sound = SmartSound.create(RuntimeEnvironment.getApplication());
        sound.setHandsetMode(true);
        sound.open(2);
        byte[] pcm = new byte[640];
        // This write is needed before the volume check, because builtinTrack is only set when a
        // builtin track writes data.
        assertEquals(640, sound.writeToPlayer(2, pcm, 0, 640));
        // Handset mode set before opening already puts the track's left volume at 0.05. The value
        // is read from the mLeftVolume field by reflection, and the delta of 0 demands the exact
        // value.
        assertEquals(0.05f, (float) ReflectionHelpers.getField(builtinTrack, "mLeftVolume"), 0f);
        sound.setHandsetMode(false);
        // Turning handset mode off while the track is open brings the same track back to volume 1.
        assertEquals(1f, (float) ReflectionHelpers.getField(builtinTrack, "mLeftVolume"), 0f);
        sound.close(2);
    }

    /** The UDP relay sends audio to the peer whose datagrams it receives. */
    @Test
    public void socketRelaySendsToThePeerItHears() throws Exception {
        SoundSocketServer server = new SoundSocketServer();
        server.start();
        SoundDataIO out = server.getOutput();
        try (DatagramSocket peer = new DatagramSocket()) {
            // Each receive waits at most 200 ms, so the 25 rounds below bound the waiting to about
            // 5 seconds.
            peer.setSoTimeout(200);
            DatagramPacket got = new DatagramPacket(new byte[64], 64);
            // Each round sends a one-byte datagram to port 18289 so the server hears this peer,
            // then asks the output to send 3 bytes. The loop stops as soon as a 3-byte datagram
            // arrives, or after 25 rounds.
            for (int tries = 0; got.getLength() != 3 && tries < 25; tries++) {
                peer.send(new DatagramPacket(new byte[]{1}, 1, InetAddress.getLoopbackAddress(), 18289));
                out.output(4, new byte[]{7, 8, 9}, 3);
                try {
                    peer.receive(got);
                } catch (SocketTimeoutException notYet) {
                }
            }
            assertEquals(3, got.getLength());
            // The last byte, 9, shows that the datagram carries the payload passed to output.
            assertEquals(9, got.getData()[2]);
        } finally {
            server.stop();
        }
    }

    @Test
    public void artAudioManagerSoundCallsReachSmartSound() throws Exception {
        StandIns.start();
        AIMManager.getInstance().initSDK(RuntimeEnvironment.getApplication(), 0);
        ARTAudioManager art = ARTAudioManager.getInstance();
        assertFalse(art.isNoAudio());
        // Starting usb play opens player 4. The 0x33 bytes written next must reach only the usb
        // buffer.
        art.startUsbPlay();
        byte[] pcm = new byte[320];
        Arrays.fill(pcm, (byte) 0x33);
        assertTrue(art.writeToPlayer(4, pcm));
        assertTrue(only(usb, (byte) 0x33));
        assertEquals(AudioAttributes.CONTENT_TYPE_MUSIC, art.getPlayerAttributes(4).getContentType());
        art.stopUsbPlay();
        // After stopUsbPlay, sending data toward the phone answers -1.
        assertEquals(-1, art.soundDataToPhone(pcm, 0, 320));
        AIMManager.getInstance().releaseSDK();
    }
}
