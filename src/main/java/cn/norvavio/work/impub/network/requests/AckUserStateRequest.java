/*
 * Reports the current user's state for one ack through the update-user endpoint and reads back the
 * resulting state and unread count. The constructor sends an AckUserBean with the ack id, the
 * session user id and the new state. onResponse stores "state" as the holder's value and
 * "unreadUserCount" as its extra.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.impub.network.ImBaseRequest;
import cn.norvavio.work.impub.network.bean.AckUserBean;
import cn.norvavio.work.impub.network.request.CounterHolder;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.Response;

public class AckUserStateRequest extends ImBaseRequest<CounterHolder> {


    @Override
    protected CounterHolder createResult() {
        return new CounterHolder();
    }

    /**
     * The user id always comes from the session, so the request can only change the current user's
     * row.
     */
    public AckUserStateRequest(String ackId, int state) {
        formatPath("/im/ack/update-user");
        AckUserBean ackUser = new AckUserBean();
        ackUser.setAckId(ackId);
        ackUser.setUserId(SessionHolder.getUserId());
        ackUser.setState(state);
        addParam("ackUser", ackUser);
    }

    @Override
    protected void onResponse(Response response, CounterHolder result) {
        JsonObject jsonObj = parseJson(response, result);
        if (jsonObj == null)
            return;

        // Each field is optional; when absent, the holder keeps whatever value createResult gave
        // it.
        if (jsonObj.has("state")) {
            JsonPrimitive primitive = jsonObj.getAsJsonPrimitive("state");
            int state = primitive.getAsInt();
            result.setValue(state);
        }

        if (jsonObj.has("unreadUserCount")) {
            JsonPrimitive primitive = jsonObj.getAsJsonPrimitive("unreadUserCount");
            int unreadUserCount = primitive.getAsInt();
            result.setExtra(unreadUserCount);
        }
    }

    @Override
    protected void requestNetwork(Context context, CounterHolder result) {
    }

    @Override
    protected boolean loadLocal(Context context, CounterHolder result) {
        return false;
    }
}
