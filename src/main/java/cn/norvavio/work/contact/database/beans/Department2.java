/*
 * Department record that also implements Contact2. Its contact type is fixed at 2 and its team
 * role at 4, and its nickname repeats the name. Besides id, name, portrait and starred flag, it
 * keeps creation, modification and sync timestamps, a path, an enabled flag that starts true, and
 * key/value extras added through addExtra. The UI type starts at 0 and can be replaced with
 * setUiContactType. Job.isSameDepartment relies on isSameContact to tell departments apart.
 */
package cn.norvavio.work.contact.database.beans;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import java.util.ArrayList;
import java.util.List;

public class Department2 implements Contact2 {
    private String contactId;
    private String name;
    private String portrait;
    private boolean starred;
    private boolean enabled = true;
    private long modifyTime;
    private long createTime;
    private long syncTime;
    private int uiContactType = 0;
    private String path;

    private List<KeyValue> extras = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setUiContactType(int uiContactType) {
        this.uiContactType = uiContactType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     * Each call appends a new pair without checking the key, so the same key can appear more than
     * once and call order is kept.
     */
    public void addExtra(String key, String value) {
        KeyValue data = new KeyValue(key, value);
        extras.add(data);
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * Departments match on contact id alone; name, path and timestamps are not compared, and a
     * null department never matches.
     */
    public boolean isSameContact(Department2 department) {
        return department != null && department.getContactId().equals(contactId);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public List<KeyValue> getExtras() {
        return extras;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public int getContactType() {
        return 2;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNickname() {
        return name;
    }

    @Override
    public String getPortrait() {
        return portrait;
    }

    @Override
    public int getTeamRole() {
        return 4;
    }

    @Override
    public int getUIContactType() {
        return uiContactType;
    }

    @Override
    public boolean isStarred() {
        return starred;
    }

    /**
     * Department2 extends only Object, so super.toString() adds the class name and an identity
     * hash code after the closing brace.
     */
    @Override
    public String toString() {
        return "Department{" +
                "mStarred=" + starred +
                ", mType='" + uiContactType +
                "'} " + super.toString();
    }

    /**
     * Pair whose public fields callers can read and overwrite directly; getExtras returns the live
     * list of these pairs.
     */
    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
