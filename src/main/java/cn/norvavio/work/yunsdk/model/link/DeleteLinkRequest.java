/*
 * Builds the path for deleting a link. The path uses either the file ID given to the constructor
 * or the sid string.
 */
package cn.norvavio.work.yunsdk.model.link;

import android.text.TextUtils;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class DeleteLinkRequest extends FileRequest {

    private long fileId = -1;

    private String sid;

    public DeleteLinkRequest(long fileId) {
        this.fileId = fileId;
    }

    @Override
    public String getPath() {
        // TextUtils.isEmpty treats null and the empty string alike. With no sid and fileId 42 the
        // path is /api/v3/links/42; otherwise the sid text takes the number's place.
        if (TextUtils.isEmpty(sid)) {
            return String.format(LocaleConstants.usLocale,
                    "/api/v3/links/%d", fileId);
        } else {
            return String.format(LocaleConstants.usLocale,
                    "/api/v3/links/%s", sid);
        }
    }

    @Override
    public String toString() {
        return "DeleteLinkRequest{" +
                "fileId=" + fileId +
                ", sid='" + sid + '\'' +
                '}';
    }
}
