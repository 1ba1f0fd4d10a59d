/*
 * Callback contract for listing a folder: start, failure with a message, or the items.
 */
package cn.norvavio.cloud.vfs;

import java.util.List;

public interface ListCallback {
	public void onListStarted(String folderId);
	public void onListFailed(String folderId, String errorMessage);
	public void onListSucceeded(String folderId, List<IFileComponent> items);
}
