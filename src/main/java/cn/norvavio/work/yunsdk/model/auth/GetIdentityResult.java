/*
 * Identity result that Gson maps from JSON through the serialized names; @Expose matters only for
 * a Gson built to require it.
 */
package cn.norvavio.work.yunsdk.model.auth;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class GetIdentityResult extends YunBaseResult {

    /**
     * Gson runs the implicit no-arg constructor, so a reply without verified leaves it at -1,
     * which tells it apart from a sent 0.
     */
    @Expose
    @SerializedName("verified")
    private int verified = -1;

    @Expose
    @SerializedName("result")
    private String result;


    @Expose
    @SerializedName("need_verify")
    private boolean needVerify;

    public int getVerified() {
        return verified;
    }

    public String getResult() {
        return result;
    }


    @Override
    public String toString() {
        return "GetIdentityResult{" +
                "verified=" + verified +
                ", result='" + result + '\'' +
                ", needVerify=" + needVerify +
                '}';
    }
}
