package cn.norvavio.work.echat;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashMap;

import cn.norvavio.work.addressbook.AddressbookServiceImpl;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.impub.ImTestApp;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.request.ChatroomHolder;
import cn.norvavio.work.impub.network.requests.ChatroomRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Creating a group: the members picked from the contact book and the name typed make the group
 * on the server when Done is pressed, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {

    @Test
    public void pickedMembersAndNameMakeTheGroup() throws Exception {
        EchatTestSupport.imToken("alice", "alice123");
        // the start screen's AddressbookEngine.initSdk() after sign-in
        AddressBookRepository.getInstance().setService(new AddressbookServiceImpl());
        EChatroomCreateActivity activity = Robolectric.buildActivity(EChatroomCreateActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        HashMap<String, String> picked = new HashMap<>();
        picked.put("1002", "bob");
        picked.put("1003", "carol");
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("select_ids", picked));

        activity.editName();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) Shadows.shadowOf(dialog).getView()).setText("Launch team");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.right_menu).performClick();
        ImTestApp.waitFor(activity::isFinishing);

        // the new group's chat opens through the chat module's launcher (MainActivity starts it)
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
        assertFalse(chat.getBooleanExtra("key_enter_tream_details_activity", false));
        String groupId = ContactIdCodec.decodeId(chat.getStringExtra("emm_id")).contactValue;
        Chatroom query = new Chatroom();
        query.setId(groupId);
        Chatroom group = ((ChatroomHolder) RequestLoader2.getInstance().execute(new ChatroomRequest(2, query))).getChatroom();
        assertEquals("Launch team", group.getSrcSubject());
        assertTrue(Arrays.asList(group.getUserIds()).containsAll(Arrays.asList("1002", "1003")));
    }
}
