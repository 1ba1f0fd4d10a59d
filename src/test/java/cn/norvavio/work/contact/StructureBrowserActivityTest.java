package cn.norvavio.work.contact;

import android.content.Intent;

import cn.norvavio.work.appmarket.AppMarketTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StructureBrowserActivityTest {

    /** The browser opens on the company, goes into a department and opens a member's card. */
    @Test
    public void browsesIntoADepartmentAndOpensAMember() throws Exception {
        ContactTestSetup.signInAndSync("alice", "alice123");
        StructureBrowserActivity browser = Robolectric.buildActivity(StructureBrowserActivity.class, new Intent()).setup().get();
        ContactTestSetup.shown(browser, "Sales");
        ContactTestSetup.tapRow(ContactTestSetup.shown(browser, "Engineering"));
        ContactTestSetup.tapRow(ContactTestSetup.shown(browser, "Bob Li"));
        Intent card = AppMarketTestApp.started(ContactDetailActivity.class);
        assertEquals("1002", card.getStringExtra("server_id"));
    }

    /** Recreated (as on rotation), the browser shows the company's departments again. */
    @Test
    public void showsTheDepartmentsAgainWhenRecreated() throws Exception {
        ContactTestSetup.signInAndSync("alice", "alice123");
        ActivityController<StructureBrowserActivity> controller = Robolectric.buildActivity(StructureBrowserActivity.class, new Intent()).setup();
        ContactTestSetup.shown(controller.get(), "Sales");
        ContactTestSetup.shown(controller.recreate().get(), "Sales");
    }
}
