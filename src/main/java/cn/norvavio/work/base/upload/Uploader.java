/*
 * Static front for an UploadService that the application installs with init; each upload call
 * forwards to that service. The two URL-based calls throw a RuntimeException when init has not
 * run. uploadDefault passes the fixed values 0 and 2 as scopeMask and userId.
 */
package cn.norvavio.work.base.upload;

import android.content.Context;

public class Uploader {


    public static final String TAG = Uploader.class.getSimpleName();

    private static UploadService service;

    /** The application sets the service as it starts its modules. */
    public static void init(UploadService uploadService) {
        service = uploadService;
    }

    public static void upload(Context ctx, String path, String fileName) {
        service.upload(ctx, path, fileName);
    }

    public static void upload(String url, long groupId, UploadService.UploadCallback callback) {
        if (service == null) {
            throw new RuntimeException(TAG + " not init");
        }
        service.upload(url, groupId, callback);
    }

    public static void uploadDefault(String url, long groupId, UploadService.UploadCallback callback) {
        if (service == null) {
            throw new RuntimeException(TAG + " not init");
        }
        service.upload(url, groupId, 0, 2, callback);
    }

}
