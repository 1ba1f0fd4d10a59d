/*
 * Holds the reply to a single-file delete, with Gson filling result from the "result" key;
 * getResult returns null when that key is absent.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 删除群组磁盘文件接口 返回结果
 *
 */
public final class DeleteGroupFileResult extends YunBaseResult {

    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "DeleteGroupFileResult{" +
                "result='" + result + '\'' +
                '}';
    }
}
