package cn.norvavio.work.contact;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.contact.providers.ProviderUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactMarkDialogTest {

    /** A user found in the search is marked from the row's dialog: starred in the contacts provider, and synced with the server. */
    @Test
    public void marksAUserFoundInTheSearch() throws Exception {
        ContactTestSetup.signInAndSync("bob", "bob123");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        ((EditText) search.findViewById(R.id.contact_search_input_et)).setText("Carol");
        View row = ContactTestSetup.shown(search, "Carol Zhang");
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        Thread.sleep(350);
        ShadowDialog.getLatestDialog().findViewById(R.id.structure_popup_check_area).performClick();

        AppMarketTestApp.waitFor(() -> ContactTestSetup.column(ProviderUris.contactsPath, "is_Star || is_sync", "server_id = '1003'").contains("11"));
    }
}
