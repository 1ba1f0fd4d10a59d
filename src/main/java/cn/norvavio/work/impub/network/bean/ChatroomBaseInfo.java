/*
 * Shared chatroom fields, keeping the raw subject next to a cached display subject produced by
 * ChatroomTextUtils.normalizeSubject.
 */
package cn.norvavio.work.impub.network.bean;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.impub.utils.ChatroomTextUtils;

@NeededForReflection
public abstract class ChatroomBaseInfo {
    protected String id;
    protected String subject;
    protected String mUISubject;
    protected String avatar;
    protected int type;
    protected long userCount;

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public String getSrcSubject() {
        return subject;
    }

    /**
     * Computes the display subject on the first call and caches it; a cached value set elsewhere,
     * even one not made from subject, is returned as it is.
     */
    public String getSubject() {
        if (mUISubject == null) {
            mUISubject = ChatroomTextUtils.normalizeSubject(subject);
        }
        return mUISubject;
    }

    public int getType() {
        return type;
    }

    public long getUserCount() {
        return userCount;
    }

    /**
     * Passes the raw subject, not the display one, to the check.
     */
    public boolean isAutoCreateName() {
        return ChatroomTextUtils.isInvalidSubject(subject);
    }


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Refreshes the cache at once, so getSubject never returns a value made from the old subject.
     */
    public void setSubject(String subject) {
        this.subject = subject;
        mUISubject = ChatroomTextUtils.normalizeSubject(subject);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserCount(long userCount) {
        this.userCount = userCount;
    }
}
