package cn.norvavio.work.addressbook.ui;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.AppMarketTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static cn.norvavio.work.addressbook.AddressBookTestSetup.row;
import static cn.norvavio.work.addressbook.AddressBookTestSetup.signIn;
import static cn.norvavio.work.addressbook.AddressBookTestSetup.tap;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StructureFragmentTest {

    /** The Contacts tab opens the organisation, which shows the company's departments from the server. */
    @Test
    public void contactsTabShowsTheOrganisation() throws Exception {
        signIn("alice", "alice123");

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.WorkTheme);
        controller.create().start().resume();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StructureFragment.newInstance()).commitNow();
        RecyclerView entries = (RecyclerView) activity.findViewById(R.id.listview);
        tap(row(entries, activity.getString(R.string.structure)));

        Intent intent = AppMarketTestApp.started(StructureActivity.class);
        StructureActivity screen = Robolectric.buildActivity(StructureActivity.class, intent).setup().get();
        RecyclerView departments = (RecyclerView) screen.findViewById(R.id.listview);
        assertNotNull(row(departments, "Engineering"));
        assertNotNull(row(departments, "Sales"));
    }
}
