/*
 * Holds one group record that Gson fills from JSON: identity, contact id and type, corp id, name
 * and type, timestamps, member counts and limit, the creator, and the current user's role fields.
 * Setters exist for contacts type and id, id, creator, name and type, so a GroupInfo can also be
 * built by hand. Fields such as corpid, member counts, price and the timestamps have no accessor
 * and show only in toString.
 */
package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class GroupInfo extends AbstractData {

    @Expose
    @SerializedName("contacts_id")
    private long contacts_id;

    @Expose
    @SerializedName("contacts_type")
    private int contacts_type;

    @Expose
    @SerializedName("corpid")
    private long corpid;

    @Expose
    @SerializedName("creator")
    private FileUserInfo creator;

    @Expose
    @SerializedName("ctime")
    private long ctime;

    @Expose
    @SerializedName("default")
    private boolean defaultFlag;

    @Expose
    @SerializedName("default_type")
    private String default_type;

    @Expose
    @SerializedName("event_alert")
    private int event_alert;

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("im_push")
    private boolean im_push;

    @Expose
    @SerializedName("member_count")
    private long member_count;

    @Expose
    @SerializedName("member_count_limit")
    private long member_count_limit;

    @Expose
    @SerializedName("mtime")
    private long mtime;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("price")
    private int price;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * A String role, while user_team_role below is an int. Only user_role has a getter.
     */
    @Expose
    @SerializedName("user_role")
    private String user_role;

    @Expose
    @SerializedName("user_team_role")
    private int user_team_role;

    @Expose
    @SerializedName("utime")
    private long utime;

    public long getId() {
        return id;
    }

    public void setContactsType(int contacts_type) {
        this.contacts_type = contacts_type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreator(FileUserInfo creator) {
        this.creator = creator;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getContactsId() {
        return contacts_id;
    }

    public void setContactsId(long contacts_id) {
        this.contacts_id = contacts_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getContactsType() {
        return contacts_type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the nested object itself, so changes to it affect this GroupInfo.
     */
    public FileUserInfo getCreator() {
        return creator;
    }

    public String getUserRole() {
        return user_role;
    }

    /**
     * Lists every field, including those without accessors, which makes it the only way to inspect
     * them without reflection.
     */
    @Override
    public String toString() {
        return "GroupInfo{" +
                "id=" + id +
                ", contacts_id=" + contacts_id +
                ", contacts_type=" + contacts_type +
                ", corpid=" + corpid +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", ctime=" + ctime +
                ", mtime=" + mtime +
                ", utime=" + utime +
                ", price=" + price +
                ", creator=" + creator +
                ", default_type='" + default_type + '\'' +
                ", defaultFlag=" + defaultFlag +
                ", member_count=" + member_count +
                ", member_count_limit=" + member_count_limit +
                ", user_role='" + user_role + '\'' +
                ", user_team_role=" + user_team_role +
                ", event_alert=" + event_alert +
                ", im_push=" + im_push +
                '}';
    }
}
