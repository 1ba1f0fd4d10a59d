/*
 * Holds the string Gson reads from the JSON key result of a label reply. It is read-only after
 * parsing, since there is no setter.
 */
package cn.norvavio.work.yunsdk.model.label;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class LabelFileResult extends YunBaseResult {

    @Expose
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "LabelFileResult{" +
                "result='" + result + '\'' +
                '}';
    }
}
