/*
 * Gson-mapped reply to a push-setting change, reading the string under key result. getResult is
 * null when that key is absent.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ModifyGroupPushResult extends YunBaseResult {

    @Expose
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ModifyGroupPushResult{" +
                "result='" + result + '\'' +
                '}';
    }
}
