package cn.norvavio.work.contact;

import android.content.Intent;
import android.widget.EditText;

import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.AppMarketTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** A name that matches nobody shows the no-match hint; a part of a name finds the user, whose row opens the card. */
    @Test
    public void findsAUserByPartOfTheName() throws Exception {
        ContactTestSetup.signInAndSync("alice", "alice123");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        EditText input = (EditText) search.findViewById(R.id.contact_search_input_et);
        input.setText("nobody");
        AppMarketTestApp.waitFor(() -> search.findViewById(R.id.not_match_hint).isShown());

        input.setText("Bob");
        ContactTestSetup.tapRow(ContactTestSetup.shown(search, "Bob Li"));
        Intent card = AppMarketTestApp.started(ContactDetailActivity.class);
        assertEquals("1002", card.getStringExtra("server_id"));
    }
}
