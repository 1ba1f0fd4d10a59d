/*
 * Represents one cloud file as a leaf node in a tree of IFileComponent nodes. It holds metadata
 * copied from a CSFileData and sends delete, rename, star and search requests through the YunApi
 * client, whose asynchronous results come back through the callbacks passed in. Folder operations
 * here do nothing or return null, and the tree is walked upward through parent links to find its
 * top node. Uploads follow a fixed order: createUpLoadFileTask builds one UploadTask and sets
 * WAITTING, then startUpLoadFile launches it. The task's CloudCallback then moves fileUploadStatus
 * through UPLOANDDING to SUCCESS, CANCEL or FAILED and forwards events to the registered
 * CloudOperationListener, sharing the cancelled flag with cancelUpLoad.
 */
package cn.norvavio.cloud.vfs;

import android.util.Log;

import cn.norvavio.cloud.CSFileData;
import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.CloudOperationListener;
import cn.norvavio.cloud.bridge.CloudCallback;
import cn.norvavio.cloud.client.CSFileConverter;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.yunsdk.YunApi;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.internal.YunTask;
import cn.norvavio.work.yunsdk.model.bean.FileAclInfo;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.file.DeleteGroupFileRequest;
import cn.norvavio.work.yunsdk.model.file.DeleteGroupFileResult;
import cn.norvavio.work.yunsdk.model.file.RenameFileResult;
import cn.norvavio.work.yunsdk.model.file.RenameRequest;
import cn.norvavio.work.yunsdk.model.label.AttachLabelRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFileResult;
import cn.norvavio.work.yunsdk.model.search.GetSearchFileRequest;
import cn.norvavio.work.yunsdk.model.search.GetSearchFileResult;
import cn.norvavio.work.yunsdk.model.upload.UploadFileResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合模式
 */

@NeededForReflection
public class FileComponent implements IFileComponent {
    protected String name;
    protected String id;
    protected Long modifyTime;
    /**
     * Stays 1 for nodes built from an id and a name; the CSFileData constructor and setFileInfo
     * overwrite it with the record's value.
     */
    private int permission = 1;
    protected long size = 0;
    protected String user_nickname;
    public String contactid;
    protected boolean isstar = false;
    /**
     * Stays "0" for nodes built from an id and a name; otherwise it is copied from
     * CSFileData.getParentid().
     */
    private String parentid = "0";


    public String contacttype;

    /**
     * When null, getGroupId falls back to id, getFileSize falls back to size, and getUserAcl and
     * getFtype return null.
     */
    private CSFileData fileData = null;

    protected IFileComponent parent = null;
    /**
     * Created on the first getShareComponent call and reused after that, so each node has at most
     * one share helper.
     */
    private ShareHandler myShareComponent = null;
    private String qingUrl = null;

    protected SortType sortType = SortType.MODIFY_TIME;
    /**
     * Read by startUpLoadFile to decide whether the task may run, and written by cancelUpLoad and
     * by the upload task's callbacks.
     */
    protected FileUploadStatus fileUploadStatus = FileUploadStatus.READY;
    /**
     * Set by registerFileUploadCallback; every upload event checks it for null before forwarding,
     * so events with no listener are dropped.
     */
    protected CloudOperationListener qingSDKUploadFileCallback = null;
    protected String user_role;
    protected String fileSignature;

    protected long fver;
    /**
     * Built at most once by createUpLoadFileTask; later calls keep the first task and its
     * arguments.
     */
    private UploadTask upLaodTask = null;

    public int getFileType() {
        return 0;
    }

    @Override
    public boolean isstar() {
        return isstar;
    }

    public void setIsstar(boolean isstar) {
        this.isstar = isstar;
    }

    public void setContactid(String contactid) {

    }

    @Override
    public void setContactType(String contactid) {

    }

    @Override
    public String getContactType() {
        return null;
    }

    @Override
    public String getContactid() {
        return null;
    }

    /**
     * A node built from just an id and a name reports its own id as the group id, which makes a
     * group node answer with its own id.
     */
    @Override
    public String getGroupId() {
        return fileData != null ? fileData.getGroupid() : id;
    }

    /**
     * Copies the record's fields into this node and keeps the record for the getters that read it
     * directly.
     */
    public FileComponent(CSFileData fileInfo) {
        fileData = fileInfo;
        this.id = fileInfo.getFileId();
        this.name = fileInfo.getName();
        this.modifyTime = fileInfo.getModifyTime();
        this.permission = fileInfo.getPermission();
        this.fver = fileInfo.getRevision();
        this.user_nickname = fileInfo.getUserNickname();
        this.user_role = fileInfo.getUserRole();
        this.size = fileInfo.getFileSize();
        this.isstar = fileInfo.isStar();
        this.parentid = fileInfo.getParentid();
    }

    /**
     * All other fields keep their defaults and fileData stays null, so the record-based getters
     * use their fallbacks.
     */
    public FileComponent(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Refreshes the same fields as the CSFileData constructor except user_role, which keeps its
     * earlier value.
     */
    @Override
    public void setFileInfo(CSFileData fileInfo) {
        this.fileData = fileInfo;
        this.id = fileData.getFileId();
        this.name = fileData.getName();
        this.modifyTime = fileData.getModifyTime();
        this.permission = fileData.getPermission();
        this.fver = fileData.getRevision();
        this.user_nickname = fileData.getUserNickname();
        this.size = fileData.getFileSize();
        this.isstar = fileData.isStar();
        this.parentid = fileData.getParentid();
    }

    public CSFileData getFileInfo() {
        return fileData;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    /**
     * The record wins over the field: after setSize(10) on a node whose record says 20, this
     * returns 20 while getSize returns 10.
     */
    @Override
    public long getFileSize() {
        return fileData != null ? fileData.getFileSize() : this.size;
    }

    /**
     * Null unless a record is present and its hasUserAcl flag is set.
     */
    public FileAclInfo getUserAcl() {
        return fileData != null && fileData.hasUserAcl ? fileData.getFileAclInfo() : null;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public IFileComponent setID(String id) {
        this.id = id;
        return this;
    }

    @Override
    public IFileComponent setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String getComponentID() {
        return this.id;
    }

    @Override
    public IFileComponent getParent() {
        return this.parent;
    }

    @Override
    public IFileComponent setParent(IFileComponent c) {
        this.parent = c;
        return this;
    }

    public int getPermission() {
        return this.permission;
    }

    public Long getModifyTime() {
        return this.modifyTime;
    }

    public String getUser_nickname() {
        return this.user_nickname;
    }

    /**
     * Two nodes are equal when both name and component id match; the same id under a different
     * name counts as a different node.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        FileComponent n = (FileComponent) o;
        if (!getName().equals(n.getName())) {
            return false;
        }
        if (!getComponentID().equals(n.getComponentID())) {
            return false;
        }
        return true;
    }

    /**
     * No-op on a file: the argument is not stored and this node is returned unchanged.
     */
    @Override
    public IFileComponent addChild(IFileComponent n) {
        return this;
    }

    @Override
    public IFileComponent removeChild(IFileComponent n) {
        return this;
    }

    @Override
    public void removeChildren() {

    }

    @Override
    public List<IFileComponent> getListFiles(ListCallback callback) {
        return null;
    }

    public List<IFileComponent> listFiles(ListCallback callback) {
        return null;
    }

    /**
     * Does not create anything; it only reports a failure keyed by this node's id and returns this
     * node.
     */
    public IFileComponent createNewFolder(String name, ListCallback callback) {
        if (callback != null) {
            callback.onListFailed(getComponentID(), "Cannot do it on " + "the file！");
        }
        return this;
    }

    // 搜索文件，结果中只保留文件，不含文件夹
    public List<IFileComponent> searchFiles(String keyword, String groupId, long offset, long count,
                                            String fileType, String orderBy, ListCallback callback) {
        // offset and count must fit in an int, since they are narrowed by cast for the request.
        GetSearchFileRequest searchRequest = new GetSearchFileRequest(keyword, (int) offset, (int) count);
        YunApi client = CloudClient.getApiClient();
        client.execute(searchRequest, new RequestCallback<GetSearchFileRequest, GetSearchFileResult>() {
            @Override
            public void onError(GetSearchFileRequest request, ClientException clientException,
                                ServiceException serviceException) {
                if (callback != null) {
                    callback.onListFailed(FileComponent.this.id,
                            new CloudErrorMessage(clientException, serviceException).getMessage());
                }
            }

            @Override
            public void onSuccess(GetSearchFileRequest request, GetSearchFileResult searchResult) {
                // Only non-folder entries are kept, each as a new parentless node, and the list is
                // reported under the search keyword; failures are reported under this node's id
                // instead.
                List<CSFileData> list = CSFileConverter.fromFileInfos(searchResult.getFileInfos());
                List<IFileComponent> components = new ArrayList<>();
                for (CSFileData data : list) {
                    if (!data.isFolder()) {
                        IFileComponent component = new FileComponent(data);
                        component.setParent(null);
                        components.add(component);
                    }
                }
                callback.onListSucceeded(keyword, components);
            }
        });
        // Always returns null, because the results arrive only through the callback.
        return null;
    }

    /**
     * Runs only when a task exists and the status is FAILED or WAITTING, so a failed upload can be
     * restarted. After cancelUpLoad (CANCEL), SUCCESS or during UPLOANDDING, the call does
     * nothing.
     */
    public void startUpLoadFile() {
        if (upLaodTask != null && (getFileUploadStatus() == FileUploadStatus.FAILED || getFileUploadStatus() == FileUploadStatus.WAITTING)) {
            upLaodTask.start();
        }
    }

    /**
     * Walks parent links to the top. For a file under folder A under group node G, it returns G; a
     * node without a parent returns itself.
     */
    public IFileComponent getGroupInfo() {
        IFileComponent groupNode = this;
        IFileComponent parentNode = this.getParent();

        // Find the group info for this node.
        while (parentNode != null) {
            groupNode = parentNode;
            parentNode = parentNode.getParent();
        }
        return groupNode;
    }

    /**
     * Same walk as getGroupInfo, but it starts from null, so a node without a parent returns null
     * instead of itself.
     */
    public IFileComponent getGroupRoot() {
        IFileComponent topLevelGroupFolder = null;
        IFileComponent parentNode = this.getParent();

        // Find the group info for this node.
        while (parentNode != null) {
            topLevelGroupFolder = parentNode;
            parentNode = parentNode.getParent();
        }
        return topLevelGroupFolder;
    }

    /**
     * 返回当前选中文件所在的分组视图
     */
    public int fileInwhichGroup() {
        // Returns 1 when the topmost ancestor equals the all-files root from ComponentRegistry,
        // otherwise 2. A node without a parent compares itself, and equality is by name and id.
        IFileComponent groupInfo = this.getGroupRoot();

        IFileComponent team = groupInfo == null ? this : groupInfo;
        IFileComponent allFiles = ComponentRegistry.getInstance().getAllFilesRoot();
        if (team.equals(allFiles)) {
            return 1;
        } else {
            return 2;
        }

    }

    public void cleanRecycle(DeleteCallback callback) {


    }

    /**
     * 删除文件夹
     */
    public void delete(DeleteCallback callback) {
        // Both the group id and this id must be decimal strings that fit in a long, or
        // Long.parseLong throws NumberFormatException before any request is sent.
        DeleteGroupFileRequest deleteRequest =
                new DeleteGroupFileRequest(Long.parseLong(getGroupId()), Long.parseLong(id));
        YunApi client = CloudClient.getApiClient();
        client.execute(deleteRequest, new RequestCallback<DeleteGroupFileRequest, DeleteGroupFileResult>() {
            @Override
            public void onError(DeleteGroupFileRequest request, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    callback.onDeleteFailed(id,
                            new CloudErrorMessage(clientException, serviceException).getMessage());
                }
            }

            @Override
            public void onSuccess(DeleteGroupFileRequest request, DeleteGroupFileResult result) {
                if (callback != null) {
                    // Only a result of "ok", in any letter case, counts as success. The node is
                    // then detached from its parent and notifyRecycle is called, both only when a
                    // parent exists, before success is reported.
                    if ("ok".equalsIgnoreCase(result.getResult())) {
                        if (FileComponent.this.getParent() != null) {
                            FileComponent.this.getParent().removeChild(FileComponent.this);
                            notifyRecycle();
                        }
                        callback.onDeleteSucceeded(id, null, null);
                    } else {
                        callback.onDeleteFailed(id, "操作失败，请确认文件未被删除并且您拥有该文件权限");
                    }
                }
            }
        });
    }

    public void recover(DeleteCallback callback) {

    }

    public void deleteFiles(IFileComponent[] files, DeleteCallback callback) {
    }

    protected void updateVfsTree(String groupid, String FILEID) {

    }

    protected void recoverVfsTree(String groupid, String FILEID) {

    }

    public void getFilePreViewUrl(RenameCallback callback) {
        // Hands the lookup to CloudGroupManager with this id and group id; the result reaches the
        // caller only through the callback.
        CloudGroupManager.getInstance().queryFileInfo(id, getGroupId(), false, callback);
    }

    @Override
    public void reName(String name, RenameCallback callback) {
        // The start event fires at once, before the ids are parsed, so it is reported even if
        // parsing then throws.
        if (callback != null) {
            callback.onRenameStarted(name);
        }
        RenameRequest renameRequest =
                new RenameRequest(Long.parseLong(getGroupId()),
                        Long.parseLong(this.getComponentID()),
                        name);

        YunApi cloudClient = CloudClient.getApiClient();
        cloudClient.execute(renameRequest, new RequestCallback<RenameRequest, RenameFileResult>() {
            @Override
            public void onError(RenameRequest request, ClientException clientException,
                                ServiceException serviceException) {

                if (callback != null) {
                    callback.onRenameFailed(getComponentID(),
                            new CloudErrorMessage(clientException, serviceException).getMessage());
                }
            }

            @Override
            public void onSuccess(RenameRequest request, RenameFileResult renameResult) {
                // The local name is taken from the file info the server returns, not from the
                // requested name.
                FileComponent.this.name = renameResult.getFileInfo().getFname();
                if (callback != null) {
                    callback.onRenameSucceeded(getComponentID(), FileComponent.this.name);
                }
            }
        });
    }

    /**
     * Shared by star and unstar: it sends this file's id, its group id and the starred flag, and
     * changes local state only on success.
     */
    private void labelFile(final boolean starred, final RenameCallback callback) {
        AttachLabelRequest labelRequest = new AttachLabelRequest(Long.parseLong(id),
                Long.parseLong(getGroupId()), starred);
        YunApi client = CloudClient.getApiClient();
        client.execute(labelRequest, new RequestCallback<AttachLabelRequest, LabelFileResult>() {
            @Override
            public void onError(AttachLabelRequest request, ClientException clientException,
                                ServiceException serviceException) {
                if (callback != null) {
                    // Uses the service error's message when there is one, otherwise the client
                    // error's message.
                    String msg = serviceException == null ?
                            clientException.getMessage() :
                            serviceException.getMessage();
                    callback.onRenameFailed(getComponentID(), msg);
                }
            }

            @Override
            public void onSuccess(AttachLabelRequest request, LabelFileResult labelResult) {
                // The local star flag changes only after the server succeeds, so isstar() keeps
                // its old value on failure; notifyStars runs only when a callback was given.
                setIsstar(starred);
                if (callback != null) {
                    callback.onRenameSucceeded(id, labelResult.getResult());
                    notifyStars();
                }
            }
        });
    }

    protected void notifyStars() {

    }


    @Override
    public void setFileLabel(final int labelValue, final RenameCallback callback) {
        // Always stars the file by passing true to labelFile; cancelFileLabel below passes false.
        labelFile(true, callback);
    }

    @Override
    public void cancelFileLabel(final int labelValue, final RenameCallback callback) {
        labelFile(false, callback);
    }

    @Override
    public String getParentId() {
        return parentid;
    }

    @Override
    public List<IFileComponent> getChildrenList() {
        return null;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    public void setSuccessfullListfilesCalled(boolean called) {
    }

    public boolean successfullListfilesCalled() {
        return false;
    }

    @Override
    public List<IFileComponent> sort() {
        return null;
    }

    public List<IFileComponent> sortByModifyTime() {
        return null;
    }

    public List<IFileComponent> sortByName() {
        return null;
    }

    @Override
    public UploadingFileList getUploaddingFileList() {
        return null;
    }

    public boolean hasUploaddingFiles() {
        return false;
    }


    protected void notifyRecycle() {
    }

    public SortType getSortType() {
        return this.sortType;
    }


    @Override
    public ShareHandler getShareComponent() {
        // The helper is created once and bound to this node.
        if (myShareComponent == null) {
            myShareComponent = new ShareLinkHelper(this);
        }
        return myShareComponent;
    }

    public String getFtype() {
        return fileData != null ? fileData.getFtype() : null;
    }


    /**
     * 取消Upload的任务.
     */
    public void cancelUpLoad() {
        // The status becomes CANCEL even if no upload has started, and startUpLoadFile refuses to
        // start from CANCEL. For a running task, the call is cancelled and the shared flag is set,
        // so the next transfer check returns false.
        setFileUploadStatus(FileUploadStatus.CANCEL);
        if (upLaodTask != null && upLaodTask.uploadCall != null) {
            upLaodTask.uploadCall.cancel();
            upLaodTask.cancelled = true;
        }
    }

    public IFileComponent addToUpLoadFileTaskList(String userid) {
        return null;
    }


    public void createUpLoadFileTask(String sourceFilePath, String fileName,
                                     String gid, String parentID, List<IFileComponent> list) {
        // The list passed here is kept by the task, and this node removes itself from it when the
        // upload succeeds.
        if (upLaodTask == null) {
            upLaodTask = new UploadTask(sourceFilePath, fileName, gid, parentID, list);
            setFileUploadStatus(FileUploadStatus.WAITTING);
        }
    }

    /**
     * Holds the upload's arguments until start(); uploadCall stays null until then, which is why
     * cancelUpLoad checks it.
     */
    class UploadTask {
        String localPath;
        String targetName;
        String groupId;
        String parentId;
        YunTask<UploadFileResult> uploadCall = null;
        boolean cancelled = false;
        List<IFileComponent> pendingFiles;

        /**
         * @param sourceFilePath 上传文件本地路径
         * @param fileName       上传文件的名字
         * @param gid            文件要上传到的分组ID
         * @param parentID       文件要上传到指定目录的parentid
         */
        public UploadTask(String sourceFilePath, String fileName, String gid, String parentID, List<IFileComponent> list) {
            localPath = sourceFilePath;
            targetName = fileName;
            groupId = gid;
            parentId = parentID;
            pendingFiles = list;
        }

        void start() {
            // The returned task is stored so cancelUpLoad can cancel the running transfer.
            uploadCall = CloudGroupManager.getInstance().uploadFile(true, localPath, targetName, groupId, parentId, new CloudCallback() {


                @Override
                public boolean onTransferCheck(String taskId, long uploadedBytes, long fileSize) {
                    // Each progress check marks the status UPLOANDDING, forwards the byte counts,
                    // and returns false once cancelled is set.
                    setFileUploadStatus(FileUploadStatus.UPLOANDDING);
                    if (getFileUploadCallback() != null) {
                        getFileUploadCallback().onProgress(taskId, uploadedBytes, fileSize);
                    }

                    return !cancelled;
                }

                @Override
                public void onFileAction(FileInfo fileInfo, String taskId, String resultcode) {
                    // On success this node leaves the pending list given at creation. It is not
                    // removed from the parent's uploading list, which only the cancel and failure
                    // paths clear.
                    setFileUploadStatus(FileUploadStatus.SUCCESS);
                    pendingFiles.remove(FileComponent.this);
                    UploadNotifyManager.getInstance().addSuccessFile(getParent(), targetName);
                    if (getFileUploadCallback() != null) {
                        getFileUploadCallback().onResult(taskId, resultcode);
                    }
                    Log.i("qingSDK", "upLoadFileSimple:  onSuccess");
                    // The new file's group id comes from the server's FileInfo; it is sent
                    // together with the task id and the all-files root's group id.
                    CloudGroupManager.getInstance().addUsersToGroup(String.valueOf(fileInfo.getGroupid()),
                            taskId, new String[]{ComponentRegistry.getInstance().getAllFilesRoot().getGroupId()});
                }

                @Override
                public void onMessage(String taskId, String message) {
                    // Every message overwrites the flag: only "cancel" sets it, and any other
                    // message clears it and takes the failure path.
                    upLaodTask.cancelled = "cancel".equals(message); //message为"cancel"时表示上传任务已取消
                    if (upLaodTask.cancelled) {
                        setFileUploadStatus(FileUploadStatus.CANCEL);
                        removeFromUploadingList();
                        if (getFileUploadCallback() != null) {
                            getFileUploadCallback().onResult(taskId, "取消成功");
                        }
                        Log.i("qingSDK", "upLoadFileSimple:  " + "取消成功");
                    } else {
                        // A failure is recorded under the parent for notification and takes the
                        // node out of the uploading list, which leaves the task ready to be
                        // restarted by startUpLoadFile.
                        setFileUploadStatus(FileUploadStatus.FAILED);
                        UploadNotifyManager.getInstance().addFailedFile(getParent(), targetName);
                        removeFromUploadingList();
                        if (getFileUploadCallback() != null) {
                            getFileUploadCallback().onError(taskId, message);
                        }
                    }
                }

                // Does nothing for a parentless node; otherwise it removes this node from the
                // parent's uploading list.
                private void removeFromUploadingList() {
                    //从文件上传列表移除
                    IFileComponent parentFile = getParent();
                    if (parentFile != null) {
                        parentFile.getUploaddingFileList().getUploadingList().remove(FileComponent.this);
                    }
                }
            });
        }
    }

    public String getFileSignature() {
        return fileSignature;
    }

    public IFileComponent setFileSignature(String fileSignature) {
        this.fileSignature = fileSignature;
        return this;
    }

    public FileUploadStatus getFileUploadStatus() {
        return fileUploadStatus;
    }

    public void setFileUploadStatus(FileUploadStatus fileUploadStatus) {
        this.fileUploadStatus = fileUploadStatus;
    }

    public void registerFileUploadCallback(CloudOperationListener callback) {
        this.qingSDKUploadFileCallback = callback;
    }

    /**
     * After this, upload events still update the status but are no longer forwarded to any
     * listener.
     */
    public void unRegisterFileUploadCallback() {
        qingSDKUploadFileCallback = null;
    }

    public CloudOperationListener getFileUploadCallback() {
        return qingSDKUploadFileCallback;
    }

    /**
     * Reads only from the record, so it needs a node built from CSFileData or given one through
     * setFileInfo.
     */
    public String getPath() {
        return fileData.getPath();
    }

    public long getFver() {
        return fver;
    }

    public String getUser_role() {
        return user_role;
    }

}
