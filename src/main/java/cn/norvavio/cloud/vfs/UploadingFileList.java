/*
 * Wraps a folder's live uploading list and child list; only the uploading list can be read back.
 */
package cn.norvavio.cloud.vfs;

import java.util.List;

public class UploadingFileList {
	private List<IFileComponent> uploadingList;
	private List<IFileComponent> childList;
	
	public UploadingFileList(List<IFileComponent> uploadingList, List<IFileComponent> childList) {
		this.uploadingList = uploadingList;
		this.childList = childList;
	}

	public List<IFileComponent> getUploadingList() {
		return this.uploadingList;
	}
}
