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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.ImTestApp;
import cn.norvavio.work.impub.chat.chatroom.ChatroomCreator;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.request.ChatroomHolder;
import cn.norvavio.work.impub.network.requests.ChatroomRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A group made with the chat module's creator: its texts reach the other members through the relay
 * and theirs come back; its settings, opened from its chat window, list the members, and a new
 * name and a member picked from the contact book show there and reach the others as the group's
 * operation messages.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {

    @Test
    public void groupTalksAndFollowsItsChanges() throws Exception {
        String bobToken = EchatTestSupport.imToken("bob", "bob123");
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
        ActivityController<ConversationActivity> chatController = Robolectric.buildActivity(ConversationActivity.class, open).setup();
        ConversationActivity chat = chatController.get();
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("table for two?");
        chat.findViewById(R.id.rc_send).performClick();
        ImTestApp.waitFor(() -> pulled(bobToken, id, "RC:TxtMsg").contains("table for two?"));
        relay("/im/relay/send", new JSONObject().put("token", bobToken).put("type", 3).put("targetId", id)
                .put("objectName", "RC:TxtMsg").put("content", new JSONObject().put("content", "yes").toString()));
        ImTestApp.waitFor(() -> "yes".equals(((TextMessage) RongIM.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, id, 1)
                .get(0).getContent()).getContent()));

        chat.findViewById(R.id.right_img).performClick();
        Intent settingsIntent = Shadows.shadowOf(chat).getNextStartedActivity();
        ActivityController<EChatroomSettingActivity> settingsController = Robolectric.buildActivity(EChatroomSettingActivity.class, settingsIntent).setup();
        EChatroomSettingActivity settings = settingsController.get();
        ImTestApp.waitFor(() -> portraits(settings.findViewById(R.id.detail_view)) == 2);
        settings.findViewById(R.id.chatroom_name_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Lunch on Friday");
        clickText(dialog.getWindow().getDecorView(), settings.getString(R.string.public_save));
        ImTestApp.waitFor(() -> pulled(bobToken, id, "WPSCts:Ext:GroupInfoUpdate").contains("Lunch on Friday")
                && "Lunch on Friday".contentEquals(((TextView) settings.findViewById(R.id.echat_setting_label_chatroom_name)).getText()));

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
        ImTestApp.waitFor(() -> pulled(bobToken, id, "WPSCts:Ext:UserJoinGroup").contains("1003")
                && portraits(settings.findViewById(R.id.detail_view)) == 3);
        settingsController.destroy();
        chatController.destroy();
    }

    /** The members list (the settings' All members) adds a member picked from the contact book. */
    @Test
    public void memberListAddsAPickedMember() throws Exception {
        EchatTestSupport.imToken("alice", "alice123");
        String id = EchatTestSupport.group("1002");
        Chatroom query = new Chatroom();
        query.setId(ContactIdCodec.decodeId(id).contactValue);
        Chatroom room = ((ChatroomHolder) RequestLoader2.getInstance().execute(new ChatroomRequest(2, query))).getChatroom();
        ActivityController<EChatUsersActivity> controller = Robolectric.buildActivity(EChatUsersActivity.class,
                EChatUsersActivity.createIntent(id, room, 1, new ArrayList<>())).setup();
        EChatUsersActivity list = controller.get();
        Thread.sleep(300); // taps at a person's pace (the screen ignores a tap within 300 ms of another)
        list.findViewById(R.id.right_menu).performClick();
        ShadowActivity shadow = Shadows.shadowOf(list);
        HashMap<String, String> picked = new HashMap<>();
        picked.put("1003", "carol");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("select_ids", picked));
        ImTestApp.waitFor(() -> Arrays.asList(((ChatroomHolder) RequestLoader2.getInstance().execute(new ChatroomRequest(2, query)))
                .getChatroom().getUserIds()).contains("1003"));
        controller.destroy();
    }

    /** The contents of one type that bob's app finds in the group when it pulls the relay. */
    private static String pulled(String token, String group, String objectName) {
        StringBuilder out = new StringBuilder();
        try {
            JSONArray messages = relay("/im/relay/pull", new JSONObject().put("token", token).put("after", 0)).getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (group.equals(m.getString("targetId")) && objectName.equals(m.getString("objectName"))) {
                    out.append(m.getString("content"));
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out.toString();
    }

    /** A call of bob's app to the relay, and its reply. */
    private static JSONObject relay(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + CompanySettingsUtils.getInstance().getImServerUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The member pictures of the settings' grid. */
    private static int portraits(View v) {
        int count = v.getId() == R.id.member_portrait && v.isShown() ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                count += portraits(((ViewGroup) v).getChildAt(i));
            }
        }
        return count;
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
