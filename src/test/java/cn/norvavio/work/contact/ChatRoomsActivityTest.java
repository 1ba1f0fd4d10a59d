package cn.norvavio.work.contact;

import android.content.Intent;

import cn.norvavio.work.R;
import cn.norvavio.work.addressbook.AddressBookTestSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomsActivityTest {

    /** The group chats list, its window focused as on every start, shows its title. */
    @Test
    public void showsOnceItsWindowHasFocus() throws Exception {
        AddressBookTestSetup.signIn("alice", "alice123");
        ChatRoomsActivity rooms = Robolectric.buildActivity(ChatRoomsActivity.class, new Intent()).setup().windowFocusChanged(true).get();
        ContactTestSetup.shown(rooms, rooms.getString(R.string.contact_multi_sessions_my));
    }

    /** The discussion groups' add button opens the contact picker for its answer (request 1), from which the group is made. */
    @Test
    public void addOpensThePickerForItsAnswer() throws Exception {
        AddressBookTestSetup.signIn("alice", "alice123");
        ChatRoomsActivity rooms = Robolectric.buildActivity(ChatRoomsActivity.class, new Intent().putExtra("session_type", 13)).setup().get();
        rooms.findViewById(R.id.right_btn).performClick();
        assertEquals(1, shadowOf(rooms).getNextStartedActivityForResult().requestCode);
    }
}
