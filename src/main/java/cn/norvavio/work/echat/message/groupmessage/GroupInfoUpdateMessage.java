/*
 * Group-info update message wrapping ext_info and a GroupUpdateInfo. The id is copied from the
 * nested group, not stored separately, and operation is derived from the group's contents. Both
 * constructors apply the same rule: type 3 gives UpGradeDiscussion. Otherwise a non-empty notice
 * gives ModifyGroupDescription, else a non-empty avatar gives ModifyGroupAvatar, else
 * ModifyGroupName. encode and writeToParcel store only ext_info and group, so id and operation are
 * recomputed on every decode.
 */
package cn.norvavio.work.echat.message.groupmessage;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.message.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class GroupInfoUpdateMessage extends GroupBaseMessage {
    private static final String MSG_TAG = "WPSCts:Ext:GroupInfoUpdate";
    private GroupUpdateInfo group;

    /**
     * Leaves ext_info, group, id and operation at their defaults, so nothing is derived until a
     * caller fills them.
     */
    protected GroupInfoUpdateMessage() {
    }

    public GroupInfoUpdateMessage(Parcel in) {
        ext_info = ParcelUtils.readFromParcel(in, ExtInfo.class);
        group = ParcelUtils.readFromParcel(in, GroupUpdateInfo.class);

        id = group.getId();
        // An empty avatar or notice is logged as the word null, so the log line shows which of the
        // two fields decided operation.
        LogHelper.logDebug(FliedDef.NORMAL, "GroupInfoUpdateMessage in: type:" + group.getType() +
                "|avatar:" + (TextUtils.isEmpty(group.getAvatar()) ? "null" : group.getAvatar()) +
                "|notice: " + (TextUtils.isEmpty(group.getNotice()) ? "null" : group.getNotice()));
        // Example: type 1 with an empty notice and a set avatar yields ModifyGroupAvatar. The
        // notice wins over the avatar when both are non-empty, and type 3 ignores both.
        if (3 == group.getType())
            operation = "UpGradeDiscussion";
        else
            operation = TextUtils.isEmpty(group.getNotice()) ? (TextUtils.isEmpty(group.getAvatar()) ? "ModifyGroupName" : "ModifyGroupAvatar") : "ModifyGroupDescription";
    }

    public GroupInfoUpdateMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            JSONObject extInfoJSONObject = jsonObject.optJSONObject("ext_info");
            JSONObject groupJSONObject = jsonObject.optJSONObject("group");
            ext_info = ExtInfo.parseJsonToObeject(extInfoJSONObject);
            // id and operation depend on group, so they are set only after both nested objects
            // have been parsed.
            group = GroupUpdateInfo.parseJsonToObeject(groupJSONObject);

            this.id = group.getId();
            LogHelper.logDebug(FliedDef.NORMAL, "GroupInfoUpdateMessage : type:" + group.getType());
            if (3 == group.getType()) {
                operation = "UpGradeDiscussion";
            } else {
                operation = TextUtils.isEmpty(group.getNotice()) ? (TextUtils.isEmpty(group.getAvatar()) ? "ModifyGroupName" : "ModifyGroupAvatar") : "ModifyGroupDescription";
            }
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }

    }

    public GroupUpdateInfo getGroup() {
        return group;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ext_info", ext_info.getJsonObject());
            jsonObject.put("group", group.getJsonObject());

            return jsonObject.toString().getBytes();
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }

        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only ext_info and group are written, in the order the Parcel constructor reads them. id and
     * operation are rebuilt from group on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, ext_info);
        ParcelUtils.writeToParcel(dest, group);
    }

    public static final Parcelable.Creator<GroupInfoUpdateMessage> CREATOR = new Parcelable.Creator<GroupInfoUpdateMessage>() {
        public GroupInfoUpdateMessage createFromParcel(Parcel source) {
            return new GroupInfoUpdateMessage(source);
        }

        public GroupInfoUpdateMessage[] newArray(int size) {
            return new GroupInfoUpdateMessage[size];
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

    /**
     * Copies by encoding to JSON and decoding into a new instance. The copy gets fresh ExtInfo and
     * GroupUpdateInfo objects, shares no nested state with this one, and recomputes operation from
     * the encoded group.
     */
    public GroupInfoUpdateMessage shallowClone() {
        return new GroupInfoUpdateMessage(this.encode());
    }

    @Override
    public Class<? extends MessageHandler> messageHandler() {
        return GroupMessageHandler.class;
    }

    @Override
    public ExtInfo getExt_info() {
        return ext_info;
    }
}
