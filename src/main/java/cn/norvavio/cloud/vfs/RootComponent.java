/*
 * Acts as the top folder of the all-files view. It loads its entries from the server with
 * GetFileListRequest, converts them to folder and file nodes, and keeps existing nodes when ids
 * repeat. Each list it passes to a ListCallback, or returns from getChildrenList and the two sort
 * methods, gets the registry's current component inserted at index 0, while the children field
 * itself never holds that extra entry. Listing waits for CloudGroupManager's root-ready signal
 * before fetching.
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
import cn.norvavio.work.yunsdk.model.file.GetFileListRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileListResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Root folder that lists the files of the all-files group and prepends the
 * current component to every list it hands out.
 */
public class RootComponent extends FolderComponent {

    public RootComponent(CSFileData data) {
        super(data);
    }

    public RootComponent(String rootId, String rootName) {
        super(rootId, rootName);
    }

    /**
     * Sorts the children by name and merges them with the files being uploaded.
     */
    private List<IFileComponent> applySortType() {
        // Records the chosen order in sortType and reorders children in place, so later reads of
        // children see the name order too.
        sortType = IFileComponent.SortType.ALPHABET;
        Collections.sort(children, new Comparator<IFileComponent>() {
            @Override
            public int compare(IFileComponent lhs, IFileComponent rhs) {
                return compareFoldersFirstByName(lhs, rhs);
            }
        });
        // The merged result may be null; sortByName then falls back to a copy of children.
        return mergeUploadingFiles(uploadingFiles, children);
    }

    /**
     * Requests the remote file list of this root's group.
     *
     * <p>The "rootall" id is first replaced by the group id of the all-files
     * root. The response is converted into {@link CSFileData} entries and passed
     * to the callback.
     */
    private void fetchChildren(final CloudGroupManager.FileListCallback callback) {
        // The rootall placeholder is swapped for the all-files root's group id and written back to
        // id, so the swap happens once and later calls use that id directly.
        if ("rootall".equalsIgnoreCase(id)) {
            IFileComponent allFilesRoot = ComponentRegistry.getInstance().getAllFilesRoot();
            id = allFilesRoot.getGroupId();
        }

        if (callback != null) {
            callback.onStart(id);
        }

        // Parsing happens after onStart, so a non-numeric id throws NumberFormatException from
        // here with the listener left in the started state.
        GetFileListRequest request = new GetFileListRequest(Long.parseLong(id));
        // Asks for at most 999 entries in one call; no further pages are requested.
        request.setCount(999L);
        CloudClient.getApiClient().execute(request, new RequestCallback<GetFileListRequest, GetFileListResult>() {
            @Override
            public void onError(GetFileListRequest fileListRequest, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    callback.onError(id, new CloudErrorMessage(clientException, serviceException).getMessage());
                }
            }

            @Override
            public void onSuccess(GetFileListRequest fileListRequest, GetFileListResult getFileListResult) {
                // Conversion failures are caught and reported through onError with the exception
                // message, so a bad response never reaches onSuccess.
                try {
                    List<CSFileData> originFiles = CSFileConverter.fromFileInfos(getFileListResult.getFiles());
                    if (callback != null) {
                        callback.onSuccess(id, originFiles);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(id, e.getMessage());
                    }
                }
            }
        });
    }

    /** Sorts the live children list by modification time. */
    private List<IFileComponent> sortItemsByModifyTime() {
        // Like the name sort, this rewrites children in place and then passes them with
        // uploadingFiles to mergeUploadingFiles.
        sortType = IFileComponent.SortType.MODIFY_TIME;
        Collections.sort(children, new Comparator<IFileComponent>() {
            @Override
            public int compare(IFileComponent lhs, IFileComponent rhs) {
                return compareFoldersFirstByModifyTime(lhs, rhs);
            }
        });
        return mergeUploadingFiles(uploadingFiles, children);
    }

    /**
     * Returns a copy of the in-memory children with the current component
     * prepended.
     */
    @Override
    public List<IFileComponent> getChildrenList() {
        // The copy keeps callers from altering children; the prepended entry is null until
        // setCurrentComponent is called, because initRoots clears it.
        List<IFileComponent> list = new ArrayList<>(children);
        IFileComponent temp = ComponentRegistry.getInstance().getCurrentComponent();
        list.add(0, temp);
        return list;
    }

    @Override
    public List<IFileComponent> getListFiles(ListCallback listCallback) {
        // Reads the list through the parent implementation with no callback, then copies it so the
        // insertion below leaves that list untouched.
        List<IFileComponent> files = super.getListFiles(null);
        ArrayList<IFileComponent> temp = new ArrayList<IFileComponent>(files);
        IFileComponent sub = ComponentRegistry.getInstance().getCurrentComponent();
        temp.add(0, sub);
        if (listCallback != null) {
            listCallback.onListSucceeded(id, temp);
        }
        // The returned children list does not include the prepended entry; only the callback
        // receives the list with the current component at index 0.
        return children;
    }

    @Override
    public List<IFileComponent> listFiles(final ListCallback listCallback) {
        // The fetch is deferred until the group manager reports the root ready, because
        // fetchChildren may need the all-files root's group id.
        CloudGroupManager.getInstance().runWhenRootReady(
                new Runnable() {
                    @Override
                    public void run() {
                        fetchChildren(
                                new CloudGroupManager.FileListCallback() {
                                    @Override
                                    public void onStart(String id) {
                                        if (listCallback != null) {
                                            listCallback.onListStarted(id);
                                        }
                                    }

                                    @Override
                                    public void onError(String id, String message) {
                                        if (listCallback != null) {
                                            listCallback.onListFailed(id, message);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String id, List<CSFileData> subList) {
                                        ArrayList<IFileComponent> result = new ArrayList<>();
                                        for (CSFileData item : subList) {
                                            IFileComponent component;
                                            if (item.isFolder()) {
                                                component = new FolderComponent(item);
                                            } else {
                                                component = new FileComponent(item);
                                            }
                                            component.setParent(RootComponent.this);
                                            // When a node with this id already exists, it is
                                            // updated in place and reused, so references held
                                            // elsewhere stay valid and the freshly built node is
                                            // dropped.
                                            IFileComponent dup = findChildById(component.getComponentID());
                                            if (null != dup) {
                                                dup.setFileInfo(item);
                                                result.add(dup);
                                            } else {
                                                result.add(component);
                                            }
                                        }

                                        // children is replaced wholesale, so entries the server no
                                        // longer returns disappear even if they were reused
                                        // before.
                                        listFilesSucceeded = true;
                                        children.clear();
                                        children.addAll(result);
                                        List<IFileComponent> sorted = sort();
                                        IFileComponent currentComponent;
                                        if (listCallback != null) {
                                            // Either way the current component is inserted at
                                            // index 0; when sort yields null, a copy of children
                                            // is used instead.
                                            if (null != sorted) {
                                                currentComponent = ComponentRegistry.getInstance().getCurrentComponent();
                                                sorted.add(0, currentComponent);
                                                listCallback.onListSucceeded(id, sorted);
                                            } else {
                                                ArrayList<IFileComponent> temp = new ArrayList<>(children);
                                                currentComponent = ComponentRegistry.getInstance().getCurrentComponent();
                                                temp.add(0, currentComponent);
                                                listCallback.onListSucceeded(id, temp);
                                            }
                                        }
                                    }
                                }
                        );
                    }
                }
        );
        // Returns the children as they are before the fetch completes; callers needing the new
        // listing must use the callback.
        return children;
    }

    @Override
    public List<IFileComponent> sortByModifyTime() {
        List<IFileComponent> items = sortItemsByModifyTime();
        ArrayList<IFileComponent> arrayList;
        if (null == items) {
            // Falls back to a copy of children when the merge returns null; either way the list is
            // new, so inserting the current component does not touch children.
            arrayList = new ArrayList<>(children);
        } else {
            arrayList = new ArrayList<>(items);
        }
        IFileComponent current = ComponentRegistry.getInstance().getCurrentComponent();
        arrayList.add(0, current);
        return arrayList;
    }

    /** Sorts by file name and prepends the current component. */
    @Override
    public List<IFileComponent> sortByName() {
        List<IFileComponent> items = applySortType();
        ArrayList<IFileComponent> arrayList;
        if (null == items) {
            arrayList = new ArrayList<>(children);
        } else {
            arrayList = new ArrayList<>(items);
        }
        IFileComponent current = ComponentRegistry.getInstance().getCurrentComponent();
        arrayList.add(0, current);
        return arrayList;
    }
}
