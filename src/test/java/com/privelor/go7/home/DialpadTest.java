/*
 * Checks the dialpad tab in two ways. Digits typed on its keys filter the stored contacts by
 * number, and each device state from the back end sets the title and enables or disables the call
 * button. contact inserts entries through ContactsDaoManager before sign-in. The state test
 * rewrites the stored state and pauses and resumes the home screen so it is read again.
 */
package com.privelor.go7.home;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.aries.ui.view.title.TitleBarView;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.privelor.go7.R;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.fragment.DialpadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.DeviceEndpoints;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The dialpad tab: typed digits bring up the contacts whose numbers hold them; the home device's state titles it. */
@RunWith(RobolectricTestRunner.class)
public class DialpadTest {

    private static void contact(String name, String number) {
        server(); // the contacts provider stand-in comes with the stand-ins
        ContactsEntity c = new ContactsEntity();
        c.setName(name);
        c.setNumber(number);
        ContactsDaoManager.getInstance().insertConstacts(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void typedDigitsShowMatchingContacts() {
        contact("Alice", "5550101");
        contact("Bob", "5550199");
        contact("Carol", "4440101");
        signIn(true);
        HomeActivity home = home();
        View page = tab(home, DialpadFragment.class).getView();

        // The keys give "50101". Only Alice's 5550101 contains it: Carol's 4440101 lacks the
        // leading 5, and Bob's 5550199 ends differently.
        for (int key : new int[]{R.id.iv_dialpad_btn_five, R.id.iv_dialpad_btn_zero, R.id.iv_dialpad_btn_one, R.id.iv_dialpad_btn_zero, R.id.iv_dialpad_btn_one})
            click(page.findViewById(key));
        assertEquals("50101", text(page, R.id.tv_dialpad_call_number));
        RecyclerView list = page.findViewById(R.id.rv_dialpad_match_list);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the RecyclerView makes it create child views; without this,
        // getChildAt(0) has no row to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Alice", text(list.getChildAt(0), R.id.tv_dialpad_match_name));

        // "501019" matches no contact, so the list hides and the new-contact link shows.
        click(page.findViewById(R.id.iv_dialpad_btn_nine));
        waitUntil(() -> list.getVisibility() == View.GONE);
        assertTrue(page.findViewById(R.id.tv_dialpad_new_contact).getVisibility() == View.VISIBLE);
    }

    /** Each state the device reports sets the dialpad title and whether the call button works. */
    @Test
    public void deviceStateTitlesTheDialpadAndGatesTheCallButton() {
        DeviceEndpoints.State state = DeviceEndpoints.state(server().store(), DeviceEndpoints.MAC);
        // State "1" before sign-in gives the enabled button and the plain title to compare
        // against.
        state.result = "1";
        signIn(true);
        HomeActivity home = home();
        View page = tab(home, DialpadFragment.class).getView();
        TitleBarView title = page.findViewById(R.id.tbv_title_bar);
        View call = page.findViewById(R.id.iv_dialpad_btn_call);
        waitUntil(() -> call.isEnabled());
        assertEquals("FamCall", title.getTextView(Gravity.CENTER).getText().toString());

        // a busy line names who is on it, cut to 12 letters in the title
        String[][] expected = {{"3", "Grandma Rose... is on a call"}, {"0", "Tablet is off the dock"},
                {"2", "Phone line is disconnected"}, {"4", "Disconnected"}, {"1", "FamCall"}};
        // Only state "3" shows the occupier. "Grandma Rosemary" keeps its first 12 characters,
        // "Grandma Rose", followed by "...".
        for (String[] e : expected) {
            state.result = e[0];
            state.occupier = "Grandma Rosemary";
            homeController.pause().resume(); // the user comes back to the home screen
            waitUntil(() -> e[1].equals(title.getTextView(Gravity.CENTER).getText().toString()));
            // The message names the state that failed; only "1" leaves the call button enabled.
            assertEquals(e[0], e[0].equals("1"), call.isEnabled());
        }
    }
}
