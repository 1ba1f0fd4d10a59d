/*
 * Holds the user's own space figures: id, used, total, name and a raw "groups" list. Only used and
 * total have getters; the rest show only in toString.
 */
package cn.norvavio.work.yunsdk.model.space;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class MySpaceResult extends YunBaseResult {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("used")
    private long used;

    @Expose
    @SerializedName("total")
    private long total;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Elements are typed as Object, so Gson builds generic values for them (maps for JSON objects,
     * Double for numbers), not GroupInfo or any other bean.
     */
    @Expose
    @SerializedName("groups")
    private ArrayList<Object> groups;

    public long getUsed() {
        return used;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        // Prints the groups field under the label groupSpaces.
        return "MySpaceResult{" +
                "id=" + id +
                ", used=" + used +
                ", total=" + total +
                ", name='" + name + '\'' +
                ", groupSpaces=" + groups +
                '}';
    }
}
