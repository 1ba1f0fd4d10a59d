package cn.norvavio.work.echat;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.impub.ImTestApp;
import cn.norvavio.work.impub.network.request.AckDataHolder;
import cn.norvavio.work.impub.network.requests.ACKMessageOptRequest;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Receipts in a group chat (alice's, on the relay): one for bob shows its text and his answer
 * reaches the server, with the reminder it carries; one for carol only, and a call, leave bob's
 * Messages list as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {

    @Test
    public void receiptShowsItsTextAndAttendingReachesTheServer() throws Exception {
        String aliceIm = EchatTestSupport.imToken("alice", "alice123");
        String group = EchatTestSupport.group("1002", "1003");
        String ackId = ((AckDataHolder) RequestLoader2.getInstance().execute(
                ACKMessageOptRequest.addAck(group, "Submit the report", 1, "Submit the report", "1002"))).getAckBean().getAckId();
        EchatTestSupport.connect("bob", "bob123");
        EchatTestSupport.send(aliceIm, 3, group, "Echat:EReceiptMsg", receipt(ackId, group, "Submit the report", "1002"));

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/group?targetId=" + group));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.rc_list);
        ImTestApp.waitFor(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Submit the report", ((TextView) row.findViewById(R.id.receipt_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.echat_receipt_layout).getVisibility());

        ((ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0).performClick();
        Intent detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EReceiptActivty receipt = Robolectric.buildActivity(EReceiptActivty.class, detail).setup().get();
        ImTestApp.waitFor(() -> receipt.findViewById(R.id.circle_progressBar).getVisibility() == View.GONE);
        Thread.sleep(300); // taps at a person's pace (the screen ignores a tap within 300 ms of another)
        receipt.findViewById(R.id.receipt_opr_positive).performClick();
        // the answer on the server, then the receipt fetched again with the sender's picture (that bind threw), and the reminder
        ImTestApp.waitFor(() -> answer(ackId) == 2);
        ImTestApp.waitFor(() -> reminder().contains("Submit the report 1"));
        ImTestApp.waitFor(() -> ((TextView) receipt.findViewById(R.id.receipt_check_state_title)).getText().toString().startsWith("0"));
    }

    @Test
    public void receiptForAnotherAndACallLeaveTheListAsItWas() throws Exception {
        String aliceIm = EchatTestSupport.imToken("alice", "alice123");
        String group = EchatTestSupport.group("1002", "1003");
        String bob = EchatTestSupport.connect("bob", "bob123");
        cn.norvavio.work.MainActivity home = Robolectric.buildActivity(cn.norvavio.work.MainActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.rc_list);
        EchatTestSupport.send(aliceIm, 3, group, "RC:TxtMsg", new JSONObject().put("content", "agenda attached"));
        ImTestApp.waitFor(() -> row(list, group) != null);

        EchatTestSupport.send(aliceIm, 3, group, "Echat:EReceiptMsg", receipt("42", group, "For carol", "1003"));
        EchatTestSupport.send(aliceIm, bob, "Echat:VoipMsg", new JSONObject().put("channelName", "1001").put("type", 257));
        EchatTestSupport.sendText(aliceIm, bob, "after the call");
        ImTestApp.waitFor(() -> row(list, "1001") != null);
        // a user's details arriving bind every row again (a row of a message without a template threw)
        RongIM.getInstance().refreshUserInfoCache(RongContext.getInstance().getUserInfoFromCache("1001"));
        ImTestApp.waitFor(() -> true);
        assertTrue(row(list, group).getConversationContent().toString().endsWith("agenda attached"));
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
    }

    /** bob's answer to the receipt as the server holds it (1: none yet, 2: attending). */
    private static int answer(String ackId) {
        try {
            return EchatTestSupport.post("/im/ack/get", new JSONObject().put("token", SessionHolder.getToken()).put("ackId", ackId))
                    .getJSONArray("ackUsers").getJSONObject(0).getInt("state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** bob's reminders on the server, each as its text and app type. */
    private static String reminder() {
        try {
            JSONArray list = EchatTestSupport.post("/portal/reminder/get", new JSONObject().put("token", SessionHolder.getToken()))
                    .getJSONArray("reminderBeanLst");
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < list.length(); i++) {
                out.append(list.getJSONObject(i).getString("content")).append(' ').append(list.getJSONObject(i).getInt("appType")).append('\n');
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An EReceiptMessage (type 1, a reminder) of alice's to the receivers. */
    private static JSONObject receipt(String ackId, String group, String text, String... receivers) throws Exception {
        return new JSONObject().put("ackId", ackId).put("groupId", group).put("sender", "1001")
                .put("receivers", new JSONArray(receivers)).put("content", text).put("type", 1);
    }

    private static UIConversation row(ListView list, String target) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            UIConversation c = (UIConversation) list.getAdapter().getItem(i);
            if (target.equals(c.getConversationTargetId())) {
                return c;
            }
        }
        return null;
    }
}
