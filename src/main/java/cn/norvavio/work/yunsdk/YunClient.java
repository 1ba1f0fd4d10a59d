/*
 * Implements YunApi by handing each request to one of two back ends built in the constructor
 * around a single shared YunClientConfig: a YunApiClient for GetSessionRequest and a
 * CloudRequestDispatcher for every other request type. Async methods pass the caller's
 * RequestCallback straight through and return the YunTask they get back, without touching the
 * request or the result. Sync methods call the same back-end method with a null callback and
 * return get() on the resulting task, so both forms of an operation share one route. The generic
 * execute method picks a route by testing the request's runtime type and mostly reuses the async
 * methods, so a change to one of those also changes the execute path.
 */
package cn.norvavio.work.yunsdk;

import android.content.Context;

import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.network.AuthHandler;
import cn.norvavio.work.yunsdk.common.auth.Credentials;
import cn.norvavio.work.yunsdk.internal.CloudRequestDispatcher;
import cn.norvavio.work.yunsdk.internal.YunApiClient;
import cn.norvavio.work.yunsdk.internal.YunClientConfig;
import cn.norvavio.work.yunsdk.internal.YunTask;
import cn.norvavio.work.yunsdk.model.auth.GetIdentityRequest;
import cn.norvavio.work.yunsdk.model.auth.GetIdentityResult;
import cn.norvavio.work.yunsdk.model.auth.GetSessionRequest;
import cn.norvavio.work.yunsdk.model.auth.GetSessionResult;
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
import cn.norvavio.work.yunsdk.model.file.SendFileLogRequest;
import cn.norvavio.work.yunsdk.model.file.SendFileLogResult;
import cn.norvavio.work.yunsdk.model.file.UploadFile2KPRequest;
import cn.norvavio.work.yunsdk.model.file.UploadFile2KPResult;
import cn.norvavio.work.yunsdk.model.file.UploadFile2Ks3Request;
import cn.norvavio.work.yunsdk.model.file.UploadFile2Ks3Result;
import cn.norvavio.work.yunsdk.model.file.DeleteFileBatchRequest;
import cn.norvavio.work.yunsdk.model.file.DeleteFileBatchResult;
import cn.norvavio.work.yunsdk.model.file.DeleteGroupFileRequest;
import cn.norvavio.work.yunsdk.model.file.DeleteGroupFileResult;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoResult;
import cn.norvavio.work.yunsdk.model.file.GetFileListRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileListResult;
import cn.norvavio.work.yunsdk.model.file.GetFileMetadataRequest;
import cn.norvavio.work.yunsdk.model.file.GetFilePreviewRequest;
import cn.norvavio.work.yunsdk.model.file.GetFilePreviewResult;
import cn.norvavio.work.yunsdk.model.file.CommitFileInfoRequest;
import cn.norvavio.work.yunsdk.model.file.CommitFileInfoResult;
import cn.norvavio.work.yunsdk.model.file.CopyFileBatchRequest;
import cn.norvavio.work.yunsdk.model.file.CreateEmptyFileRequest;
import cn.norvavio.work.yunsdk.model.file.CreateEmptyFileResult;
import cn.norvavio.work.yunsdk.model.file.CreateFileRequest;
import cn.norvavio.work.yunsdk.model.file.CreateFileResult;
import cn.norvavio.work.yunsdk.model.file.FileResultBase;
import cn.norvavio.work.yunsdk.model.file.RenameRequest;
import cn.norvavio.work.yunsdk.model.file.RenameFileResult;
import cn.norvavio.work.yunsdk.model.file.BatchMoveRequest;
import cn.norvavio.work.yunsdk.model.file.TaskResult;
import cn.norvavio.work.yunsdk.model.file.UploadUrlRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFilesRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFilesResult;
import cn.norvavio.work.yunsdk.model.label.AttachLabelRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFileResult;
import cn.norvavio.work.yunsdk.model.link.DeleteLinkRequest;
import cn.norvavio.work.yunsdk.model.link.DeleteLinkResult;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkRequest;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkResult;
import cn.norvavio.work.yunsdk.model.link.ComponentRequest;
import cn.norvavio.work.yunsdk.model.link.GetLinkInfoResult;
import cn.norvavio.work.yunsdk.model.link.ModifyLinkInfoRequest;
import cn.norvavio.work.yunsdk.model.link.GetShareLinkResult;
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
import cn.norvavio.work.yunsdk.model.upload.UploadImageRequest;
import cn.norvavio.work.yunsdk.model.upload.UploadImageResult;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;
import cn.norvavio.work.yunsdk.model.YunBaseResult;

/**
 * All per-call work happens in the back ends; this class keeps only the two references, which are
 * set once in the constructor and never reassigned afterwards.
 */
public final class YunClient implements YunApi {

    /**
     * Back end for every request type except GetSessionRequest, including the upload, group, link
     * and recycle calls; several of its method names differ from the API method that calls them.
     */
    private CloudRequestDispatcher executor;
    /**
     * Back end used only for GetSessionRequest, by both sendCredentialRequest and
     * sendCredentialRequestSync; it is the only object here that receives the Credentials passed
     * to the constructor.
     */
    private YunApiClient credentialExecutor;

    /**
     * Builds both back ends from one YunClientConfig, so they share the application context, the
     * client settings and the AuthHandler. The context must be non-null because
     * getApplicationContext() is called on it, while authenticator is passed on without any check.
     */
    public YunClient(Context context,
                      Credentials credentialProvider,
                      ClientConfig clientConfig,
                      AuthHandler authenticator) {
        // A missing credential source fails at construction with IllegalArgumentException, before
        // either back end exists, so no half-built client is returned.
        if (credentialProvider == null) {
            throw new IllegalArgumentException("CredentialProvider can't be null.");
        }
        if (clientConfig == null) {
            // A null clientConfig is replaced by ClientConfig.create() rather than rejected, so
            // callers may pass null to get the default settings.
            clientConfig = ClientConfig.create();
        }
        // Only the application context is passed on, not the context given by the caller, so an
        // Activity passed here is not itself handed to the config.
        YunClientConfig yunClientConfig = new YunClientConfig(context.getApplicationContext(), clientConfig, authenticator);
        this.executor = new CloudRequestDispatcher(yunClientConfig);
        // Only this back end receives credentialProvider; the dispatcher built on the line above
        // gets just the shared config.
        this.credentialExecutor = new YunApiClient(credentialProvider, yunClientConfig);
    }

    @Override
    public YunTask<GetIdentityResult> getIdentity(final GetIdentityRequest request,
                                                  final RequestCallback<GetIdentityRequest, GetIdentityResult> handler) {
        // GetIdentityRequest is served by the dispatcher's getSessionInfo. Only GetSessionRequest
        // goes to credentialExecutor, so these two session-related calls take different back ends
        // and any per-back-end behaviour differs between them.
        return executor.getSessionInfo(request, handler);
    }

    //#Api
    public YunTask<GetSessionResult> sendCredentialRequest(final GetSessionRequest request,
                                                          final RequestCallback<GetSessionRequest, GetSessionResult> handler) {
        // The task and callback go straight to and from credentialExecutor. execute routes
        // GetSessionRequest here, and sendCredentialRequestSync calls the same submit with a null
        // callback.
        return credentialExecutor.submit(request, handler);
    }

    /**
     * The executor method each API method calls does not always share its name, but each request
     * type has exactly one executor method. Edit one pairing at a time, and never rename an
     * executor method to suit one caller.
     */
    @Override
    public YunTask<GroupSpaceResult> getGroupSpaceList(GroupSpaceRequest request, RequestCallback<GroupSpaceRequest, GroupSpaceResult> handler) {
        return executor.getGroupSpace(request, handler);
    }

    @Override
    public YunTask<MySpaceResult> getSpaceList(SpaceListRequest request, RequestCallback<SpaceListRequest, MySpaceResult> handler) {
        // Space listing keeps the same name on both sides; its result type is MySpaceResult, which
        // is not named after the request.
        return executor.getSpaceList(request, handler);
    }

    @Override
    public YunTask<CreateCommentResult> createComment(CreateCommentRequest request, RequestCallback<CreateCommentRequest, CreateCommentResult> handler) {
        // Comment creation and listing below each map to an executor method of the same name.
        return executor.createComment(request, handler);
    }

    @Override
    public YunTask<GetCommentsResult> getComments(GetCommentsRequest request, RequestCallback<GetCommentsRequest, GetCommentsResult> handler) {
        return executor.getComments(request, handler);
    }

    @Override
    public YunTask<GetFileEventResult> getFileEvent(GetFileEventRequest request, RequestCallback<GetFileEventRequest, GetFileEventResult> handler) {
        // The executor method here is plural, getFileEvents; execute reaches it through this
        // method as well.
        return executor.getFileEvents(request, handler);
    }

    @Override
    public SendFileLogResult sendFileLog(SendFileLogRequest request) throws ClientException, ServiceException {
        // Sync form: a null callback means nothing is notified, and the result comes from get() on
        // the task. The outcome therefore reaches the caller as a return value, or as an exception
        // thrown by get(), rather than through a callback.
        return executor.sendFileLog(request, null).get();
    }

    @Override
    public YunTask<SendFileLogResult> sendFileLog(SendFileLogRequest request, RequestCallback<SendFileLogRequest, SendFileLogResult> handler) {
        // Two-argument overload. execute resolves to this one because it always passes a callback,
        // even when that callback is null.
        return executor.sendFileLog(request, handler);
    }

    @Override
    public YunTask<TaskResult> copyFileBatch(CopyFileBatchRequest request, RequestCallback<CopyFileBatchRequest, TaskResult> handler) {
        // copyFileBatch returns the same TaskResult type as batchMove but goes through
        // postFileCopy instead.
        return executor.postFileCopy(request, handler);
    }

    @Override
    public YunTask<CreateEmptyFileResult> createEmptyFile(CreateEmptyFileRequest request,
                                                          RequestCallback<CreateEmptyFileRequest, CreateEmptyFileResult> handler) {
        // Empty-file creation and ordinary file creation below use separate request types, result
        // types and executor methods.
        return executor.createEmptyFile(request, handler);
    }

    @Override
    public YunTask<CreateFileResult> createFile(CreateFileRequest request,
                                                RequestCallback<CreateFileRequest, CreateFileResult> handler) {
        return executor.createFile(request, handler);
    }

    @Override
    public YunTask<DeleteFileBatchResult> deleteFileBatch(DeleteFileBatchRequest request,
                                                          final RequestCallback<DeleteFileBatchRequest, DeleteFileBatchResult> handler) {
        // Batch delete maps to postFileDelete, the delete counterpart of the postFileCopy call
        // used by copyFileBatch.
        return executor.postFileDelete(request, handler);
    }

    @Override
    public YunTask<DeleteGroupFileResult> deleteGroupFile(DeleteGroupFileRequest request,
                                                          RequestCallback<DeleteGroupFileRequest, DeleteGroupFileResult> handler) {
        // Group-file deletion has its own request and result types and its own executor method,
        // separate from the batch delete above.
        return executor.deleteGroupFile(request, handler);
    }

    @Override
    public YunTask<GetFileInfoResult> getFileInfo(GetFileInfoRequest request,
                                                  RequestCallback<GetFileInfoRequest, GetFileInfoResult> handler) {
        // File info and the file list below each map to an executor method of the same name.
        return executor.getFileInfo(request, handler);
    }

    @Override
    public YunTask<GetFileListResult> getFileList(GetFileListRequest request,
                                                  RequestCallback<GetFileListRequest, GetFileListResult> handler) {
        return executor.getFileList(request, handler);
    }

    @Override
    public YunTask<GetFileInfoResult> getFileMetadata(GetFileMetadataRequest request,
                                                      RequestCallback<GetFileMetadataRequest, GetFileInfoResult> handler) {
        // Metadata shares GetFileInfoResult with getFileInfo but goes through its own executor
        // method, so a change to that result type affects both calls.
        return executor.getFileMetadata(request, handler);
    }

    @Override
    public YunTask<GetFilePreviewResult> getFilePreview(GetFilePreviewRequest request,
                                                        RequestCallback<GetFilePreviewRequest, GetFilePreviewResult> handler) {
        return executor.getFilePreview(request, handler);
    }

    @Override
    public YunTask<RenameFileResult> renameFile(RenameRequest request,
                                                RequestCallback<RenameRequest, RenameFileResult> handler) {
        // A RenameRequest is served by the executor's renameGroup. execute sends RenameRequest
        // here too, so retargeting this line changes both paths.
        return executor.renameGroup(request, handler);
    }

    @Override
    public YunTask<TaskResult> batchMove(BatchMoveRequest request, RequestCallback<BatchMoveRequest, TaskResult> handler) {
        // batchMove is the only caller of moveFilesToGroup and returns a TaskResult, like
        // copyFileBatch.
        return executor.moveFilesToGroup(request, handler);
    }

    @Override
    public YunTask<LabelFilesResult> labelFiles(LabelFilesRequest request, RequestCallback<LabelFilesRequest, LabelFilesResult> handler) {
        // Label listing maps to getLabelFiles, and attachLabels below maps to the singular
        // attachLabel.
        return executor.getLabelFiles(request, handler);
    }

    @Override
    public YunTask<LabelFileResult> attachLabels(AttachLabelRequest request, RequestCallback<AttachLabelRequest, LabelFileResult> handler) {
        return executor.attachLabel(request, handler);
    }

    @Override
    public YunTask<DeleteLinkResult> deleteFileLink(DeleteLinkRequest request,
                                                RequestCallback<DeleteLinkRequest, DeleteLinkResult> handler) {
        // deleteFileLink maps to executor.deleteLink.
        return executor.deleteLink(request, handler);
    }

    @Override
    public YunTask<GetFileLinkResult> getFileLink(GetFileLinkRequest request,
                                                  RequestCallback<GetFileLinkRequest, GetFileLinkResult> handler) {
        return executor.getFileLink(request, handler);
    }

    @Override
    public YunTask<GetLinkInfoResult> getLinkInfo(ComponentRequest request,
                                                  RequestCallback<ComponentRequest, GetLinkInfoResult> handler) {
        // getLinkInfo takes a ComponentRequest, not a link-specific request type.
        return executor.getLinkInfo(request, handler);
    }

    @Override
    public YunTask<GetShareLinkResult> modifyLinkInfo(ModifyLinkInfoRequest request,
                                                      RequestCallback<ModifyLinkInfoRequest, GetShareLinkResult> handler) {
        // Modifying a link yields GetShareLinkResult rather than a result type named after the
        // modify request.
        return executor.modifyLinkInfo(request, handler);
    }

    @Override
    public YunTask<GetRootPermissionResult> getRootPermission(GetRootPermissionRequest request,
                                                              RequestCallback<GetRootPermissionRequest,
                                                                      GetRootPermissionResult> handler) {
        // The same executor call backs getRootPermissionSync, which passes a null callback.
        return executor.getRootPermission(request, handler);
    }

    @Override
    public YunTask<ClearRecyclesResult> clearRecycles(ClearRecyclesRequest request,
                                                      RequestCallback<ClearRecyclesRequest, ClearRecyclesResult> handler) {
        // The four recycle-bin calls, clear, delete, list and recover, each map to an executor
        // method of the same name.
        return executor.clearRecycles(request, handler);
    }

    @Override
    public YunTask<DeleteRecyclesResult> deleteRecycles(DeleteRecyclesRequest request,
                                                        RequestCallback<DeleteRecyclesRequest, DeleteRecyclesResult> handler) {
        return executor.deleteRecycles(request, handler);
    }

    @Override
    public YunTask<GetRecyclesResult> getRecycles(GetRecyclesRequest request,
                                                  RequestCallback<GetRecyclesRequest, GetRecyclesResult> handler) {
        return executor.getRecycles(request, handler);
    }

    @Override
    public YunTask<RecoverRecyclesResult> recoverRecycles(RecoverRecyclesRequest request,
                                                          RequestCallback<RecoverRecyclesRequest, RecoverRecyclesResult> handler) {
        return executor.recoverRecycles(request, handler);
    }

    @Override
    public YunTask<GetSearchFileResult> getSearchFile(GetSearchFileRequest request,
                                                    RequestCallback<GetSearchFileRequest, GetSearchFileResult> handler) {
        // File search maps to executor.searchFiles.
        return executor.searchFiles(request, handler);
    }

    @Override
    public YunTask<GetGroupByContactResult> getGroupByContact(GetGroupByContactRequest request,
                                                              RequestCallback<GetGroupByContactRequest,
                                                                      GetGroupByContactResult> handler) {
        // The group lookups from here to modifyGroupPush keep the same name on both sides.
        // GetGroupTempRequest has no async wrapper in this class and is reached only through
        // execute or getGroupTempFile.
        return executor.getGroupByContact(request, handler);
    }

    @Override
    public YunTask<GetGroupByGroupResult> getGroupByGroup(GetGroupByGroupRequest request,
                                                          RequestCallback<GetGroupByGroupRequest,
                                                                  GetGroupByGroupResult> handler) {
        return executor.getGroupByGroup(request, handler);
    }

    @Override
    public YunTask<GetGroupPushResult> getGroupPush(GetGroupPushRequest request,
                                                    RequestCallback<GetGroupPushRequest,
                                                            GetGroupPushResult> handler) {
        return executor.getGroupPush(request, handler);
    }

    @Override
    public YunTask<GetGroupsResult> getGroups(GetGroupsRequest request,
                                              RequestCallback<GetGroupsRequest,
                                                      GetGroupsResult> handler) {
        return executor.getGroups(request, handler);
    }

    @Override
    public YunTask<GetSpecialGroupResult> getSpecialGroup(GetSpecialGroupRequest request,
                                                          RequestCallback<GetSpecialGroupRequest,
                                                                  GetSpecialGroupResult> handler) {
        return executor.getSpecialGroup(request, handler);
    }

    @Override
    public YunTask<ModifyGroupPushResult> modifyGroupPush(ModifyGroupPushRequest request,
                                                          RequestCallback<ModifyGroupPushRequest,
                                                                  ModifyGroupPushResult> handler) {
        return executor.modifyGroupPush(request, handler);
    }

    /**
     * The async uploadFile runs the whole three-step UploadFileTask in the background.
     */
    @Override
    public YunTask<UploadFileResult> uploadFile(UploadFileRequest request, RequestCallback<UploadFileRequest, UploadFileResult> handler) {
        // Maps to uploadFileTask. The separate Ks3 upload, commit and upload-URL calls are exposed
        // below only as sync methods, and with a callback only through execute.
        return executor.uploadFileTask(request, handler);
    }

    @Override
    public YunTask<UploadImageResult> uploadImage(UploadImageRequest request, RequestCallback<UploadImageRequest, UploadImageResult> handler) {
        // Maps to uploadImageTask. The image upload-URL and Ks3 image upload calls are likewise
        // reachable only through sync methods and through execute.
        return executor.uploadImageTask(request, handler);
    }

    @Override
    public YunTask<UploadFile2KPResult> uploadFile2KP(UploadFile2KPRequest request, RequestCallback<UploadFile2KPRequest, UploadFile2KPResult> handler) {
        // The async KP upload uses uploadKssFile, the same executor method as the sync overload
        // further down.
        return executor.uploadKssFile(request, handler);
    }

    /**
     * Picks the call for the request's type. The callback's types are those of that call, so the
     * unchecked casts hold.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T1 extends YunBaseRequest, T2 extends YunBaseResult> YunTask<T2> execute(T1 request, RequestCallback<T1, T2> callback) {
        // A raw RequestCallback lets one variable be passed to every typed method without a
        // separate cast in each branch.
        RequestCallback c = callback;
        // A raw YunTask holds whatever each branch returns; it is returned as YunTask<T2> under
        // the suppressed unchecked warning.
        YunTask task;
        // Branches are tested in order and the first instanceof match wins, so a request class
        // that extends another listed type is routed by whichever of the two appears first; a new
        // type that subclasses an existing one must go above it. The six branches that call
        // executor directly cover request types with no async method in this class, and they pass
        // the callback on unchanged.
        if (request instanceof GetIdentityRequest) task = getIdentity((GetIdentityRequest) request, c);
        else if (request instanceof GetSessionRequest) task = sendCredentialRequest((GetSessionRequest) request, c);
        else if (request instanceof GroupSpaceRequest) task = getGroupSpaceList((GroupSpaceRequest) request, c);
        else if (request instanceof SpaceListRequest) task = getSpaceList((SpaceListRequest) request, c);
        else if (request instanceof CreateCommentRequest) task = createComment((CreateCommentRequest) request, c);
        else if (request instanceof GetCommentsRequest) task = getComments((GetCommentsRequest) request, c);
        else if (request instanceof GetFileEventRequest) task = getFileEvent((GetFileEventRequest) request, c);
        else if (request instanceof SendFileLogRequest) task = sendFileLog((SendFileLogRequest) request, c);
        else if (request instanceof CopyFileBatchRequest) task = copyFileBatch((CopyFileBatchRequest) request, c);
        else if (request instanceof CreateEmptyFileRequest) task = createEmptyFile((CreateEmptyFileRequest) request, c);
        else if (request instanceof CreateFileRequest) task = createFile((CreateFileRequest) request, c);
        else if (request instanceof DeleteFileBatchRequest) task = deleteFileBatch((DeleteFileBatchRequest) request, c);
        else if (request instanceof DeleteGroupFileRequest) task = deleteGroupFile((DeleteGroupFileRequest) request, c);
        else if (request instanceof GetFileInfoRequest) task = getFileInfo((GetFileInfoRequest) request, c);
        else if (request instanceof GetFileListRequest) task = getFileList((GetFileListRequest) request, c);
        else if (request instanceof GetFileMetadataRequest) task = getFileMetadata((GetFileMetadataRequest) request, c);
        else if (request instanceof GetFilePreviewRequest) task = getFilePreview((GetFilePreviewRequest) request, c);
        else if (request instanceof RenameRequest) task = renameFile((RenameRequest) request, c);
        else if (request instanceof BatchMoveRequest) task = batchMove((BatchMoveRequest) request, c);
        else if (request instanceof LabelFilesRequest) task = labelFiles((LabelFilesRequest) request, c);
        else if (request instanceof AttachLabelRequest) task = attachLabels((AttachLabelRequest) request, c);
        else if (request instanceof DeleteLinkRequest) task = deleteFileLink((DeleteLinkRequest) request, c);
        else if (request instanceof GetFileLinkRequest) task = getFileLink((GetFileLinkRequest) request, c);
        else if (request instanceof ComponentRequest) task = getLinkInfo((ComponentRequest) request, c);
        else if (request instanceof ModifyLinkInfoRequest) task = modifyLinkInfo((ModifyLinkInfoRequest) request, c);
        else if (request instanceof GetRootPermissionRequest) task = getRootPermission((GetRootPermissionRequest) request, c);
        else if (request instanceof ClearRecyclesRequest) task = clearRecycles((ClearRecyclesRequest) request, c);
        else if (request instanceof DeleteRecyclesRequest) task = deleteRecycles((DeleteRecyclesRequest) request, c);
        else if (request instanceof GetRecyclesRequest) task = getRecycles((GetRecyclesRequest) request, c);
        else if (request instanceof RecoverRecyclesRequest) task = recoverRecycles((RecoverRecyclesRequest) request, c);
        else if (request instanceof GetSearchFileRequest) task = getSearchFile((GetSearchFileRequest) request, c);
        else if (request instanceof GetGroupByContactRequest) task = getGroupByContact((GetGroupByContactRequest) request, c);
        else if (request instanceof GetGroupByGroupRequest) task = getGroupByGroup((GetGroupByGroupRequest) request, c);
        else if (request instanceof GetGroupPushRequest) task = getGroupPush((GetGroupPushRequest) request, c);
        else if (request instanceof GetGroupTempRequest) task = executor.getGroupTemp((GetGroupTempRequest) request, c);
        else if (request instanceof GetGroupsRequest) task = getGroups((GetGroupsRequest) request, c);
        else if (request instanceof GetSpecialGroupRequest) task = getSpecialGroup((GetSpecialGroupRequest) request, c);
        else if (request instanceof ModifyGroupPushRequest) task = modifyGroupPush((ModifyGroupPushRequest) request, c);
        else if (request instanceof UploadFileRequest) task = uploadFile((UploadFileRequest) request, c);
        else if (request instanceof UploadImageRequest) task = uploadImage((UploadImageRequest) request, c);
        else if (request instanceof UploadFile2KPRequest) task = uploadFile2KP((UploadFile2KPRequest) request, c);
        else if (request instanceof UploadFile2Ks3Request) task = executor.uploadFile((UploadFile2Ks3Request) request, c);
        else if (request instanceof CommitFileInfoRequest) task = executor.commitFileInfo((CommitFileInfoRequest) request, c);
        else if (request instanceof UploadUrlRequest) task = executor.getUploadUrl((UploadUrlRequest) request, c);
        else if (request instanceof GetUploadImageUrlRequest) task = executor.getUploadImageUrl((GetUploadImageUrlRequest) request, c);
        else if (request instanceof UploadImage2Ks3Request) task = executor.uploadImage((UploadImage2Ks3Request) request, c);
        else throw new IllegalArgumentException("unsupported request: " + request);
        // This line is reached only when some branch has assigned task. A null request matches no
        // instanceof test, so it falls to the final else and throws IllegalArgumentException with
        // the message "unsupported request: null".
        return task;
    }

    //#Sync
    @Override
    public GetSessionResult sendCredentialRequestSync(final GetSessionRequest request)
            throws ClientException, ServiceException {
        // Uses the same submit as sendCredentialRequest, but with a null callback, and returns the
        // value of get() on the task.
        return credentialExecutor.submit(request, null).get();
    }

    /**
     * The sync KP upload shares uploadKssFile with the async overload; only the null callback and
     * the call to get() differ.
     */
    @Override
    public UploadFile2KPResult uploadFile2KP(UploadFile2KPRequest request) throws ClientException, ServiceException {
        // Upload to the KP target.
        return executor.uploadKssFile(request, null).get();
    }

    /**
     * execute reaches this same executor.uploadFile, passing the caller's callback.
     */
    @Override
    public UploadFile2Ks3Result uploadFile2Ks3(UploadFile2Ks3Request request) throws ClientException, ServiceException {
        // Upload to the Ks3 target. It has no async form in this class.
        return executor.uploadFile(request, null).get();
    }

    @Override
    public CommitFileInfoResult commitFileInfo(CommitFileInfoRequest request) throws ClientException, ServiceException {
        // execute sends a CommitFileInfoRequest to this same executor method, with a callback.
        return executor.commitFileInfo(request, null).get();
    }

    @Override
    public FileResultBase getUploadUrl(UploadUrlRequest request) throws ClientException, ServiceException {
        // Returns the general FileResultBase type rather than a result type specific to the
        // request.
        return executor.getUploadUrl(request, null).get();
    }

    @Override
    public GetRootPermissionResult getRootPermissionSync(GetRootPermissionRequest request) throws ClientException, ServiceException {
        // Same executor call as the async getRootPermission, with a null callback and the value
        // taken from get().
        return executor.getRootPermission(request, null).get();
    }

    /**
     * Returns the value of get() on executor.getGroupTemp; execute reaches the same call with a
     * callback.
     */
    @Override
    public GetGroupTempResult getGroupTempFile(GetGroupTempRequest request) throws ClientException, ServiceException {
        // Temporary-group lookup is sync only.
        return executor.getGroupTemp(request, null).get();
    }

    /**
     * Same executor method that execute uses for a GetUploadImageUrlRequest, here with a null
     * callback.
     */
    @Override
    public GetUploadImageUrlResult getUploadImageUrl(GetUploadImageUrlRequest request) throws ClientException, ServiceException {
        // Requests the image upload URL.
        return executor.getUploadImageUrl(request, null).get();
    }

    /**
     * This is executor.uploadImage, the method execute uses for UploadImage2Ks3Request. It is
     * distinct from uploadImageTask, which the async uploadImage uses.
     */
    @Override
    public UploadImage2Ks3Result uploadImage2Ks3(UploadImage2Ks3Request request) throws ClientException, ServiceException {
        // Final image upload step, sync only.
        return executor.uploadImage(request, null).get();
    }
}
