/*
 * Carries a cloud-file shift-in event, adding an optional "shift_in_group" JSON object, held as a
 * ShiftGroupInfo, to what CloudFileMessage handles. The byte constructor decodes that object from
 * the raw payload, and encode writes it back onto the parent's JSON. The Parcel constructor and
 * writeToParcel carry it after the parent's parcel data, in the same order in both directions.
 * Whether it is shown depends on ChannelUtils.isPrivatisationChannel().
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.echat.message.ShiftGroupInfo;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class CloudFileShiftInMessage extends CloudFileMessage {
    private static final String MSG_TAG = "WPS:Drive:FileShiftInMsg";

    /**
     * Null when the JSON parse throws, and encode then skips the key. setShiftGroupInfo can
     * replace it before encoding.
     */
    private ShiftGroupInfo shift_in_group;

    public CloudFileShiftInMessage(byte[] data) {
        super(data);
        // The payload is decoded a second time here, with the platform default charset, after the
        // parent constructor has received it.
        String jsonStr = new String(data);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonStr);
            // Only JSONException is caught, so an unchecked exception from parseJsonToObeject
            // escapes the constructor; the rename message instead catches any Throwable.
            shift_in_group = ShiftGroupInfo.parseJsonToObeject(jsonObj.optJSONObject("shift_in_group"));
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    public void setShiftGroupInfo(ShiftGroupInfo shift_in_group) {
        this.shift_in_group = shift_in_group;
    }

    public ShiftGroupInfo getShiftGroupInfo() {
        return shift_in_group;
    }

    @Override
    public void setFile(CloudFileInfo file) {
        super.setFile(file);
    }

    @Override
    public CloudFileInfo getFile() {
        return super.getFile();
    }

    @Override
    public void setEvent_type(String event_type) {
        super.setEvent_type(event_type);
    }

    @Override
    public String getEvent_type() {
        return super.getEvent_type();
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
    }

    @Override
    public String getContent() {
        return super.getContent();
    }

    @Override
    public byte[] encode() {
        // Builds on the parent's JSON object. shift_in_group is added only when set, and a
        // JSONException makes the method return null.
        JSONObject jsonObj = super.getJsonObject();
        byte[] data = null;
        try {
            if (shift_in_group != null) {
                jsonObj.putOpt("shift_in_group", shift_in_group.getJsonObject());
            }
            data = jsonObj.toString().getBytes();
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        return data;
    }

    public CloudFileShiftInMessage(Parcel in) {
        super(in);
        // Reads in the same order writeToParcel writes: parent state first, then the group.
        shift_in_group = ParcelUtils.readFromParcel(in, ShiftGroupInfo.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeToParcel(dest, shift_in_group);
    }

    public static final Parcelable.Creator<CloudFileShiftInMessage> CREATOR = new Parcelable.Creator<CloudFileShiftInMessage>() {

        @Override
        public CloudFileShiftInMessage createFromParcel(Parcel source) {
            return new CloudFileShiftInMessage(source);
        }

        @Override
        public CloudFileShiftInMessage[] newArray(int size) {
            return new CloudFileShiftInMessage[size];
        }
    };


    @Override
    public int flag() {
        return 3;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public void setRequest_id(String request_id) {
        super.setRequest_id(request_id);
    }

    @Override
    public String getRequest_id() {
        return super.getRequest_id();
    }

    @Override
    public void setEventid(int eventid) {
        super.setEventid(eventid);
    }

    @Override
    public int getEventid() {
        return super.getEventid();
    }

    @Override
    public boolean isNeedDisplay() {
        // Shown only when ChannelUtils.isPrivatisationChannel() returns false.
        return !ChannelUtils.isPrivatisationChannel();
    }
}
