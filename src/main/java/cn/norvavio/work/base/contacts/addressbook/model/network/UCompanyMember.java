/*
 * Holds company-side data for a member, parsed by Gson: the keys employee_id, ext_phone_number and
 * title map to id, phoneNum and title.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

import cn.norvavio.work.base.NeededForReflection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives one from the class shape, and
 * adding or removing fields changes it.
 */
@NeededForReflection
public class UCompanyMember implements Serializable {
    /**
     * The id is a String here, holding employee_id as text, unlike the long ids in ServerUser.
     */
    @SerializedName("employee_id")
    private String id;

    @SerializedName("ext_phone_number")
    private String phoneNum;

    @SerializedName("title")
    private String title;

    public UCompanyMember() {
    }

    public String getId() {
        return this.id;
    }

    public String getPhoneNum() {
        return this.phoneNum;
    }

    public String getTitle() {
        return this.title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
