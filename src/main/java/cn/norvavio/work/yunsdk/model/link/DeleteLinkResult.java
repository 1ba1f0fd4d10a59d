/*
 * Carries the string Gson reads from the JSON key result of a link deletion. It has no getter, so
 * only toString shows it.
 */
package cn.norvavio.work.yunsdk.model.link;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DeleteLinkResult extends YunBaseResult {

    @Expose
    @SerializedName("result")
    private String result;

    @Override
    public String toString() {
        return "DeleteLinkResult{" +
                "result='" + result + '\'' +
                '}';
    }
}
