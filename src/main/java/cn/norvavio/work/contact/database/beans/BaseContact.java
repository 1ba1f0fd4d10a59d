/*
 * Mutable contact record that implements Contact2. Setters fill the scalar fields, while tag data
 * and jobs build up in lists. The interface getters return the stored fields, except that the
 * nickname repeats the name, the team role is fixed at 0 and the UI type is fixed at 6. Subclasses
 * change only the UI type.
 */
package cn.norvavio.work.contact.database.beans;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import java.util.ArrayList;
import java.util.List;

public class BaseContact implements Contact2 {
    protected String name;
    protected String portrait;
    protected boolean starred;
    /**
     * Both lists start empty, so getDatas and getJobs never return null. They return these same
     * list objects, so a caller's changes show up in the contact.
     */
    protected List<ContactTag> datas = new ArrayList<>();
    protected List<Job> jobs = new ArrayList<>();
    protected int contactType;
    protected String contactId;
    protected long lastContactTime;
    protected long updateTime;

    public void setContactType(int type) {
        this.contactType = type;
    }

    public void addData(ContactTag data) {
        datas.add(data);
    }

    /**
     * A job is skipped when a job already held names the same department, compared by department
     * contact id. A job whose department is null is always added, because isSameDepartment returns
     * false for it.
     */
    public void addJob(Job job) {
        for (Job existingJob : jobs) {
            if (existingJob.isSameDepartment(job)) {
                return;
            }
        }

        jobs.add(job);
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public List<ContactTag> getDatas() {
        return datas;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public int getContactType() {
        return contactType;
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
        return 0;
    }

    /**
     * This is the fallback value. Contact and ExternalContact override it by mapping contactType,
     * and both return this same 6 for unmapped types.
     */
    @Override
    public int getUIContactType() {
        return 6;
    }

    public List<Job> getJobs() {
        return jobs;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    @Override
    public boolean isStarred() {
        return starred;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "mName='" + name + '\'' +
                ", mPortrait='" + portrait + '\'' +
                ", mStarred=" + starred +
                ", mContactId='" + contactId + '\'' +
                ", mDatas=" + datas + '\'' +
                ", mJobs=" + jobs +
                '}';
    }
}
