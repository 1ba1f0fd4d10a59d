/*
 * Turns a JSON array of field names into yes/no flags saying which contact fields to keep. Without
 * an array, the flags keep their initial values; with one, each flag becomes true exactly when its
 * name appears in the array.
 */
package cn.norvavio.work.base.setttings;

import com.google.gson.JsonArray;

import java.util.HashSet;

public class ContactFieldFilter {
    /**
     * Holds the names from the array; duplicates collapse, so ["sex","sex"] counts once.
     */
    private HashSet<String> fields = new HashSet<>();
    private boolean hasEmployeeId = false;
    private boolean hasSex = true;
    private boolean hasTitle = true;
    private boolean hasDept = true;
    private boolean hasAddress = false;
    private boolean hasExtPhoneNumber = true;
    private boolean hasPhoneNumber = true;
    private boolean hasEmail = true;

    public ContactFieldFilter() {
    }

    /**
     * A null array returns at once and leaves the defaults; an empty array still runs the lookups
     * below and turns every flag false.
     */
    public ContactFieldFilter(JsonArray fields) {
        if (fields == null) {
            return;
        }

        for (int i = 0, size = fields.size(); i < size; ++i) {
            // Elements are read with getAsString, so each one is expected to be a plain string
            // name.
            this.fields.add(fields.get(i).getAsString());
        }

        // From here each flag is overwritten, so a given array replaces every default; for
        // example, ["email"] keeps only email.
        this.hasEmployeeId = this.fields.contains("employee_id");
        this.hasSex = this.fields.contains("sex");
        this.hasTitle = this.fields.contains("title");
        this.hasDept = this.fields.contains("dept");
        this.hasAddress = this.fields.contains("address");
        this.hasExtPhoneNumber = this.fields.contains("ext_phone_number");
        this.hasPhoneNumber = this.fields.contains("phone_number");
        this.hasEmail = this.fields.contains("email");
    }

    /**
     * 是否保留员工工号
     * default: false
     */
    public boolean hasEmployeeId() {
        return hasEmployeeId;
    }

    /**
     * 是否保留性别
     * default: true
     */
    public boolean hasSex() {
        return hasSex;
    }

    /**
     * 是否保留职务
     * default: true
     */
    public boolean hasTitle() {
        return hasTitle;
    }

    /**
     * 是否保留部门
     * default: true
     */
    public boolean hasDept() {
        return hasDept;
    }

    /**
     * 是否保留地址
     * default: false
     */
    public boolean hasAddress() {
        return hasAddress;
    }

    /**
     * 是否保留Ext电话
     * default: true
     */
    public boolean hasExtPhoneNumber() {
        return hasExtPhoneNumber;
    }

    /**
     * 是否保留电话
     * default: true
     */
    public boolean hasPhoneNumber() {
        return hasPhoneNumber;
    }

    /**
     * 是否保留邮箱
     * default: true
     */
    public boolean hasEmail() {
        return hasEmail;
    }
}
