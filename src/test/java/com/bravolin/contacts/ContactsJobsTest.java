package com.bravolin.contacts;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.widget.SideBar;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.bravolin.contacts.ui.activity.ContactsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bravolin.contacts.ContactsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The contacts jobs, as a user does them from the contacts module's screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private Activity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        start();
    }

    private void openMain() {
        main = Robolectric.buildActivity(ContactsMainActivity.class).setup().get();
        list = main.findViewById(R.id.rv_contacts);
    }

    @Test
    public void listJumpsByLetterAndSearchesByNamePinyinAndDigits() {
        List<ContactsEntity> filler = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            ContactsEntity e = new ContactsEntity();
            e.setName("Abe " + (char) ('a' + i));
            e.setNumber("600" + (100 + i));
            filler.add(e);
        }
        ContactsDaoManager.getInstance().insertContacts(main == null ? org.robolectric.RuntimeEnvironment.getApplication() : main, filler);
        seed("Zoe Li", "+1 555-0100");
        seed("王伟", "138 0000 0001");
        openMain();
        waitFor("the list", () -> list.getAdapter().getItemCount() == 27);
        List<String> names = rows(list);
        assertEquals(Arrays.asList("王伟", "Zoe Li"), names.subList(25, 27));

        SideBar sidebar = main.findViewById(R.id.sidebar);
        sidebar.layout(0, 0, 40, 270);
        touch(sidebar, 20, 225); // row 22 of 27: "W"
        TextView overlay = main.findViewById(R.id.tv_sideBar);
        assertEquals("W", overlay.getText().toString());
        list.layout(0, 0, 480, 400);
        assertEquals(25, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        EditText search = main.findViewById(R.id.et_seach);
        RecyclerView results = main.findViewById(R.id.rv_seachContacts);
        search.setText("wangw");
        settle();
        assertEquals(Arrays.asList("王伟"), rows(results));
        search.setText("0100");
        settle();
        assertEquals(Arrays.asList("Zoe Li"), rows(results));
        search.setText("nobody");
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_noseachContact_view).getVisibility());
    }
}
