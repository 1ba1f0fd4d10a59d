package cn.norvavio.work.addressbook;

import cn.norvavio.stub.backend.Seed;
import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.prefs.AddressBookSettings;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.DepartmentChangeResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.SelectedIdsResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddressbookEngineTest {

    /**
     * Sign-in opens the user's database through the engine; the company and the organisation come
     * from the server; later syncs ask only for what changed since their water level.
     */
    @Test
    public void signInOpensTheUsersDatabaseAndLaterSyncsBringOnlyTheChanges() throws Exception {
        Seed.User dave = new Seed.User();
        dave.id = 1099;
        dave.name = "Dave Sun";
        dave.deptId = 2;
        Seed.get().users.add(dave);
        Seed.Department support = new Seed.Department();
        try {
            AddressBookTestSetup.signIn("alice", "alice123");
            AddressBookService sdk = AddressbookEngine.getInstance().getSdk();
            assertEquals("Norvavio Demo Co.", AddressBookSettings.getInstance().getCompanyName());

            sdk.refreshDepartments("1", new GroupNetworkApiTest.Callback<>());
            sdk.loadNetUsers("2", 0, 20, new GroupNetworkApiTest.Callback<>());
            AppMarketTestApp.waitFor(() -> DaoManager.getInstance().getSyncStateDao().findWaterLevelType1("1") != null
                    && DaoManager.getInstance().getSyncStateDao().findWaterLevelType3("2") != null
                    && DaoManager.getInstance().getUserDao().queryUser(1099) != null);

            // the server's changes since: a department added, a user removed
            support.id = 4;
            support.name = "Support";
            support.parentId = 1;
            support.createdAt = System.currentTimeMillis() / 1000;
            Seed.get().departments.add(support);
            dave.deletedAt = System.currentTimeMillis() / 1000;

            GroupNetworkApiTest.Callback<DepartmentChangeResult> changes = new GroupNetworkApiTest.Callback<>();
            sdk.syncDepartments("1", changes);
            assertTrue(changes.await().isFlag());
            assertEquals("[Engineering, Sales, Support]", localDepartments(sdk).toString());
            GroupNetworkApiTest.Callback<SelectedIdsResult> removed = new GroupNetworkApiTest.Callback<>();
            sdk.countDepartmentMembers("2", removed);
            assertEquals(1, removed.await().getCount());
            assertNull(DaoManager.getInstance().getUserDao().queryUser(1099));
        } finally {
            Seed.get().users.remove(dave);
            Seed.get().departments.remove(support);
        }
    }

    /** West of Greenwich the server's Date still reads as GMT, so a department added after a sync comes with the next one. */
    @Test
    public void syncWestOfGreenwichBringsTheChanges() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Seed.Department support = new Seed.Department();
        try {
            AddressBookTestSetup.signIn("alice", "alice123");
            AddressBookService sdk = AddressbookEngine.getInstance().getSdk();
            sdk.refreshDepartments("1", new GroupNetworkApiTest.Callback<>());
            AppMarketTestApp.waitFor(() -> DaoManager.getInstance().getSyncStateDao().findWaterLevelType1("1") != null);

            support.id = 4;
            support.name = "Support";
            support.parentId = 1;
            support.createdAt = System.currentTimeMillis() / 1000;
            Seed.get().departments.add(support);
            GroupNetworkApiTest.Callback<DepartmentChangeResult> changes = new GroupNetworkApiTest.Callback<>();
            sdk.syncDepartments("1", changes);
            changes.await();
            assertEquals("[Engineering, Sales, Support]", localDepartments(sdk).toString());
        } finally {
            TimeZone.setDefault(zone);
            Seed.get().departments.remove(support);
        }
    }

    private static List<String> localDepartments(AddressBookService sdk) {
        GroupNetworkApiTest.Callback<DepartmentListResult> local = new GroupNetworkApiTest.Callback<>();
        sdk.loadLocalDepartments("1", local);
        List<String> names = new ArrayList<>();
        for (DepartmentNode node : local.await().getDepartmentNodes()) {
            names.add(node.getName());
        }
        return names;
    }
}
