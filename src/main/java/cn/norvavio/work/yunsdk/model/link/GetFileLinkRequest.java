/*
 * Requests the link of one file at /api/v3/links/{fileId}, with an optional include string passed
 * to the sender through getInclude.
 */
package cn.norvavio.work.yunsdk.model.link;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class GetFileLinkRequest extends FileRequest {

    private long fileId;
    private String include;

    public GetFileLinkRequest(long fileId) {
        // The one-argument form leaves include null, so whatever reads getInclude must handle
        // null.
        this(fileId, null);
    }

    public GetFileLinkRequest(long fileId, String include) {
        this.fileId = fileId;
        this.include = include;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale,
                "/api/v3/links/%d", fileId);
    }

    public String getInclude() {
        return include;
    }

    @Override
    public String toString() {
        return "GetFileLinkRequest{" +
                "fileId=" + fileId +
                ", include='" + include + '\'' +
                '}';
    }
}
