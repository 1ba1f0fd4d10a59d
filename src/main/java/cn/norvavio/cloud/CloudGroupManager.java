/*
 * Wraps the cloud API client for groups, folders, uploads, starred-file listing and previews,
 * turning its asynchronous request callbacks into calls on the caller's FileListCallback,
 * ListCallback, RenameCallback or CloudCallback. Shared state lives in ComponentRegistry: the
 * all-files root, the my-groups root, the star root and the current component are read or replaced
 * here. Operations aimed at the all-files root first check whether its group id is "rootall". If
 * so, they go through runAfterRootLoad, which fetches the groups, installs a new RootComponent and
 * only then runs the deferred action. Only refreshFileList takes the lock, and it holds it while
 * it rebuilds the my-groups children.
 */
package cn.norvavio.cloud;

import cn.norvavio.cloud.bridge.CloudCallback;
import cn.norvavio.cloud.client.CSFileConverter;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.cloud.vfs.ComponentRegistry;
import cn.norvavio.cloud.vfs.ContactFolderComponent;
import cn.norvavio.cloud.vfs.FileComponent;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.ListCallback;
import cn.norvavio.cloud.vfs.RenameCallback;
import cn.norvavio.cloud.vfs.RootComponent;
import cn.norvavio.cloud.vfs.SpecialFolder;
import cn.norvavio.cloud.vfs.SyncedFileComponent;
import cn.norvavio.cloud.vfs.SyncingFileComponent;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.internal.YunTask;
import cn.norvavio.work.yunsdk.model.bean.FileAclInfo;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.file.CreateEmptyFileRequest;
import cn.norvavio.work.yunsdk.model.file.CreateEmptyFileResult;
import cn.norvavio.work.yunsdk.model.file.GetFilePreviewRequest;
import cn.norvavio.work.yunsdk.model.file.GetFilePreviewResult;
import cn.norvavio.work.yunsdk.model.file.SendFileLogRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupsRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupsResult;
import cn.norvavio.work.yunsdk.model.label.LabelFilesRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFilesResult;
import cn.norvavio.work.yunsdk.model.link.ComponentRequest;
import cn.norvavio.work.yunsdk.model.link.GetLinkInfoResult;
import cn.norvavio.work.yunsdk.model.rootpermission.GetRootPermissionRequest;
import cn.norvavio.work.yunsdk.model.rootpermission.GetRootPermissionResult;
import cn.norvavio.work.yunsdk.model.upload.UploadFileRequest;
import cn.norvavio.work.yunsdk.model.upload.UploadFileResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// 管理云端群组与文件信息的单例
public class CloudGroupManager {
	/**
	 * Held only in refreshFileList, around the lookup of old children and their replacement, so
	 * two refreshes do not interleave their removeChildren and addAll steps.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Set to true each time runAfterRootLoad installs a new all-files root.
	 */
	private boolean rootLoaded = false;

	// 文件列表结果回调接口
	public static interface FileListCallback {
		// 文件列表开始加载时的回调
		public void onStart(String source);

		// 文件列表加载完成后的回调
		public void onSuccess(String source, List<CSFileData> fileList);

		// 文件列表加载有错误发生时的回调
		public void onError(String source, String error);
	}

	private static CloudGroupManager instance = null;

	private CloudGroupManager() {
	}

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static CloudGroupManager getInstance() {
		if (null == instance) {
			instance = new CloudGroupManager();
		}
		return instance;
	}

	/**
	 * Scans the children listed under the my-groups root in order and returns the first whose
	 * component id equals id, or null when none match. id must be non-null because equals is
	 * called on it.
	 */
	private IFileComponent findComponentById(String id) {
		IFileComponent root = ComponentRegistry.getInstance().getMyGroupsRoot();
		IFileComponent component = null;
		Iterator<IFileComponent> iter = root.getListFiles(null).iterator();
		while (iter.hasNext()) {
			IFileComponent c = iter.next();
			if (id.equals(c.getComponentID())) {
				component = c;
				break;
			}
		}
		return component;
	}

	/**
	 * Reports onStart, then fetches all groups. Each group of type "tmp" becomes a SpecialFolder
	 * under the all-files root. Each group of type "special" starts its own root-permission
	 * request, and only that request can end in onSuccess, with a one-element list. So onSuccess
	 * fires once per successful "special" group, or never when there is none.
	 */
	private void loadGroups(final FileListCallback callback) {
		if (null != callback) {
			callback.onStart("qingSDK");
		}

		GetGroupsRequest request = new GetGroupsRequest();
		CloudClient.getApiClient().execute(request,
				new RequestCallback<GetGroupsRequest, GetGroupsResult>() {
					@Override
					public void onError(GetGroupsRequest request,
							ClientException clientException,
							ServiceException serviceException) {
						if (null != callback) {
							callback.onError("qingSDK", new CloudErrorMessage(
									clientException, serviceException)
									.getMessage());
						}
					}

					@Override
					public void onSuccess(GetGroupsRequest request,
							GetGroupsResult result) {
						ArrayList<GroupInfo> list = result.getGroups();
						// A null or empty group list is an error only when a callback exists, and
						// then the method returns before the loop.
						if ((null == list || list.size() == 0)
								&& null != callback) {
							callback.onError("qingSDK",
									"操作失败，请确认文件未被删除并且您拥有该文件权限");
							return;
						}

						for (final GroupInfo g : list) {
							// Type matching ignores case, so "TMP" and "tmp" are both treated as
							// the temporary group.
							if ("tmp".equalsIgnoreCase(g.getType())) {
								CSFileData d = CSFileConverter.fromGroupInfo(g);
								IFileComponent f = new SpecialFolder(d);
								f.setParent(ComponentRegistry.getInstance().getAllFilesRoot());
								// Each "tmp" group replaces the registry's current component, so
								// with several of them the last one in list order wins.
								ComponentRegistry.getInstance().setCurrentComponent(f);
							}
							if ("special".equalsIgnoreCase(g.getType())) { // Special folder
								final CSFileData d = CSFileConverter.fromGroupInfo(g);
								// The permission request takes an array of root ids; here it
								// carries just this group's id.
								long[] rootids = { g.getId() };
								GetRootPermissionRequest getRootPermissionRequest = new GetRootPermissionRequest(
										rootids);
								CloudClient
										.getApiClient()
										.execute(
												getRootPermissionRequest,
												new RequestCallback<GetRootPermissionRequest, GetRootPermissionResult>() {
													@Override
													public void onError(
															GetRootPermissionRequest request,
															ClientException clientException,
															ServiceException serviceException) {
														if (null != callback)
															callback.onError(
																	"qingSDK",
																	new CloudErrorMessage(
																			clientException,
																			serviceException)
																			.getMessage());
													}

													@Override
													public void onSuccess(
															GetRootPermissionRequest request,
															GetRootPermissionResult res) {
														// A null or empty permission list counts as failure
														// and is reported with the fixed permission error
														// message.
														if (null == res.getPermissions()
																|| res.getPermissions().size() <= 0) {
															if (null != callback)
																callback.onError(
																		"qingSDK",
																		"操作失败，请确认文件未被删除并且您拥有该文件权限");
															return;
														}
														// Only the entry at index 0 is read; the request
														// carried a single id.
														FileAclInfo fc = res
																.getPermissions()
																.get(0)
																.getFileAclInfo();
														d.setFileAclInfo(fc);
														List<CSFileData> fds = new ArrayList<CSFileData>();
														fds.add(d);
														if (null != callback)
															callback.onSuccess(
																	"qingSDK",
																	fds);
													}
												});
							}
						}
					}
				});
	}

	/**
	 * Converts each target id with Long.parseLong, so a non-numeric or empty id throws
	 * NumberFormatException before any request is sent. The log request runs with a null callback,
	 * so its outcome is never reported back. The type argument is "user" or "contacts" when called
	 * from the public wrappers.
	 */
	private void addMembers(String groupId, String fileId, String[] targetIds, String type) {
		long[] long_targets = new long[targetIds.length];
		for (int i = 0; i < targetIds.length; i++) {
			long_targets[i] = Long.parseLong(targetIds[i]);
		}

		SendFileLogRequest request = new SendFileLogRequest(
				Long.parseLong(groupId), Long.parseLong(fileId),
				long_targets, type);
		CloudClient.getApiClient().execute(request, null);
	}

	/**
	 * fileName is used both as a path and, through File.getName, as its last segment; for example
	 * "/sdcard/a/report.pdf" also supplies "report.pdf". Progress, errors and success all go to
	 * callback, so it must be non-null. The returned task lets callers keep a handle on the
	 * running upload.
	 */
	private YunTask<UploadFileResult> doUpload(final boolean cancelable,
			final String groupId, String parentId,
			String localFileName, String fileName, final CloudCallback callback) {
		File file = new File(fileName);
		UploadFileRequest request = new UploadFileRequest(
				Long.parseLong(groupId), Long.parseLong(parentId),
				fileName, file.getName(), "ks3", localFileName,
				CloudClient.getApiClient());
		request.setProgressCallback(new ProgressListener<UploadFileRequest>() {
			@Override
			public void onProgress(UploadFileRequest request,
					long progress, long max) {
				// Progress is keyed by groupId, not by file, so uploads to the same group report
				// under the same key.
				callback.onTransferCheck(groupId, progress, max);
			}
		});

		// The cancelable flag sets the request's overwrite setting.
		request.setOverwrite(cancelable);
		YunTask<UploadFileResult> task = CloudClient.getApiClient().execute(
				request, new RequestCallback<UploadFileRequest, UploadFileResult>() {
					@Override
					public void onError(UploadFileRequest request,
							ClientException clientException,
							ServiceException serviceException) {
						CloudErrorMessage error = new CloudErrorMessage(
								clientException, serviceException);
						// A client-side cancellation is reported as the literal "cancel" rather
						// than as an error message.
						if (error.isClientCancelled()) {
							callback.onMessage(groupId, "cancel");
						} else {
							callback.onMessage(groupId, error.getMessage());
						}
					}

					@Override
					public void onSuccess(UploadFileRequest request,
							UploadFileResult result) {
						FileInfo f = result.getFileInfo();
						// The file id as a string is passed as both id arguments of onFileAction.
						String id = String.valueOf(result.getFileInfo()
								.getFileid());
						callback.onFileAction(f, id, id);
					}
				});

		return task;
	}

	// 确保root变量已经加载
	private void runAfterRootLoad(final Runnable after, final ListCallback failed) {
		// after runs only from onSuccess. If group loading fails it is dropped and the error goes
		// to failed, when given; after runs once for each success loadGroups reports.
		loadGroups(new FileListCallback() {
			@Override
			public void onStart(String source) {
			}

			@Override
			public void onError(String source, String error) {
				if (null != failed)
					failed.onListFailed(source, error);
			}

			@Override
			public void onSuccess(String source, List<CSFileData> fileList) {
				// Reads only the first entry. loadGroups delivers one-element lists, so this is
				// the data of the "special" group.
				CSFileData data = fileList.get(0);
				RootComponent root = new RootComponent(data);
				root.setName("我的文档");
				root.setParent(null);
				root.setID(data.getFileId());
				// Replaces any earlier all-files root. After this, isRootAllGroup depends on the
				// new root's group id.
				ComponentRegistry.getInstance().setAllFilesRoot(root);

				rootLoaded = true;
				if (null != after)
					after.run();
			}
		});
	}

	/**
	 * True when the registered all-files root's group id equals "rootall", ignoring case; callers
	 * treat that as "the real root must be loaded first". It assumes the registry already holds an
	 * all-files root.
	 */
	private boolean isRootAllGroup() {
		IFileComponent file = ComponentRegistry.getInstance()
				.getAllFilesRoot();
		String gid = file.getGroupId();
		return "rootall".equalsIgnoreCase(gid);
	}

	// 上传文件
	// @localPath：该文件在本地的全路径
	// localFile的name属性所表示的名字为上传到云端后文件显示在云端的名字
	// @groupId：文件上传到云端的哪个群下面
	// @parentFileId：文件上传到云端的哪个目录下面
	public YunTask<UploadFileResult> uploadFile(boolean cancelable,
			String localPath, String yunHash, String groupId,
			String parentFileId, final CloudCallback callback) {
		// localFileName is passed as null and localPath as the upload path, so the remote name is
		// the last path segment of localPath.
		return doUpload(cancelable, groupId, parentFileId, null, localPath,
				callback);
	}

	/**
	 * Always returns null. The upload goes to the all-files root group with parent "0". When the
	 * root must load first, the upload starts only after loading succeeds; if loading fails, the
	 * error goes to callback.onMessage instead.
	 */
	public Thread uploadLocalFile(final String fullPath, final String localPath,
			final CloudCallback callback) {
		if (this.isRootAllGroup()) { // Need to wait for root
			runAfterRootLoad(new Runnable() {
				@Override
				public void run() {
					// The group id is read when the Runnable runs, so it comes from the newly
					// installed root, not from the one checked above.
					doUpload(false, ComponentRegistry.getInstance()
							.getAllFilesRoot().getGroupId(), "0",
							localPath, fullPath, callback);
				}
			}, new ListCallback() {
				@Override
				public void onListStarted(String folderId) {
				}

				@Override
				public void onListFailed(String folderId, String errorMessage) {
					// folderId here is the source string from loadGroups, not a folder id.
					callback.onMessage(folderId, errorMessage);
				}

				@Override
				public void onListSucceeded(String folderId, List<IFileComponent> items) {
				}
			});
			return null;
		}
		// The root is already concrete, so the upload to parent "0" starts at once and the method
		// returns without waiting.
		doUpload(false, ComponentRegistry.getInstance().getAllFilesRoot()
				.getGroupId(), "0", localPath, fullPath, callback);
		return null;
	}

	/**
	 * parentId is used as the group id and the parent folder is always "0"; yunHash fills the
	 * localFileName slot. It always returns null.
	 */
	public Thread uploadLocalFileToParent(String fullPath, String parentId,
			String yunHash, final CloudCallback callback) {
		doUpload(false, parentId, "0", yunHash, fullPath, callback);
		return null;
	}

	/**
	 * Fetches one page of a label-files request (size items per page, page index passed through)
	 * and rebuilds the star root from it. Folders become SyncingFileComponent and files
	 * SyncedFileComponent; the result is then sorted and flagged as listed. listFilesID only tags
	 * the callback events.
	 */
	public void listChildren(int listFilesID, int size, int page, final ListCallback callback) {

		if (null != callback) {
			callback.onListStarted(String.valueOf(listFilesID));
		}
		
		LabelFilesRequest request = new LabelFilesRequest(size, page);
		CloudClient.getApiClient().execute(
				request,
				new RequestCallback<LabelFilesRequest, LabelFilesResult>() {
					@Override
					public void onError(LabelFilesRequest request,
							ClientException clientException,
							ServiceException serviceException) {
						if (null != callback) {
							// Request errors are tagged "qingSDK", while a null file list below is
							// tagged with listFilesID.
							callback.onListFailed("qingSDK",
									new CloudErrorMessage(clientException,
											serviceException).getMessage());
						}
					}

					@Override
					public void onSuccess(LabelFilesRequest request, LabelFilesResult result) {
						if (null == result.getFiles()) {
							if (null != callback) {
								callback.onListFailed(String.valueOf(listFilesID),
										"操作失败，请确认文件未被删除并且您拥有该文件权限");
							}
							return;
						}

						List<CSFileData> fileList = CSFileConverter
								.fromFileInfos(result.getFiles());
						IFileComponent starRoot = ComponentRegistry
								.getInstance().getStarRoot();

						// The old children are cleared first, so each loaded page replaces the
						// star root's children rather than appending to them.
						starRoot.removeChildren();
						for (CSFileData d : fileList) {
							IFileComponent c;
							if (d.isFolder())
								c = new SyncingFileComponent(d);
							else
								c = new SyncedFileComponent(d);
							c.setParent(starRoot);
							starRoot.addChild(c);
						}
						// Sorts once after all children are added, so the callback receives the
						// sorted list.
						starRoot.sort();

						starRoot.setSuccessfullListfilesCalled(true);

						if (null != callback) {
							callback.onListSucceeded(
									String.valueOf(listFilesID), starRoot.getChildrenList());
						}
					}
				});
	}

	/**
	 * Runs after at once when the root is concrete. Otherwise it waits for a root load; no failure
	 * listener is given, so if loading fails after never runs and the error is dropped.
	 */
	public void runWhenRootReady(final Runnable after) {
		if (isRootAllGroup()) { // Need to wait for root
			runAfterRootLoad(after, null);
		} else {
			after.run();
		}
	}

	// 查询群组信息及其根目录权限
	public void loadFileWithAcl(final String groupId, final FileListCallback callback) {
		// callback must be non-null because onStart is called on it unconditionally.
		callback.onStart("qingSDK");
		// groupId is parsed as a long and looked up as a contact's group; a non-numeric value
		// throws here, before any request.
		GetGroupByContactRequest getGroupByContactRequest = new GetGroupByContactRequest(
				Long.parseLong(groupId));
		CloudClient.getApiClient().execute(
				getGroupByContactRequest,
				new RequestCallback<GetGroupByContactRequest, GetGroupByContactResult>() {
					@Override
					public void onError(GetGroupByContactRequest request,
							ClientException clientException,
							ServiceException serviceException) {
						if (null != callback) {
							callback.onError("qingSDK", new CloudErrorMessage(
									clientException, serviceException)
									.getMessage());
						}
					}

					@Override
					public void onSuccess(GetGroupByContactRequest request,
							GetGroupByContactResult res) {
						// Only a positive group id counts as a real group; 0 or a negative id is
						// reported as a failure.
						if (res.getGroupInfo().getId() > 0) {
							try {
								long[] rootids = { res.getGroupInfo().getId() };
								GetRootPermissionRequest getRootPermissionRequest = new GetRootPermissionRequest(
										rootids);
								// The permission fetch uses the synchronous execute inside this
								// callback. Any exception from it or from the conversion below is
								// caught and reported with the fixed permission message.
								GetRootPermissionResult getRootPermissionResult = CloudClient
										.getApiClient().execute(
												getRootPermissionRequest);
								if (null == getRootPermissionResult
										.getPermissions()
										|| getRootPermissionResult
												.getPermissions().size() <= 0) {
									if (null != callback) {
										callback.onError(
												"qingSDK",
												"操作失败，请确认文件未被删除并且您拥有该文件权限");
									}
									return;
								}

								FileAclInfo fc = getRootPermissionResult
										.getPermissions().get(0)
										.getFileAclInfo();
								CSFileData d = CSFileConverter
										.fromGroupInfo(res.getGroupInfo());
								// Copies the root ACL onto the converted group data before the
								// one-element list is delivered.
								CSFileConverter.applyAcl(fc, d);
								ArrayList<CSFileData> aList = new ArrayList<CSFileData>();
								aList.add(d);
								if (null != callback) {
									callback.onSuccess("qingSDK", aList);
								}
							} catch (Exception e) {
								if (null != callback) {
									callback.onError(
											"qingSDK",
											"操作失败，请确认文件未被删除并且您拥有该文件权限");
								}
							}
						} else {
							if (null != callback) {
								callback.onError("qingSDK",
										"操作失败，请确认文件未被删除并且您拥有该文件权限");
							}
						}
					}
				});
	}

	// 在全部文件群组的根目录下创建一个名字为fileName的目录
	public void listFolder(final String fileName, final ListCallback callback) {
		if (this.isRootAllGroup()) { // Need to wait for root
			// The same callback also serves as the failure listener, so a failed root load arrives
			// as onListFailed with the loadGroups source.
			runAfterRootLoad(new Runnable() {
				@Override
				public void run() {
					// As in uploadLocalFile, the group id is read after the reload, from the new
					// root.
					createFolder(ComponentRegistry.getInstance()
							.getAllFilesRoot().getGroupId(), "0", fileName,
							callback);
				}
			}, callback);
			return;
		}
		createFolder(ComponentRegistry.getInstance().getAllFilesRoot()
				.getGroupId(), "0", fileName, callback);
	}

	/**
	 * Both ids must be numeric strings because they go through Long.parseLong. On success, the new
	 * entry is wrapped in a single FileComponent and reported under parentFileId.
	 */
	public void createFolder(String groupId, final String parentFileId,
			String fileName, final ListCallback callback) {
		if (null != callback) {
			callback.onListStarted("qingSDK");
		}

		CreateEmptyFileRequest request = new CreateEmptyFileRequest(
				Long.parseLong(groupId), Long.parseLong(parentFileId),
				fileName);
		CloudClient.getApiClient().execute(
				request,
				new RequestCallback<CreateEmptyFileRequest, CreateEmptyFileResult>() {

					@Override
					public void onError(CreateEmptyFileRequest request,
							ClientException clientException,
							ServiceException serviceException) {
						if (null != callback) {
							callback.onListFailed(parentFileId,
									new CloudErrorMessage(clientException,
											serviceException).getMessage());
						}
					}

					@Override
					public void onSuccess(CreateEmptyFileRequest request,
							CreateEmptyFileResult res) {
						CSFileData d = CSFileConverter.fromFileInfo(res
								.getFileInfo());
						if (null != callback) {
							List<IFileComponent> arrayList = new ArrayList<IFileComponent>();
							arrayList.add(new FileComponent(d));
							callback.onListSucceeded(parentFileId, arrayList);
						}
					}
				});
	}

	// source id must be a number
	public void queryFileInfo(final String source, String groupId,
			boolean jsonDownload, final RenameCallback callback) {
		if (null != callback)
			callback.onRenameStarted(source);

		// jsonDownload chooses the three-argument constructor with true; otherwise the
		// two-argument form is used.
		GetFilePreviewRequest request = null;
		if (jsonDownload) {
			request = new GetFilePreviewRequest(Long.parseLong(source),
					Long.parseLong(groupId), true);
		} else {
			request = new GetFilePreviewRequest(Long.parseLong(source),
					Long.parseLong(groupId));
		}

		// Reuses RenameCallback: start, failure and success map onto the rename events, and
		// success carries the preview URL instead of a new name.
		CloudClient.getApiClient().execute(
				request,
				new RequestCallback<GetFilePreviewRequest, GetFilePreviewResult>() {
					@Override
					public void onError(GetFilePreviewRequest request,
							ClientException clientException,
							ServiceException serviceException) {
						if (null != callback)
							callback.onRenameFailed(source,
									new CloudErrorMessage(clientException,
											serviceException).getMessage());
					}

					@Override
					public void onSuccess(GetFilePreviewRequest request,
							GetFilePreviewResult res) {
						if (null != callback)
							callback.onRenameSucceeded(source,
									res.getPreviewUrl());
					}
				});
	}

	// 添加协作成员
	public void addUsersToGroup(String groupId, String fileId, String[] ids) {
		// Records collaborating users through addMembers with type "user"; every id in ids must
		// parse as a long.
		addMembers(groupId, fileId, ids, "user");
	}

	/**
	 * Returns the token currently held by SessionHolder.
	 */
	public String getSessionId() {
		return SessionHolder.getToken();
	}

	// 获取文件部分信息
	public void getFile(final String fileId, final ListCallback callback) {
		// With a null callback, the request still runs but its result is discarded.
		if (null != callback)
			callback.onListStarted("qingSDK");

		// fileId is passed as a string, so unlike the other methods it is not parsed as a number
		// here.
		ComponentRequest request = new ComponentRequest(fileId);
		CloudClient.getApiClient().execute(request,
				new RequestCallback<ComponentRequest, GetLinkInfoResult>() {
					@Override
					public void onError(ComponentRequest request,
							ClientException clientException,
							ServiceException serviceException) {
						if (null != callback)
							callback.onListFailed(fileId,
									new CloudErrorMessage(clientException,
											serviceException).getMessage());
					}

					@Override
					public void onSuccess(ComponentRequest request,
							GetLinkInfoResult res) {
						if (null != callback)
							if (res.getLinkInfo() != null) {
								CSFileData d = CSFileConverter
										.fromLinkInfo(res.getLinkInfo());
								ArrayList<IFileComponent> list = new ArrayList<IFileComponent>();
								list.add(new FileComponent(d));
								callback.onListSucceeded("qingSDK", list);
							} else {
								callback.onListFailed(
										"qingSDK",
										"操作失败，请确认文件未被删除并且您拥有该文件权限");
							}
					}
				});
	}

	// 添加协作群
	public void addContactsToGroup(String groupId, String fileId, String[] ids) {
		// Same path as addUsersToGroup, but the log type is "contacts".
		addMembers(groupId, fileId, ids, "contacts");
	}

	// 通过联系人Id，获取其群组的Id
	public void getGroupRootInfo(String userId, final ListCallback callback) {
		// userId must be numeric. The group id comes back as the folderId argument of
		// onListSucceeded, with null items; an error is reported with a null folderId.
		GetGroupByContactRequest getGroupByContactRequest = new GetGroupByContactRequest(
				Long.parseLong(userId));
		CloudClient
				.getApiClient()
				.execute(
						getGroupByContactRequest,
						new RequestCallback<GetGroupByContactRequest, GetGroupByContactResult>() {
							@Override
							public void onError(
									GetGroupByContactRequest request,
									ClientException clientException,
									ServiceException serviceException) {
								if (null != callback)
									callback.onListFailed(null,
											new CloudErrorMessage(clientException,
													serviceException).getMessage());
							}

							@Override
							public void onSuccess(
									GetGroupByContactRequest request,
									GetGroupByContactResult res) {
								if (null != callback)
									callback.onListSucceeded(
											String.valueOf(res.getGroupInfo()
													.getId()), null);
							}
						});
	}

	// 更新文件列表
	public void refreshFileList(final String groupId, final ListCallback callback) {
		if (isRootAllGroup()) { // Need to wait for root
			// Starts a root reload without waiting for it. loadFileWithAcl below runs in parallel,
			// so the two finish in no fixed order.
			runAfterRootLoad(null, null);
		}
		// loadFileWithAcl delivers a one-element list, so after a successful refresh the my-groups
		// root holds exactly that one group.
		loadFileWithAcl(groupId, new FileListCallback() {
			@Override
			public void onStart(String source) {
				if (null != callback)
					callback.onListStarted(source);
			}

			@Override
			public void onError(String source, String error) {
				if (null != callback)
					callback.onListFailed(source, error);
			}

			@Override
			public void onSuccess(String source, List<CSFileData> fileList) {
				IFileComponent myrootGroups = ComponentRegistry.getInstance()
						.getMyGroupsRoot();

				// The lookup at findComponentById scans the old children, so it must run before
				// removeChildren clears them.
				lock.lock();

				ArrayList<IFileComponent> newList = new ArrayList<IFileComponent>();
				for (CSFileData fd : fileList) {
					IFileComponent c = new ContactFolderComponent(fd);
					c.setParent(null);
					boolean sameRole = false;
					// When an existing child has the same id and the same non-null user role, that
					// existing object is kept in place of the newly built one.
					IFileComponent current = findComponentById(fd.getFileId());
					if (current != null
							&& current instanceof ContactFolderComponent) {
						String userRole = ((ContactFolderComponent) current)
								.getUser_role();
						String newComponentUserRole = ((ContactFolderComponent) c)
								.getUser_role();
						if (userRole != null
								&& userRole.equals(newComponentUserRole)) {
							sameRole = true;
							c = current;
						}
					}

					if (!sameRole)
						newList.add(c);
					else
						newList.add(c);
				}
				myrootGroups.removeChildren();
				// Children are appended straight to the list from getChildrenList; a new component
				// keeps the null parent set above.
				myrootGroups.getChildrenList().addAll(newList);

				lock.unlock();

				// The callback runs after the lock is released and receives the same list that now
				// backs the my-groups root.
				if (null != callback)
					callback.onListSucceeded(source, newList);
			}
		});
	}

}
