/*
 * Shows one special folder whose children are the files of the first group of type "tmp" among the
 * "special" groups. listFiles starts a chained pair of asynchronous requests: first the group
 * list, then that group's file list. On success it rebuilds the inherited children list with file
 * and folder nodes parented to this folder, sorts it and reports the result.
 */
package cn.norvavio.cloud.vfs;

import cn.norvavio.cloud.CSFileData;
import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.client.CSFileConverter;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.yunsdk.YunApi;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.file.GetFileListRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileListResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupsRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupsResult;

import java.util.List;

/**
 * Lists the files of the "tmp" group among the "special" groups.
 */
public class SpecialFolder extends FolderComponent {

    public SpecialFolder(CSFileData folderInfo) {
        super(folderInfo);
    }

    /**
     * Two steps: fetch the "special" groups, then list the first group whose type is "tmp",
     * compared case-insensitively. When no such group exists, the callback is never called.
     */
    private void fetchTmpFiles(final CloudGroupManager.FileListCallback callback) {
        GetGroupsRequest groupRequest =
                new GetGroupsRequest("", "special", false);
        YunApi apiClient = CloudClient.getApiClient();
        apiClient.execute(groupRequest,
                new RequestCallback<GetGroupsRequest, GetGroupsResult>() {
                    @Override
                    public void onError(GetGroupsRequest groupRequest, ClientException clientException,
                                        ServiceException serviceException) {
                        // Nothing is known about the group yet at this step, so the failure is
                        // reported with an empty group id.
                        if (callback != null) {
                            callback.onError("", new CloudErrorMessage(clientException,
                                    serviceException).getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(GetGroupsRequest GetGroupsRequest, GetGroupsResult getGroupsResult) {
                        for (GroupInfo groupInfo : getGroupsResult.getGroups()) {
                            if ("tmp".equalsIgnoreCase(groupInfo.getType())) {
                                GetFileListRequest filesRequest =
                                        new GetFileListRequest(groupInfo.getId());
                                // Asks for up to 999 entries in a single request; no further pages
                                // are fetched.
                                filesRequest.setCount(999L);
                                YunApi client = CloudClient.getApiClient();
                                client.execute(filesRequest,
                                        new RequestCallback<GetFileListRequest,
                                                GetFileListResult>() {

                                            @Override
                                            public void onError(GetFileListRequest request,
                                                                ClientException clientException, ServiceException serviceException) {
                                                if (callback != null) {
                                                    callback.onError(String.valueOf(request.getGroupId()),
                                                            new CloudErrorMessage(clientException,
                                                                    serviceException).getMessage());
                                                }
                                            }

                                            @Override
                                            public void onSuccess(GetFileListRequest request, GetFileListResult getFileListResult) {
                                                List<CSFileData> list = CSFileConverter.fromFileInfos(getFileListResult.getFiles());
                                                // The group id is passed back as a decimal string,
                                                // and listFiles uses it as the key for the list
                                                // events.
                                                callback.onSuccess(String.valueOf(request.getGroupId()), list);
                                            }
                                        });
                                // Stops after the first match, so at most one file list request is
                                // made even if several groups are "tmp".
                                break;
                            }
                        }
                    }
                });
    }

    @Override
    public List<IFileComponent> listFiles(final ListCallback callback) {
        // fetchTmpFiles never calls onStart, so onListStarted is not reached from this path.
        fetchTmpFiles(new CloudGroupManager.FileListCallback() {
            @Override
            public void onStart(String groupId) {
                if (callback != null) {
                    callback.onListStarted(groupId);
                }
            }

            @Override
            public void onError(String groupId, String errorMsg) {
                if (callback != null) {
                    callback.onListFailed(groupId, errorMsg);
                }
            }

            @Override
            public void onSuccess(String groupId, List<CSFileData> response) {
                // Clearing first makes a repeated listing replace the old children instead of
                // adding duplicates.
                children.clear();
                for (CSFileData info : response) {
                    IFileComponent component;
                    if (info.isFolder()) {
                        component = new FolderComponent(info);
                    } else {
                        component = new FileComponent(info);
                    }
                    // Specify this node as the parent!
                    component.setParent(SpecialFolder.this);
                    // Add to children.
                    SpecialFolder.this.addChild(component);
                }
                // When sort() returns null, the unsorted children are reported instead;
                // listFilesSucceeded is set before the callback runs.
                List<IFileComponent> result = sort();
                listFilesSucceeded = true;
                if (callback != null) {
                    if (result != null) {
                        callback.onListSucceeded(groupId, result);
                    } else {
                        callback.onListSucceeded(groupId, children);
                    }
                }
            }
        });
        // Returns at once, before the requests finish, so the caller gets the children from any
        // earlier listing, which the success path later clears and refills.
        return children;
    }
}
