/*
 * Plain bean for one contact entry, with package-private fields and simple accessors. contactType
 * is meant to hold one of the four CONTACT_* codes, but the setters store any value unchecked.
 */
package cn.norvavio.work.contact.loaders.request.serverbeans;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class Contact
{
    /**
     * These codes 0–3 are for contactType. The field defaults to 0, so a Contact whose type is
     * never set reads as CONTACT_USER.
     */
    public static final int CONTACT_USER        = 0;
    public static final int CONTACT_DEPARTMENT  = 1;
    public static final int CONTACT_DISCUSSION  = 2;
    public static final int CONTACT_GROUP       = 3;
    /**
     * Raw string kept as given; nothing in this class reads or interprets it.
     */
    String                  contact;
    int                     contactType;         // 群成员表示用户或组织
    String                  userId;              // 用户id
    String                  groupId;             // 群id
    String                  name;                // 成员名称
    String                  avatar;              // 头像
    /**
     * Stored as a long with no unit or range check; it defaults to 0 when unset.
     */
    long                    activeDate;          // 近期活动时间
    int                     flags;               // 标识
    int                     operation;           // 操作集合
    
    /**
     * @return the activeDate
     */
    public long getActiveDate() {
        return activeDate;
    }
    
    public String getAvatar() {
        return avatar;
    }
    
    /**
     * @return the contact
     */
    public String getContact() {
        return contact;
    }
    
    public int getContactType() {
        return contactType;
    }
    
    public int getFlags() {
        return flags;
    }
    
    public String getGroupId() {
        return groupId;
    }
    
    public String getName() {
        return name;
    }
    
    public int getOperation() {
        return operation;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public void setActiveDate(long activeDate) {
        this.activeDate = activeDate;
    }
    
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    public void setContact(String contact) {
        this.contact = contact;
    }
    
    /**
     * Any int is accepted, including values outside CONTACT_USER through CONTACT_GROUP; nothing
     * here maps such values to a known type.
     */
    public void setContactType(int contactType) {
        this.contactType = contactType;
    }
    
    public void setFlags(int flags) {
        this.flags = flags;
    }
    
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setOperation(int operation) {
        this.operation = operation;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
