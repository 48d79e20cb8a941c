/*
 * Checks the landline ringtone choice from the settings tab. Ringtones stands in for the media
 * store under the "media" authority and answers only ringtone queries, with three rows. Each row's
 * content URI is registered with ShadowMediaPlayer. The test reads the current choice from
 * RingArouterService, opens the chooser, picks the second row of the name-sorted list and goes
 * back. Both the service and the ring screen must then name Chimes. It ends by flipping the keypad
 * tone switch and checking that the service's mute type follows it.
 */
package com.privelor.go7.home;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.bravolin.businesslib.interfere.RingArouterService;
import com.privelor.go7.R;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.activity.RingActivity;
import com.privelor.go7.ui.activity.RingSettingActivity;
import com.privelor.go7.ui.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;

/** Sound settings: the landline ringtone chosen from the phone's ringtones is kept and handed to the ringing code. */
@RunWith(RobolectricTestRunner.class)
public class RingTest {

    /** The phone's media store as far as ringtones go (Robolectric has none). */
    public static class Ringtones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title"});
            if (selection != null && selection.replace(" ", "").contains("is_ringtone=1")) {
                // Rows come unsorted (Orbit, Chimes, Bells), so the list order later proves the
                // screen sorts by name.
                c.addRow(new Object[]{7, "Orbit"});
                c.addRow(new Object[]{3, "Chimes"});
                c.addRow(new Object[]{9, "Bells"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void landlineRingtoneIsChosenKeptAndUsed() {
        // Registers the provider for the media authority before any screen queries ringtones.
        Robolectric.setupContentProvider(Ringtones.class, "media");
        // Each ringtone URI gets MediaInfo with a 3000 ms duration and no preparation delay, so
        // the shadow player can open it.
        for (int id : new int[]{3, 7, 9}) // what the media player finds at each ringtone's address
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse("content://media/internal/audio/media/" + id)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        signIn(true);
        HomeActivity home = home();
        tapTab(home, "Settings");
        click(tab(home, SettingFragment.class), R.id.tv_setting_sound);
        Activity ring = next(home);
        assertEquals(RingActivity.class, ring.getClass());
        RingArouterService service = ARouter.getInstance().navigation(RingArouterService.class);
        // Polled until the service holds a landline ringtone; the ring screen must then show that
        // ringtone's name.
        waitUntil(() -> service.getRingUri(1) != null);
        String shown = text(ring.getWindow().getDecorView(), R.id.tv_external_ring);
        assertEquals(service.getRingUri(1).getName(), shown);

        click(ring, R.id.ll_external_ring);
        Activity choose = next(ring);
        assertEquals(RingSettingActivity.class, choose.getClass());
        RecyclerView list = choose.findViewById(R.id.rl_ringList);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        // A 2000-high layout leaves room for all three rows, so children 0 to 2 exist.
        list.layout(0, 0, 1000, 2000);
        assertEquals("Bells", text(list.getChildAt(0), R.id.tv_ringName)); // sorted by name
        // Sorted, the rows are Bells, Chimes, Orbit, so child 1 is Chimes, which the provider
        // lists with id 3.
        click(list.getChildAt(1).findViewById(R.id.ll_item));
        // The left title text leaves the chooser; the choice is read from the service right after.
        click(((TitleBarView) choose.findViewById(R.id.titleBar_headFastLib)).getTextView(Gravity.LEFT));

        assertEquals("Chimes", service.getRingUri(1).getName());
        assertEquals("content://media/internal/audio/media/3", service.getRingUri(1).getUri());
        waitUntil(() -> "Chimes".equals(text(ring.getWindow().getDecorView(), R.id.tv_external_ring)));

        // the keypad tone switch
        IOSStyleToggle tone = ring.findViewById(R.id.iv_choose);
        click(tone);
        // The expected value is taken from the toggle's state after the click (on gives 0, off
        // gives 1), so the check holds whichever state it started in.
        assertEquals(tone.isOn() ? 0 : 1, service.getMuteDialPadSoundType());
    }
}
