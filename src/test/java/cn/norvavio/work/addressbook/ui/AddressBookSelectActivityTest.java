package cn.norvavio.work.addressbook.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.norvavio.work.R;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static cn.norvavio.work.addressbook.AddressBookTestSetup.row;
import static cn.norvavio.work.addressbook.AddressBookTestSetup.signIn;
import static cn.norvavio.work.addressbook.AddressBookTestSetup.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressBookSelectActivityTest {

    /** Two users picked in a department come back to the caller (as the group creation asks). */
    @Test
    public void picksTwoUsers() throws Exception {
        signIn("alice", "alice123");
        // no ids handed on by a screen that started the picker before (the main screen hands on the user)
        SelectionHolder.clearItems();
        AddressBookSelectActivity select = Robolectric.buildActivity(AddressBookSelectActivity.class,
                AddressBookIntents.selectIntent(false)).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.listview);
        tap(row(list, select.getString(R.string.structure)));
        tap(row(list, "Engineering"));
        tap(row(list, "Alice Wang"));
        tap(row(list, "Bob Li"));
        select.findViewById(R.id.finish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        HashMap<?, ?> ids = (HashMap<?, ?>) shadowOf(select).getResultIntent().getSerializableExtra("select_ids");
        assertEquals("{1001=Alice Wang, 1002=Bob Li}", new java.util.TreeMap<>(ids).toString());
    }

    /** A forward's picker hands the caller's custom data back and grants no access to the intent's URI. */
    @Test
    public void returnsCustomDataWithoutUriGrant() throws Exception {
        signIn("alice", "alice123");
        SelectionHolder.clearItems();
        Bundle custom = new Bundle();
        custom.putString("file_field_id", "42");
        Intent intent = AddressBookIntents.selectIntentWithMax(false, 6).putExtra("select_custom_data", custom);
        AddressBookSelectActivity select = Robolectric.buildActivity(AddressBookSelectActivity.class,
                intent).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.listview);
        tap(row(list, select.getString(R.string.structure)));
        tap(row(list, "Engineering"));
        tap(row(list, "Bob Li"));
        select.findViewById(R.id.finish).performClick();

        Intent result = shadowOf(select).getResultIntent();
        assertEquals("42", result.getBundleExtra("select_custom_data").getString("file_field_id"));
        assertEquals(0, result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** A new intent for the running picker is the one read, and the list is set up once more in place of the old one. */
    @Test
    public void newIntentIsReadAndReplacesTheList() throws Exception {
        signIn("alice", "alice123");
        SelectionHolder.clearItems();
        ActivityController<AddressBookSelectActivity> controller = Robolectric.buildActivity(AddressBookSelectActivity.class,
                AddressBookIntents.selectIntent(false)).setup();
        controller.newIntent(AddressBookIntents.selectIntent(true));
        shadowOf(Looper.getMainLooper()).idle();

        AddressBookSelectActivity select = controller.get();
        assertEquals(select.getString(R.string.addressbook_select_discussion),
                ((TextView) select.findViewById(R.id.ad_title)).getText().toString());
        int lists = 0;
        for (Fragment fragment : select.getSupportFragmentManager().getFragments()) {
            lists += fragment.getId() == R.id.fragment_select ? 1 : 0;
        }
        assertEquals(1, lists);
    }
}
