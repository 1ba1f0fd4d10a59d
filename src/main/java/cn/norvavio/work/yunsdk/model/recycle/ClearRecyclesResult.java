/*
 * Gson-mapped reply to clearing a bin, holding the string under key result.
 */
package cn.norvavio.work.yunsdk.model.recycle;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ClearRecyclesResult extends YunBaseResult {

    /**
     * Has no getter, so its value is visible only through toString.
     */
    @Expose
    @SerializedName("result")
    private String result;

    @Override
    public String toString() {
        return "ClearRecyclesResult{" +
                "result='" + result + '\'' +
                '}';
    }
}
