/*
 * Represents a single recycled entry and turns delete and recover into server recycle requests
 * carrying its own numeric id. Each operation announces start through the callback. On server
 * success it detaches the node from its parent before reporting success. recover also passes the
 * entry's parent id and group to recoverVfsTree.
 */
package cn.norvavio.cloud.vfs;

import cn.norvavio.cloud.CSFileData;
import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.recycle.DeleteRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.DeleteRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.RecoverRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.RecoverRecyclesResult;

/**
 * File component representing a recycled entry that can be restored or deleted.
 */
public class RecycleFileComponent extends FileComponent {
    public RecycleFileComponent(CSFileData data) {
        super(data);
    }

    /**
     * Emptying the bin is handled at the bin level; an individual entry ignores the request and
     * never calls the callback.
     */
    @Override
    public void cleanRecycle(DeleteCallback deleteCallback) {
        // no-op for individual recycle components
    }

    @Override
    public void delete(final DeleteCallback callback) {
        if (callback != null) {
            callback.onDeleteStarted(id);
        }
        // The component id must be a decimal number; otherwise Long.parseLong throws
        // NumberFormatException after onDeleteStarted has already fired, and no request is sent.
        long[] recycleIds = {Long.parseLong(id)};
        DeleteRecyclesRequest request = new DeleteRecyclesRequest(recycleIds);
        CloudClient.getApiClient().execute(request, new RequestCallback<DeleteRecyclesRequest, DeleteRecyclesResult>() {
            @Override
            public void onError(DeleteRecyclesRequest deleteRecyclesRequest, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    callback.onDeleteFailed(id, new CloudErrorMessage(clientException, serviceException).getMessage());
                }
            }

            @Override
            public void onSuccess(DeleteRecyclesRequest deleteRecyclesRequest, DeleteRecyclesResult response) {
                // Detaching from the parent happens before the callback, so a listener that
                // re-reads the bin's children no longer sees this entry.
                IFileComponent parent = getParent();
                if (parent != null) {
                    parent.removeChild(RecycleFileComponent.this);
                }
                if (callback != null) {
                    callback.onDeleteSucceeded(id, null, null);
                }
            }
        });
    }

    @Override
    public void getFilePreViewUrl(RenameCallback renameCallback) {
        // Delegates to the group manager with this entry's id and group, passing true for the
        // manager's flag; the result arrives through renameCallback.
        CloudGroupManager.getInstance().queryFileInfo(id, getGroupId(), true, renameCallback);
    }

    @Override
    public void recover(final DeleteCallback callback) {
        if (callback != null) {
            callback.onDeleteStarted(id);
        }
        long[] recycleIds = {Long.parseLong(id)};
        RecoverRecyclesRequest request = new RecoverRecyclesRequest(recycleIds);
        CloudClient.getApiClient().execute(request, new RequestCallback<RecoverRecyclesRequest, RecoverRecyclesResult>() {
            @Override
            public void onError(RecoverRecyclesRequest recoverRecyclesRequest, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    CloudErrorMessage errorMessage = new CloudErrorMessage(clientException, serviceException);
                    // Restore failures use the display form of the error, while delete uses the
                    // raw message.
                    callback.onDeleteFailed(id, errorMessage.getDisplayMessage());
                }
            }

            @Override
            public void onSuccess(RecoverRecyclesRequest recoverRecyclesRequest, RecoverRecyclesResult response) {
                IFileComponent parent = getParent();
                if (parent != null) {
                    parent.removeChild(RecycleFileComponent.this);
                }
                if (callback != null) {
                    callback.onDeleteSucceeded(id, null, null);
                }
                // Runs after the success callback and also when the callback is null, passing
                // getParentId and the entry's group id to recoverVfsTree.
                recoverVfsTree(getParentId(), getGroupId());
            }
        });
    }
}
