/*
 * Carries one cloud-drive file event as message content: content text, event id and type, sender,
 * forward flag, file metadata, request id and attached user info. It converts this to and from a
 * JSON byte payload and an Android Parcel. The byte constructor and encode use the same keys, with
 * the file nested as a CloudFileInfo object and user info under "user". The Parcel constructor and
 * writeToParcel share one field order, which subclasses extend by appending their own fields after
 * super. Subclasses change the tag returned by value() and the display rule, and may add fields.
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.base.util.FileTypeUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class CloudFileMessage extends MessageContent {
    private final static String MSG_TAG = "WPS:Drive:FileMsg";
    private String content;
    private int eventid;
    private String event_type;
    private String from_userid;
    private boolean is_forward;
    private CloudFileInfo file;
    private String request_id;

    public static final Parcelable.Creator<CloudFileMessage> CREATOR = new Parcelable.Creator<CloudFileMessage>() {

        @Override
        public CloudFileMessage createFromParcel(final Parcel source) {
            return new CloudFileMessage(source);
        }

        @Override
        public CloudFileMessage[] newArray(final int size) {
            return new CloudFileMessage[size];
        }
    };

    /**
     * Decodes with the default charset, which encode also uses through getBytes. Absent keys don't
     * throw: strings become empty, eventid becomes 0, is_forward becomes false and file stays
     * null. A JSONException stops parsing silently and keeps the fields already read. For example,
     * a "user" value that isn't an object aborts parsing after request_id is set. A
     * NullPointerException during parsing is logged together with the whole payload.
     */
    public CloudFileMessage(final byte[] data) {
        String jsonStr = new String(data);
        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            content = jsonObject.optString("content");
            eventid = jsonObject.optInt("eventid");
            event_type = jsonObject.optString("event_type");
            from_userid = jsonObject.optString("from_userid");
            is_forward = jsonObject.optBoolean("is_forward");
            final JSONObject fileJson = jsonObject.optJSONObject("file");
            if (fileJson != null) {
                file = CloudFileInfo.parseJsonToObeject(fileJson);
            }
            request_id = jsonObject.optString("request_id");

            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }

        } catch (NullPointerException | JSONException e) {
            if (e instanceof NullPointerException) {
                Log.e("CloudFileMessage", "这个是大崩溃的原因-数据--\n " + new String(data));
            }
        }
    }

    /**
     * Reads content, eventid, event_type, from_userid, is_forward as an int, file, request_id and
     * then user info, in writeToParcel's order. Subclasses read their extra fields only after this
     * returns.
     */
    public CloudFileMessage(final Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        eventid = ParcelUtils.readIntFromParcel(in);
        event_type = ParcelUtils.readFromParcel(in);
        from_userid = ParcelUtils.readFromParcel(in);
        is_forward = (ParcelUtils.readIntFromParcel(in) != 0);
        file = ParcelUtils.readFromParcel(in, CloudFileInfo.class);
        request_id = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in,UserInfo.class));
    }

    public CloudFileMessage() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the same object as getJsonObject but returns bytes, or null if a JSONException is
     * thrown. JSONObject.put drops null string fields, so they decode back as empty strings.
     */
    @Override
    public byte[] encode() {
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            jsonObj.put("eventid", eventid);
            jsonObj.put("event_type", event_type);
            jsonObj.put("from_userid", from_userid);
            jsonObj.put("is_forward", is_forward);
            if (file != null) {
                jsonObj.putOpt("file", file.getJsonObject());
            }
            jsonObj.put("request_id", request_id);
            // User info comes from MessageContent and is written under "user", the key the byte
            // constructor checks.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            return jsonObj.toString().getBytes();
        } catch (final JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        return null;
    }

    @Override
    public int flag() {
        return 3;
    }

    public String getContent() {
        return content;
    }

    public String getEvent_type() {
        return event_type;
    }

    public int getEventid() {
        return eventid;
    }

    /**
     * Never returns null. When no file was decoded or set, it creates an empty CloudFileInfo and
     * keeps it, so later calls and encode see that same instance.
     */
    public CloudFileInfo getFile() {
        if (file == null) {
            file = new CloudFileInfo();
        }
        return file;
    }

    public String getFrom_userid() {
        return from_userid;
    }

    /**
     * Subclasses extend this object rather than encode. CloudFileCommentMessage adds its comment
     * to it.
     */
    public JSONObject getJsonObject() {
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            jsonObj.put("eventid", eventid);
            jsonObj.put("event_type", event_type);
            jsonObj.put("from_userid", from_userid);
            jsonObj.put("is_forward", is_forward);
            if (file != null) {
                jsonObj.putOpt("file", file.getJsonObject());
            }
            jsonObj.put("request_id", request_id);
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (final JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        return jsonObj;
    }

    /**
     * Returns null unless isImageFile holds. Otherwise it fills the thumbnail path with the group
     * id, file id and file version from getFile(). For example, group g1, file f2 and version 3
     * give ".../groups/g1/files/f2/thumbnail?fv=3".
     */
    public String getOriginUrl() {
        return isImageFile() ? String.format("%1$s/api/cooper/groups/%2$s/files/%3$s/thumbnail?fv=%4$d",
                CloudClient.getAccessToken(), getFile().getGroupid(), getFile().getFileid(), getFile().getFver())
                : null;
    }

    /**
     * Same as getOriginUrl, but adds w=200 to the query.
     */
    public String getPreviewUrl() {
        return isImageFile() ? String.format("%1$s/api/cooper/groups/%2$s/files/%3$s/thumbnail?w=200&fv=%4$d",
                CloudClient.getAccessToken(), getFile().getGroupid(), getFile().getFileid(), getFile().getFver())
                : null;
    }

    public String getRequest_id() {
        return request_id;
    }

    /**
     * Because getFile never returns null, the result depends only on the channel and the file
     * name. It is true only outside a privatisation channel, for a name that FileTypeUtils treats
     * as an image and not as a PSD.
     */
    public boolean isImageFile() {
        CloudFileInfo file = getFile();
        return file != null
                && !ChannelUtils.isPrivatisationChannel()
                && FileTypeUtils.isImage(file.getFname())
                && !FileTypeUtils.isPsd(file.getFname());
    }

    /**
     * True when the message was forwarded, when the event type is "file_update", or when the event
     * type is null or empty. For example, an unforwarded "file_delete" event is hidden. The four
     * subclasses here each override this rule.
     */
    public boolean isNeedDisplay() {
        return is_forward() || "file_update".equals(getEvent_type()) || TextUtils.isEmpty(getEvent_type());
    }

    public boolean is_forward() {
        return is_forward;
    }

    @Override
    public Class<? extends MessageHandler> messageHandler() {
        return CloudFileMessageHandler.class;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public void setEvent_type(final String event_type) {
        this.event_type = event_type;
    }

    public void setEventid(final int eventid) {
        this.eventid = eventid;
    }

    public void setFile(final CloudFileInfo file) {
        this.file = file;
    }

    public void setFrom_userid(final String from_userid) {
        this.from_userid = from_userid;
    }

    public void setIs_forward(final boolean is_forward) {
        this.is_forward = is_forward;
    }

    public void setRequest_id(final String request_id) {
        this.request_id = request_id;
    }

    /**
     * Copies by encoding and then decoding, so the result has freshly parsed fields. Subclasses
     * that don't override it, such as CloudFileCreateMessage, get back a plain CloudFileMessage.
     */
    public CloudFileMessage shallowClone() {
        return new CloudFileMessage(encode());
    }


    /**
     * Leaves out user info, which appears only in encode, getJsonObject and the parcel.
     */
    @Override
    public String toString() {
        return "CloudFileMessage{" +
                "content='" + content + '\'' +
                ", eventid=" + eventid +
                ", event_type='" + event_type + '\'' +
                ", from_userid='" + from_userid + '\'' +
                ", is_forward=" + is_forward +
                ", file=" + file +
                ", request_id='" + request_id + '\'' +
                '}';
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, eventid);
        ParcelUtils.writeToParcel(dest, event_type);
        ParcelUtils.writeToParcel(dest, from_userid);
        ParcelUtils.writeToParcel(dest, (is_forward ? 1 : 0));
        ParcelUtils.writeToParcel(dest, file);
        ParcelUtils.writeToParcel(dest, request_id);

        // User info goes last, after request_id, which is where the Parcel constructor reads it
        // back.
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

}
