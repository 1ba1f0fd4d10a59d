/*
 * A full user record mapped from JSON by Gson through the SerializedName keys, and
 * Java-serializable so it can be passed whole. Two fields, the extension phone and the title, fall
 * back on the attached company member. getExtPhone prefers the member's phone number and uses the
 * local value only when that number is missing or empty. getTitle works the other way: it prefers
 * the local title and asks the member only when the local title is empty. Interface members that
 * have no backing field return fixed values.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.network.UCompanyMember;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * User detail node
 */
@NeededForReflection
public class UserDetailNode implements AddressBookNode, Serializable {

    /**
     * Serialized key "id"; also the value returned by getId.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("sex")
    private int sex;

    /**
     * Filled from the "nick_name" key and returned by getName.
     */
    @SerializedName("nick_name")
    private String name;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("email")
    private String email;

    @SerializedName("address")
    private String address;

    @SerializedName("unique_name")
    private String uniqueName;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("phone_number")
    private String phone;

    /**
     * Read only: no setter exists, so this value comes from JSON or stays 0.
     */
    @SerializedName("sort_key")
    private int sortKey;

    /**
     * No SerializedName key is given; this value is the fallback that getExtPhone uses when the
     * company member has no phone number.
     */
    private String extPhone;

    /**
     * No SerializedName key is given; getTitle returns this first whenever it is non-empty.
     */
    private String title;

    /**
     * Source of the preferred extension phone and of the fallback title. Java serialization of
     * this node fails if the object held here is not Serializable at run time.
     */
    @SerializedName("company_member")
    private UCompanyMember companyMember;

    /**
     * Package-private, unlike the other fields. Each DepartmentNode must also be Serializable for
     * this node to serialize.
     */
    @SerializedName("depts")
    List<DepartmentNode> departments;

    public List<DepartmentNode> getDepartments() {
        return departments;
    }

    public void setDepartments(List<DepartmentNode> departments) {
        this.departments = departments;
    }

    public int getSex() {
        return sex;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public UCompanyMember getCompanyMember() {
        return companyMember;
    }

    public void setCompanyMember(UCompanyMember companyMember) {
        this.companyMember = companyMember;
    }

    /**
     * A null member or an empty member number falls back to extPhone. For example, a member number
     * of "" with extPhone "801" returns "801". A member number of "802" returns "802" and ignores
     * extPhone.
     */
    public String getExtPhone() {
        return companyMember == null || TextUtils.isEmpty(companyMember.getPhoneNum())
                ? extPhone : companyMember.getPhoneNum();
    }

    public void setExtPhone(String extPhone) {
        this.extPhone = extPhone;
    }

    /**
     * The local title wins when non-empty. Otherwise the member's title is returned, or null when
     * there is no member. For example, a title of "" with a member titled "Lead" returns "Lead".
     */
    public String getTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else {
            return companyMember == null ? null : companyMember.getTitle();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Always null; this type exposes only the numeric id, and setStringId ignores its argument.
     */
    @Override
    public String getStringId() {
        return null;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Uri getUri() {
        return null;
    }

    /**
     * Always 0, so every instance reports the same UI type.
     */
    @Override
    public int getUIType() {
        return 0;
    }

    /**
     * Accepts and discards the value so that callers can treat nodes alike; nothing is stored.
     */
    public void setStringId(String id) {

    }

    public void setUri(Uri uri) {

    }

}
