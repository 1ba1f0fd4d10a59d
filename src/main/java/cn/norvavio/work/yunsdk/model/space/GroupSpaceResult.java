/*
 * Holds a group's space figures, available, total and used, plus a "result" string, read by Gson
 * on top of the YunBaseResult fields. Only total and used have getters.
 */
package cn.norvavio.work.yunsdk.model.space;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class GroupSpaceResult extends YunBaseResult {

    /**
     * Kept as received; it is not derived from total and used, and has no getter.
     */
    @Expose @SerializedName("available") private long available;

    @Expose @SerializedName("total") private long total;

    @Expose @SerializedName("used") private long used;

    @Expose @SerializedName("result") private String result;

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        return used;
    }

    @Override
    public String toString() {
        return "GroupSpaceResult{" +
                "available=" + available +
                ", total=" + total +
                ", used=" + used +
                ", result='" + result + '\'' +
                '}';
    }
}
