package cn.norvavio.work.echat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.ImTestApp;
import cn.norvavio.work.impub.chat.chatroom.ChatroomCreator;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.request.ChatroomHolder;
import cn.norvavio.work.impub.network.requests.ChatroomRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A discussion's settings, opened from its chat window: its name is changed and a member picked
 * from the contact book is added, both on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {

    @Test
    public void renameAndAddAMember() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        final Chatroom[] created = new Chatroom[1];
        HashMap<String, String> members = new HashMap<>();
        members.put("1002", "bob");
        IMManager.getInstance().getChatRoomManager().createChatroom(cn.norvavio.work.base.BaseApplication.getInstance(), members, "Lunch", null, null,
                new ChatroomCreator.ChatroomCreateListener() {
                    public void onCreated(Context context, Chatroom chatroom) {
                        created[0] = chatroom;
                    }

                    public void onCreateFailed(Context context, Chatroom chatroom) {
                    }
                }, false, true);
        ImTestApp.waitFor(() -> created[0] != null);
        String id = created[0].getId();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/group?targetId=" + id));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        chat.findViewById(R.id.right_img).performClick();
        Intent settingsIntent = Shadows.shadowOf(chat).getNextStartedActivity();
        EChatroomSettingActivity settings = Robolectric.buildActivity(EChatroomSettingActivity.class, settingsIntent).setup().get();
        ImTestApp.waitFor(() -> settings.findViewById(R.id.chatroom_name_item) != null);
        settings.findViewById(R.id.chatroom_name_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Lunch on Friday");
        clickText(dialog.getWindow().getDecorView(), settings.getString(R.string.public_save));

        Thread.sleep(300); // taps at a person's pace (the screen ignores a tap within 300 ms of another)
        clickText(settings.findViewById(R.id.detail_view), "+");
        ShadowActivity shadow = Shadows.shadowOf(settings);
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        ImTestApp.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            picker[0] = next != null && next.requestCode == 300 ? next : picker[0];
            return picker[0] != null;
        });
        HashMap<String, String> picked = new HashMap<>();
        picked.put("1003", "carol");
        shadow.receiveResult(picker[0].intent, Activity.RESULT_OK, new Intent().putExtra("select_ids", picked));

        Chatroom query = new Chatroom();
        query.setId(ContactIdCodec.decodeId(id).contactValue);
        ImTestApp.waitFor(() -> {
            Chatroom group = ((ChatroomHolder) RequestLoader2.getInstance().execute(new ChatroomRequest(2, query))).getChatroom();
            return "Lunch on Friday".equals(group.getSrcSubject()) && Arrays.asList(group.getUserIds()).contains("1003");
        });
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isClickable()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
