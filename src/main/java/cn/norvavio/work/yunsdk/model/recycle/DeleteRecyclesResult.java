/*
 * Gson-mapped reply to a batch removal, holding the string found under key result.
 */
package cn.norvavio.work.yunsdk.model.recycle;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DeleteRecyclesResult extends YunBaseResult {

    @Expose
    @SerializedName("result")
    private String result;

    /**
     * Returns null when the reply had no result key.
     */
    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "DeleteRecyclesResult{" +
                "result='" + result + '\'' +
                '}';
    }
}
