/*
 * Runs one file upload as a Callable: checks that the local file exists, asks the service for an
 * upload url, sends the bytes, then commits the file info into the target folder. A store of
 * "ks3", in any case, uses a signed form upload committed by the stored file name; any other store
 * uploads to a plain url and commits by sha1 and store id. Progress from either upload is
 * forwarded to the RequestContext's listener, with the UploadFileRequest as its source. Success
 * and failure are reported once to the RequestContext's callback, and failures are also rethrown.
 */
package cn.norvavio.work.yunsdk.model.upload;

import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.YunApi;
import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.network.RequestContext;
import cn.norvavio.work.yunsdk.common.HttpMethod;
import cn.norvavio.work.yunsdk.model.file.CommitFileInfoRequest;
import cn.norvavio.work.yunsdk.model.file.CommitFileInfoResult;
import cn.norvavio.work.yunsdk.model.file.FileResultBase;
import cn.norvavio.work.yunsdk.model.file.UploadFile2KPRequest;
import cn.norvavio.work.yunsdk.model.file.UploadFile2KPResult;
import cn.norvavio.work.yunsdk.model.file.UploadFile2Ks3Request;
import cn.norvavio.work.yunsdk.model.file.UploadFile2Ks3Result;
import cn.norvavio.work.yunsdk.model.file.UploadUrlKpResult;
import cn.norvavio.work.yunsdk.model.file.UploadUrlKs3Result;
import cn.norvavio.work.yunsdk.model.file.UploadUrlRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

/**
 * A raw Callable whose call() returns upload()'s UploadFileResult typed as Object.
 */
public final class UploadFileTask implements Callable {

    private UploadFileRequest request;
    /**
     * Supplies the callback, the progress listener and the cancel handle; the request supplies the
     * parameters and the YunApi client.
     */
    private RequestContext client;

    public UploadFileTask(RequestContext client, UploadFileRequest request) {
        this.client = client;
        this.request = request;
    }

    public UploadFileResult upload() throws Exception {

        final YunApi api = request.getClient();
        RequestCallback callback = client.getCallback();
        final ProgressListener progressListener = client.getProgressListener();
        FileResultBase result;
        UploadFileResult uploadFileResult = null;
        File file = new File(request.getPath());
        // This check sits outside the try, so a missing file reaches only the caller and the
        // callback's onError is not invoked.
        if (!file.exists()) {
            throw new ClientException(new FileNotFoundException());
        }
        try {
            // Read once and used both for the url request and for the commit, so both steps see
            // the same size.
            long size = file.length();
            UploadUrlRequest uploadUrlRequest = new UploadUrlRequest(
                    request.getGroupId(),
                    request.getParentId(),
                    size,
                    request.getName(),
                    HttpMethod.POST.toString(),
                    request.getStore()
            );
            uploadUrlRequest.setCallback(client.getCancelHandle());
            // The reply is cast by store below, to UploadUrlKs3Result for ks3 and
            // UploadUrlKpResult otherwise. A reply of the other type throws ClassCastException,
            // which the catch reports as a wrapped ClientException.
            result = api.getUploadUrl(uploadUrlRequest);
            if ("ks3".equalsIgnoreCase(request.getStore())) {
                // ks3: upload with the signed form data, then commit the stored file name
                UploadUrlKs3Result uploadUrlKs3Result = (UploadUrlKs3Result) result;
                // When the status is not "ok", nothing is uploaded or committed, and the reply is
                // thrown as a service error.
                if ("ok".equalsIgnoreCase(uploadUrlKs3Result.getStatus())) {
                    UploadFile2Ks3Request uploadFile2Ks3Request = new UploadFile2Ks3Request(
                            uploadUrlKs3Result.getUrl(),
                            uploadUrlKs3Result.getPolicy(),
                            uploadUrlKs3Result.getSignature(),
                            uploadUrlKs3Result.getKey(),
                            uploadUrlKs3Result.getAccessKeyId(),
                            uploadUrlKs3Result.getNewFileNameInBody()
                    );
                    // Adapts the ks3 request's progress to the outer listener, replacing the
                    // source with the original UploadFileRequest. progressListener is captured
                    // final so the anonymous class can read it.
                    uploadFile2Ks3Request.setProgressListener(new ProgressListener<UploadFile2Ks3Request>() {
                        @Override
                        public void onProgress(UploadFile2Ks3Request uploadRequest, long currentSize, long totalSize) {
                            if (progressListener != null) {
                                progressListener.onProgress(request, currentSize, totalSize);
                            }
                        }
                    });
                    // The same cancel handle was given to the url request, so one cancel covers
                    // both steps.
                    uploadFile2Ks3Request.setUploadTask(client.getCancelHandle());
                    uploadFile2Ks3Request.setFileName(request.getPath());
                    UploadFile2Ks3Result uploadFile2Ks3Result = api.uploadFile2Ks3(uploadFile2Ks3Request);
                    // Commits by the file name the upload reply reports, not the name in the url
                    // reply.
                    CommitFileInfoRequest commitFileInfoRequest = new CommitFileInfoRequest(
                            request.getGroupId(),
                            request.getParentId(),
                            request.getName(),
                            size,
                            uploadFile2Ks3Result.getNewFileName(),
                            "ks3",
                            request.getHash(),
                            -1
                            );
                    // The overwrite flag becomes imPush: true gives 1 and false gives 0.
                    commitFileInfoRequest.setImPush(request.isOverwrite()?1:0);
                    CommitFileInfoResult commitFileInfoResult = api.commitFileInfo(commitFileInfoRequest);
                    // A result other than "ok", compared ignoring case, becomes a ServiceException
                    // built from the commit reply's status code, message and result string.
                    if(!"ok".equalsIgnoreCase(commitFileInfoResult.getResult())){
                        throw new ServiceException(commitFileInfoResult.getStatusCode(), commitFileInfoResult.getMessage(), null, commitFileInfoResult.getResult(), null);
                    }
                    uploadFileResult = new UploadFileResult(commitFileInfoResult);
                } else {
                    throw new ServiceException(uploadUrlKs3Result.getStatusCode(), uploadUrlKs3Result.getMessage(), null, uploadUrlKs3Result.getStatus(), null);
                }
            } else {
                // other stores: upload to the returned url, then commit by sha1 and store id
                UploadUrlKpResult uploadUrlKpResult = (UploadUrlKpResult) result;
                // Uploads the local file at the request's path to the url from the reply.
                UploadFile2KPRequest uploadFile2KPRequest = new UploadFile2KPRequest(uploadUrlKpResult.getUploadUrl(), request.getPath());
                uploadFile2KPRequest.setCallback(new ProgressListener<UploadFile2KPRequest>() {
                    @Override
                    public void onProgress(UploadFile2KPRequest uploadRequest, long currentSize, long totalSize) {
                        if (progressListener != null) {
                            progressListener.onProgress(request, currentSize, totalSize);
                        }
                    }
                });
                uploadFile2KPRequest.setUploadTask(client.getCancelHandle());
                UploadFile2KPResult uploadFile2KPResult = api.uploadFile2KP(uploadFile2KPRequest);
                // The sha1 from the upload reply identifies the content, and the store id is set
                // on the next line before committing.
                CommitFileInfoRequest commitFileInfoRequest = new CommitFileInfoRequest(
                        request.getGroupId(),
                        request.getParentId(),
                        request.getName(),
                        size,
                        uploadFile2KPResult.getSha1(),
                        request.getHash()
                );
                commitFileInfoRequest.setStoreId(uploadFile2KPResult.getStoreId());
                commitFileInfoRequest.setImPush(request.isOverwrite()?1:0);
                CommitFileInfoResult commitFileInfoResult = api.commitFileInfo(commitFileInfoRequest);
                if(!"ok".equalsIgnoreCase(commitFileInfoResult.getResult())){
                    throw new ServiceException(commitFileInfoResult.getStatusCode(), commitFileInfoResult.getMessage(), null, commitFileInfoResult.getResult(), null);
                }

                uploadFileResult = new UploadFileResult(commitFileInfoResult);
            }
            // Runs inside the try, so an exception thrown by onSuccess is also reported through
            // onError and then rethrown.
            if (callback != null)
                callback.onSuccess(request, uploadFileResult);

        }catch (Exception e){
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
            // Rethrows the original exception, not the wrapper handed to the callback.
            throw e;
        }

        // Each branch that gets here without throwing has set this, so it is never null.
        return uploadFileResult;

    }

    @Override
    public Object call() throws Exception {
        return upload();
    }
}
