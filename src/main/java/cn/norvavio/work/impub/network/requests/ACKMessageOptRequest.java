/*
 * Builds the IM requests that add, fetch, update or delete an acknowledgement record ("ack") and
 * parses the server's reply into an AckDataHolder. Static factories build the AckBean and choose
 * an OptType. The constructor stamps the session user id on the bean and picks the path and
 * parameters for that type. The same optType later decides how onResponse reads the JSON reply.
 * ADD returns just the new ack id, and SELECT returns the ack plus its per-user rows.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.impub.network.ImBaseRequest;
import cn.norvavio.work.impub.network.bean.AckBean;
import cn.norvavio.work.impub.network.bean.AckUserBean;
import cn.norvavio.work.impub.network.request.AckDataHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.Response;

public class ACKMessageOptRequest extends ImBaseRequest<AckDataHolder> {
    /**
     * Operation chosen at construction; it selects both the request path and which reply fields
     * onResponse reads.
     */
    public enum OptType {
        ADD,
        SELECT,
        UPDATE,
        DElETE
    }

    private String[] userIds;
    private AckBean ack;
    private OptType optType;

    /**
     * Mutates the caller's bean, setting its state to 2, then sends it through the same update
     * path that UPDATE uses; no user ids are sent.
     */
    public static ACKMessageOptRequest deleteAck(AckBean ack) {
        ack.setState(2);
        return new ACKMessageOptRequest(OptType.DElETE, ack, null);
    }

    /**
     * Same as the full overload with a null attachment URL.
     */
    public static ACKMessageOptRequest addAck(String chatroomId, String content, int type,
                                              String extended, String... userIds) {
        return addAck(chatroomId, content, null, type, extended, userIds);
    }

    /**
     * userIds are sent alongside the new ack; the returned reply carries only the generated ack
     * id.
     */
    public static ACKMessageOptRequest addAck(String chatroomId, String content,
                                              String attachmentUrl, int type,
                                              String extended, String... userIds) {

        AckBean ack = new AckBean.Builder()
                .setChatroomId(chatroomId)
                .setContent(content)
                .setType(type)
                .setExtented(extended)
                .setAttachmentUrl(attachmentUrl)
                .build();

        return new ACKMessageOptRequest(OptType.ADD, ack, userIds);
    }

    /**
     * The bean carries only the id, because SELECT sends nothing but the ackId string parameter.
     */
    public static ACKMessageOptRequest fetchAck(String ackId) {
        AckBean ack = new AckBean.Builder().setAckId(ackId).build();

        return new ACKMessageOptRequest(OptType.SELECT, ack, null);
    }

    public ACKMessageOptRequest(OptType optType, AckBean ack, String[] userIds) {
        this.optType = optType;
        // Overwrites the bean's user id with the current session user for every operation,
        // including the id-only bean that fetchAck builds.
        ack.setUserId(SessionHolder.getUserId());
        switch (optType) {
            case ADD:
                formatPath("/im/ack/add");
                this.ack = ack;
                this.userIds = userIds;
                addParam("ack", this.ack);
                addParam("userIds", userIds);
                break;
            case UPDATE:
                formatPath("/im/ack/update");
                this.ack = ack;
                addParam("ack", ack);
                break;
            case DElETE:
                formatPath("/im/ack/update");
                addParam("ack", ack);
                break;
            case SELECT:
                formatPath("/im/ack/get");
                addStringParam("ackId", ack.getAckId());
                break;
        }
    }

    @Override
    protected AckDataHolder createResult() {
        return new AckDataHolder();
    }

    /**
     * Only runs its parsing once parseJson yields an object; a null return leaves the result
     * untouched. After parsing, setAckBean is always called, so UPDATE and DElETE replies store a
     * null bean.
     */
    @Override
    protected void onResponse(Response response, AckDataHolder result) {
        JsonObject jsonObj = parseJson(response, result);
        if (jsonObj == null)
            return;

        AckBean ackBean = null;
        switch (optType) {
            case ADD:
                // ADD replies hold only "ackId", so the result bean is rebuilt with that id alone
                // rather than echoing the sent ack.
                if (jsonObj.has("ackId")) {
                    JsonPrimitive primitive = jsonObj.getAsJsonPrimitive("ackId");
                    String ackId = primitive.getAsString();
                    ackBean = new AckBean.Builder().setAckId(ackId).build();
                }
                break;
            case SELECT:
                // A missing key and an explicit JSON null both yield a null bean.
                if (jsonObj.has("ack") && !jsonObj.get("ack").isJsonNull()) {
                    JsonObject json = jsonObj.getAsJsonObject("ack");
                    ackBean = getGson().fromJson(json, AckBean.class);
                } else {
                    ackBean = null;
                }

                // Each element of "ackUsers" is deserialized and appended to the holder in array
                // order; a non-array value or an empty array adds nothing.
                if (jsonObj.has("ackUsers")) {
                    JsonElement arrayData = jsonObj.get("ackUsers");
                    if (arrayData.isJsonArray()) {
                        JsonArray ackUsers = arrayData.getAsJsonArray();

                        int count = ackUsers.size();
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                JsonElement json = ackUsers.get(i);
                                AckUserBean ackUser = getGson().fromJson(json, AckUserBean.class);
                                result.addAckUser(ackUser);
                            }
                        }
                    }
                }
                break;
        }
        result.setAckBean(ackBean);
    }

    @Override
    protected void requestNetwork(Context context, AckDataHolder result) {
    }

    @Override
    protected boolean loadLocal(Context context, AckDataHolder result) {
        return false;
    }
}
