/*
 * A folder node for a contact that carries the contact id and type from its file data and lists
 * its children by parent id alone, with no group id in the request. listFiles hands fetchChildren
 * a callback; when the server answers, each entry becomes a FolderComponent or FileComponent,
 * existing children with the same id are reused, the children list is replaced and sorted, and the
 * ListCallback hears the result.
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
import java.util.List;

public class ContactFolderComponent extends FolderComponent {

	/**
	 * The contact fields are copied after super(fileData), so the inherited setup is done before
	 * they are set.
	 */
	public ContactFolderComponent(CSFileData fileData) {
		super(fileData);
		
		this.contactid = fileData.contactid;
		this.contacttype = fileData.contacttype;
	}
	
	private IFileComponent cachedParent = null;

	@Override
	public String getContactType() {
		return this.contacttype;
	}

	@Override
	public String getContactid() {
		return this.contactid;
	}

	@Override
	public void setContactType(String contactType) {
		this.contacttype = contactType;
	}

	@Override
	public void setContactid(String contactId) {
		
	}

	@Override
	public int getFileType() {
		return 5;
	}

	@Override
	public void reName(String newName, RenameCallback callback) {
		
	}

	/**
	 * The return value is the children list as it stands when the call is made. It is refilled
	 * only later, when the request succeeds, so callers should use the ListCallback result.
	 */
	@Override
	public List<IFileComponent> listFiles(final ListCallback callback) {
		CloudGroupManager.FileListCallback fileListCallback = new CloudGroupManager.FileListCallback() {
			
			@Override
			public void onSuccess(String folderId, List<CSFileData> fileList) {
				List<IFileComponent> l = new ArrayList<IFileComponent>();
				for (CSFileData d: fileList) {
					IFileComponent component = null;
					if (d.isFolder()) {
						component = new FolderComponent(d);
					} else {
						component = new FileComponent(d);
					}
					component.setParent(ContactFolderComponent.this);
					
					// An existing child with the same id is kept and refreshed with setFileInfo,
					// so references held elsewhere stay valid. The freshly built component is then
					// dropped.
					IFileComponent c = ContactFolderComponent.this.findChildById(component.getComponentID());
					if (c!=null) {
						c.setFileInfo(d);
						l.add(c);
					} else {
						l.add(component);
					}
				}
				// The flag is set before the children are swapped, so successfullListfilesCalled
				// reports true once this callback has run.
				listFilesSucceeded = true;
				children.clear();
				children.addAll(l);
				// sort returns null when nothing is uploading, so the plain children list is sent
				// instead.
				List<IFileComponent> sortedValue = sort();
				if (callback != null) {
					if (sortedValue!=null) {
						callback.onListSucceeded(folderId, sortedValue);
					} else {
						callback.onListSucceeded(folderId, children);
					}
				}
			}
			
			@Override
			public void onStart(String folderId) {
				if (callback != null) {
					callback.onListStarted(folderId);
				}
			}
			
			@Override
			public void onError(String folderId, String msg) {
				if (callback != null) {
					callback.onListFailed(folderId, msg);
				}
			}
		};
		
		fetchChildren(getComponentID(), fileListCallback);
		return children;
	}
	
	/**
	 * onStart fires synchronously, before the request is built. Long.parseLong throws
	 * NumberFormatException for a non-numeric parentId before any request is sent. setCount asks
	 * for at most 999 entries.
	 */
	private void fetchChildren(final String parentId, final CloudGroupManager.FileListCallback callback) {
		if (callback != null) {
			callback.onStart(parentId);
		}
		
		GetFileListRequest request = new GetFileListRequest(Long.parseLong(parentId));
		request.setCount(999L);
		CloudClient.getApiClient().execute(request,
				new RequestCallback<GetFileListRequest, GetFileListResult>() {

					@Override
					public void onError(GetFileListRequest request,
							ClientException clientException, ServiceException serviceException) {
						if (callback != null) {
							callback.onError(parentId, new CloudErrorMessage(clientException, serviceException).getMessage());
						}
					}

					@Override
					public void onSuccess(GetFileListRequest request,
							GetFileListResult result) {
						List<CSFileData> files = CSFileConverter.fromFileInfos(result.getFiles());
						if (callback != null) {
							callback.onSuccess(parentId, files);
						}
					}
		});
	}
}
