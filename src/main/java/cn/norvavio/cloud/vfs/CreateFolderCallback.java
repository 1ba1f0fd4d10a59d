/*
 * Callback contract for folder creation: start, failure with a message, or the new folder.
 */
package cn.norvavio.cloud.vfs;

public interface CreateFolderCallback {
	public void onCreateStarted(String parentFolderId);
	public void onCreateFailed(String parentFolderId, String errorMessage);
	public void onCreateSucceeded(String parentFolderId, IFileComponent newFolder);
}
