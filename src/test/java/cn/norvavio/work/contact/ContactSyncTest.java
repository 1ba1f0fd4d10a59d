package cn.norvavio.work.contact;

import android.content.ContentValues;
import android.net.Uri;

import cn.norvavio.stub.backend.Seed;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.BooleanParser;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.StringCursor;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.StringParser;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.contact.loaders.request.FrequentContactsRequest;
import cn.norvavio.work.contact.providers.ProviderUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    /**
     * The module's sync brings the department tree and the members' package into the contacts
     * provider; a later sync asks only for the changes since its watermark and merges them: a user
     * added, one given another job, one removed from the department.
     */
    @Test
    public void syncFillsTheProviderAndLaterSyncsMergeTheChanges() throws Exception {
        Seed.User bob = Seed.get().user(1002);
        Seed.User carol = Seed.get().user(1003);
        Seed.User dave = new Seed.User();
        dave.id = 1098;
        dave.name = "Dave Sun";
        dave.deptId = 2;
        dave.title = "Intern";
        try {
            ContactTestSetup.signInAndSync("alice", "alice123");
            assertEquals("[Norvavio Demo Co., Engineering, Sales]",
                    ContactTestSetup.column(ProviderUris.departmentsPath, "title", null).toString());
            assertEquals("[2, 2, 3]", ContactTestSetup.column(ProviderUris.departmentMemberPath, "department_id", null).toString());

            long now = System.currentTimeMillis() / 1000;
            dave.createdAt = now;
            Seed.get().users.add(dave);
            bob.title = "Manager";
            bob.updatedAt = now;
            carol.deletedAt = now;
            ContactTestSetup.sync();
            assertEquals("[1001 2 Engineer, 1002 2 Manager, 1098 2 Intern]", ContactTestSetup.column(ProviderUris.departmentMemberPath,
                    "contact_id || ' ' || department_id || ' ' || job", null).toString());
        } finally {
            Seed.get().users.remove(dave);
            bob.title = "Lead";
            bob.updatedAt = 0;
            carol.deletedAt = 0;
        }
    }

    /** A members' row whose last field, part time, is empty reads as not part time. */
    @Test
    public void anEmptyLastPartTimeFieldReadsFalse() throws Exception {
        StringCursor row = new StringCursor("1002,");
        new StringParser().parse(row);
        BooleanParser partTime = new BooleanParser();
        partTime.parse(row);
        assertEquals(Boolean.FALSE, partTime.getValue());
    }

    /** A new recent group with a name is kept among the recent groups, and not made a person of the contacts. */
    @Test
    public void aNewRecentGroupIsNotMadeAContact() throws Exception {
        ContactTestSetup.signInAndSync("alice", "alice123");
        ContentValues values = new ContentValues();
        values.put("server_id", "7001");
        values.put("display_name", "Design");
        values.put("contacts_type", 3);
        BaseApplication.getInstance().getContentResolver().insert(Uri.parse(ProviderUris.lastGroupsPath), values);
        assertEquals("[7001]", ContactTestSetup.column(ProviderUris.lastGroupsPath, "last_groups.server_id", null).toString());
        assertEquals("[]", ContactTestSetup.column(ProviderUris.contactsPath, "display_name", "server_id = '7001'").toString());
    }

    /** A request that failed on the network is sent again, and its listener hears the answer. */
    @Test
    public void aRequestThatFailedOnTheNetworkIsSentAgain() throws Exception {
        ContactTestSetup.signInAndSync("alice", "alice123");
        FrequentContactsRequest request = new FrequentContactsRequest();
        final List<IResponseCtrl.State> states = new ArrayList<>();
        request.addResultCallback(new IResponseCtrl.ResultCallback<ResultBase2>() {
            @Override
            public void onResult(ResultBase2 result) {
                states.add(result.getState());
            }
        });
        request.dispatchResult(request.newResult().setState(IResponseCtrl.State.NETWORK_ERROR));
        AppMarketTestApp.waitFor(() -> !states.isEmpty());
        assertEquals(IResponseCtrl.State.OK, states.get(0));
    }
}
