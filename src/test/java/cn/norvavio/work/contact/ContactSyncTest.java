package cn.norvavio.work.contact;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.contact.providers.ProviderUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    /** The module's sync brings the department tree and the members' package into the contacts provider. */
    @Test
    public void syncFillsTheContactsProvider() throws Exception {
        ContactTestSetup.signInAndSync("alice", "alice123");
        assertEquals("[Norvavio Demo Co., Engineering, Sales]",
                ContactTestSetup.column(ProviderUris.departmentsPath, "title", null).toString());
        assertEquals("[2, 2, 3]", ContactTestSetup.column(ProviderUris.departmentMemberPath, "department_id", null).toString());
    }
}
