/*
 * Upload operations by URL and group, with optional scope and user, or by local path;
 * UploadCallback declares no methods.
 */
package cn.norvavio.work.base.upload;

import android.content.Context;

public interface UploadService {


    void upload(String url, long groupId, UploadCallback callback);

    void upload(String url, long groupId, int scopeMask, int userId, UploadCallback callback);


    void upload(Context ctx, String path, String fileName);

    interface UploadCallback {
    }

}
