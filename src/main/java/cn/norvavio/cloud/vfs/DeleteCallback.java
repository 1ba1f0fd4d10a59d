/*
 * Callback contract for deletion: start, failure with a message, or success with two result lists.
 */
package cn.norvavio.cloud.vfs;

import java.util.List;

public interface DeleteCallback {
	public void onDeleteStarted(String folderId);
	public void onDeleteFailed(String folderId, String errorMessage);
	public void onDeleteSucceeded(String folderId, List<IFileComponent> filesDeleted, List<IFileComponent> listFolders);
}
