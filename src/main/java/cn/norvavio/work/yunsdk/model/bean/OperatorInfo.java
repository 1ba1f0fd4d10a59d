/*
 * FileUserInfo plus a corpid value from JSON; toString puts that value before the parent's output.
 */
package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class OperatorInfo extends FileUserInfo {

    @Expose
    @SerializedName("corpid")
    private long corpId;

    @Override
    public String toString() {
        return "OperatorInfo{" +
                "corpId=" + corpId +
                "other= " + super.toString() +
                '}';
    }
}
