/*
 * Runs one image or avatar upload as a Callable in two steps. It first fetches a signed upload
 * form from the service, then posts the local file to the url in that form. Both steps share the
 * RequestContext's cancel handle. Progress is re-reported with the UploadImageRequest as its
 * source, and the outcome goes to the RequestContext's callback as well as back to the caller.
 */
package cn.norvavio.work.yunsdk.model.upload;

import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.YunApi;
import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.network.RequestContext;
import cn.norvavio.work.yunsdk.model.uploadimage.GetUploadImageUrlRequest;
import cn.norvavio.work.yunsdk.model.uploadimage.GetUploadImageUrlResult;
import cn.norvavio.work.yunsdk.model.uploadimage.UploadImage2Ks3Request;
import cn.norvavio.work.yunsdk.model.uploadimage.UploadImage2Ks3Result;

import java.util.concurrent.Callable;

public final class UploadImageTask implements Callable {

    private UploadImageRequest request;
    private RequestContext client;

    public UploadImageTask(RequestContext client, UploadImageRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Unlike the file upload, this does not check that the local file exists and does not check a
     * status field in either reply. It relies on exceptions from the YunApi calls to signal
     * failure.
     */
    public UploadImageResult upload() throws Exception {
        final YunApi api = request.getClient();
        final RequestCallback callback = client.getCallback();
        final ProgressListener progressListener = client.getProgressListener();
        try {
            GetUploadImageUrlRequest getUploadImageUrlRequest = new GetUploadImageUrlRequest(request.isPortrait());
            getUploadImageUrlRequest.setCancellationHandler(client.getCancelHandle());
            GetUploadImageUrlResult getUploadImageUrlResult = api.getUploadImageUrl(getUploadImageUrlRequest);
            // The argument order must match the UploadImage2Ks3Request constructor: url, policy,
            // signature, key, key id, acl, then the local path.
            UploadImage2Ks3Request uploadImage2Ks3Request = new UploadImage2Ks3Request(
                    getUploadImageUrlResult.getUrl(),
                    getUploadImageUrlResult.getPolicy(),
                    getUploadImageUrlResult.getSignature(),
                    getUploadImageUrlResult.getKey(),
                    getUploadImageUrlResult.getKssAccessKeyId(),
                    getUploadImageUrlResult.getAcl(),
                    request.getUploadPath());
            // Forwards the upload's byte counts to the context listener, replacing the source with
            // the original request.
            uploadImage2Ks3Request.setProgressCallback(new ProgressListener<UploadImage2Ks3Request>() {
                @Override
                public void onProgress(UploadImage2Ks3Request uploadImageRequest, long currentSize, long totalSize) {
                    if (progressListener != null) {
                        progressListener.onProgress(request, currentSize, totalSize);
                    }
                }
            });
            uploadImage2Ks3Request.setCancellationHandler(client.getCancelHandle());
            UploadImage2Ks3Result uploadImage2Ks3Result = api.uploadImage2Ks3(uploadImage2Ks3Request);
            // Takes the download url from the first reply, so it is known before the upload
            // finishes but is returned only after it succeeds.
            UploadImageResult uploadImageResult = new UploadImageResult(getUploadImageUrlResult.getDownloadUrl(), uploadImage2Ks3Result);

            // Inside the try, so an exception thrown by onSuccess is also reported to onError and
            // then rethrown.
            if(callback != null)
                callback.onSuccess(request,uploadImageResult);

            return uploadImageResult;
        } catch (Exception e) {
            // Same mapping as the file task: a ClientException goes in the first slot, a
            // ServiceException in the second, and anything else is wrapped in a ClientException.
            // The original exception is rethrown.
            if(e instanceof  ClientException) {
                if (callback != null) {
                    callback.onError(request, (ClientException)e,null);
                }
            }else if(e instanceof ServiceException) {
                if(callback != null)
                    callback.onError(request,null,(ServiceException)e);
            }else if(callback != null) {
                callback.onError(request,new ClientException(e.getMessage(),e),null);
            }
            throw e;
        }
    }

    @Override
    public Object call() throws Exception {
        return upload();
    }
}
