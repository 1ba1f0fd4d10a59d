package cn.norvavio.cloud;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.norvavio.cloud.activity.CloudFileActivity;
import cn.norvavio.work.addressbook.AddressBookTestSetup;
import cn.norvavio.work.addressbook.ui.AddressBookSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static cn.norvavio.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The picker's search button opens the file search, which finds a file by part of its name. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void partOfTheNameFindsTheFile() throws Exception {
        signIn();
        upload(myDocuments(), 0, "quarterly-report.txt", "Q3");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CloudFileActivity.class)
                .putExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", true);
        CloudFileActivity picker = Robolectric.buildActivity(CloudFileActivity.class, start).setup().get();
        tap(picker.findViewById(R.id.cloud_right_button));

        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1001, open.requestCode);
        AddressBookSearchActivity search = Robolectric.buildActivity(AddressBookSearchActivity.class, open.intent).setup().get();
        ((EditText) search.findViewById(R.id.ad_search_input_et)).setText("quarterly");
        assertNotNull(AddressBookTestSetup.row((RecyclerView) search.findViewById(R.id.ad_search_list), "quarterly-report.txt"));
    }
}
