/*
 * Wraps the FileInfo returned by a rename as a YunBaseResult. The value is set once in the
 * constructor and only read afterwards, since there is no setter.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

public final class RenameFileResult extends YunBaseResult {

    private FileInfo fileInfo;

    public RenameFileResult(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    @Override
    public String toString() {
        return "RenameFileResult{" +
                "mFileInfo=" + fileInfo +
                '}';
    }
}
