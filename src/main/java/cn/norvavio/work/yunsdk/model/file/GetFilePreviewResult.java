/*
 * Holds the preview address the server returns, read by Gson from the "preview_url" key;
 * getPreviewUrl returns null if the reply lacks it.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 获取文档预览的地址的结果
 *
 */
public final class GetFilePreviewResult extends YunBaseResult {

    @SerializedName("preview_url")
    @Expose
    private String previewUrl;

    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    public String toString() {
        return "GetFilePreviewResult{" +
                "previewUrl='" + previewUrl + '\'' +
                '}';
    }
}
