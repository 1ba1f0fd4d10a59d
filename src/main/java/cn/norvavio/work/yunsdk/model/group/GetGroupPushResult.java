/*
 * Gson-mapped reply for a contact's push setting. Each field binds to the JSON key named in its
 * annotation, and keys absent from the reply leave Java defaults (0, false or null).
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class GetGroupPushResult extends YunBaseResult {
    /**
     * contactsType, contactsId, groupId and type have no getters and surface only through
     * toString.
     */
    @Expose
    @SerializedName("contacts_type")
    private long contactsType;
    @Expose
    @SerializedName("contactsid")
    private long contactsId;
    @Expose
    @SerializedName("groupid")
    private long groupId;
    @Expose
    @SerializedName("im_push")
    private boolean imPush;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Returns false both when the server sent false and when im_push was missing from the reply.
     */
    public boolean isImPush() {
        return imPush;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "GetGroupPushResult{" +
                "contactsType=" + contactsType +
                ", contactsId=" + contactsId +
                ", groupId=" + groupId +
                ", imPush=" + imPush +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
