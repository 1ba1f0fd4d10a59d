/*
 * Builds and dispatches the SDK's cloud calls. Each public method turns a request model into a
 * YunRequest with a base URL, sub-path, HTTP verb, and query parameters or body extras. It then
 * adds the shared headers through applyDefaults and wraps the caller's model and optional callback
 * in a RequestContext. A RequestTask pairs that YunRequest with a response parser and the
 * configured retry count and is submitted to an executor; the Future and the context come back
 * together as a YunTask. The only state held is the YunClientConfig given at construction, which
 * supplies the HTTP clients, Android context, retry count and thread pools, while server addresses
 * and app credentials are read from YunPreferences each time a request is built. Uploads use the
 * client from getClient(true) and separate pools, and the two task-based uploads hand the whole
 * job to their own task classes instead of building a YunRequest here.
 */
package cn.norvavio.work.yunsdk.internal;

import android.content.Context;

import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.network.RequestContext;
import cn.norvavio.work.yunsdk.network.RequestTask;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;
import cn.norvavio.work.yunsdk.common.HttpMethod;
import cn.norvavio.work.yunsdk.common.auth.AppCredentials;
import cn.norvavio.work.yunsdk.common.util.RequestParamBuilder;
import cn.norvavio.work.yunsdk.model.auth.GetIdentityRequest;
import cn.norvavio.work.yunsdk.model.auth.GetIdentityResult;
import cn.norvavio.work.yunsdk.model.space.GroupSpaceRequest;
import cn.norvavio.work.yunsdk.model.space.GroupSpaceResult;
import cn.norvavio.work.yunsdk.model.space.SpaceListRequest;
import cn.norvavio.work.yunsdk.model.space.MySpaceResult;
import cn.norvavio.work.yunsdk.model.disk.comment.CreateCommentRequest;
import cn.norvavio.work.yunsdk.model.disk.comment.CreateCommentResult;
import cn.norvavio.work.yunsdk.model.disk.comment.GetCommentsRequest;
import cn.norvavio.work.yunsdk.model.disk.comment.GetCommentsResult;
import cn.norvavio.work.yunsdk.model.disk.event.GetFileEventRequest;
import cn.norvavio.work.yunsdk.model.disk.event.GetFileEventResult;
import cn.norvavio.work.yunsdk.model.file.BatchMoveRequest;
import cn.norvavio.work.yunsdk.model.file.CommitFileInfoRequest;
import cn.norvavio.work.yunsdk.model.file.CommitFileInfoResult;
import cn.norvavio.work.yunsdk.model.file.CopyFileBatchRequest;
import cn.norvavio.work.yunsdk.model.file.CreateEmptyFileRequest;
import cn.norvavio.work.yunsdk.model.file.CreateEmptyFileResult;
import cn.norvavio.work.yunsdk.model.file.CreateFileRequest;
import cn.norvavio.work.yunsdk.model.file.CreateFileResult;
import cn.norvavio.work.yunsdk.model.file.DeleteFileBatchRequest;
import cn.norvavio.work.yunsdk.model.file.DeleteFileBatchResult;
import cn.norvavio.work.yunsdk.model.file.DeleteGroupFileRequest;
import cn.norvavio.work.yunsdk.model.file.DeleteGroupFileResult;
import cn.norvavio.work.yunsdk.model.file.FileResultBase;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoResult;
import cn.norvavio.work.yunsdk.model.file.GetFileListRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileListResult;
import cn.norvavio.work.yunsdk.model.file.GetFileMetadataRequest;
import cn.norvavio.work.yunsdk.model.file.GetFilePreviewRequest;
import cn.norvavio.work.yunsdk.model.file.GetFilePreviewResult;
import cn.norvavio.work.yunsdk.model.file.RenameFileResult;
import cn.norvavio.work.yunsdk.model.file.RenameRequest;
import cn.norvavio.work.yunsdk.model.file.SendFileLogRequest;
import cn.norvavio.work.yunsdk.model.file.SendFileLogResult;
import cn.norvavio.work.yunsdk.model.file.TaskResult;
import cn.norvavio.work.yunsdk.model.file.UploadFile2KPRequest;
import cn.norvavio.work.yunsdk.model.file.UploadFile2KPResult;
import cn.norvavio.work.yunsdk.model.file.UploadFile2Ks3Request;
import cn.norvavio.work.yunsdk.model.file.UploadFile2Ks3Result;
import cn.norvavio.work.yunsdk.model.file.UploadUrlRequest;
import cn.norvavio.work.yunsdk.model.label.AttachLabelRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFileResult;
import cn.norvavio.work.yunsdk.model.label.LabelFilesRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFilesResult;
import cn.norvavio.work.yunsdk.model.link.ComponentRequest;
import cn.norvavio.work.yunsdk.model.link.DeleteLinkRequest;
import cn.norvavio.work.yunsdk.model.link.DeleteLinkResult;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkRequest;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkResult;
import cn.norvavio.work.yunsdk.model.link.GetLinkInfoResult;
import cn.norvavio.work.yunsdk.model.link.GetShareLinkResult;
import cn.norvavio.work.yunsdk.model.link.ModifyLinkInfoRequest;
import cn.norvavio.work.yunsdk.model.rootpermission.GetRootPermissionRequest;
import cn.norvavio.work.yunsdk.model.rootpermission.GetRootPermissionResult;
import cn.norvavio.work.yunsdk.model.recycle.ClearRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.ClearRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.DeleteRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.DeleteRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.GetRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.GetRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.RecoverRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.RecoverRecyclesResult;
import cn.norvavio.work.yunsdk.model.search.GetSearchFileRequest;
import cn.norvavio.work.yunsdk.model.search.GetSearchFileResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupByGroupRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByGroupResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupPushRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupPushResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupTempRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupTempResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupsRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupsResult;
import cn.norvavio.work.yunsdk.model.group.GetSpecialGroupRequest;
import cn.norvavio.work.yunsdk.model.group.GetSpecialGroupResult;
import cn.norvavio.work.yunsdk.model.group.ModifyGroupPushRequest;
import cn.norvavio.work.yunsdk.model.group.ModifyGroupPushResult;
import cn.norvavio.work.yunsdk.model.uploadimage.GetUploadImageUrlRequest;
import cn.norvavio.work.yunsdk.model.uploadimage.GetUploadImageUrlResult;
import cn.norvavio.work.yunsdk.model.uploadimage.UploadImage2Ks3Request;
import cn.norvavio.work.yunsdk.model.uploadimage.UploadImage2Ks3Result;
import cn.norvavio.work.yunsdk.model.upload.UploadFileRequest;
import cn.norvavio.work.yunsdk.model.upload.UploadFileResult;
import cn.norvavio.work.yunsdk.model.upload.UploadFileTask;
import cn.norvavio.work.yunsdk.model.upload.UploadImageRequest;
import cn.norvavio.work.yunsdk.model.upload.UploadImageResult;
import cn.norvavio.work.yunsdk.model.upload.UploadImageTask;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

/**
 * The methods return as soon as their task is submitted and never wait on the network themselves.
 * Results therefore reach callers only through the returned YunTask or through the callback stored
 * in the RequestContext. Every method follows the same order: build the YunRequest, apply defaults
 * and parameters, create the context, pick a parser, submit.
 */
public class CloudRequestDispatcher {
    /**
     * Source of both HTTP clients, the Android context, the retry count and the three executors.
     * Within this class it is assigned only in the constructor, so every call made on one
     * dispatcher draws on the same config object.
     */
    private YunClientConfig environment;

    /**
     * No null check is made here. A null config is accepted and only fails with a
     * NullPointerException at the first call that reaches one of the private getters below, which
     * happens inside every public method.
     */
    public CloudRequestDispatcher(YunClientConfig environment) {
        this.environment = environment;
    }

    /**
     * Reads the access id and secret key from YunPreferences on every call, so a credential change
     * in preferences is seen by the next request built. The credentials and the Android context go
     * to RequestParamBuilder.addCommonHeaders, which fills in the shared headers on the given
     * request. Each method that builds a YunRequest calls this exactly once, after setting the
     * verb and path.
     */
    private void applyDefaults(YunRequest request) {
        AppCredentials appCredentials = new AppCredentials(YunPreferences.getInstance().getAccessId(),
                YunPreferences.getInstance().getSecretKey());
        RequestParamBuilder.addCommonHeaders(request, appCredentials, getContext());
    }

    /**
     * Account calls go to the account server, file and group calls to getApiBaseUrl(); both are
     * read from preferences.
     */
    private String getAccountUrl() {
        // Looked up on each call rather than cached, so getSessionInfo always targets whatever
        // account server preferences hold at build time.
        return YunPreferences.getInstance().getAccountServer();
    }

    /**
     * Client for every non-upload call in this class. It differs from getAuthClient only in the
     * boolean passed to getClient; what that flag changes is decided inside YunClientConfig.
     */
    private OkHttpClient getClient() {
        return environment.getClient(false);
    }

    /**
     * Client given to the three direct uploads (uploadKssFile, uploadFile, uploadImage) and to
     * both task-based uploads. Only the RequestContext receives it; nothing else here calls it.
     */
    private OkHttpClient getAuthClient() {
        return environment.getClient(true);
    }

    private Context getContext() {
        // Used only by applyDefaults, which forwards it to addCommonHeaders; the upload task
        // methods do not call it.
        return environment.getContext();
    }

    /**
     * Retry budget handed to every RequestTask built here. getSessionInfo additionally turns retry
     * off on its YunRequest, so how the two settings combine is decided inside RequestTask, not in
     * this class.
     */
    private int getMaxRetries() {
        return environment.getRetryCount();
    }

    /**
     * Pool returned by getThreadPool. Despite the name it carries every metadata, listing, group
     * and management call in this class, plus getUploadUrl and getUploadImageUrl, not just
     * downloads.
     */
    private ExecutorService getDownloadExecutor() {
        return environment.getThreadPool();
    }

    /**
     * Fixed pool used by uploadKssFile, uploadFile and uploadImage, so these single-request
     * transfers are queued apart from the pool serving the ordinary API calls.
     */
    private ExecutorService getUploadExecutor() {
        return environment.getFixedPool();
    }

    /**
     * Cached pool used only by uploadFileTask and uploadImageTask, which each submit a whole
     * upload task object instead of a single RequestTask.
     */
    private ExecutorService getBackgroundExecutor() {
        return environment.getCachedPool();
    }

    /**
     * The only call sent to the account server instead of the file server. It is also the only one
     * that disables retry and the only one that attaches the session token as a cookie. The result
     * is parsed by AccountBeanParser into a GetIdentityResult.
     */
    public YunTask<GetIdentityResult> getSessionInfo(GetIdentityRequest request, RequestCallback<GetIdentityRequest, GetIdentityResult> callback) {
        YunRequest cloudRequest = new YunRequest();
        // Set on this request alone; every other method keeps whatever retry setting a fresh
        // YunRequest starts with.
        cloudRequest.setRetryEnabled(false);
        // Unlike the file and group calls, the base URL here is not taken from the model at all;
        // it comes from getAccountUrl().
        cloudRequest.setBaseUrl(getAccountUrl());
        cloudRequest.setSubPath(request.getPath());
        cloudRequest.setMethod(HttpMethod.GET);
        // The token is read from SessionStorage at build time, not when the task runs, so a
        // session replaced after this call does not affect the request already built. For a token
        // value t the header becomes cookie: wps_sid=t. It is written before applyDefaults adds
        // the common headers.
        cloudRequest.getHeaders().put("cookie", "wps_sid=" + SessionStorage.getSession().token);
        applyDefaults(cloudRequest);
        RequestContext requestContext = new RequestContext<>(getClient(), request);
        // The callback is optional. With null, the context is created without one and the outcome
        // is available only through the returned YunTask. The same pattern repeats in every method
        // below.
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.AccountBeanParser parser = new ResponseParsers.AccountBeanParser();
        // RequestTask and RequestContext are used as raw types, so the compiler does not check
        // that the parser produces the result type named in the callback signature. Keeping each
        // method's parser matched to its result type is up to this code; a mismatch would only
        // show up at run time.
        RequestTask task = new RequestTask<>(cloudRequest,
                parser, requestContext, getMaxRetries());
        // submit returns a Future straight away. YunTask.of bundles it with the same context that
        // holds the callback, so the Future and the callback both observe the one request.
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Plain GET to the file server. Only the sub-path comes from the model, and no query or body
     * fields are added beyond what applyDefaults writes.
     */
    public YunTask<GroupSpaceResult> getGroupSpace(GroupSpaceRequest request, RequestCallback<GroupSpaceRequest, GroupSpaceResult> callback) {
        YunRequest cloudRequest = new YunRequest();
        cloudRequest.setBaseUrl(request.getBaseUrl());
        // This second setBaseUrl call runs after the one using the model's value, so the file
        // server from preferences is the base URL applied last. The same pair appears in nearly
        // every method below. The direct uploads are the exception and keep the model's own base
        // URL.
        cloudRequest.setBaseUrl(getApiBaseUrl());
        cloudRequest.setSubPath(request.getPath());
        cloudRequest.setMethod(HttpMethod.GET);
        applyDefaults(cloudRequest);
        RequestContext requestContext = new RequestContext<>(getClient(), request);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        // CompanyParser maps the response to GroupSpaceResult. The next method uses the similarly
        // named CompanyBeanParser, so the two are easy to swap by mistake.
        ResponseParsers.CompanyParser parser = new ResponseParsers.CompanyParser();
        RequestTask task = new RequestTask<>(cloudRequest,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Built exactly like getGroupSpace; only the model type, the result type and the parser
     * (CompanyBeanParser) differ.
     */
    public YunTask<MySpaceResult> getSpaceList(SpaceListRequest request, RequestCallback<SpaceListRequest, MySpaceResult> callback) {
        YunRequest cloudRequest = new YunRequest();
        cloudRequest.setBaseUrl(request.getBaseUrl());
        cloudRequest.setBaseUrl(getApiBaseUrl());
        cloudRequest.setSubPath(request.getPath());
        cloudRequest.setMethod(HttpMethod.GET);
        applyDefaults(cloudRequest);
        RequestContext requestContext = new RequestContext<>(getClient(), request);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.CompanyBeanParser parser = new ResponseParsers.CompanyBeanParser();
        RequestTask task = new RequestTask<>(cloudRequest,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * POST whose payload goes into the request extras through putCommentCreateParams.
     * applyDefaults runs first, so headers are set before any body field is written. The response
     * is parsed by CommentResponseParser.
     */
    public YunTask<CreateCommentResult> createComment(CreateCommentRequest groupFileInfoRequest, RequestCallback<CreateCommentRequest, CreateCommentResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setBaseUrl(getApiBaseUrl());
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putCommentCreateParams(groupFileInfoRequest, request.getExtras());
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.CommentResponseParser parser = new ResponseParsers.CommentResponseParser();
        RequestTask task = new RequestTask<>(request, parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * GET counterpart of createComment. Its parameters are written by putCommentsParams into query
     * parameters rather than extras, and the response is parsed by CommentBeanParser.
     */
    public YunTask<GetCommentsResult> getComments(GetCommentsRequest groupFileInfoRequest, RequestCallback<GetCommentsRequest, GetCommentsResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setBaseUrl(getApiBaseUrl());
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putCommentsParams(groupFileInfoRequest, request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.CommentBeanParser parser = new ResponseParsers.CommentBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Pages through file events with the model's offset and count, written as query parameters by
     * putPagingParams. The same helper is used by getLabelFiles and getRecycles, so paging behaves
     * the same in all three.
     */
    public YunTask<GetFileEventResult> getFileEvents(GetFileEventRequest groupFileInfoRequest, RequestCallback<GetFileEventRequest, GetFileEventResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setBaseUrl(getApiBaseUrl());
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        // Offset and count are passed as separate values rather than the whole model, so
        // putPagingParams sees nothing else from the request.
        RequestParamBuilder.putPagingParams(groupFileInfoRequest.getOffset(), groupFileInfoRequest.getCount(), request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.MediaBeanParser parser = new ResponseParsers.MediaBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * POST that records file information on the file server. The body fields come from
     * putFileCreateParams, an optional im_push query flag may be added, and the response is parsed
     * by DocBeanParser.
     */
    public YunTask<CommitFileInfoResult> commitFileInfo(CommitFileInfoRequest groupFileInfoRequest, RequestCallback<CommitFileInfoRequest, CommitFileInfoResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setSubPath(groupFileInfoRequest.getPath());
        // im_push is optional. A negative value leaves the key out entirely, and any value from
        // zero up is sent as its decimal string. For example, -1 sends nothing, 0 sends im_push=0
        // and 1 sends im_push=1.
        if (groupFileInfoRequest.getImPush() >= 0) {
            request.getQueryParams().put("im_push", String.valueOf(groupFileInfoRequest.getImPush()));
        }
        applyDefaults(request);
        // The file fields go into extras after the common headers, while im_push stays a query
        // parameter written before applyDefaults ran.
        RequestParamBuilder.putFileCreateParams(groupFileInfoRequest, request.getExtras());
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.DocBeanParser parser = new ResponseParsers.DocBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * POST carrying the fields from putSendParams in extras. The response goes through
     * ContentDetailParser into a SendFileLogResult.
     */
    public YunTask<SendFileLogResult> sendFileLog(SendFileLogRequest groupFileInfoRequest, RequestCallback<SendFileLogRequest, SendFileLogResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putSendParams(groupFileInfoRequest, request.getExtras());
        request.getHeaders();
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.ContentDetailParser parser = new ResponseParsers.ContentDetailParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Direct upload with one request. The base URL comes from the model and is not replaced by the
     * file server, the host is set to the literal kssfile, and the task runs on the upload pool
     * with the client from getAuthClient.
     */
    public YunTask<UploadFile2KPResult> uploadKssFile(UploadFile2KPRequest uploadFileRequest, RequestCallback<UploadFile2KPRequest, UploadFile2KPResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(uploadFileRequest.getBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setContentType(uploadFileRequest.getFilePath());
        request.setHost("kssfile");
        // setBody receives the model's upload URL. Unlike uploadFile, no upload-policy fields are
        // added to extras here, so the body is whatever setBody and applyDefaults produce.
        RequestParamBuilder.setBody(request, uploadFileRequest.getUploadUrl());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getAuthClient(), uploadFileRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        // A cancel handle is attached only when the model carries an upload task, so
        // setCancelHandle is never called with null from this method.
        if (uploadFileRequest.getUploadTask() != null) {
            requestContext.setCancelHandle(uploadFileRequest.getUploadTask());
        }
        // The progress listener is passed without a null check, unlike the callback and the cancel
        // handle, so a model without a listener hands null to setProgressListener.
        requestContext.setProgressListener(uploadFileRequest.getCallback());
        ResponseParsers.ShareBeanParser parser = new ResponseParsers.ShareBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        // Submitted to getUploadExecutor instead of the pool used for metadata calls, so transfers
        // wait in their own queue.
        return YunTask.of(getUploadExecutor().submit(task), requestContext);
    }

    /**
     * Second direct-upload path. The host is the literal file, the body comes from the model's
     * getUrl(), and putUploadPolicyParams adds the policy fields to extras. Otherwise it is built
     * like uploadKssFile, with the same auth client, optional cancel handle, upload pool and an
     * unguarded progress listener.
     */
    public YunTask<UploadFile2Ks3Result> uploadFile(UploadFile2Ks3Request uploadFileRequest, RequestCallback<UploadFile2Ks3Request, UploadFile2Ks3Result> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(uploadFileRequest.getBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setContentType(uploadFileRequest.getFileName());
        request.setHost("file");
        RequestParamBuilder.setBody(request, uploadFileRequest.getUrl());
        // Policy fields are written before applyDefaults, the reverse of the order used by the
        // comment and file methods; applyDefaults only receives the request and credentials.
        RequestParamBuilder.putUploadPolicyParams(uploadFileRequest, request.getExtras());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getAuthClient(), uploadFileRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        if (uploadFileRequest.getUploadTask() != null) {
            requestContext.setCancelHandle(uploadFileRequest.getUploadTask());
        }
        requestContext.setProgressListener(uploadFileRequest.getProgressListener());
        ResponseParsers.RecordBeanParser parser = new ResponseParsers.RecordBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getUploadExecutor().submit(task), requestContext);
    }

    /**
     * Batch copy whose body is assembled by hand rather than by a RequestParamBuilder helper. Each
     * file id becomes an element of a JSON array under fileids, followed by the target group and
     * target parent ids. For example, ids 7 and 9 with target group 3 and parent 0 give
     * fileids=[7,9], target_groupid=3, target_parentid=0.
     */
    public YunTask<TaskResult> postFileCopy(CopyFileBatchRequest groupFileInfoRequest, RequestCallback<CopyFileBatchRequest, TaskResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setSubPath(groupFileInfoRequest.getPath());
        request.setMethod(HttpMethod.POST);
        JSONArray jsonArray = new JSONArray();
        // The ids keep the order in which getFileIds() iterates them. An empty list yields an
        // empty fileids array rather than leaving the key out.
        for (long fileId : groupFileInfoRequest.getFileIds())
            jsonArray.put(fileId);
        Map<String, Object> extras = request.getExtras();
        extras.put("fileids", jsonArray);
        extras.put("target_groupid", groupFileInfoRequest.getTargetGroupId());
        extras.put("target_parentid", groupFileInfoRequest.getTargetParentId());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        // ContentBeanParser maps the reply to TaskResult, the same parser and result type
        // moveFilesToGroup uses.
        ResponseParsers.ContentBeanParser parser = new ResponseParsers.ContentBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * POST whose fields come from putFolderParams. The response is parsed by
     * FileInfoResponseParser into CreateEmptyFileResult.
     */
    public YunTask<CreateEmptyFileResult> createEmptyFile(CreateEmptyFileRequest groupFileInfoRequest, RequestCallback<CreateEmptyFileRequest, CreateEmptyFileResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setSubPath(groupFileInfoRequest.getPath());
        request.setMethod(HttpMethod.POST);
        applyDefaults(request);
        RequestParamBuilder.putFolderParams(groupFileInfoRequest, request.getExtras());
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.FileInfoResponseParser parser = new ResponseParsers.FileInfoResponseParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * POST whose fields come from putFileUpdateParams. The response goes through
     * FileResponseParser into CreateFileResult.
     */
    public YunTask<CreateFileResult> createFile(CreateFileRequest groupFileInfoRequest, RequestCallback<CreateFileRequest, CreateFileResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putFileUpdateParams(groupFileInfoRequest, request.getExtras());
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.FileResponseParser parser = new ResponseParsers.FileResponseParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Batch delete sent as POST rather than DELETE. The ids are written to extras by
     * putFileIdsParams, the same helper deleteRecycles and recoverRecycles use.
     */
    public YunTask<DeleteFileBatchResult> postFileDelete(DeleteFileBatchRequest groupFileInfoRequest, RequestCallback<DeleteFileBatchRequest, DeleteFileBatchResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setBaseUrl(getApiBaseUrl());
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putFileIdsParams(groupFileInfoRequest.getFileIds(), request.getExtras());
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.ContentItemParser parser = new ResponseParsers.ContentItemParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Uses the DELETE verb and adds no body or query fields of its own, so the target is
     * identified entirely by the model's sub-path.
     */
    public YunTask<DeleteGroupFileResult> deleteGroupFile(DeleteGroupFileRequest groupFileInfoRequest, RequestCallback<DeleteGroupFileRequest, DeleteGroupFileResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.DELETE);
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.FileDetailParser parser = new ResponseParsers.FileDetailParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * GET with nothing beyond the sub-path and the common headers. The response is parsed by
     * FileInfoBeanParser.
     */
    public YunTask<GetFileInfoResult> getFileInfo(GetFileInfoRequest groupFileInfoRequest, RequestCallback<GetFileInfoRequest, GetFileInfoResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.FileInfoBeanParser parser = new ResponseParsers.FileInfoBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * List options from putListParams go into query parameters. The response is parsed by
     * RevisionBeanParser into GetFileListResult.
     */
    public YunTask<GetFileListResult> getFileList(GetFileListRequest groupFileInfoRequest, RequestCallback<GetFileListRequest, GetFileListResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putListParams(groupFileInfoRequest, request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.RevisionBeanParser parser = new ResponseParsers.RevisionBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Returns the same GetFileInfoResult type as getFileInfo but takes its own model and uses
     * FileMetadataResponseParser, so the two results come from different parsing paths.
     */
    public YunTask<GetFileInfoResult> getFileMetadata(GetFileMetadataRequest groupFileInfoRequest, RequestCallback<GetFileMetadataRequest, GetFileInfoResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.FileMetadataResponseParser parser = new ResponseParsers.FileMetadataResponseParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    public YunTask<GetFilePreviewResult> getFilePreview(GetFilePreviewRequest groupFileInfoRequest, RequestCallback<GetFilePreviewRequest, GetFilePreviewResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(groupFileInfoRequest.getPath());
        Map<String, String> queryParams = request.getQueryParams();
        // groupid is sent on every call, as the decimal string of the model's group id, whatever
        // isPreview() returns.
        queryParams.put("groupid", String.valueOf(groupFileInfoRequest.getGroupId()));
        // When isPreview() is true the query also gains recycle=true. When it is false the key is
        // absent rather than sent as false.
        if (groupFileInfoRequest.isPreview()) {
            queryParams.put("recycle", "true");
        }
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        // VersionBeanParser maps the reply to GetFilePreviewResult.
        ResponseParsers.VersionBeanParser parser = new ResponseParsers.VersionBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Asks the file server for upload details. The query comes from putUploadParams, and the
     * response parser depends on the model's store value. The result type is the shared
     * FileResultBase, so callers receive whichever subtype the chosen parser builds.
     */
    public YunTask<FileResultBase> getUploadUrl(UploadUrlRequest uploadUrlRequest, RequestCallback<UploadUrlRequest, FileResultBase> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(uploadUrlRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(uploadUrlRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putUploadParams(uploadUrlRequest, request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), uploadUrlRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        // The model's getCallback() serves as the cancel handle when present. It is a different
        // object from the RequestCallback passed in, which only receives the outcome.
        if (uploadUrlRequest.getCallback() != null) {
            requestContext.setCancelHandle(uploadUrlRequest.getCallback());
        }
        // The store is compared case-insensitively against ks3: ks3, KS3 or Ks3 select
        // TagBeanParser. Any other value, including null, selects TaskBeanParser, since
        // equalsIgnoreCase(null) returns false rather than throwing.
        RequestTask task;
        // the parser depends on the storage backend of the upload
        if ("ks3".equalsIgnoreCase(uploadUrlRequest.getStore())) {
            ResponseParsers.TagBeanParser parser = new ResponseParsers.TagBeanParser();
            task = new RequestTask<>(request,
                    parser, requestContext, getMaxRetries());
        } else {
            ResponseParsers.TaskBeanParser parser = new ResponseParsers.TaskBeanParser();
            task = new RequestTask<>(request,
                    parser, requestContext, getMaxRetries());
        }
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * PUT that sends the new name in extras under fname; nothing else from the model besides its
     * path is sent. The response is parsed by FileDetailResponseParser.
     */
    public YunTask<RenameFileResult> renameGroup(RenameRequest groupFileInfoRequest, RequestCallback<RenameRequest, RenameFileResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.PUT);
        request.setSubPath(groupFileInfoRequest.getPath());
        request.getExtras().put("fname", groupFileInfoRequest.getName());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.FileDetailResponseParser parser = new ResponseParsers.FileDetailResponseParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Builds the same fileids, target_groupid and target_parentid body as postFileCopy and uses
     * the same ContentBeanParser. The two differ only in model type and in the sub-path that model
     * supplies.
     */
    public YunTask<TaskResult> moveFilesToGroup(BatchMoveRequest groupFileInfoRequest, RequestCallback<BatchMoveRequest, TaskResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setSubPath(groupFileInfoRequest.getPath());
        request.setMethod(HttpMethod.POST);
        JSONArray jsonArray = new JSONArray();
        for (long fileId : groupFileInfoRequest.getFileIds())
            jsonArray.put(fileId);
        Map<String, Object> extras = request.getExtras();
        extras.put("fileids", jsonArray);
        extras.put("target_groupid", groupFileInfoRequest.getTargetGroupId());
        extras.put("target_parentid", groupFileInfoRequest.getTargetParentId());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.ContentBeanParser parser = new ResponseParsers.ContentBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Pages through the files carrying a label, using offset and count written to the query by
     * putPagingParams. The response is parsed by ActivityListParser.
     */
    public YunTask<LabelFilesResult> getLabelFiles(LabelFilesRequest groupFileInfoRequest, RequestCallback<LabelFilesRequest, LabelFilesResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(groupFileInfoRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putPagingParams(groupFileInfoRequest.getOffset(), groupFileInfoRequest.getCount(), request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.ActivityListParser activityListParser = new ResponseParsers.ActivityListParser();
        RequestTask task = new RequestTask<>(request,
                activityListParser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    public YunTask<LabelFileResult> attachLabel(AttachLabelRequest groupFileInfoRequest, RequestCallback<AttachLabelRequest, LabelFileResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(groupFileInfoRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        // The flag selects the verb against the same path: true sends PUT and false sends DELETE.
        // groupid goes into extras in both cases, so a DELETE here still carries a body field.
        if (groupFileInfoRequest.getFlag()) {
            request.setMethod(HttpMethod.PUT);
        } else {
            request.setMethod(HttpMethod.DELETE);
        }
        request.setSubPath(groupFileInfoRequest.getPath());
        request.getExtras().put("groupid", groupFileInfoRequest.getGroupId());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), groupFileInfoRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        // ActivityBeanParser handles both verbs, so the result type is the same whichever way the
        // flag is set.
        ResponseParsers.ActivityBeanParser parser = new ResponseParsers.ActivityBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Sent as PUT, not DELETE, with no fields beyond the path and the common headers. The response
     * is parsed by LinkBeanParser.
     */
    public YunTask<DeleteLinkResult> deleteLink(DeleteLinkRequest linkRequest, RequestCallback<DeleteLinkRequest, DeleteLinkResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(linkRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.PUT);
        request.setSubPath(linkRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), linkRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.LinkBeanParser parser = new ResponseParsers.LinkBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * GET whose link options are written to the query by putFileLinkParams. The response is parsed
     * by LinkInfoDetailParser.
     */
    public YunTask<GetFileLinkResult> getFileLink(GetFileLinkRequest linkRequest, RequestCallback<GetFileLinkRequest, GetFileLinkResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(linkRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(linkRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putFileLinkParams(linkRequest, request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), linkRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.LinkInfoDetailParser parser = new ResponseParsers.LinkInfoDetailParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Takes a ComponentRequest. Its share parameters go into the query through putShareParams, and
     * the response is parsed by LinkDetailParser into GetLinkInfoResult.
     */
    public YunTask<GetLinkInfoResult> getLinkInfo(ComponentRequest linkRequest, RequestCallback<ComponentRequest, GetLinkInfoResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(linkRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(linkRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putShareParams(linkRequest, request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), linkRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.LinkDetailParser parser = new ResponseParsers.LinkDetailParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * PUT whose changes are written as query parameters by putPermissionParams, not as body extras
     * like the other PUT calls here. The response is parsed by LinkInfoResponseParser.
     */
    public YunTask<GetShareLinkResult> modifyLinkInfo(ModifyLinkInfoRequest linkRequest, RequestCallback<ModifyLinkInfoRequest, GetShareLinkResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(linkRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.PUT);
        request.setSubPath(linkRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putPermissionParams(linkRequest, request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), linkRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.LinkInfoResponseParser parser = new ResponseParsers.LinkInfoResponseParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * POST listing the model's group ids in extras through putGroupIdsParams. The response is
     * parsed by FolderBeanParser into GetRootPermissionResult.
     */
    public YunTask<GetRootPermissionResult> getRootPermission(GetRootPermissionRequest getRootPermissionRequest, RequestCallback<GetRootPermissionRequest, GetRootPermissionResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(getRootPermissionRequest.getBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setBaseUrl(getApiBaseUrl());
        request.setSubPath(getRootPermissionRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putGroupIdsParams(getRootPermissionRequest.getGroupIds(), request.getExtras());
        RequestContext requestContext = new RequestContext<>(getClient(), getRootPermissionRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.FolderBeanParser parser = new ResponseParsers.FolderBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * DELETE with no body or query fields; the scope of the clear is given only by the sub-path.
     * The response is parsed by ReportParser.
     */
    public YunTask<ClearRecyclesResult> clearRecycles(ClearRecyclesRequest clearRecyclesRequest, RequestCallback<ClearRecyclesRequest, ClearRecyclesResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(clearRecyclesRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.DELETE);
        request.setSubPath(clearRecyclesRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), clearRecyclesRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.ReportParser parser = new ResponseParsers.ReportParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * POST that passes the model's getFiles() list to putFileIdsParams, the same writer
     * postFileDelete uses. The response is parsed by ReportDetailParser.
     */
    public YunTask<DeleteRecyclesResult> deleteRecycles(DeleteRecyclesRequest deleteRecyclesRequest, RequestCallback<DeleteRecyclesRequest, DeleteRecyclesResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(deleteRecyclesRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setSubPath(deleteRecyclesRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putFileIdsParams(deleteRecyclesRequest.getFiles(), request.getExtras());
        RequestContext requestContext = new RequestContext<>(getClient(), deleteRecyclesRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.ReportDetailParser parser = new ResponseParsers.ReportDetailParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Paged GET using putPagingParams, like getFileEvents. The response is parsed by
     * FileListResponseParser.
     */
    public YunTask<GetRecyclesResult> getRecycles(GetRecyclesRequest getRecyclesRequest, RequestCallback<GetRecyclesRequest, GetRecyclesResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(getRecyclesRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(getRecyclesRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putPagingParams(getRecyclesRequest.getOffset(), getRecyclesRequest.getCount(), request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), getRecyclesRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.FileListResponseParser parser = new ResponseParsers.FileListResponseParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * POST with the ids to restore written by putFileIdsParams. The response is parsed by
     * ReportBeanParser.
     */
    public YunTask<RecoverRecyclesResult> recoverRecycles(RecoverRecyclesRequest recoverRecyclesRequest,
                                                                       RequestCallback<RecoverRecyclesRequest, RecoverRecyclesResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(recoverRecyclesRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setSubPath(recoverRecyclesRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putFileIdsParams(recoverRecyclesRequest.getFileIds(), request.getExtras());
        RequestContext requestContext = new RequestContext<>(getClient(), recoverRecyclesRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.ReportBeanParser parser = new ResponseParsers.ReportBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Search criteria from putSearchParams go into the query string. The response is parsed by
     * MemberBeanParser into GetSearchFileResult.
     */
    public YunTask<GetSearchFileResult> searchFiles(GetSearchFileRequest getSearchFileRequest, RequestCallback<GetSearchFileRequest, GetSearchFileResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(getSearchFileRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(getSearchFileRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putSearchParams(getSearchFileRequest, request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), getSearchFileRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.MemberBeanParser parser = new ResponseParsers.MemberBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Plain GET with no fields beyond the path, so the contact is identified only by the sub-path.
     * The response is parsed by GroupMemberParser.
     */
    public YunTask<GetGroupByContactResult> getGroupByContact(GetGroupByContactRequest getGroupByContactRequest,
                                                                       RequestCallback<GetGroupByContactRequest, GetGroupByContactResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(getGroupByContactRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(getGroupByContactRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), getGroupByContactRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.GroupMemberParser parser = new ResponseParsers.GroupMemberParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Same shape as getGroupByContact; only the model, the result type and GroupDetailParser
     * differ.
     */
    public YunTask<GetGroupByGroupResult> getGroupByGroup(GetGroupByGroupRequest getGroupByGroupRequest,
                                                                       RequestCallback<GetGroupByGroupRequest, GetGroupByGroupResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(getGroupByGroupRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(getGroupByGroupRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), getGroupByGroupRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.GroupDetailParser parser = new ResponseParsers.GroupDetailParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Plain GET that reads the push setting. Its counterpart modifyGroupPush writes it with PUT.
     * The response is parsed by GroupBeanParser.
     */
    public YunTask<GetGroupPushResult> getGroupPush(GetGroupPushRequest getGroupPushRequest, RequestCallback<GetGroupPushRequest, GetGroupPushResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(getGroupPushRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(getGroupPushRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), getGroupPushRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.GroupBeanParser parser = new ResponseParsers.GroupBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Plain GET parsed by GroupInfoResponseParser into GetGroupTempResult.
     */
    public YunTask<GetGroupTempResult> getGroupTemp(GetGroupTempRequest getGroupTempRequest, RequestCallback<GetGroupTempRequest, GetGroupTempResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(getGroupTempRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(getGroupTempRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), getGroupTempRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.GroupInfoResponseParser parser = new ResponseParsers.GroupInfoResponseParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * The query is filled by putIgnoreParams from the model. The response is parsed by
     * GroupListBeanParser.
     */
    public YunTask<GetGroupsResult> getGroups(GetGroupsRequest getGroupsRequest,
                                                           RequestCallback<GetGroupsRequest, GetGroupsResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(getGroupsRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(getGroupsRequest.getPath());
        applyDefaults(request);
        RequestParamBuilder.putIgnoreParams(getGroupsRequest, request.getQueryParams());
        RequestContext requestContext = new RequestContext<>(getClient(), getGroupsRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.GroupListBeanParser parser = new ResponseParsers.GroupListBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Plain GET parsed by GroupListParser. Note that it is a different class from the
     * GroupListBeanParser used by getGroups.
     */
    public YunTask<GetSpecialGroupResult> getSpecialGroup(GetSpecialGroupRequest getSpecialGroupRequest,
                                                                       RequestCallback<GetSpecialGroupRequest, GetSpecialGroupResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(getSpecialGroupRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.GET);
        request.setSubPath(getSpecialGroupRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), getSpecialGroupRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.GroupListParser parser = new ResponseParsers.GroupListParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * PUT that changes the push setting read by getGroupPush. The new value travels in extras.
     */
    public YunTask<ModifyGroupPushResult> modifyGroupPush(ModifyGroupPushRequest modifyGroupPushRequest,
                                                                       RequestCallback<ModifyGroupPushRequest, ModifyGroupPushResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(modifyGroupPushRequest.getBaseUrl());
        request.setBaseUrl(getApiBaseUrl());
        request.setMethod(HttpMethod.PUT);
        request.setSubPath(modifyGroupPushRequest.getPath());
        // The boolean is sent as text, so true becomes the string true and false the string false.
        // Compare commitFileInfo, where im_push is a number in the query and may be left out.
        request.getExtras().put("im_push", String.valueOf(modifyGroupPushRequest.isImPush()));
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), modifyGroupPushRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.GroupMemberBeanParser parser = new ResponseParsers.GroupMemberBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * POST with no extras of its own. It runs on the ordinary pool with the plain client, unlike
     * uploadImage. The response is parsed by SpaceBeanParser.
     */
    public YunTask<GetUploadImageUrlResult> getUploadImageUrl(GetUploadImageUrlRequest getUploadImageUrlRequest,
                                                                           RequestCallback<GetUploadImageUrlRequest, GetUploadImageUrlResult> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(getUploadImageUrlRequest.getBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setBaseUrl(getApiBaseUrl());
        request.setSubPath(getUploadImageUrlRequest.getPath());
        applyDefaults(request);
        RequestContext requestContext = new RequestContext<>(getClient(), getUploadImageUrlRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        ResponseParsers.SpaceBeanParser parser = new ResponseParsers.SpaceBeanParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getDownloadExecutor().submit(task), requestContext);
    }

    /**
     * Direct image upload built like uploadFile. The host is the literal file, the body comes from
     * the model's path, the form fields come from putFormUploadParams, and the request runs on the
     * upload pool. It can also drop the credential when the model does not need an access token.
     */
    public YunTask<UploadImage2Ks3Result> uploadImage(UploadImage2Ks3Request uploadImageRequest, RequestCallback<UploadImage2Ks3Request, UploadImage2Ks3Result> callback) {
        YunRequest request = new YunRequest();
        request.setBaseUrl(uploadImageRequest.getBaseUrl());
        request.setMethod(HttpMethod.POST);
        request.setContentType(uploadImageRequest.getUploadImagePath());
        request.setHost("file");
        RequestParamBuilder.setBody(request, uploadImageRequest.getPath());
        RequestParamBuilder.putFormUploadParams(uploadImageRequest, request.getExtras());
        applyDefaults(request);
        // The credential is cleared after applyDefaults, so for a model whose isNeedAccessToken()
        // is false this null is the final credential value the request carries.
        if (!uploadImageRequest.isNeedAccessToken()) {
            request.setCredential(null);
        }
        RequestContext requestContext = new RequestContext<>(getAuthClient(), uploadImageRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        // Attached only when the model supplies a cancellation handler, so setCancelHandle is
        // never given null here.
        if (uploadImageRequest.getCancellationHandler() != null) {
            requestContext.setCancelHandle(uploadImageRequest.getCancellationHandler());
        }
        // As in the other uploads, the listener is passed even if null.
        requestContext.setProgressListener(uploadImageRequest.getProgressCallback());
        ResponseParsers.SpaceParser parser = new ResponseParsers.SpaceParser();
        RequestTask task = new RequestTask<>(request,
                parser, requestContext, getMaxRetries());
        return YunTask.of(getUploadExecutor().submit(task), requestContext);
    }

    /**
     * Hands the whole upload to UploadFileTask instead of building a YunRequest. No base URL,
     * headers or parser are set in this method, and the task runs on the cached background pool
     * with the client from getAuthClient.
     */
    public YunTask<UploadFileResult> uploadFileTask(UploadFileRequest uploadFileRequest,
                                                    RequestCallback<UploadFileRequest, UploadFileResult> callback) {
        RequestContext requestContext =
                new RequestContext<>(getAuthClient(), uploadFileRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        // The progress listener is set before the task is created, so it is already in the context
        // when UploadFileTask receives it.
        requestContext.setProgressListener(uploadFileRequest.getProgressCallback());
        UploadFileTask task = new UploadFileTask(requestContext, uploadFileRequest);
        return YunTask.of(getBackgroundExecutor().submit(task), requestContext);
    }

    /**
     * Task-based image upload, mirroring uploadFileTask. It uses the same auth client, optional
     * callback, unguarded progress listener and background pool, but hands the context to
     * UploadImageTask.
     */
    public YunTask<UploadImageResult> uploadImageTask(UploadImageRequest uploadImageRequest,
                                                      RequestCallback<UploadImageRequest, UploadImageResult> callback) {
        RequestContext requestContext =
                new RequestContext<>(getAuthClient(), uploadImageRequest);
        if (callback != null) {
            requestContext.setCallback(callback);
        }
        requestContext.setProgressListener(uploadImageRequest.getProgressCallback());
        UploadImageTask task = new UploadImageTask(requestContext, uploadImageRequest);
        return YunTask.of(getBackgroundExecutor().submit(task), requestContext);
    }

    /**
     * Protected, so a subclass can point every file and group call at another server in one place.
     * It is read from preferences on each use, so a change there applies to the next request
     * built, while requests already submitted keep their URL.
     */
    protected String getApiBaseUrl() {
        return YunPreferences.getInstance().getFileServer();
    }
}
