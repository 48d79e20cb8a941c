/*
 * Robolectric tests of the call record module, driven through CallRecordMainActivity and the
 * detail and contact screens it opens. Each test writes records into the app's database with the
 * record helper, opens the main screen, then checks rows, dialogs and the database after clicks.
 * The tests cover grouping rows by number, day and call type, the missed tab, calling back,
 * deleting one row or all rows, adding and editing a contact, black-listing a number, and the
 * field order of records read back.
 */
package com.bravolin.callrecord;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.BlackWhileARouterService;
import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.callrecord.manager.CallRecordDaoManager;
import com.bravolin.callrecord.ui.activity.CallRecordMainActivity;
import com.daimajia.swipe.SwipeLayout;
import com.bravolin.contacts.ContactsTestSupport;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.privelor.sign.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.bravolin.contacts.ContactsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call record jobs, from the module's own screen, on records the test writes to the app's database. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordJobsTest {
    private Application app;
    private Activity main;
    private RecyclerView all;

    @Before
    public void setUp() {
        // Deletes all records so each test counts only what it writes itself.
        app = ContactsTestSupport.start();
        CallRecordDaoManager.getInstance().detelAllCallRecord();
    }

    /**
     * Saves one call of 65000 ms, which the detail shows as "1m 05s". The phone field keeps only
     * the digits of number, so "+1 555-1001" is stored as 15551001, the value the black-list test
     * looks up.
     */
    static CallRecordEntity record(String number, String day, int type, long start) {
        CallRecordEntity e = new CallRecordEntity();
        e.setNumber(number);
        e.setPhone(number.replaceAll("[^0-9]", ""));
        e.setDate(day);
        e.setCallType(type);
        e.setStartDate(start);
        e.setEndDate(start + 65000);
        e.setDuration(65000);
        e.setUserId("7");
        e.setPwdName("Desk");
        CallRecordDaoManager.getInstance().addCallRecord(e);
        return e;
    }

    private void openMain() {
        main = Robolectric.buildActivity(CallRecordMainActivity.class).setup().get();
        all = main.findViewById(R.id.recent_listView);
        // Waits until the list has at least one row, so every test writes its records before
        // opening the screen.
        waitFor("records", () -> all.getAdapter().getItemCount() > 0);
    }

    @Test
    public void allAndMissedListsGroupByNumberDayAndType() {
        // Five records make four rows. The two type 1 calls of 5551001 on 2024-03-01 share one
        // row, while its 2024-03-02 call, 5552002 and 5553003 each get their own row.
        record("5551001", "2024-03-01", 1, 1000);
        record("5551001", "2024-03-01", 1, 2000);
        record("5551001", "2024-03-02", 1, 3000);
        record("5552002", "2024-03-02", 3, 4000);
        record("5553003", "2024-03-02", 5, 5000);
        openMain();
        assertEquals(4, all.getAdapter().getItemCount());
        List<String> counts = new java.util.ArrayList<>();
        List<String> names = rows(all);
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals("5551001")) counts.add(((TextView) all.getChildAt(i).findViewById(R.id.tv_num)).getText().toString());
        }
        // The shared row shows "(2)" in tv_num and the single-call row shows nothing. Sets are
        // compared because the order of the two rows is not checked.
        assertEquals(new java.util.HashSet<>(Arrays.asList("(2)", "")), new java.util.HashSet<>(counts));
        // Writing after the screen is open must add a fifth row without reopening the screen.
        record("5554004", "2024-03-03", 1, 6000); // a new call shows up
        waitFor("the new call", () -> all.getAdapter().getItemCount() == 5);

        click(main.findViewById(R.id.ll_missed), "Missed");
        RecyclerView missed = main.findViewById(R.id.recent_missListView);
        waitFor("missed", () -> missed.getAdapter().getItemCount() == 2);
        // Only the type 3 and type 5 calls count as missed here, listed newest start first:
        // 5553003 at 5000 before 5552002 at 4000.
        assertEquals(Arrays.asList("5553003", "5552002"), rows(missed));
    }

    @Test
    public void callBackFromARowPlacesTheCall() {
        record("5551001", "2024-03-01", 3, 1000);
        UserManager.getInstance().setBind(true);
        PreferencesUtils.putString("call_stauts", "1");
        openMain();
        row(all, "5551001").findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("5551001", call.getStringExtra("outgoing_number"));
    }

    @Test
    public void detailListsTheDaysCallsAndDeletesThem() {
        record("5551001", "2024-03-01", 4, 1000); // forwarded calls, opened without a user id
        record("5551001", "2024-03-01", 4, 2000);
        record("5559999", "2024-03-01", 2, 2000);
        openMain();
        row(all, "5551001").findViewById(R.id.ll_detail).performClick();
        Activity detail = next();
        assertEquals("5551001", ((TextView) detail.findViewById(R.id.tv_phone)).getText().toString());
        RecyclerView calls = detail.findViewById(R.id.rl_recentView);
        // Only the two type 4 calls of 5551001 on that day are listed; the 5559999 call belongs to
        // another row.
        waitFor("the day's calls", () -> calls.getAdapter().getItemCount() == 2);
        assertTrue(find(calls, "Forwarded call") != null && find(calls, "1m 05s") != null);

        click(detail.findViewById(R.id.btn_delect), detail.getString(R.string.callrecord_delete));
        clickInDialog(detail.getString(R.string.callrecord_delete));
        assertTrue(detail.isFinishing());
        // Deleting from the detail removes the two listed calls and leaves the 5559999 record.
        assertEquals(1, CallRecordDaoManager.getInstance().getCallRecordList().size());
    }

    @Test
    public void deleteOneRowThenAll() {
        record("5551001", "2024-03-01", 1, 1000);
        record("5552002", "2024-03-01", 2, 2000);
        record("5552002", "2024-03-02", 2, 3000);
        openMain();
        // 5552002 has calls on two days and so appears as two rows. Deleting one row must remove
        // only that row's single record.
        SwipeLayout swipe = row(all, "5552002").findViewById(R.id.contactItem_swipeView);
        swipe.open(false);
        assertEquals(SwipeLayout.Status.Open, swipe.getOpenStatus());
        row(all, "5552002").findViewById(R.id.rl_delete).performClick();
        clickInDialog(main.getString(R.string.callrecord_delete));
        waitFor("one row gone", () -> all.getAdapter().getItemCount() == 2);
        // Three records less the deleted one leave two, one for each remaining row.
        assertEquals(2, CallRecordDaoManager.getInstance().getCallRecordList().size());

        main.findViewById(R.id.iv_del).performClick();
        clickInDialog(main.getString(R.string.callrecord_delete));
        assertEquals(0, CallRecordDaoManager.getInstance().getCallRecordList().size());
        assertEquals(0, all.getAdapter().getItemCount());
    }

    @Test
    public void deleteAllOnTheMissedTabKeepsTheOtherCalls() {
        // Type 2 is not missed and type 3 is, so the missed tab holds one row.
        record("5551001", "2024-03-01", 2, 1000);
        record("5552002", "2024-03-01", 3, 2000);
        openMain();
        click(main.findViewById(R.id.ll_missed), "Missed");
        RecyclerView missed = main.findViewById(R.id.recent_missListView);
        waitFor("missed", () -> missed.getAdapter().getItemCount() == 1);
        // On the missed tab, delete-all must remove only the missed calls, so the type 2 record
        // has to survive.
        main.findViewById(R.id.iv_del).performClick();
        clickInDialog(main.getString(R.string.callrecord_delete));
        assertEquals(0, missed.getAdapter().getItemCount());
        List<CallRecordEntity> left = CallRecordDaoManager.getInstance().getCallRecordList();
        assertEquals(1, left.size());
        assertEquals(2, (int) left.get(0).getCallType());
    }

    @Test
    public void addThenEditTheContactOfARecord() {
        record("5551001", "2024-03-01", 1, 1000);
        openMain();
        row(all, "5551001").findViewById(R.id.ll_detail).performClick();
        Activity detail = next();
        Toolbar bar = detail.findViewById(R.id.tv_title);
        // The menu action is sent both through the activity shadow and through the toolbar's menu
        // before the next activity is read.
        shadowOf(detail).clickMenuItem(R.id.menu_add_contact);
        bar.getMenu().performIdentifierAction(R.id.menu_add_contact, 0);
        Activity edit = next();
        assertEquals("5551001", ((EditText) edit.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Nora");
        edit.findViewById(R.id.tv_confirm).performClick();
        settle();
        assertEquals("Nora", ContactsDaoManager.getInstance().getContactNameFromPhone(app, "5551001"));

        // the detail shows the contact now and offers to edit it
        waitFor("the contact's name", () -> "Nora".contentEquals(String.valueOf(
                ((android.support.design.widget.CollapsingToolbarLayout) detail.findViewById(R.id.recentdetails_toolbarView)).getTitle())));
        // Once the number has a contact, the toolbar's edit item opens the editor with the stored
        // name loaded.
        bar.getMenu().performIdentifierAction(R.id.menu_edit_contact, 0);
        Activity edit2 = next();
        waitFor("the loaded name", () -> "Nora".equals(((EditText) edit2.findViewById(R.id.et_name)).getText().toString()));
        ((EditText) edit2.findViewById(R.id.et_name)).setText("Nora B");
        edit2.findViewById(R.id.tv_confirm).performClick();
        settle();
        // The edited name replaces the old one for the same number.
        assertEquals("Nora B", ContactsDaoManager.getInstance().getContactNameFromPhone(app, "5551001"));
    }

    @Test
    public void blackListFromARecord() {
        record("+1 555-1001", "2024-03-01", 1, 1000);
        openMain();
        row(all, "+1 555-1001").findViewById(R.id.ll_detail).performClick();
        Activity detail = next();
        Button black = detail.findViewById(R.id.btn_black);
        // Adding to the black list asks for confirmation, and then the button label flips to the
        // remove text.
        click(black, detail.getString(R.string.callrecord_add_to_blacklist));
        clickInDialog(detail.getString(R.string.callrecord_comfirm));
        assertEquals(detail.getString(R.string.callrecord_remove_from_blacklist), black.getText().toString());
        BlackWhileARouterService lists = ARouter.getInstance().navigation(BlackWhileARouterService.class);
        // The lookup uses the digits-only phone 15551001. It must give 1 after adding and 0 after
        // removing.
        assertEquals(1, lists.getBlackWhileTypeForNum("15551001"));

        click(black, detail.getString(R.string.callrecord_remove_from_blacklist));
        clickInDialog(detail.getString(R.string.callrecord_comfirm));
        assertEquals(detail.getString(R.string.callrecord_add_to_blacklist), black.getText().toString());
        assertEquals(0, lists.getBlackWhileTypeForNum("15551001"));
    }

    @Test
    public void selectStarRowsFollowTheTableColumnOrder() {
        // Every field gets a distinct value, so a read that mapped columns to the wrong fields
        // would change the ten-value list.
        CallRecordEntity e = new CallRecordEntity();
        e.setUserId("7");
        e.setNumber("5551001");
        e.setPhone("5551001");
        e.setStartDate(11);
        e.setEndDate(22);
        e.setDate("2024-03-01");
        e.setDuration(33);
        e.setCallType(4);
        e.setIsread(1);
        e.setName("Ann");
        e.setPwdName("Desk");
        CallRecordDaoManager.getInstance().addCallRecord(e);
        CallRecordEntity back = CallRecordDaoManager.getInstance().getCallRecordForNumDateType("5551001", "2024-03-01", 4).get(0);
        // Start, end and duration are set from ints but come back as longs, so the expected list
        // uses 11L, 22L and 33L. Type and the read flag come back as ints.
        assertEquals(Arrays.asList("7", "5551001", 11L, 22L, "2024-03-01", 33L, 4, 1, "Ann", "Desk"),
                Arrays.asList(back.getUserId(), back.getPhone(), back.getStartDate(), back.getEndDate(), back.getDate(),
                        back.getDuration(), back.getCallType(), back.getIsread(), back.getName(), back.getPwdName()));
    }
}
