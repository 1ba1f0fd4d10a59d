/*
 * Models the recycle bin as a folder whose children are rebuilt from the server's recycle list,
 * with bin-wide operations for emptying, deleting and restoring. listFiles sends
 * GetRecyclesRequest and feeds the converted entries into the callback from createListCallback,
 * which replaces the children with recycle file or folder nodes, sorts them and marks the listing
 * done. cleanRecycle empties the server bin, then calls recoverVfsTree for each child before
 * dropping them locally. delete and recover detach the bin node itself from its parent once the
 * server agrees.
 */
package cn.norvavio.cloud.vfs;

import cn.norvavio.cloud.CSFileData;
import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.client.CSFileConverter;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.recycle.ClearRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.ClearRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.DeleteRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.DeleteRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.GetRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.GetRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.RecoverRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.RecoverRecyclesResult;

import java.util.List;

/**
 * FolderComponent subclass providing helpers for iterating and mutating the
 * recycle bin view.
 */
public class RecycleBinComponent extends FolderComponent {
    public RecycleBinComponent(String cid, String cname) {
        super(cid, cname);
    }

    /** Callback that forwards progress events and populates the tree. */
    protected CloudGroupManager.FileListCallback createListCallback(final ListCallback listCallback) {
        // The children list is cleared only on success, so a start or error event leaves the
        // previous entries in place; a null listCallback still rebuilds the tree.
        return new CloudGroupManager.FileListCallback() {
            @Override
            public void onStart(String contactId) {
                if (listCallback != null) {
                    listCallback.onListStarted(contactId);
                }
            }

            @Override
            public void onError(String contactId, String messageCode) {
                if (listCallback != null) {
                    listCallback.onListFailed(contactId, messageCode);
                }
            }

            @Override
            public void onSuccess(String targetId, List<CSFileData> subList) {
                children.clear();
                for (CSFileData item : subList) {
                    IFileComponent component;
                    // Folder entries get RecycleFolderComponent, which differs only by reporting
                    // itself as a directory, so both kinds share the same restore and delete
                    // requests.
                    if (item.isFolder()) {
                        component = new RecycleFolderComponent(item);
                    } else {
                        component = new RecycleFileComponent(item);
                    }
                    // The parent is set before addChild so each node can later remove itself from
                    // this bin after a successful restore or delete.
                    component.setParent(RecycleBinComponent.this);
                    addChild(component);
                }

                sort();
                listFilesSucceeded = true;
                if (listCallback != null) {
                    // The live children list is passed, not a copy, so the receiver sees later
                    // changes such as another refresh clearing it.
                    listCallback.onListSucceeded(targetId, children);
                }
            }
        };
    }

    @Override
    public void cleanRecycle(final DeleteCallback callback) {
        ClearRecyclesRequest request = new ClearRecyclesRequest();
        CloudClient.getApiClient().execute(request, new RequestCallback<ClearRecyclesRequest, ClearRecyclesResult>() {
            @Override
            public void onError(ClearRecyclesRequest clearRecyclesRequest, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    callback.onDeleteFailed(id, new CloudErrorMessage(clientException, serviceException).getMessage());
                }
            }

            @Override
            public void onSuccess(ClearRecyclesRequest clearRecyclesRequest, ClearRecyclesResult clearRecyclesResult) {
                // This loop must run before removeChildren; after that call the list is empty and
                // no child's id and group would reach recoverVfsTree.
                for (IFileComponent child : children) {
                    recoverVfsTree(child.getComponentID(), child.getGroupId());
                }
                removeChildren();
                if (callback != null) {
                    callback.onDeleteSucceeded(id, null, null);
                }
            }
        });
    }

    @Override
    public void delete(final DeleteCallback callback) {
        // The request is built without any recycle ids; on success this bin node is removed from
        // its parent and its own id is reported.
        long[] recycleIds = new long[0];
        DeleteRecyclesRequest request = new DeleteRecyclesRequest(recycleIds);
        CloudClient.getApiClient().execute(request, new RequestCallback<DeleteRecyclesRequest, DeleteRecyclesResult>() {
            @Override
            public void onError(DeleteRecyclesRequest deleteRecyclesRequest, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    callback.onDeleteFailed(id, new CloudErrorMessage(clientException, serviceException).getMessage());
                }
            }

            @Override
            public void onSuccess(DeleteRecyclesRequest request, DeleteRecyclesResult response) {
                IFileComponent parent = getParent();
                if (parent != null) {
                    parent.removeChild(RecycleBinComponent.this);
                }
                if (callback != null) {
                    callback.onDeleteSucceeded(id, null, null);
                }
            }
        });
    }

    @Override
    public List<IFileComponent> listFiles(ListCallback listCallback) {
        // createListCallback always returns an object, so the response handlers below call it
        // without null checks.
        CloudGroupManager.FileListCallback callback = createListCallback(listCallback);
        GetRecyclesRequest request = new GetRecyclesRequest();
        CloudClient.getApiClient().execute(request, new RequestCallback<GetRecyclesRequest, GetRecyclesResult>() {
            @Override
            public void onError(GetRecyclesRequest getRecyclesRequest, ClientException cex, ServiceException sex) {
                // Errors and results are keyed by this component's id, not by anything in the
                // request.
                callback.onError(getComponentID(), new CloudErrorMessage(cex, sex).getMessage());
            }

            @Override
            public void onSuccess(GetRecyclesRequest getRecyclesRequest, GetRecyclesResult response) {
                List<CSFileData> items = CSFileConverter.fromFileInfos(response.getFileInfos());
                callback.onSuccess(getComponentID(), items);
            }
        });
        // Returns at once with the current, possibly stale, children; the refreshed list only
        // arrives through the callback after the request completes.
        return children;
    }

    @Override
    public void recover(final DeleteCallback callback) {
        long[] recycleIds = new long[0];
        RecoverRecyclesRequest request = new RecoverRecyclesRequest(recycleIds);
        CloudClient.getApiClient().execute(request, new RequestCallback<RecoverRecyclesRequest, RecoverRecyclesResult>() {
            @Override
            public void onError(RecoverRecyclesRequest recoverRecyclesRequest, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    // Unlike delete and cleanRecycle, recover reports the display message of the
                    // error rather than the raw message.
                    callback.onDeleteFailed(id, new CloudErrorMessage(clientException, serviceException).getDisplayMessage());
                }
            }

            @Override
            public void onSuccess(RecoverRecyclesRequest recoverRecyclesRequest, RecoverRecyclesResult response) {
                IFileComponent parent = getParent();
                if (parent != null) {
                    parent.removeChild(RecycleBinComponent.this);
                }
                if (callback != null) {
                    callback.onDeleteSucceeded(id, null, null);
                }
            }
        });
    }
}
