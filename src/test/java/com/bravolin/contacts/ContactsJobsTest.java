/*
 * Drives the contacts module through Robolectric the way a user would. Each test seeds contacts
 * through ContactsDaoManager, opens ContactsMainActivity, and then taps, types and swipes on the
 * real views. It follows each new screen with next() and lets background work finish with waitFor
 * or settle. Results are checked both on screen (row texts, visibility, labels) and in the stores
 * behind it: the DAO's favourites and system contacts, the black and white list service reached
 * through ARouter, and the extras of started screens. Because setUp runs start() first, every test
 * gets a freshly installed contacts provider, granted permissions and a router bound to that
 * test's application.
 */
package com.bravolin.contacts;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.widget.GridView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.BlackWhileARouterService;
import com.bravolin.base.common.widget.SideBar;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.bravolin.contacts.ui.activity.ContactsMainActivity;

import com.privelor.sign.manager.UserManager;

import com.daimajia.swipe.SwipeLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.bravolin.contacts.ContactsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts jobs, as a user does them from the contacts module's screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    /**
     * The contacts screen and its main list, both filled by openMain. A test that never calls it,
     * directly or through openDetail, leaves both null.
     */
    private Activity main;
    private RecyclerView list;

    /**
     * Runs before every test and ahead of any seed, because seed writes through the contacts
     * provider that start() installs.
     */
    @Before
    public void setUp() {
        start();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before
     * rv_contacts is looked up. The list still fills later, which is why callers wait on it.
     */
    private void openMain() {
        main = Robolectric.buildActivity(ContactsMainActivity.class).setup().get();
        list = main.findViewById(R.id.rv_contacts);
    }

    @Test
    public void listJumpsByLetterAndSearchesByNamePinyinAndDigits() {
        // Adds 25 contacts named Abe a to Abe y, numbered 700010 to 700034, all under A, so the
        // three seeded below land at rows 25 to 27.
        List<ContactsEntity> filler = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            ContactsEntity e = new ContactsEntity();
            e.setName("Abe " + (char) ('a' + i));
            e.setNumber("7000" + (10 + i));
            filler.add(e);
        }
        ContactsDaoManager.getInstance().insertContacts(RuntimeEnvironment.getApplication(), filler);
        seed("Zoe Li", "+1 555-0100");
        seed("王伟", "138 0000 0001");
        seed(null, "999 0001"); // a number without a name: listed under "#", searchable
        openMain();
        // 25 filler rows plus 3 seeded gives 28.
        waitFor("the list", () -> list.getAdapter().getItemCount() == 28);
        List<String> names = rows(list);
        // The tail is W, then Z, then the nameless number under #, so # sorts after every letter.
        assertEquals(Arrays.asList("王伟", "Zoe Li", "999 0001"), names.subList(25, 28));

        SideBar sidebar = main.findViewById(R.id.sidebar);
        // The sidebar needs a size before a touch can map to a letter. With 27 letters over 270
        // px, each gets 10 px, so y = 225 falls in slot 22 counting from 0, which is W.
        sidebar.layout(0, 0, 40, 270);
        touch(sidebar, 20, 225); // letter 22 of 27: "W"
        TextView overlay = main.findViewById(R.id.tv_sideBar);
        assertEquals("W", overlay.getText().toString());
        // After the jump the list is laid out only 400 px tall. A first visible row past 10 shows
        // it left the A block, and a last visible row at 25 or later shows the W row is in view.
        list.layout(0, 0, 480, 400);
        LinearLayoutManager shown = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(shown.findFirstVisibleItemPosition() > 10 && shown.findLastVisibleItemPosition() >= 25);

        EditText search = main.findViewById(R.id.et_seach);
        RecyclerView results = main.findViewById(R.id.rv_seachContacts);
        // Search results go to a second list; wangw finds 王伟 by pinyin.
        search.setText("wangw");
        settle();
        assertEquals(Arrays.asList("王伟"), rows(results));
        // 0100 finds Zoe Li through the digits of +1 555-0100.
        search.setText("0100");
        settle();
        assertEquals(Arrays.asList("Zoe Li"), rows(results));
        // A query that matches nothing shows the no-result view instead of rows.
        search.setText("nobody");
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_noseachContact_view).getVisibility());
    }

    /**
     * Opens the main screen only if no earlier step did, then waits until the named row is listed,
     * taps it and returns the screen that tap started.
     */
    private Activity openDetail(String name) {
        if (main == null) openMain();
        waitFor("the list", () -> rows(list).contains(name));
        row(list, name).findViewById(R.id.ll_item).performClick();
        return next();
    }

    /**
     * The TextView return type is inferred for the generic findViewById, so a view of another type
     * under that id fails with a ClassCastException.
     */
    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void detailShowsTheContactTogglesFavouriteAndCalls() {
        // The id seed returns is the one the favourite lookup takes, narrowed to int.
        long id = seed("Ada", "555 0101");
        Activity detail = openDetail("Ada");
        assertEquals("555 0101", text(detail, R.id.tv_phone).getText().toString());
        // Two taps on the same icon turn the favourite on and then off again.
        detail.findViewById(R.id.iv_addFavoriteView).performClick();
        assertTrue(ContactsDaoManager.getInstance().isKeepedContactsForContactId(detail, (int) id));
        detail.findViewById(R.id.iv_addFavoriteView).performClick();
        assertFalse(ContactsDaoManager.getInstance().isKeepedContactsForContactId(detail, (int) id));

        // The bind flag and the call_stauts value are set before the tap. The screen the tap
        // starts must carry the shown number as outgoing_number.
        UserManager.getInstance().setBind(true);
        PreferencesUtils.putString("call_stauts", "1");
        detail.findViewById(R.id.iv_phone).performClick();
        settle();
        assertEquals("555 0101", next().getIntent().getStringExtra("outgoing_number"));
    }

    @Test
    public void addAContactWithAnAvatarFromTheGallery() throws Exception {
        openMain();
        ((TitleBarView) main.findViewById(R.id.titleBar_headFastLib)).getTextView(Gravity.RIGHT).performClick();
        Activity edit = next();
        // A 300 by 300 PNG in the cache directory becomes the only gallery image, in folder
        // Camera, through the Gallery provider registered under the media authority.
        File photo = new File(edit.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.install(photo.getAbsolutePath(), "Camera");
        // Tapping the avatar opens a dialog, and its select-photo entry starts the picker for a
        // result with request code 233.
        edit.findViewById(R.id.iv_headView).performClick();
        settle();
        clickInDialog(edit.getString(R.string.contact_select_photo));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(233, pick.requestCode);
        Activity picker = open(pick.intent);
        GridView grid = picker.findViewById(R.id.gv_photos);
        // The grid has no children to tap until it is measured and laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Tapping the single image finishes the picker. Its result intent is then handed back to
        // the edit screen with receiveResult.
        grid.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        ((EditText) edit.findViewById(R.id.et_name)).setText("Bea");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("5550199");
        // Confirming saves the contact and opens its detail, whose intent carries the new
        // ContactId.
        edit.findViewById(R.id.tv_confirm).performClick();
        settle();
        Activity detail = next();
        assertEquals("Bea", text(detail, R.id.tv_name).getText().toString());
        long id = detail.getIntent().getLongExtra("ContactId", -1);
        Bitmap avatar = ContactsDaoManager.getInstance().getImagesByPhone(detail, id);
        // The avatar read back is 800 px wide, not the 300 px of the picked file.
        assertEquals(800, avatar.getWidth());
    }

    @Test
    public void editAContactFromItsDetail() {
        seed("Cal", "5550102");
        Activity detail = openDetail("Cal");
        ((TitleBarView) detail.findViewById(R.id.titleBar_headFastLib)).getTextView(Gravity.RIGHT).performClick();
        Activity edit = next();
        EditText name = edit.findViewById(R.id.et_name);
        // The edit screen fills its fields after it opens, so the test types only once the name
        // shows Cal.
        waitFor("the loaded contact", () -> "Cal".equals(name.getText().toString()));
        name.setText("Calvin");
        ((EditText) edit.findViewById(R.id.et_note)).setText("neighbour");
        edit.findViewById(R.id.tv_confirm).performClick();
        settle();
        // Confirming closes the edit screen and the detail under it shows the new name. The note
        // is checked in the store, looked up by the unchanged phone number.
        assertTrue(edit.isFinishing());
        assertEquals("Calvin", text(detail, R.id.tv_name).getText().toString());
        assertEquals("neighbour", ContactsDaoManager.getInstance().getContactForPhone(detail, "5550102").getNote());
    }

    @Test
    public void deleteFromTheListAndFromTheDetail() {
        seed("Dan", "5550103");
        seed("Eve", "5550104");
        openMain();
        waitFor("the list", () -> rows(list).size() == 2);
        // The delete button sits inside the swipe layout. Opening it without animation makes the
        // status Open at once.
        SwipeLayout swipe = row(list, "Dan").findViewById(R.id.contactItem_swipeView);
        swipe.open(false);
        assertEquals(SwipeLayout.Status.Open, swipe.getOpenStatus());
        row(list, "Dan").findViewById(R.id.rl_delete).performClick();
        // Confirming in the dialog removes Dan, and the list is read again until only Eve remains.
        clickInDialog("确定");
        waitFor("Dan gone", () -> rows(list).equals(Arrays.asList("Eve")));

        Activity detail = openDetail("Eve");
        // Deleting from the detail asks first and then finishes the screen. With Dan and Eve both
        // gone, the system contacts are empty.
        detail.findViewById(R.id.tv_delect).performClick();
        clickInDialog(detail.getString(R.string.contact_delete_contact));
        assertTrue(detail.isFinishing());
        assertEquals(0, ContactsDaoManager.getInstance().getSystemContactInfos(detail).size());
    }

    @Test
    public void deletingTheLastContactEmptiesTheListAndItsSearch() {
        seed("Ivy", "5550109");
        openMain();
        waitFor("the list", () -> rows(list).size() == 1);
        SwipeLayout swipe = row(list, "Ivy").findViewById(R.id.contactItem_swipeView);
        swipe.open(false);
        row(list, "Ivy").findViewById(R.id.rl_delete).performClick();
        clickInDialog("确定");
        // With no contact left, the empty view replaces the list. A search for the deleted name
        // then returns no rows, so the search keeps none of the old entries.
        waitFor("the empty view", () -> main.findViewById(R.id.ll_noContact_view).getVisibility() == View.VISIBLE);
        ((EditText) main.findViewById(R.id.et_seach)).setText("Ivy");
        settle();
        assertTrue(rows(main.findViewById(R.id.rv_seachContacts)).isEmpty());
    }

    /** A contact saved without a name can be picked as a favourite and is listed there. */
    @Test
    public void aContactWithoutANameBecomesAFavourite() {
        seed(null, "999 0002");
        openMain();
        // The favourites screen's title button opens the list of all contacts to pick from.
        main.findViewById(R.id.ll_favorites).performClick();
        Activity favourites = next();
        settle();
        ((TitleBarView) favourites.findViewById(R.id.titleBar_headFastLib)).getTextView(Gravity.RIGHT).performClick();
        settle();
        RecyclerView all = next().findViewById(R.id.rv_contacts);
        waitFor("the contact", () -> rows(all).size() == 1);
        // The contact has no name, so its row is taken by position rather than by its text.
        all.getChildAt(0).findViewById(R.id.ll_item).performClick();
        RecyclerView starred = favourites.findViewById(R.id.rl_favorites);
        waitFor("the favourite", () -> rows(starred).size() == 1);
    }

    @Test
    public void favouritesListAddCallAndRemove() {
        seed("Fay", "5550105");
        seed("Gus", "5550106");
        openMain();
        main.findViewById(R.id.ll_favorites).performClick();
        Activity favourites = next();
        settle();
        // With no favourites yet, the no-data view shows.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.ll_noData).getVisibility());
        ((TitleBarView) favourites.findViewById(R.id.titleBar_headFastLib)).getTextView(Gravity.RIGHT).performClick();
        settle();
        Activity add = next();
        RecyclerView all = add.findViewById(R.id.rv_contacts);
        waitFor("all contacts", () -> rows(all).size() == 2);
        row(all, "Gus").findViewById(R.id.ll_item).performClick();
        // Picking a contact closes the pick screen at once.
        assertTrue(add.isFinishing());
        RecyclerView starred = favourites.findViewById(R.id.rl_favorites);
        waitFor("the favourite", () -> rows(starred).equals(Arrays.asList("Gus")));

        UserManager.getInstance().setBind(true);
        PreferencesUtils.putString("call_stauts", "1");
        // The call button here relies on the same bind flag and call_stauts setting as the
        // detail's call button.
        row(starred, "Gus").findViewById(R.id.iv_call).performClick();
        settle();
        assertEquals("5550106", next().getIntent().getStringExtra("outgoing_number"));

        // Removing the only favourite brings back the no-data view and empties the favourites
        // store.
        row(starred, "Gus").findViewById(R.id.rl_delete).performClick();
        waitFor("no favourites", () -> favourites.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
        assertEquals(0, ContactsDaoManager.getInstance().getKeepedContacts(favourites).size());
    }

    @Test
    public void blackAndWhiteListFromAContact() {
        seed("Hal", "+1 555-0107");
        Activity detail = openDetail("Hal");
        TextView black = detail.findViewById(R.id.tv_black), white = detail.findViewById(R.id.tv_white);
        // The service reports 1 once a number is blacklisted, 2 once it is whitelisted and 0 after
        // removal.
        BlackWhileARouterService lists = ARouter.getInstance().navigation(BlackWhileARouterService.class);
        black.performClick();
        settle();
        // While blacklisted, the black button offers removal and the white button is hidden.
        assertEquals(detail.getString(R.string.contact_del_to_blacklist), black.getText().toString());
        assertEquals(View.GONE, white.getVisibility());
        assertEquals(1, lists.getBlackWhileTypeForNum("+1 555-0107"));
        black.performClick();
        settle();
        // The second tap removes the number. The lookup here uses the digits-only 15550107.
        assertEquals(0, lists.getBlackWhileTypeForNum("15550107"));

        // The white change is checked straight after the tap, with no settle. Finding 2 for
        // 15550107 shows the digits-only form matches an entry added from +1 555-0107.
        white.performClick();
        assertEquals(detail.getString(R.string.contact_del_to_whitelist), white.getText().toString());
        assertEquals(2, lists.getBlackWhileTypeForNum("15550107"));
        white.performClick();
        assertEquals(0, lists.getBlackWhileTypeForNum("15550107"));
    }

    @Test
    public void oneRowPerContactSortedByPinyinWithSymbolsLast() {
        // seed returns the id used here as the raw contact id, so the extra Data row gives ann a
        // second number.
        long ann = seed("ann", "5550001");
        seed("张三", "5550002");
        seed("#hash", "5550003");
        seed("Bo", "5550004");
        seed("7 Eleven", "5550005");
        ContentValues second = new ContentValues();
        second.put(ContactsContract.Data.RAW_CONTACT_ID, ann);
        second.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        second.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5550009");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, second);

        List<ContactsEntity> sorted = ContactsDaoManager.getInstance().getSystemContactInfos(RuntimeEnvironment.getApplication());
        List<String> letters = new ArrayList<>();
        for (ContactsEntity e : sorted) letters.add(e.getFirstLetter() + ":" + e.getName());
        // Latin names file under their upper-case initial and 张三 under Z. ann appears once among
        // the first three rows even though it has two numbers.
        assertEquals(Arrays.asList("A:ann", "B:Bo", "Z:张三"), letters.subList(0, 3));
        // Names starting with a symbol or a digit both go under # after the letters, in either
        // order, so the check uses a set.
        assertEquals(new HashSet<>(Arrays.asList("#:#hash", "#:7 Eleven")), new HashSet<>(letters.subList(3, 5)));
        // The spelled name is upper-case pinyin with no space.
        assertEquals("ZHANGSAN", sorted.get(2).getSpellname());
    }
}
