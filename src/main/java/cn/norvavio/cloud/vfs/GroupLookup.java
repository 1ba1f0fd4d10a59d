/*
 * Resolves a contact (id plus type), or a group id, to a file component and reports it through
 * CreateFolderCallback. The contact lookup first scans the cached children of the registry's
 * my-groups root, and falls back to CloudGroupManager's remote refresh when no cached entry is
 * returned early. The group-id lookup goes straight to the manager.
 */
package cn.norvavio.cloud.vfs;

import android.text.TextUtils;

import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;

import java.util.Iterator;
import java.util.List;

/** Helper that resolves contacts to their corresponding groups. */
public class GroupLookup {
    /** Resolves a group implementation given the backend identifier. */
    public static void getGroupInfoById(String groupId, final CreateFolderCallback callback) {
        // The returned list is not examined: success depends only on targetId being non-empty, and
        // the component handed back is a new FileComponent built from that id with the placeholder
        // name no init.
        CloudGroupManager.getInstance().getGroupRootInfo(groupId, new ListCallback() {
            @Override
            public void onListStarted(String targetId) {
            }

            @Override
            public void onListFailed(String targetId, String errorMessage) {
                callback.onCreateFailed(targetId, errorMessage);
            }

            @Override
            public void onListSucceeded(String targetId, List<IFileComponent> list) {
                if (!TextUtils.isEmpty(targetId)) {
                    FileComponent result = new FileComponent(targetId, "no init");
                    callback.onCreateSucceeded(targetId, result);
                } else {
                    callback.onCreateFailed(targetId, "Eventually it was not found!");
                }
            }
        });
    }

    /** Reverse lookup from contact metadata to the folder node. */
    public static void findGroupByContact(final String targetId, final String targetType, final CreateFolderCallback callback) {
        // onCreateStarted fires before both the cache scan and any network call, so a caller sees
        // started even when the cache answers synchronously.
        if (callback != null) {
            callback.onCreateStarted(targetId);
        }
        LogHelper.logDebug(FliedDef.NORMAL, "getGroupInfoBytargetId start find cache");

        for (IFileComponent item : ComponentRegistry.getInstance().getMyGroupsRoot().getListFiles(null)) {
            // The callback check sits inside the match test, so with a null callback a cached
            // match does not return early and the method goes on to the remote refresh.
            if (item.getContactid().equals(targetId) && item.getContactType().equals(targetType) && callback != null) {
                callback.onCreateSucceeded(targetId, item);
                return;
            }
        }

        LogHelper.logDebug(FliedDef.NORMAL, "end find cache");

        CloudGroupManager.getInstance().refreshFileList(targetId, new ListCallback() {
            @Override
            public void onListStarted(String resultId) {
            }

            @Override
            public void onListSucceeded(String resultId, List<IFileComponent> list) {
                // The first child whose contact id and type both equal the requested ones is
                // taken; later matches are ignored.
                boolean groupFound = false;
                IFileComponent foundGroup = null;
                if (list != null) {
                    Iterator<IFileComponent> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        IFileComponent child = iterator.next();
                        if (child.getContactid().equals(targetId) && child.getContactType().equals(targetType)) {
                            foundGroup = child;
                            groupFound = true;
                            break;
                        }
                    }
                }

                if (null != callback) {
                    if (groupFound && foundGroup != null) {
                        if (callback != null) {
                            callback.onCreateSucceeded(targetId, foundGroup);
                        }
                    } else {
                        callback.onCreateFailed(targetId, "Eventually it was not found!");
                    }
                }
            }

            @Override
            public void onListFailed(String resultId, String errorMessage) {
                if (callback != null) {
                    // The originally requested targetId is reported rather than the id the manager
                    // echoes back, the same as on the success path.
                    callback.onCreateFailed(targetId, errorMessage);
                }
            }
        });
    }
}
