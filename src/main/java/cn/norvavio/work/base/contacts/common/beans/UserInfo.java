/*
 * Holds one user's id, name, nickname, avatar, team role and member type. It exposes them through
 * the Contact2 getters and can be passed between Android components as a Parcelable. writeToParcel
 * writes the fields and the Parcel constructor reads them back in the same order. equals and
 * hashCode use the userId alone.
 */
package cn.norvavio.work.base.contacts.common.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;

@NeededForReflection
public class UserInfo implements Parcelable, Contact2 {

    /**
     * Factory the platform uses to rebuild instances from a Parcel; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public static final int INVITED_MEMBER_TYPE = 2;

    private String userId;
    private String name;
    private String avatar;
    private int teamRole;
    private String nickName;
    private int memberType;

    public UserInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, an int, a
     * string, an int. Adding or reordering a field needs the same change in both methods, or every
     * later field is read from the wrong slot.
     */
    protected UserInfo(Parcel in) {
        userId = in.readString();
        name = in.readString();
        avatar = in.readString();
        teamRole = in.readInt();
        nickName = in.readString();
        memberType = in.readInt();
    }

    /**
     * Leaves nickName null and teamRole and memberType at 0.
     */
    public UserInfo(String userId, String name, String avatar) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getContactId() {
        return userId;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Falls back to the name when nickName is null or empty.
     */
    @Override
    public String getNickname() {
        return TextUtils.isEmpty(nickName) ? getName() : nickName;
    }

    @Override
    public String getPortrait() {
        return avatar;
    }

    @Override
    public int getContactType() {
        return 4;
    }

    @Override
    public int getUIContactType() {
        return 6;
    }

    @Override
    public boolean isStarred() {
        return false;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public int getTeamRole() {
        return teamRole;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setTeamRole(int teamRole) {
        this.teamRole = teamRole;
    }

    public int getMemberType() {
        return memberType;
    }

    /**
     * True only when memberType equals INVITED_MEMBER_TYPE, so the default 0 counts as not
     * invited.
     */
    public boolean isInvitedMember() {
        return memberType == INVITED_MEMBER_TYPE;
    }

    /**
     * Compares userId alone, so two objects with the same id but different names or avatars are
     * equal. userId must be non-null on this object, because its equals is called directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserInfo userInfo = (UserInfo) o;

        return userId.equals(userInfo.userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setContactId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Writes the same avatar field as setAvatar.
     */
    public void setPortrait(String avatar) {
        this.avatar = avatar;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeInt(teamRole);
        dest.writeString(nickName);
        dest.writeInt(memberType);
    }


}
