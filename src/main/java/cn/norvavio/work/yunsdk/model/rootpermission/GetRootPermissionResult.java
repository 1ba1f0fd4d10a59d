/*
 * Gson-mapped list of RootPermission entries read from the JSON key permission.
 */
package cn.norvavio.work.yunsdk.model.rootpermission;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.RootPermission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class GetRootPermissionResult extends YunBaseResult {
    @Expose
    @SerializedName("permission")
    private ArrayList<RootPermission> permissions;

    /**
     * Returns the stored list directly. It is null if the reply lacked the permission key, and
     * changes made by a caller alter this result.
     */
    public ArrayList<RootPermission> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "GetRootPermissionResult{" +
                "mPermissions=" + permissions +
                '}';
    }
}
