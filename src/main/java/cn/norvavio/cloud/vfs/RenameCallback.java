/*
 * Callback contract for renaming: start, failure with a message, or the new name.
 */
package cn.norvavio.cloud.vfs;

public interface RenameCallback {
	public void onRenameStarted(String fileId);
	public void onRenameFailed(String fileId, String errorMessage);
	public void onRenameSucceeded(String fileId, String newName);
}
