/*
 * Wraps the FileInfo for one file; the field has no Gson annotation and is set only through the
 * constructor.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

/**
 * 获取文件信息请求的返回结果
 *
 */
public final class GetFileInfoResult extends YunBaseResult {

    private FileInfo fileInfo;

    public GetFileInfoResult(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    @Override
    public String toString() {
        return "GetFileInfoResult{" +
                "mFileInfo=" + fileInfo +
                '}';
    }
}
