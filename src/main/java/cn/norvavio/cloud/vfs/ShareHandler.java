/*
 * Contract for creating a share for a file in a group and reading back its URL and code. Results
 * arrive through ShareResultCallback.
 */
package cn.norvavio.cloud.vfs;

public interface ShareHandler {
	public void createShare(String compId, String fileGroupId, ShareResultCallback callback);
	public void setShareResultCallback(ShareResultCallback callback);
	public interface ShareResultCallback{
		public void onShareResult(boolean success, String errorMessage);
	}
	public String getShareUrl();
	public String getShareCode();
}
