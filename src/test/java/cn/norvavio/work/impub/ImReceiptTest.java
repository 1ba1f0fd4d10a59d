package cn.norvavio.work.impub;

import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.impub.network.bean.AckUserBean;
import cn.norvavio.work.impub.network.request.AckDataHolder;
import cn.norvavio.work.impub.network.request.CounterHolder;
import cn.norvavio.work.impub.network.requests.ACKMessageOptRequest;
import cn.norvavio.work.impub.network.requests.AckUserStateRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Receipts on the stand-in (/im/ack/*): an ack sent to two members, one answers, the sender sees
 * who answered and the count still waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class ImReceiptTest {

    @Test
    public void answerCountsAndShowsInAckDetails() throws Exception {
        ImTestApp.signIn("alice", "alice123");
        AckDataHolder added = (AckDataHolder) RequestLoader2.getInstance().execute(
                ACKMessageOptRequest.addAck("100001", "Read the plan", 1, "plan", "1002", "1003"));
        String ackId = added.getAckBean().getAckId();

        ImTestApp.signIn("bob", "bob123");
        CounterHolder answered = (CounterHolder) RequestLoader2.getInstance().execute(new AckUserStateRequest(ackId, 2));
        assertEquals(2, answered.getValue());
        assertEquals(1, answered.getExtra());

        ImTestApp.signIn("alice", "alice123");
        AckDataHolder details = (AckDataHolder) RequestLoader2.getInstance().execute(ACKMessageOptRequest.fetchAck(ackId));
        assertEquals("Read the plan", details.getAckBean().getContent());
        assertEquals(2, details.getAckUsers().size());
        for (AckUserBean user : details.getAckUsers()) {
            assertEquals("1002".equals(user.getUserId()), user.isAnswered());
        }
    }
}
