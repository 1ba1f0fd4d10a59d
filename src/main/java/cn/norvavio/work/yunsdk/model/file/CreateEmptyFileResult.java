/*
 * Wraps the FileInfo produced by creating an empty file; the field has no Gson annotations and is
 * set only through the constructor, so it is null only if null was passed.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

/**
 * 创建空文件的结果
 *
 */
public final class CreateEmptyFileResult extends YunBaseResult {

    private FileInfo fileInfo;

    public CreateEmptyFileResult(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    @Override
    public String toString() {
        return "CreateEmptyFileResult{" +
                "mFileInfo=" + fileInfo +
                '}';
    }

}
