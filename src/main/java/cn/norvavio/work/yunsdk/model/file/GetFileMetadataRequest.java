/*
 * Asks for one file's metadata by file id alone; fileId 15 gives "/api/files/15/metadata", a path
 * without the "/v3" segment and with no group id.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 获取文件metadata
 *
 */
public final class GetFileMetadataRequest extends FileRequest {

    private long fileId;

    public GetFileMetadataRequest(long fileId) {
        this.fileId = fileId;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/files/%d/metadata", fileId);
    }

    @Override
    public String toString() {
        return "GetFileMetadataRequest{" +
                ", fileId=" + fileId +
                '}';
    }
}
