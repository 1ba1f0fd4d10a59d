/*
 * Holds the reply to a batch delete; Gson reads the "result" key into a field that surfaces only
 * through toString.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 批量删除文件 返回结果
 *
 */
public final class DeleteFileBatchResult extends YunBaseResult {

    @SerializedName("result")
    @Expose
    private String result;

    @Override
    public String toString() {
        return "DeleteFileBatchResult{" +
                "mResult='" + result + '\'' +
                '}';
    }

}
