package cn.norvavio.work.addressbook.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static cn.norvavio.work.addressbook.AddressBookTestSetup.row;
import static cn.norvavio.work.addressbook.AddressBookTestSetup.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AddressBookSearchActivityTest {

    /** A name typed into the search finds the user. */
    @Test
    public void findsAUserByName() throws Exception {
        signIn("alice", "alice123");
        AddressBookSearchActivity search = Robolectric.buildActivity(AddressBookSearchActivity.class,
                AddressBookIntents.searchIntent(false, 0, 1, 0)).setup().get();
        ((EditText) search.findViewById(R.id.ad_search_input_et)).setText("Bob");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.ad_search_list);
        assertNotNull(row(list, "Bob Li"));
    }

    /** Recreated (a rotation), the search shows its one search screen, not a second one over it. */
    @Test
    public void keepsOneSearchScreenWhenRecreated() throws Exception {
        signIn("alice", "alice123");
        AddressBookSearchActivity search = Robolectric.buildActivity(AddressBookSearchActivity.class,
                AddressBookIntents.searchIntent(false, 0, 1, 0)).setup().recreate().get();
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.search_fragment)).getChildCount());
    }

    /** Once the chat records list stopped scrolling, a user's picture that a row asks for loads. */
    @Test
    public void picturesLoadOnceTheRecordListStopsScrolling() throws Exception {
        signIn("alice", "alice123");
        AddressBookSearchActivity search = Robolectric.buildActivity(AddressBookSearchActivity.class,
                AddressBookIntents.searchIntent(false, 0, 1, 0)).setup().visible().get();
        RecyclerView records = (RecyclerView) search.findViewById(R.id.adsec_search_list);
        records.smoothScrollBy(0, 100);
        AppMarketTestApp.waitFor(() -> records.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);

        ImageView picture = new ImageView(search);
        search.addContentView(picture, new ViewGroup.LayoutParams(56, 56));
        RequestLoader2.getInstance().getImageLoader().load(CompanySettingsUtils.getInstance().getLoginServerUrl() + "/im/avatar/1002.png",
                "Bob Li", picture, R.drawable.contacts_public_user_default_loading_ic);
        // the placeholder gives way to Picasso's drawable of the loaded picture
        AppMarketTestApp.waitFor(() -> picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }
}
