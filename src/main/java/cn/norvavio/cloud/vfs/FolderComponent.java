/*
 * A folder node in a cloud file tree. It keeps server-side children apart from local placeholders
 * for files still uploading, and talks to a remote API to list, create, delete and rename. A
 * listing goes request, then CSFileData, then components reconciled against the existing children,
 * then sorted, then merged with uploads, then handed to a ListCallback. The merged view puts the
 * uploads between the folders and the files. When getGroupRoot() is null, requests use "0" as the
 * parent id; the chosen sort type persists in sortType and sort() applies it again.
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
import cn.norvavio.work.yunsdk.model.file.CreateFileRequest;
import cn.norvavio.work.yunsdk.model.file.CreateFileResult;
import cn.norvavio.work.yunsdk.model.file.DeleteFileBatchRequest;
import cn.norvavio.work.yunsdk.model.file.DeleteFileBatchResult;
import cn.norvavio.work.yunsdk.model.file.GetFileListRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileListResult;
import cn.norvavio.work.yunsdk.model.file.RenameFileResult;
import cn.norvavio.work.yunsdk.model.file.RenameRequest;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class FolderComponent extends FileComponent {
	/**
	 * Components confirmed by the server. This list is returned live by several methods, so
	 * callers see later changes.
	 */
	protected ArrayList<IFileComponent> children = new ArrayList<IFileComponent>();
	/**
	 * Placeholder components for uploads in progress. They are never mixed into children and
	 * appear only in merged views.
	 */
	protected ArrayList<IFileComponent> uploadingFiles = new ArrayList<IFileComponent>();
	/**
	 * Set to true by fetchChildren once a listing returns; it can also be set through
	 * setSuccessfullListfilesCalled.
	 */
	protected boolean listFilesSucceeded = false;
	
	public FolderComponent(String id, String name) {
		super(id, name);
	}
	
	public FolderComponent(CSFileData data) {
		super(data);
	}
	
	/**
	 * Any sort type other than MODIFY_TIME or ALPHABET leaves the children in their current order.
	 */
	private void applySortType() {
		switch (this.getSortType()) {
		case MODIFY_TIME:
			sortByModifyTime();
			break;
		case ALPHABET:
			sortByName();
			break;
		default:
			break;
		}
	}
	
	/**
	 * requestId is passed back through onStart and onSuccess, but onError reports getComponentID()
	 * instead. The request carries both the group id and the parent id, and both must parse as
	 * long.
	 */
	private void fetchChildren(final String requestId, final CloudGroupManager.FileListCallback callback) {
		String parentId = getComponentID();
		if (getGroupRoot() == null) {
			parentId = "0";
		}
		if (callback != null) {
			callback.onStart(requestId);
		}
		
		GetFileListRequest request = new GetFileListRequest(Long.parseLong(getGroupId()), Long.parseLong(parentId));
		request.setCount(999L);
		CloudClient.getApiClient().execute(request,
				new RequestCallback<GetFileListRequest, GetFileListResult>() {

					@Override
					public void onError(GetFileListRequest request,
							ClientException clientException, ServiceException serviceException) {
						if (callback != null) {
							callback.onError(getComponentID(), new CloudErrorMessage(clientException, serviceException).getMessage());
						}
					}

					@Override
					public void onSuccess(GetFileListRequest request,
							GetFileListResult result) {
						List<CSFileData> files = CSFileConverter.fromFileInfos(result.getFiles());
						// The flag is set before the callback runs, so code inside onSuccess
						// already sees a successful listing.
						listFilesSucceeded = true;
						callback.onSuccess(requestId, files);
					}
		});
	}
	
	/**
	 * Sorts newest first: if o1 is 200 and o2 is 100, the first test fails, the times differ, and
	 * -1 puts o1 ahead.
	 */
	private int compareByModifyTime(IFileComponent o1, IFileComponent o2) {
		int retValue;
		if ((o2.getModifyTime() > o1.getModifyTime())) {
			retValue = 1;
		} else if (o2.getModifyTime() == o1.getModifyTime()) {
			retValue = 0;
		} else {
			retValue = -1;
		}
		return retValue;
	}
	
	/**
	 * String.compareTo orders by UTF-16 code units and is case-sensitive, so "Zeta" sorts before
	 * "alpha".
	 */
	protected int compareByName(IFileComponent obj1, IFileComponent obj2) {
		return obj1.getName().compareTo(obj2.getName());
	}
	
	/**
	 * A linear scan that returns the first match. A null id throws a NullPointerException from
	 * id.equals.
	 */
	protected IFileComponent findChildById(String id) {
		for (IFileComponent c : children) {
			if (id.equals(c.getComponentID())) {
				return c;
			}
		}
		return null;
	}
	
	/**
	 * Returns null when nothing is uploading. Otherwise it builds a new list with all uploads
	 * placed before the first non-directory entry. For example, [DirA, DirB, f1] with uploads [u1]
	 * gives [DirA, DirB, u1, f1]. If every entry is a folder, or the original list is empty, the
	 * uploads are appended at the end. Neither input list is changed.
	 */
	protected List<IFileComponent> mergeUploadingFiles(List<IFileComponent> uploadingList, List<IFileComponent> originalList) {
		List<IFileComponent> mergedList = null;
		if (uploadingList.size() > 0) {
			mergedList = new ArrayList<IFileComponent>(originalList.size() + uploadingList.size());
			boolean inserted = false;
			for (int i = 0; i < originalList.size(); i++) {
				if (!originalList.get(i).isDirectory() && !inserted) {
					// Insert all the uploading files now
					for (int j = 0; j < uploadingList.size(); j++) {
						mergedList.add(uploadingList.get(j));
					}
					inserted = true;
				}
				mergedList.add(originalList.get(i));
			}
			if (!inserted) {
				for (int j = 0; j < uploadingList.size(); j++) {
					mergedList.add(uploadingList.get(j));
				}
			}
			
		}
		return mergedList;
	}
	
	@Override
	public IFileComponent addChild(IFileComponent child) {
		// There is no duplicate check, so adding the same child twice lists it twice.
		this.children.add(child);
		return this;
	}

	/**
	 * Without a group root, the root id is this folder's own id and the folder id is "0";
	 * otherwise they are this.id and the group id.
	 */
	@Override
	public IFileComponent addToUpLoadFileTaskList(String filePath) {
		File item = new File(filePath);
		String folderId;
		String rootId;
		if (this.getGroupRoot() == null) {
			rootId = this.getComponentID();
			folderId = "0";
		} else {
			folderId = this.id;
			rootId = this.getGroupId();
		}
		
		// The placeholder id is prefixed and random, so it never matches a numeric id from the
		// server.
		String uploadingFileId = "upLoadding_" + UUID.randomUUID();
		
		FileComponent reNew = new FileComponent(uploadingFileId, item.getName());
		reNew.setSize(item.length());
		reNew.setParent(this);
		
		// The placeholder is registered before the task starts, and the same uploadingFiles list
		// is handed to the task.
		uploadingFiles.add(reNew);
		
		reNew.createUpLoadFileTask(filePath, item.getName(), rootId, folderId, uploadingFiles);
		
		// The notification is built from this folder's ids, not from the placeholder's.
		UploadNotifyManager.getInstance().addUploadingFile(this, item.getName());
		
		return reNew;
	}
	
	/**
	 * Folders come before files, and items of the same kind are ordered by name; for example, a
	 * file against a folder returns 1.
	 */
	protected int compareFoldersFirstByName(IFileComponent obj1, IFileComponent obj2) {
		if (obj1.isDirectory()) {
			if (obj2.isDirectory())
				return this.compareByName(obj1, obj2);
			else
				return -1;
		}
		else {
			if (obj2.isDirectory())
				return 1;
			else
				return compareByName(obj1, obj2);
		}
	}

	/**
	 * The same grouping as compareFoldersFirstByName, but items of the same kind are ordered
	 * newest first.
	 */
	protected int compareFoldersFirstByModifyTime(IFileComponent obj1, IFileComponent obj2) {
		if (obj1.isDirectory()) {
			if (obj2.isDirectory())
				return this.compareByModifyTime(obj1, obj2);
			else
				return -1;
		}
		else {
			if (obj2.isDirectory())
				return 1;
			else
				return this.compareByModifyTime(obj1, obj2);
		}
	}

	@Override
	public void cleanRecycle(DeleteCallback callback) {
		
	}

	@Override
	public IFileComponent createNewFolder(final String newName, final ListCallback callback) {
		String parentId = getComponentID();;
		if (getGroupRoot() == null) {
			parentId = "0";
		}

		CreateFileRequest request = new CreateFileRequest(Long.parseLong(parentId), Long.parseLong(getGroupId()), newName);
		CloudClient.getApiClient().execute(request,
				new RequestCallback<CreateFileRequest, CreateFileResult>() {

					@Override
					public void onError(CreateFileRequest request,
							ClientException clientException, ServiceException serviceException) {
						if (callback != null) {
							callback.onListFailed(getComponentID(), new CloudErrorMessage(clientException, serviceException).getMessage());
						}
					}

					@Override
					public void onSuccess(CreateFileRequest request,
							CreateFileResult result) {
						FileInfo fileInfo = result.getFileInfo();
						CSFileData data = CSFileConverter.fromFileInfo(fileInfo);
						if (data!=null) {
							IFileComponent component = null;
							if (data.isFolder()) {
								component = new FolderComponent(data);
							} else {
								component = new FileComponent(data);
							}
							component.setParent(FolderComponent.this);
							// The new child is appended and then re-sorted with the current sort
							// type before being reported.
							FolderComponent.this.addChild(component);
							
							List<IFileComponent> sortedValue = sort();
							if (callback != null) {
								if (sortedValue!=null) {
									callback.onListSucceeded(id, sortedValue);
								} else {
									callback.onListSucceeded(id, children);
								}
							}
						} else if (callback != null) {
							// A null conversion result is reported as a failure with a fixed
							// message.
							callback.onListFailed(getComponentID(), "操作失败，请确认文件未被删除并且您拥有该文件权限");
						}
					}
		});
		return this;
	}

	@Override
	public void deleteFiles(IFileComponent[] files, DeleteCallback callback) {
		// A null or empty array fails at once through the callback, and no request is sent.
		if (files == null || files.length == 0) {
			if (callback != null) {
				callback.onDeleteFailed(getComponentID(), "要删除列表为空！");
			}
			return;
		}
		
		long[] ids = new long[files.length];
		for (int i = 0; i < files.length; i++) {
			// Each id must be numeric; a non-numeric id throws NumberFormatException before the
			// request is sent.
			ids[i] = Long.parseLong(files[i].getComponentID());
		}
		DeleteFileBatchRequest request = new DeleteFileBatchRequest(Long.parseLong(getGroupId()), ids);
		CloudClient.getApiClient().execute(request, 
				new RequestCallback<DeleteFileBatchRequest, DeleteFileBatchResult>() {

					@Override
					public void onError(DeleteFileBatchRequest request,
							ClientException clientException, ServiceException serviceException) {
						if (callback != null) {
							callback.onDeleteFailed(getComponentID(), new CloudErrorMessage(clientException, serviceException).getMessage());
						}
					}

					@Override
					public void onSuccess(DeleteFileBatchRequest request,
							DeleteFileBatchResult result) {
						// Every child is cleared, not only the deleted ones, and both result lists
						// are passed as null. The local list stays empty until it is refilled, for
						// example by listFiles.
						children.clear();
						if (callback != null) {
							callback.onDeleteSucceeded(getComponentID(), null, null);
						}
						notifyRecycle();
					}
		});
	}

	@Override
	public List<IFileComponent> getChildrenList() {
		return children;
	}

	@Override
	public List<IFileComponent> getListFiles(ListCallback callback) {
		List<IFileComponent> mergedList = mergeUploadingFiles(uploadingFiles, children);
		
		if (callback != null) {
			if (mergedList != null) {
				callback.onListSucceeded(getComponentID(), mergedList);
			} else {
				callback.onListSucceeded(getComponentID(), children);
			}
		}
		return (mergedList!=null)?mergedList:children; 
	}

	@Override
	public ShareHandler getShareComponent() {
		return null;
	}
	
	@Override
	public UploadingFileList getUploaddingFileList() {
		return new UploadingFileList(uploadingFiles, children);
	}
	
	@Override
	public boolean hasUploaddingFiles() {
		if (uploadingFiles.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isDirectory() {
		return true;
	}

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
					component.setParent(FolderComponent.this);
					
					IFileComponent c = FolderComponent.this.findChildById(component.getComponentID());
					if (c!=null) {
						c.setFileInfo(d);
						l.add(c);
					} else {
						l.add(component);
					}
				}
				children.clear();
				children.addAll(l);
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
		return (children);
	}

	@Override
	public void reName(String newName, final RenameCallback callback) {
		if (callback != null) {
			callback.onRenameStarted(getComponentID());
		}
		RenameRequest request = new RenameRequest(Long.parseLong(getGroupId()), Long.parseLong(getComponentID()), newName);
		CloudClient.getApiClient().execute(request,
				new RequestCallback<RenameRequest, RenameFileResult>() {

					@Override
					public void onError(RenameRequest request,
							ClientException clientException, ServiceException serviceException) {
						if (callback != null) {
							callback.onRenameFailed(getComponentID(), new CloudErrorMessage(clientException, serviceException).getMessage());
						}
					}

					@Override
					public void onSuccess(RenameRequest request,
							RenameFileResult result) {
						if (callback != null) {
							final FileInfo fileInfo = result.getFileInfo();
							callback.onRenameSucceeded(getComponentID(), fileInfo.getFname());
						}
					}
		});
	}

	@Override
	public IFileComponent removeChild(IFileComponent child) {
		// ArrayList.remove drops only the first element equal to child.
		if (!children.isEmpty()) {
			children.remove(child);
		}
		return this;
	}

	@Override
	public void removeChildren() {
		if (children != null && children.size() > 0) {
			children.clear();
		}
	}

	@Override
	public void setSuccessfullListfilesCalled(boolean callOk) {
		this.listFilesSucceeded = callOk;
	}

	@Override
	public List<IFileComponent> sort() {
		this.applySortType();
		return mergeUploadingFiles(uploadingFiles, children);
	}

	@Override
	public List<IFileComponent> sortByModifyTime() {
		// Storing the type first lets later sort() calls repeat this order. The children are
		// sorted in place, and the raw Comparator casts each element to IFileComponent.
		sortType = SortType.MODIFY_TIME;
		Collections.sort(children, new Comparator() {
			
			@Override
			public int compare(Object obj1, Object obj2) {
				IFileComponent f1 = (IFileComponent)obj1;
				IFileComponent f2 = (IFileComponent)obj2;
				return compareFoldersFirstByModifyTime(f1, f2);
			}
			
		});
		List<IFileComponent> mergedList = mergeUploadingFiles(uploadingFiles, children);
		return (mergedList!=null)?mergedList:children; 
	}

	@Override
	public List<IFileComponent> sortByName() {
		// Storing ALPHABET lets later sort() calls repeat this order. The return value falls back
		// to children when no uploads exist.
		sortType = SortType.ALPHABET;
		
		Collections.sort(children, new Comparator() {
			@Override
			public int compare(Object obj1, Object obj2) {
				IFileComponent f1 = (IFileComponent)obj1;
				IFileComponent f2 = (IFileComponent)obj2;
				return compareFoldersFirstByName(f1, f2);
			}
			
		});

		List<IFileComponent> mergedList = mergeUploadingFiles(uploadingFiles, children);
		return (mergedList!=null)?mergedList:children;
	}

	@Override
	public boolean successfullListfilesCalled() {
		return this.listFilesSucceeded;
	}
	
}
