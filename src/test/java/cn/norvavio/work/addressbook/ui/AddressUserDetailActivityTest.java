package cn.norvavio.work.addressbook.ui;

import android.support.v7.widget.RecyclerView;

import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FavoriteListResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static cn.norvavio.work.addressbook.AddressBookTestSetup.row;
import static cn.norvavio.work.addressbook.AddressBookTestSetup.signIn;
import static cn.norvavio.work.addressbook.AddressBookTestSetup.tap;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddressUserDetailActivityTest {

    /** A user's card shows the user; its star makes the user a favourite on the server. */
    @Test
    public void cardStarsTheUser() throws Exception {
        signIn("alice", "alice123");
        AddressUserDetailActivity card = Robolectric.buildActivity(AddressUserDetailActivity.class,
                AddressBookIntents.userDetailIntent(1002L)).setup().get();
        RecyclerView list = (RecyclerView) card.findViewById(R.id.detail_rcview);
        tap(row(list, "Bob Li").findViewById(R.id.user_star));

        AppMarketTestApp.waitFor(() -> card.getString(R.string.addressbook_add_star_success).equals(ShadowToast.getTextOfLatestToast()));
        final FavoriteListResult[] favorites = new FavoriteListResult[1];
        AddressBookRepository.getInstance().getService().loadFavorites(new ApiCallback<FavoriteListResult>() {
            public void onSuccess(FavoriteListResult result) { favorites[0] = result; }
            public void onError(String error) { }
        });
        AppMarketTestApp.waitFor(() -> favorites[0] != null);
        assertEquals("Bob Li", favorites[0].getUserNodes().get(0).getName());
    }
}
