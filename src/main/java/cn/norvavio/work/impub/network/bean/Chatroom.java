/*
 * Describes a group chat as the app holds it: the base id, subject, avatar and type from
 * ChatroomBaseInfo, plus role, admin and member id arrays, permission flags, a mark flag, owner
 * data and two type codes. It can be built empty, from a TeamBean, from explicit values, or read
 * back from a Parcel, and writeToParcel and the Parcel constructor must keep the same field order.
 * The owner and admin checks combine the admin array with myRole and ownerId, and getAvatar swaps
 * an empty avatar for a default key.
 */
package cn.norvavio.work.impub.network.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.impub.team.bean.TeamBean;

@NeededForReflection
public class Chatroom extends ChatroomBaseInfo implements Parcelable {
    /**
     * Set to 3 at the start of every constructor; isDiscussion tests it against 1.
     */
    private int chatRoomType;
    int memberType;

    String description;
    int myRole;
    String[] admin;
    String[] userIds;
    int memberInviteEnabled;
    int memberExitEnabled;
    boolean marked;
    private String mOwnerName;
    private String ownerId;

    public Chatroom() {
        chatRoomType = 3;
        memberType = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side without the other shifts every later read. userCount and mUISubject are not in the
     * parcel, so a restored room has userCount 0 and its display subject is recomputed on the
     * first getSubject call.
     */
    protected Chatroom(Parcel in) {
        chatRoomType = 3;
        memberType = 0;
        id = in.readString();
        type = in.readInt();
        subject = in.readString();
        avatar = in.readString();
        myRole = in.readInt();
        description = in.readString();
        admin = in.createStringArray();
        userIds = in.createStringArray();
        memberInviteEnabled = in.readInt();
        memberExitEnabled = in.readInt();
        marked = in.readByte() == 1;
        memberType = in.readInt();
        mOwnerName = in.readString();
        chatRoomType = in.readInt();
        ownerId = in.readString();
    }

    /**
     * Copies team data through the setters, so setSubject also fills the display subject. Owner
     * name and id are set only when the team has an owner user; admin stays null, so the ownership
     * checks fall back to myRole and ownerId.
     */
    public Chatroom(TeamBean basicTeamInfo) {
        chatRoomType = 3;
        memberType = 0;
        setChatRoomType(basicTeamInfo.getType());
        setSubject(basicTeamInfo.getName());
        setAvatar(basicTeamInfo.getAvatar());
        setId(basicTeamInfo.getId());
        setDescription(basicTeamInfo.getNotice());
        setMarked(basicTeamInfo.isFavorite());
        setUserCount(basicTeamInfo.getMemberCount());
        setMyRole(basicTeamInfo.getSelfRole());
        setMemberType(basicTeamInfo.getMemberType());
        if (basicTeamInfo.getOwnerUser() != null) {
            setOwnerName(basicTeamInfo.getOwnerUser().getNickName());
            this.ownerId = basicTeamInfo.getOwnerUser().getUserId();
        }
    }

    /**
     * The nickname argument goes straight into the display subject instead of being derived from
     * subject. memberType is first reset to 0 and then overwritten by the argument.
     */
    public Chatroom(String description, String[] admin, String[] userIds,
                    int member_invite_enabled, int member_exit_enabled, String id,
                    int type, String subject, String avatar, String nickname, boolean marked, long userCount, int memberType, int mRole) {
        chatRoomType = 3;
        this.memberType = 0;
        this.description = description;
        this.admin = admin;
        this.userIds = userIds;
        this.memberInviteEnabled = member_invite_enabled;
        this.memberExitEnabled = member_exit_enabled;
        this.id = id;
        this.type = type;
        this.subject = subject;
        this.avatar = avatar;
        this.mUISubject = nickname;
        this.marked = marked;
        this.userCount = userCount;
        this.memberType = memberType;
        this.myRole = mRole;
    }

    /**
     * When an admin array exists, the answer depends only on whether the current user is in it,
     * even if myRole says otherwise, and an empty array gives false. Without the array, myRole 1
     * or 2 counts as admin or owner.
     */
    public boolean currentUserIsAdminOrOwner() {
        if (this.admin != null) {
            for (String tmp : admin) {
                if (SessionStorage.isCurrentUser(tmp)) return true;
            }
            return false;
        } else {
            return getMyRole() == 1 || getMyRole() == 2;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String[] getAdmin() {
        return admin;
    }

    @Override
    public String getAvatar() {
        if (TextUtils.isEmpty(avatar)) {
            return AvatarUtils.getDefaultAvatarKey();
        }
        return avatar;
    }

    public int getChatRoomType() { return chatRoomType;}

    public String getDescription() {
        return description;
    }

    /**
     * Parses each member id as a long. Returns null, not an empty array, when there are no ids; a
     * non-numeric id throws NumberFormatException.
     */
    public Long[] getLongIds() {
        final int members_size = userIds == null ? 0 : userIds.length;
        Long[] array = members_size == 0 ? null : new Long[members_size];
        for (int i = 0; i < members_size; ++i) {
            array[i] = Long.parseLong(userIds[i]);
        }
        return array;
    }

    public boolean getMarked() {
        return marked;
    }

    public int getMemberExitEnabled() {
        return memberExitEnabled;
    }

    public int getMemberInviteEnabled() {
        return memberInviteEnabled;
    }

    public int getMemberType() { return memberType;}

    public int getMyRole() {
        return myRole;
    }

    /**
     * Takes the first admin entry as owner when the array is non-empty, otherwise the stored
     * ownerId.
     */
    public String getOwner() {
        return (admin != null && admin.length > 0) ? admin[0] : ownerId;
    }

    public String getOwnerId(){
        return ownerId;
    }
    public String getOwnerName(){
        return mOwnerName;
    }

    /**
     * Returns the stored avatar without the default-key substitution that getAvatar applies.
     */
    public String getRealAvatar() {
        return this.avatar;
    }

    public String[] getUserIds() {
        return userIds;
    }

    public boolean isDiscussion() {
        return chatRoomType == 1;
    }

    public boolean isInvitedMember() { return memberType == 2;}

    public boolean isMarked() {
        return marked;
    }

    /**
     * Creates a one-slot array only when none exists or it is empty; otherwise it overwrites slot
     * 0 of the existing array and keeps the other entries.
     */
    public void setAdmin(String owner) {
        if (this.admin == null || this.admin.length == 0) {
            this.admin = new String[1];
        }
        this.admin[0] = owner;
    }

    public void setAdmin(String[] admin) {
        this.admin = admin;
    }

    public void setAdmins(String[] admins) {
        this.admin = admins;
    }

    public void setChatRoomType(int type) { this.chatRoomType = type;}

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setMemberExitEnabled(int member_exit_enabled) {
        this.memberExitEnabled = member_exit_enabled;
    }

    public void setMemberInviteEnabled(int member_invite_enabled) {
        this.memberInviteEnabled = member_invite_enabled;
    }

    public void setMemberType(int memberType) { this.memberType = memberType;}

    public void setMyRole(int myRole) {
        this.myRole = myRole;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String name) {
        this.mOwnerName = name;
    }

    public void setUserIds(String[] ids) {
        this.userIds = ids;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(subject);
        dest.writeString(avatar);
        dest.writeInt(myRole);
        dest.writeString(description);
        dest.writeStringArray(admin);
        dest.writeStringArray(userIds);
        dest.writeInt(memberInviteEnabled);
        dest.writeInt(memberExitEnabled);
        // The boolean goes out as one byte, 1 or 0, which the Parcel constructor reads back by
        // comparing with 1.
        dest.writeByte((byte) (marked ? 1 : 0));
        dest.writeInt(memberType);
        dest.writeString(mOwnerName);
        dest.writeInt(chatRoomType);
        dest.writeString(ownerId);
    }

    public static final Creator<Chatroom> CREATOR = new Creator<Chatroom>() {
        @Override
        public Chatroom createFromParcel(Parcel in) {
            return new Chatroom(in);
        }

        @Override
        public Chatroom[] newArray(int size) {
            return new Chatroom[size];
        }
    };
}
