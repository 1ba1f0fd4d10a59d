/*
 * One position held by a contact, made up of a code, a title, a join time, a primary flag and its
 * department. BaseContact.addJob calls isSameDepartment so that a contact keeps only one job per
 * department.
 */
package cn.norvavio.work.contact.database.beans;

public class Job {
    private boolean primary;
    private String code;
    private String title;
    private long joinTime;
    private Department2 department;

    public Department2 getDepartment() {
        return department;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setDepartment(Department2 department) {
        this.department = department;
    }

    /**
     * The result is false when the other job or its department is null. This job's department is
     * passed as the argument to isSameContact, so a null department here also gives false.
     */
    public boolean isSameDepartment(Job job) {
        return job != null
                && job.getDepartment() != null
                && job.getDepartment().isSameContact(department);
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public String getTitle(){
        return title;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
