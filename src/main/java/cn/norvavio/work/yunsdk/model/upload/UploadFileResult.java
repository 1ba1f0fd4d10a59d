/*
 * Wraps the commit reply that ends a successful file upload and exposes the committed file's info.
 */
package cn.norvavio.work.yunsdk.model.upload;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.file.CommitFileInfoResult;

public final class UploadFileResult extends YunBaseResult {
    private CommitFileInfoResult result;

    public UploadFileResult(CommitFileInfoResult result) {
        this.result = result;
    }

    /**
     * Delegates to the wrapped commit result, so a null result here raises a NullPointerException.
     */
    public FileInfo getFileInfo() {
        return result.getFileInfo();
    }

    @Override
    public String toString() {
        return "UploadFileResult{" +
                "result=" + result +
                '}';
    }
}
