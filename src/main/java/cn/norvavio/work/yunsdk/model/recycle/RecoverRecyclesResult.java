/*
 * Gson-mapped reply to a restore, carrying the string under key result.
 */
package cn.norvavio.work.yunsdk.model.recycle;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RecoverRecyclesResult extends YunBaseResult {

    @Expose
    @SerializedName("result")
    private String result;

    /**
     * Returns null if the reply had no result key.
     */
    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "RecoverRecyclesResult{" +
                "result='" + result + '\'' +
                '}';
    }
}
