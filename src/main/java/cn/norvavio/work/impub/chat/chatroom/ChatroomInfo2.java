/*
 * Holds display data for one group: id, raw name, normalised display name, avatar URI, member
 * count and room type. The display name is derived from the name by
 * ChatroomTextUtils.normalizeSubject and recomputed whenever the name is set, so the two stay in
 * step.
 */
package cn.norvavio.work.impub.chat.chatroom;

import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.impub.utils.ChatroomTextUtils;

public class ChatroomInfo2 {
    private String name;
    private String displayName;
    private String groupId;
    private Uri avatar;
    private int userCount;
    /**
     * The initial 3 is always replaced, since the only constructor assigns the type.
     */
    private int chatRoomType = 3;

    public ChatroomInfo2(String groupId, String name, Uri avatar, int userCount, int chatRoomType) {
        // A null or empty id or name throws, so every instance has a non-empty id and name.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(name)) {
            throw new RuntimeException("groupId or name is null");
        }
        this.groupId = groupId;
        this.name = name;
        this.displayName = ChatroomTextUtils.normalizeSubject(name);
        this.avatar = avatar;
        this.userCount = userCount;
        this.chatRoomType = chatRoomType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setName(String name) {
        this.name = name;
        this.displayName = ChatroomTextUtils.normalizeSubject(name);
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setAvatar(Uri avatar) {
        this.avatar = avatar;
    }

    public String getDisplayName() {
        // Recomputes lazily if normalizeSubject returned null when the name was set.
        if (displayName == null) {
            displayName = ChatroomTextUtils.normalizeSubject(name);
        }
        return displayName;
    }

    public int getChatRoomType() {
        return chatRoomType;
    }

    public void setChatRoomType(int chatRoomType) {
        this.chatRoomType = chatRoomType;
    }

    public Uri getAvatar() {
        return avatar;
    }

    public int getUserCount() {
        return userCount;
    }
}
