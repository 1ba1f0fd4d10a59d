/*
 * Mutable bean for one department or company node. AllDepartmentParser fills it field by field
 * from each object in the "departments" array. isCompany and isDepartment classify the node by
 * comparing type with the COMPANY and DEPARTMENT codes. Keys missing from the JSON leave Java
 * defaults: null strings and zero numbers.
 */
package cn.norvavio.work.contact.loaders.request.serverbeans;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class Department
{
    /**
     * Fixed id string "root"; it is exposed as a constant so callers can compare ids against it.
     */
    public static final String ROOT_DEPARTMENT_ID = "root";
    /**
     * type defaults to 0, so a department object with no "type" key (or "type": null) counts as
     * DEPARTMENT.
     */
    public static final int DEPARTMENT = 0;
    public static final int COMPANY = 1;
    /**
     * Parsed with nextLong; it stays 0 when the key is absent.
     */
    long watermark;
    String id;
    String parent;
    String company;
    String name;
    String manager;
    int flags;
    /**
     * Holds a raw int from the server; only 0 and 1 have named meanings here.
     */
    int type;
    int operation;
    String description;
    String announcement;
    String avatar;
    long modifyDate;
    long createDate;
    String emailGroup;
    
    public String getAnnouncement() {
        return announcement;
    }
    
    public String getAvatar() {
        return avatar;
    }
    
    public String getCompany() {
        return company;
    }
    
    public long getCreateDate() {
        return createDate;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getEmailGroup() {
        return emailGroup;
    }
    
    public int getFlags() {
        return flags;
    }
    
    public String getId() {
        return id;
    }
    
    public String getManager() {
        return manager;
    }
    
    public long getModifyDate() {
        return modifyDate;
    }
    
    public String getName() {
        return name;
    }
    
    public int getOperation() {
        return operation;
    }
    
    public String getParent() {
        return parent;
    }
    
    public int getType() {
        return type;
    }
    
    public long getWatermark() {
        return watermark;
    }
    
    /**
     * True only for type 1. For type 2, both isCompany and isDepartment return false.
     */
    public boolean isCompany() {
        return type == COMPANY;
    }
    
    /**
     * True only for type 0, which includes the unset default.
     */
    public boolean isDepartment() {
        return type == DEPARTMENT;
    }
    
    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }
    
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    public void setCompany(String company) {
        this.company = company;
    }
    
    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setEmailGroup(String emailGroup) {
        this.emailGroup = emailGroup;
    }
    
    public void setFlags(int flags) {
        this.flags = flags;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setManager(String manager) {
        this.manager = manager;
    }
    
    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setOperation(int operation) {
        this.operation = operation;
    }
    
    public void setParent(String parent) {
        this.parent = parent;
    }
    
    /**
     * Any int is stored without a check, so values other than COMPANY or DEPARTMENT fit neither
     * predicate.
     */
    public void setType(int type) {
        this.type = type;
    }
    
    public void setWatermark(long watermark) {
        this.watermark = watermark;
    }
}
