/*
 * Holds one group's detail as parsed from JSON by Gson, each field bound to the key named in its
 * SerializedName annotation, with the group owner and the caller's own membership as nested
 * objects. After parsing, values are read through the getters, and only the name can be replaced
 * afterwards.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import com.google.gson.annotations.SerializedName;

public class ServerGroupDetail {

    @SerializedName(value = "id")
    private long id;

    @SerializedName(value = "name")
    private String name;

    /**
     * This is the only setter in the class, so every other field keeps the value Gson parsed.
     */
    public void setName(String name) {
        this.name = name;
    }

    @SerializedName(value = "type")
    private int type;

    @SerializedName(value = "notice")
    private String notice;

    @SerializedName(value = "avatar")
    private String avatar;

    @SerializedName(value = "created_at")
    private long createTime;

    @SerializedName(value = "member_count")
    private int memberCount;

    /**
     * Gson leaves this field null when owner_user is absent from the JSON, and selfMember likewise
     * for self_member, so callers of the getters must handle null.
     */
    @SerializedName(value = "owner_user")
    private GroupOwner ownerUser;

    @SerializedName(value = "self_member")
    private GroupSelfMember selfMember;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getNotice() {
        return notice;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public GroupOwner getOwnerUser() {
        return ownerUser;
    }

    public GroupSelfMember getSelfMember() {
        return selfMember;
    }

    /**
     * Nested owner record parsed from owner_user. It is declared as a non-static inner class, so
     * code outside Gson can only create one through an enclosing ServerGroupDetail instance.
     */
    public class GroupOwner {

        @SerializedName(value = "id")
        private long id;

        @SerializedName(value = "nick_name")
        private String nickName;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }
    }

    public class GroupSelfMember {

        @SerializedName(value = "team_role")
        private int teamRole;

        public int getTeamRole() {
            return teamRole;
        }
    }
}
