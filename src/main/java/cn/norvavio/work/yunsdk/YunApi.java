/*
 * Declares the operations a yun server client offers, each paired with its own request and result
 * model types. Callback-style methods take a request and a RequestCallback typed by that request
 * and result, and return a YunTask of the same result type. The other methods return their result
 * directly and declare ClientException and ServiceException. The default methods only route calls:
 * enqueue and send go to the generic execute, createLink goes to getLinkInfo, and two one-argument
 * execute overloads go to getGroupTempFile and getRootPermissionSync.
 */
package cn.norvavio.work.yunsdk;

import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.internal.YunTask;
import cn.norvavio.work.yunsdk.model.auth.GetIdentityRequest;
import cn.norvavio.work.yunsdk.model.auth.GetIdentityResult;
import cn.norvavio.work.yunsdk.model.auth.GetSessionRequest;
import cn.norvavio.work.yunsdk.model.auth.GetSessionResult;
import cn.norvavio.work.yunsdk.model.space.GroupSpaceRequest;
import cn.norvavio.work.yunsdk.model.space.GroupSpaceResult;
import cn.norvavio.work.yunsdk.model.space.MySpaceResult;
import cn.norvavio.work.yunsdk.model.space.SpaceListRequest;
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
import cn.norvavio.work.yunsdk.model.file.FileResultBase;
import cn.norvavio.work.yunsdk.model.label.AttachLabelRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFileResult;
import cn.norvavio.work.yunsdk.model.label.LabelFilesRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFilesResult;
import cn.norvavio.work.yunsdk.model.link.DeleteLinkRequest;
import cn.norvavio.work.yunsdk.model.link.DeleteLinkResult;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkRequest;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkResult;
import cn.norvavio.work.yunsdk.model.link.ComponentRequest;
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
import cn.norvavio.work.yunsdk.model.upload.UploadImageRequest;
import cn.norvavio.work.yunsdk.model.upload.UploadImageResult;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;
import cn.norvavio.work.yunsdk.model.YunBaseResult;

/**
 * yun server api
 */

public interface YunApi {

    /**
     * Sends any request of the types below through the call named for its type, with the
     * callback's types. enqueue, send and createLink are the same call under the callers' names.
     */
    <T1 extends YunBaseRequest, T2 extends YunBaseResult> YunTask<T2> execute(T1 request, RequestCallback<T1, T2> callback);

    /**
     * The callback fixes both type parameters, since Java generics are invariant. The request may
     * be the callback's request type or a subtype, and the returned YunTask carries the callback's
     * result type.
     */
    default <T1 extends YunBaseRequest, T2 extends YunBaseResult> YunTask<T2> enqueue(T1 request, RequestCallback<T1, T2> callback) {
        return execute(request, callback);
    }

    default <T1 extends YunBaseRequest, T2 extends YunBaseResult> YunTask<T2> send(T1 request, RequestCallback<T1, T2> callback) {
        return execute(request, callback);
    }

    /**
     * Uses the same ComponentRequest and callback types as getLinkInfo, so one callback
     * implementation serves both names.
     */
    default YunTask<GetLinkInfoResult> createLink(ComponentRequest request, RequestCallback<ComponentRequest, GetLinkInfoResult> callback) {
        return getLinkInfo(request, callback);
    }

    /**
     * This one-argument overload is told apart from the two-argument generic execute by arity, and
     * it returns the group temp result directly instead of a YunTask.
     */
    default GetGroupTempResult execute(GetGroupTempRequest request) throws ClientException, ServiceException {
        return getGroupTempFile(request);
    }

    /**
     * Same pattern for root permission. The callback-style getRootPermission offers the same
     * result type through a YunTask.
     */
    default GetRootPermissionResult execute(GetRootPermissionRequest request) throws ClientException, ServiceException {
        return getRootPermissionSync(request);
    }

    /**
     * Each callback-style method returns a YunTask typed like its callback's result, so a callback
     * cannot be passed to an operation whose request or result type differs.
     */
    YunTask<GetIdentityResult> getIdentity(GetIdentityRequest request, RequestCallback<GetIdentityRequest, GetIdentityResult> callback);

    YunTask<GroupSpaceResult> getGroupSpaceList(GroupSpaceRequest request, RequestCallback<GroupSpaceRequest, GroupSpaceResult> callback);

    /**
     * Request and result names differ here: a SpaceListRequest yields a MySpaceResult.
     */
    YunTask<MySpaceResult> getSpaceList(SpaceListRequest request, RequestCallback<SpaceListRequest, MySpaceResult> callback);

    YunTask<CreateCommentResult> createComment(CreateCommentRequest request, RequestCallback<CreateCommentRequest, CreateCommentResult> callback);

    YunTask<GetCommentsResult> getComments(GetCommentsRequest request, RequestCallback<GetCommentsRequest, GetCommentsResult> callback);

    YunTask<GetFileEventResult> getFileEvent(GetFileEventRequest request, RequestCallback<GetFileEventRequest, GetFileEventResult> callback);

    YunTask<GetFileListResult> getFileList(GetFileListRequest request, RequestCallback<GetFileListRequest, GetFileListResult> callback);

    /**
     * batchMove and copyFileBatch both report a TaskResult, so result handling can be shared even
     * though their callbacks differ in request type.
     */
    YunTask<TaskResult> batchMove(BatchMoveRequest request, RequestCallback<BatchMoveRequest, TaskResult> callback);

    /**
     * The synchronous sendFileLog further down shares this name and is chosen when only the
     * request is passed.
     */
    YunTask<SendFileLogResult> sendFileLog(SendFileLogRequest request, RequestCallback<SendFileLogRequest, SendFileLogResult> callback);

    YunTask<CreateFileResult> createFile(CreateFileRequest request, RequestCallback<CreateFileRequest, CreateFileResult> callback);

    YunTask<CreateEmptyFileResult> createEmptyFile(CreateEmptyFileRequest request, RequestCallback<CreateEmptyFileRequest, CreateEmptyFileResult> callback);

    YunTask<DeleteFileBatchResult> deleteFileBatch(DeleteFileBatchRequest request, RequestCallback<DeleteFileBatchRequest, DeleteFileBatchResult> callback);

    YunTask<DeleteGroupFileResult> deleteGroupFile(DeleteGroupFileRequest request, RequestCallback<DeleteGroupFileRequest, DeleteGroupFileResult> callback);

    /**
     * getFileInfo and the deprecated getFileMetadata deliver the same GetFileInfoResult, so a
     * caller moving to getFileInfo keeps its result type and changes only the request type.
     */
    YunTask<GetFileInfoResult> getFileInfo(GetFileInfoRequest request, RequestCallback<GetFileInfoRequest, GetFileInfoResult> callback);

    YunTask<GetFilePreviewResult> getFilePreview(GetFilePreviewRequest request, RequestCallback<GetFilePreviewRequest, GetFilePreviewResult> callback);

    /**
     * Although deprecated, it is still an abstract method of the interface, so every
     * implementation must provide it.
     */
    @Deprecated
    YunTask<GetFileInfoResult> getFileMetadata(GetFileMetadataRequest request, RequestCallback<GetFileMetadataRequest, GetFileInfoResult> callback);

    /**
     * A RenameRequest yields a RenameFileResult.
     */
    YunTask<RenameFileResult> renameFile(RenameRequest request, RequestCallback<RenameRequest, RenameFileResult> callback);

    /**
     * Callback-style twin of the one-argument uploadFile2KP below, which returns
     * UploadFile2KPResult directly.
     */
    YunTask<UploadFile2KPResult> uploadFile2KP(UploadFile2KPRequest request, RequestCallback<UploadFile2KPRequest, UploadFile2KPResult> callback);

    YunTask<TaskResult> copyFileBatch(CopyFileBatchRequest request, RequestCallback<CopyFileBatchRequest, TaskResult> callback);

    /**
     * attachLabels returns a LabelFileResult, while labelFiles returns a LabelFilesResult, so
     * their callbacks are not interchangeable.
     */
    YunTask<LabelFileResult> attachLabels(AttachLabelRequest request, RequestCallback<AttachLabelRequest, LabelFileResult> callback);

    YunTask<LabelFilesResult> labelFiles(LabelFilesRequest request, RequestCallback<LabelFilesRequest, LabelFilesResult> callback);

    /**
     * The method name and the request type differ: deleteFileLink takes a DeleteLinkRequest.
     */
    YunTask<DeleteLinkResult> deleteFileLink(DeleteLinkRequest request, RequestCallback<DeleteLinkRequest, DeleteLinkResult> callback);

    YunTask<GetFileLinkResult> getFileLink(GetFileLinkRequest request, RequestCallback<GetFileLinkRequest, GetFileLinkResult> callback);

    /**
     * Link info by a link sid (with its password) or by a file id.
     */
    YunTask<GetLinkInfoResult> getLinkInfo(ComponentRequest request, RequestCallback<ComponentRequest, GetLinkInfoResult> callback);

    /**
     * Modifying a link yields a GetShareLinkResult, not the GetLinkInfoResult that getLinkInfo
     * returns.
     */
    YunTask<GetShareLinkResult> modifyLinkInfo(ModifyLinkInfoRequest request, RequestCallback<ModifyLinkInfoRequest, GetShareLinkResult> callback);

    /**
     * Uses the same request and result types as getRootPermissionSync and the one-argument execute
     * overload.
     */
    YunTask<GetRootPermissionResult> getRootPermission(GetRootPermissionRequest request, RequestCallback<GetRootPermissionRequest, GetRootPermissionResult> callback);

    /**
     * The four recycle operations each have their own request and result pair.
     */
    YunTask<ClearRecyclesResult> clearRecycles(ClearRecyclesRequest request, RequestCallback<ClearRecyclesRequest, ClearRecyclesResult> callback);

    YunTask<DeleteRecyclesResult> deleteRecycles(DeleteRecyclesRequest request, RequestCallback<DeleteRecyclesRequest, DeleteRecyclesResult> callback);

    YunTask<GetRecyclesResult> getRecycles(GetRecyclesRequest request, RequestCallback<GetRecyclesRequest, GetRecyclesResult> callback);

    YunTask<RecoverRecyclesResult> recoverRecycles(RecoverRecyclesRequest request, RequestCallback<RecoverRecyclesRequest, RecoverRecyclesResult> callback);

    YunTask<GetSearchFileResult> getSearchFile(GetSearchFileRequest request, RequestCallback<GetSearchFileRequest, GetSearchFileResult> callback);

    /**
     * The group temp query has no callback-style method here; it is reached only through
     * getGroupTempFile or execute(GetGroupTempRequest).
     */
    YunTask<GetGroupByContactResult> getGroupByContact(GetGroupByContactRequest request, RequestCallback<GetGroupByContactRequest, GetGroupByContactResult> callback);

    YunTask<GetGroupByGroupResult> getGroupByGroup(GetGroupByGroupRequest request, RequestCallback<GetGroupByGroupRequest, GetGroupByGroupResult> callback);

    YunTask<GetGroupPushResult> getGroupPush(GetGroupPushRequest request, RequestCallback<GetGroupPushRequest, GetGroupPushResult> callback);

    YunTask<GetGroupsResult> getGroups(GetGroupsRequest request, RequestCallback<GetGroupsRequest, GetGroupsResult> callback);

    YunTask<GetSpecialGroupResult> getSpecialGroup(GetSpecialGroupRequest request, RequestCallback<GetSpecialGroupRequest, GetSpecialGroupResult> callback);

    YunTask<ModifyGroupPushResult> modifyGroupPush(ModifyGroupPushRequest request, RequestCallback<ModifyGroupPushRequest, ModifyGroupPushResult> callback);

    /**
     * uploadFile and uploadImage take UploadFileRequest and UploadImageRequest, which are separate
     * models from those of the one-argument upload methods below.
     */
    YunTask<UploadFileResult> uploadFile(UploadFileRequest request, RequestCallback<UploadFileRequest, UploadFileResult> callback);

    YunTask<UploadImageResult> uploadImage(UploadImageRequest request, RequestCallback<UploadImageRequest, UploadImageResult> callback);

    /**
     * Returns a GetSessionResult directly; the method name does not follow the request type's
     * name.
     */
    GetSessionResult sendCredentialRequestSync(GetSessionRequest request) throws ClientException, ServiceException;

    UploadFile2KPResult uploadFile2KP(UploadFile2KPRequest request) throws ClientException, ServiceException;

    /**
     * Has its own request and result types, separate from those of uploadFile2KP.
     */
    UploadFile2Ks3Result uploadFile2Ks3(UploadFile2Ks3Request request) throws ClientException, ServiceException;

    CommitFileInfoResult commitFileInfo(CommitFileInfoRequest request) throws ClientException, ServiceException;

    SendFileLogResult sendFileLog(SendFileLogRequest request) throws ClientException, ServiceException;

    /**
     * The result is an UploadUrlKs3Result for the "ks3" store and an UploadUrlKpResult otherwise.
     */
    FileResultBase getUploadUrl(UploadUrlRequest request) throws ClientException, ServiceException;

    /**
     * Also reachable as execute(GetRootPermissionRequest), which delegates here.
     */
    GetRootPermissionResult getRootPermissionSync(GetRootPermissionRequest request) throws ClientException, ServiceException;

    /**
     * Also reachable as execute(GetGroupTempRequest), which delegates here.
     */
    GetGroupTempResult getGroupTempFile(GetGroupTempRequest request) throws ClientException, ServiceException;

    /**
     * Unlike getUploadUrl, this returns one fixed result type, GetUploadImageUrlResult.
     */
    GetUploadImageUrlResult getUploadImageUrl(GetUploadImageUrlRequest request) throws ClientException, ServiceException;

    /**
     * Returns UploadImage2Ks3Result directly and declares the same two exceptions as the other
     * one-argument methods.
     */
    UploadImage2Ks3Result uploadImage2Ks3(UploadImage2Ks3Request request) throws ClientException, ServiceException;

}
