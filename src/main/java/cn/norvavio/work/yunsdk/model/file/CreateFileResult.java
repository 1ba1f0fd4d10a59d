/*
 * Wraps the FileInfo returned after creating a file; the field has no Gson annotation and is set
 * only by the constructor, which accepts null.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

/**
 * 创建文件接口结果
 *
 */
public final class CreateFileResult extends YunBaseResult {

    private FileInfo fileInfo;

    public CreateFileResult(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    @Override
    public String toString() {
        return "CreateFileResult{" +
                "mFileInfo=" + fileInfo +
                '}';
    }
}
