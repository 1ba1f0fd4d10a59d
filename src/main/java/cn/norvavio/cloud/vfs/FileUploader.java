/*
 * Sends one local file to the cloud through the shared API client, and reports progress, failure
 * and the resulting download address to a single optional CloudCallback.
 */
package cn.norvavio.cloud.vfs;

import cn.norvavio.cloud.bridge.CloudCallback;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.upload.UploadImageRequest;
import cn.norvavio.work.yunsdk.model.upload.UploadImageResult;

import java.io.File;

/** Uploads local files to the cloud. */
public class FileUploader {

    /**
     * Uploads without compression; the outcome arrives later through the callback, not as a return
     * value.
     */
    public static void upload(String filePath, CloudCallback callback) {
        startUpload(false, filePath, callback);
    }

    private static void startUpload(boolean enableCompress, String path, final CloudCallback callback) {
        File src = new File(path);
        // Only the last path segment becomes the remote name, e.g. a path ending in /docs/a.png
        // gives a.png; the full path is still passed so the content can be read.
        UploadImageRequest request = new UploadImageRequest(enableCompress, src.getName(), path, CloudClient.getApiClient());
        request.setProgressCallback(new ProgressListener<UploadImageRequest>() {
            @Override
            public void onProgress(UploadImageRequest uploadImageRequest, long currentSize, long totalSize) {
                if (callback != null) {
                    callback.onTransferCheck("upLoad", currentSize, totalSize);
                }
            }
        });
        CloudClient.getApiClient().execute(request, new RequestCallback<UploadImageRequest, UploadImageResult>() {
            @Override
            public void onError(UploadImageRequest uploadImageRequest, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    // The service error's message wins when one is present; otherwise the client
                    // error's message is reported under the fail tag.
                    String message = (null == serviceException) ? clientException.getMessage() : serviceException.getMessage();
                    callback.onMessage("fail", message);
                }
            }

            @Override
            public void onSuccess(UploadImageRequest uploadImageRequest, UploadImageResult uploadImageResult) {
                if (callback != null) {
                    // No component is passed; only the success tag and the download URL from the
                    // result reach the callback.
                    callback.onFileAction(null, "success", uploadImageResult.getDownloadUrl());
                }
            }
        });
    }
}
