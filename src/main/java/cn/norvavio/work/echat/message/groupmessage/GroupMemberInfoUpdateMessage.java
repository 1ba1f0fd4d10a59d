/*
 * Group-member update message carrying ext_info, the group id and a MembersInfo list. operation is
 * set to UpdateGroupMember on both decode paths. In JSON the id travels under group_id and the
 * members as an array under members, which MembersInfo builds and reads. The Parcel layout is
 * ext_info, id, members, and writeToParcel and the Parcel constructor must keep that order.
 */
package cn.norvavio.work.echat.message.groupmessage;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.message.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class GroupMemberInfoUpdateMessage extends GroupBaseMessage {
    private static final String MSG_TAG = "WPSCts:Ext:GMInfoUpdate";
    private MembersInfo members;

    protected GroupMemberInfoUpdateMessage() {
    }

    public GroupMemberInfoUpdateMessage(Parcel in) {
        ext_info = ParcelUtils.readFromParcel(in, ExtInfo.class);
        this.id = ParcelUtils.readIntFromParcel(in);
        members = ParcelUtils.readFromParcel(in, MembersInfo.class);
        operation = "UpdateGroupMember";
    }

    public GroupMemberInfoUpdateMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            ext_info = ExtInfo.parseJsonToObeject(jsonObject.optJSONObject("ext_info"));
            // The key here is group_id, not id as in GroupCreateMessage. A missing key yields 0.
            this.id = jsonObject.optInt("group_id");
            // Each array element becomes one Member, in array order, through
            // MembersInfo.parseJsonToObeject.
            members = MembersInfo.parseJsonToObeject(jsonObject.optJSONArray("members"));
            operation = "UpdateGroupMember";
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }

    }

    public MembersInfo getMembers() {
        return members;
    }

    public void setMembers(MembersInfo members) {
        this.members = members;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ext_info", ext_info.getJsonObject());
            jsonObject.put("group_id", id);
            // members is written as a JSON array by MembersInfo.getJsonObject, matching the array
            // the byte constructor reads back.
            jsonObject.put("members", members.getJsonObject());
            return jsonObject.toString().getBytes();
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }

        // null is returned only after a logged JSONException.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, ext_info);
        ParcelUtils.writeToParcel(dest, id);
        ParcelUtils.writeToParcel(dest, members);
    }

    public static final Parcelable.Creator<GroupMemberInfoUpdateMessage> CREATOR = new Parcelable.Creator<GroupMemberInfoUpdateMessage>() {
        public GroupMemberInfoUpdateMessage createFromParcel(Parcel source) {
            return new GroupMemberInfoUpdateMessage(source);
        }

        public GroupMemberInfoUpdateMessage[] newArray(int size) {
            return new GroupMemberInfoUpdateMessage[size];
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
    public Class<? extends MessageHandler> messageHandler() {
        return GroupMessageHandler.class;
    }
}
