package cn.norvavio.work.addressbook.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static cn.norvavio.work.addressbook.AddressBookTestSetup.row;
import static cn.norvavio.work.addressbook.AddressBookTestSetup.signIn;
import static cn.norvavio.work.addressbook.AddressBookTestSetup.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddressUserDetailActivityTest {

    /** A user's card shows the user; its star makes the user a favourite, listed under the Contacts tab's Marked entry. */
    @Test
    public void cardStarsTheUser() throws Exception {
        signIn("alice", "alice123");
        AddressUserDetailActivity card = Robolectric.buildActivity(AddressUserDetailActivity.class,
                AddressBookIntents.userDetailIntent(1002L)).setup().get();
        RecyclerView list = (RecyclerView) card.findViewById(R.id.detail_rcview);
        tap(row(list, "Bob Li").findViewById(R.id.user_star));

        AppMarketTestApp.waitFor(() -> card.getString(R.string.addressbook_add_star_success).equals(ShadowToast.getTextOfLatestToast()));
        // the Contacts tab's Marked entry
        StructureActivity marked = Robolectric.buildActivity(StructureActivity.class,
                StructureActivity.startStructure(card, "favorite", "Marked")).setup().get();
        assertNotNull(row((RecyclerView) marked.findViewById(R.id.listview), "Bob Li"));
    }

    /** A user added to the favourites through the address book service is listed under the Marked entry (carol: alice's favourites are another test's, and bob's stay empty for one). */
    @Test
    public void userAddedToTheFavouritesIsListedUnderMarked() throws Exception {
        signIn("carol", "carol123");
        final boolean[] added = new boolean[1];
        AddressBookRepository.getInstance().getService().addFavorite(true, "Alice Wang", 1001L, new ApiCallback<StatusResult>() {
            @Override
            public void onSuccess(StatusResult result) {
                added[0] = result != null && result.isSuccess();
            }
        });
        AppMarketTestApp.waitFor(() -> added[0]);
        StructureActivity marked = Robolectric.buildActivity(StructureActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StructureActivity.class).putExtra("serverId", "favorite").putExtra("name", "Marked")).setup().get();
        assertNotNull(row((RecyclerView) marked.findViewById(R.id.listview), "Alice Wang"));
    }

    /** The department on a user's card lists its members, in the order that the organisation showed before the card was opened. */
    @Test
    public void cardsDepartmentListsItsMembersInTheirOrder() throws Exception {
        signIn("alice", "alice123");
        StructureActivity structure = Robolectric.buildActivity(StructureActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StructureActivity.class).putExtra("serverId", "structure").putExtra("name", "Structure")).setup().get();
        RecyclerView list = (RecyclerView) structure.findViewById(R.id.listview);
        tap(row(list, "Engineering"));
        assertTrue(list.indexOfChild(row(list, "Alice Wang")) < list.indexOfChild(row(list, "Bob Li")));

        AddressUserDetailActivity card = Robolectric.buildActivity(AddressUserDetailActivity.class,
                AddressBookIntents.userDetailIntent(1001L)).setup().get();
        RecyclerView details = (RecyclerView) card.findViewById(R.id.detail_rcview);
        tap(row(details, "Engineering").findViewById(R.id.userdetail_departmentitem));
        StructureActivity department = Robolectric.buildActivity(StructureActivity.class,
                AppMarketTestApp.started(StructureActivity.class)).setup().get();
        RecyclerView members = (RecyclerView) department.findViewById(R.id.listview);
        assertTrue(members.indexOfChild(row(members, "Alice Wang")) < members.indexOfChild(row(members, "Bob Li")));
    }
}
