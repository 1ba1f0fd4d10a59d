/*
 * Holds one user's response to an acknowledgement: ids, real name, avatar, a response state code
 * and a read time. The four-argument constructor fills the ids, state and time only, leaving
 * realName and avatar for the setters.
 */
package cn.norvavio.work.impub.network.bean;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class AckUserBean {

    String realName;
    String ackId;
    String userId; // 用户id
    int state; // 用户对ack回执的状态
    String avatar; // 头像
    long readTime;

    public AckUserBean() {
    }

    public AckUserBean(String ackId, String userId, int state, long readTime) {
        this.ackId = ackId;
        this.userId = userId;
        this.state = state;
        this.readTime = readTime;
    }

    public String getAckId() {
        return ackId;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getReadTime() {
        return readTime;
    }

    public String getRealName() {
        return realName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Each of the four state checks tests one code (2, 1, 4 and 3); the default state 0 matches
     * none of them.
     */
    public boolean isAnswered() {
        return state == 2;
    }

    public boolean isNoAnswered() {
        return state == 1;
    }

    public boolean isRefuseed() {
        return state == 4;
    }

    public boolean isUnChange() {
        return state == 3;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints every field; the readTime label has no colon before its value.
        return "ackId:" + ackId + " userId:" + userId + " realName:" + realName + " avatar:" + avatar + " state:" + state + " readTime" + readTime;
    }
}
