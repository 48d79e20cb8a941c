/*
 * Opens the country picker and drives its search box, checking the adapter's count and rows after
 * each query. After each query the host clock is advanced 100 ms, so filtering can run before the
 * count or rows are read. The last step taps a filtered row and reads the result Intent the picker
 * set before finishing.
 */
package com.privelor.sign;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privelor.go7.host.AppHost;
import com.privelor.sign.activity.CountryCodeActivity;
import com.privelor.sign.entity.CountryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The country/region picker: the whole list, a search by name or code, no result, and the pick handed back. */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {

    /**
     * Creates a holder of view type 0 and binds it, so a row can be read even if the RecyclerView
     * has not laid it out; returns name and code joined by a space, e.g. "Philippines +63".
     */
    private static String row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_country_code_name)).getText() + " "
                + ((TextView) holder.itemView.findViewById(R.id.tv_country_code_number)).getText();
    }

    @Test
    public void searchAndPick() {
        Activity picker = open(CountryCodeActivity.class, null);
        RecyclerView list = picker.findViewById(R.id.rv_country_code_list);
        assertTrue(list.getAdapter().getItemCount() > 200);
        assertEquals("Afghanistan +93", row(list, 0));

        type(picker, R.id.set_country_code_input, "Phil");
        AppHost.pass(100);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Philippines +63", row(list, 0));

        type(picker, R.id.set_country_code_input, "852");
        AppHost.pass(100);
        assertEquals("Hong kong +852", row(list, 0));

        // A query that matches nothing must show the no-result view.
        type(picker, R.id.set_country_code_input, "atlantis");
        AppHost.pass(100);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_search_no_result).getVisibility());

        // Lower-case "phil" narrows the list as "Phil" did, so position 0 is the Philippines row
        // that gets tapped.
        type(picker, R.id.set_country_code_input, "phil");
        AppHost.pass(100);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // The code comes back without its plus sign, and the whole CountryInfo comes back as a
        // Serializable.
        assertEquals("63", result.getStringExtra("country_code"));
        assertEquals("PH", ((CountryList.CountryInfo) result.getSerializableExtra("country_code_data")).getCode());
        assertTrue(picker.isFinishing());
    }
}
