/*
 * Drives a cloud file list screen. It pages entries for a folder, the starred list or the recycle
 * bin from CloudClient, runs per-file actions chosen from a menu, and keeps a breadcrumb path of
 * folders. Requests are enqueued with shared or inline RequestCallback objects, whose results are
 * posted with sendMessage under the MESSAGE_ codes; onMessage turns each code into a call on the
 * DataCallback view. onProgress and the list callbacks share the paging state (itemCount,
 * loadedCount, endReached, loading), and up to five folders' lists sit in an LRU cache keyed by
 * folder id. setGroup must run before onProgress, setGroupId, goUp or toggleStar, since each reads
 * group without a null check.
 */
package cn.norvavio.cloud.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.activity.CloudFileActivity;
import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.cloud.helper.ErrorMessages;
import cn.norvavio.cloud.helper.NoOp;
import cn.norvavio.cloud.helper.ShareLink;
import cn.norvavio.cloud.callback.FileOperationCallbacks.DataCallback;
import cn.norvavio.cloud.callback.FileOperationCallbacks.ProgressCallback;
import cn.norvavio.cloud.widget.gallery.PathGallery;
import cn.norvavio.cloud.widget.gallery.PathItem;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.AbstractData;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.bean.Labels;
import cn.norvavio.work.yunsdk.model.bean.LinkInfo;
import cn.norvavio.work.yunsdk.model.file.CreateFileRequest;
import cn.norvavio.work.yunsdk.model.file.CreateFileResult;
import cn.norvavio.work.yunsdk.model.file.DeleteGroupFileRequest;
import cn.norvavio.work.yunsdk.model.file.DeleteGroupFileResult;
import cn.norvavio.work.yunsdk.model.file.GetFileListRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileListResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupByGroupRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByGroupResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupTempRequest;
import cn.norvavio.work.yunsdk.model.label.AttachLabelRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFileResult;
import cn.norvavio.work.yunsdk.model.label.LabelFilesRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFilesResult;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkRequest;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkResult;
import cn.norvavio.work.yunsdk.model.recycle.ClearRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.ClearRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.DeleteRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.DeleteRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.GetRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.GetRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.RecoverRecyclesRequest;
import cn.norvavio.work.yunsdk.model.recycle.RecoverRecyclesResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements ProgressCallback so the list view's scroll position drives paging through onProgress,
 * and PathItemClickListener so breadcrumb taps move back along the folder path.
 */
public class FolderFilePresenter extends BaseHandlerPresenter implements ProgressCallback, PathGallery.PathItemClickListener {

	private static final String TAG = "FolderFilePresenter";
	/**
	 * Result codes posted with sendMessage and dispatched in onMessage; ERROR, FINISH and SUCCESS
	 * also clear the loading flag set by onProgress.
	 */
	private static final int MESSAGE_ERROR = 201;
	private static final int MESSAGE_SUCCESS = 202;
	private static final int MESSAGE_FINISH = 203;
	private static final int MESSAGE_SHARE = 204;
	private static final int MESSAGE_CLEAR_RECYCLE = 205;
	private static final int MESSAGE_STAR_FILE = 206;
	private static final int MESSAGE_CREATE_FILE = 207;
	private static final int MESSAGE_DELETE_FILE = 208;

	private DataCallback view;
	/**
	 * Only the values 2 and 3 are tested: for them appendTmpGroup never adds the temporary-group
	 * entry.
	 */
	private int listType;
	private PathGallery gallery;
	private Context context;
	/**
	 * Folder ids in the order they were entered, the last being the current folder; kept in step
	 * with the FileInfo items on the gallery so goUp and onPathItemClick can pop both together.
	 */
	private List<Long> pathIds;
	/**
	 * Id of the temporary group found by appendTmpGroup; listings of that group are neither
	 * replayed from nor written to the folder cache.
	 */
	private long tmpGroupId;
	private long folderId;
	private long groupId;
	private GroupInfo group;
	/**
	 * Only 11 is tested: it makes onProgress list the recycle bin of the current group.
	 */
	private int viewMode;
	/**
	 * Offset sent with the next page request; reset to 0 when folder paging ends, so file paging
	 * starts at its own offset 0.
	 */
	private int itemCount;
	/**
	 * Count of entries delivered for the current list; onProgress derives pageSize from it.
	 */
	private long loadedCount;
	private boolean loading;
	/**
	 * For folder lists, true once the folder pages are done and paging has moved on to plain
	 * files; the starred and recycle callbacks set it on their single response.
	 */
	private boolean endReached;
	private int pageSize;
	/**
	 * Accumulated page lists for up to five folders, keyed by folder id; onProgress replays a hit
	 * instead of asking the server.
	 */
	private LruCache<Long, ArrayList<FileInfo>> folderCache;

	/**
	 * Rebuilds the breadcrumb from saved items. Each item from index 1 on is re-added to the
	 * gallery, but only FileInfo items add their id to pathIds, and folderId ends as the last such
	 * id, so the deepest restored folder becomes current. Nothing happens without a gallery or
	 * with an empty list.
	 */
	public void restorePath(List<PathItem> restoredPaths) {
		if (restoredPaths == null || gallery == null) {
			return;
		}
		int pathLen = restoredPaths.size();
		if (pathLen == 0) {
			return;
		}
		if (pathIds == null) {
			pathIds = new ArrayList<Long>();
		}
		// start from 1 to skip the first path item
		for (int i = 1; i < pathLen; ++i) {
			gallery.addPath(restoredPaths.get(i));
			if (restoredPaths.get(i).getInfo() instanceof FileInfo) {
				FileInfo info = (FileInfo) restoredPaths.get(i).getInfo();
				long id = info.getId();
				pathIds.add(id);
				folderId = id;
			}
		}
	}

	public FolderFilePresenter(Context context, DataCallback view, int listType) {
		this.context = context;
		this.view = view;
		this.listType = listType;
	}

	/**
	 * Clears the paging counters so the next onProgress starts from offset 0. When the flag is
	 * true, the current folder's cached list is also removed, which forces that first load to go
	 * to the server instead of replaying the cache.
	 */
	public void reset(boolean preserveCache) {
		itemCount = 0;
		loadedCount = 0;
		endReached = false;
		if (preserveCache && folderCache != null) {
			folderCache.remove(folderId);
		}
	}

	/**
	 * Status numbers 5, 6 and 12 passed to onStatusWithData match the onMenuAction codes for
	 * delete, share and create; only the three list codes release the loading guard so onProgress
	 * can request again.
	 */
	@Override
	void onMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_ERROR:
			loading = false;
			view.onError((Exception) msg.obj);
			break;
		case MESSAGE_FINISH:
			loading = false;
			view.onFinish();
			break;
		case MESSAGE_SHARE:
			view.onStatusWithData(6, msg.obj);
			break;
		case MESSAGE_CLEAR_RECYCLE:
			view.onResult(true);
			break;
		case MESSAGE_STAR_FILE:
			view.onStatusWithData(16, msg.obj);
			break;
		case MESSAGE_CREATE_FILE:
			view.onStatusWithData(12, msg.obj);
			break;
		case MESSAGE_DELETE_FILE:
			view.onStatusWithData(5, msg.obj);
			break;
		case MESSAGE_SUCCESS:
			loading = false;
			view.onSuccess(msg.obj);
			break;
		default:
			break;
		}
	}

	private void skipFile(FileInfo cnfile) {
	}

	private void deleteSelected(FileInfo info) {
		deleteFile(info);

	}

	private void clearRecycle() {
		// A positive groupId limits the clearing to that group; otherwise the request is built
		// without a group.
		ClearRecyclesRequest request = groupId > 0 ? new ClearRecyclesRequest(groupId) : new ClearRecyclesRequest();
		CloudClient.getApiClient().enqueue(request, new RequestCallback<ClearRecyclesRequest, ClearRecyclesResult>() {
			@Override
			public void onError(ClearRecyclesRequest request, ClientException clientException,
					ServiceException serviceException) {
				// A failure only shows a toast; nothing is posted, so the view gets no result
				// message for it.
				CloudErrorMessage exceptionInfo = new CloudErrorMessage(clientException, serviceException);
				String errorString = exceptionInfo.getMessage();
				errorString = ErrorMessages.extractMessage(errorString);
				ToastUtil.showToastString(context, errorString);
			}

			@Override
			public void onSuccess(ClearRecyclesRequest request, ClearRecyclesResult result) {
				Log.d(TAG, "clearRecycle onSuccess: " + "result: " + result.toString());
				sendMessage(null, MESSAGE_CLEAR_RECYCLE);
				String text = context.getResources().getString(R.string.cloud_file_clear_recycle_finished);
				ToastUtil.showToastString(context, text);

			}
		});

	}

	/**
	 * The file is removed by group id and file id. On success the same FileInfo is posted back to
	 * the view as status 5, while a failure only shows a toast.
	 */
	private void deleteFile(FileInfo fileInfo) {
		DeleteGroupFileRequest deleteGroupFileRequest = new DeleteGroupFileRequest(fileInfo.getGroupid(),
				fileInfo.getFileid());
		CloudClient.getApiClient().enqueue(deleteGroupFileRequest, new RequestCallback<DeleteGroupFileRequest, DeleteGroupFileResult>() {

			@Override
			public void onError(DeleteGroupFileRequest request, ClientException clientException,
					ServiceException serviceException) {
				CloudErrorMessage exceptionInfo = new CloudErrorMessage(clientException, serviceException);
				String errorString = exceptionInfo.getMessage();
				errorString = ErrorMessages.extractMessage(errorString);
				ToastUtil.showToastString(context, errorString);

			}

			@Override
			public void onSuccess(DeleteGroupFileRequest request, DeleteGroupFileResult result) {
				Log.d(TAG, "onSuccess: " + "result: " + result.getResult());

				sendMessage(fileInfo, MESSAGE_DELETE_FILE);
			}
		});
	}

	/**
	 * link share
	 * 
	 * @param info
	 */
	private void loadShareLink(final FileInfo info) {
		// First of two steps: this fetch checks that the file already has a link with a non-empty
		// sid, and only then does shareLink build the share text; without a sid nothing reaches
		// the view.
		new ShareLink(info).fetchLink(new RequestCallback<GetFileLinkRequest, GetFileLinkResult>() {
			@Override
			public void onError(GetFileLinkRequest request, ClientException clientException,
					ServiceException serviceException) {
				CloudErrorMessage exceptionInfo = new CloudErrorMessage(clientException, serviceException);
				String errorString = exceptionInfo.getMessage();
				errorString = ErrorMessages.extractMessage(errorString);
				ToastUtil.showToastString(context, errorString);
			}

			@Override
			public void onSuccess(GetFileLinkRequest request, GetFileLinkResult result) {
				LinkInfo linkinfo = result.getLinkInfo();
				if (linkinfo.getLink() != null && linkinfo.getLink().getSid() != null
						&& !linkinfo.getLink().getSid().isEmpty()) {
					shareLink(info, linkinfo);
				}
			}
		});
	}

	private void onEditFile(FileInfo cnfile) {
	}

	private void onDetailFile(FileInfo cnfile) {
	}

	private void onPreviewFile(FileInfo cnFile) {
	}

	/**
	 * cleear recycle file
	 * 
	 * @param info
	 */
	private void clearNetRecycle(FileInfo info) {
		// Deletes just this one file from the recycle bin, passed as a one-element id array.
		long[] fileidList = { info.getFileid() };
		DeleteRecyclesRequest request = new DeleteRecyclesRequest(fileidList);
		CloudClient.getApiClient().enqueue(request, new RequestCallback<DeleteRecyclesRequest, DeleteRecyclesResult>() {
			@Override
			public void onError(DeleteRecyclesRequest request, ClientException clientException,
					ServiceException serviceException) {
				// MESSAGE_CLEAR_RECYCLE is posted on failure as well as on success, so the view
				// receives onResult(true) either way.
				sendMessage(null, MESSAGE_CLEAR_RECYCLE);
				CloudErrorMessage exceptionInfo = new CloudErrorMessage(clientException, serviceException);
				String errorString = exceptionInfo.getMessage();
				errorString = ErrorMessages.extractMessage(errorString);
				ToastUtil.showToastString(context, errorString);
			}

			@Override
			public void onSuccess(DeleteRecyclesRequest request, DeleteRecyclesResult result) {
				Log.d(TAG, "onSuccess: " + "result: " + result.getResult());
				sendMessage(null, MESSAGE_CLEAR_RECYCLE);
				ToastUtil.showToastString(context, context.getString(R.string.cloud_file_clear_net_success));

			}
		});

	}

	private void recoverRecycle(FileInfo fileInfo) {
		long[] fileids = { fileInfo.getFileid() };
		RecoverRecyclesRequest recoverRecyclesRequest = new RecoverRecyclesRequest(fileids);
		CloudClient.getApiClient().enqueue(recoverRecyclesRequest,
				new RequestCallback<RecoverRecyclesRequest, RecoverRecyclesResult>() {
					@Override
					public void onError(RecoverRecyclesRequest request, ClientException clientException,
							ServiceException serviceException) {
						// As in clearNetRecycle, the refresh message is posted whether or not the
						// restore worked; this toast uses the display message of the error.
						sendMessage(null, MESSAGE_CLEAR_RECYCLE);
						CloudErrorMessage exceptionInfo = new CloudErrorMessage(clientException, serviceException);
						String errorString = exceptionInfo.getDisplayMessage();
						errorString = ErrorMessages.extractMessage(errorString);
						ToastUtil.showToastString(context, errorString);
					}

					@Override
					public void onSuccess(RecoverRecyclesRequest request, RecoverRecyclesResult result) {
						sendMessage(null, MESSAGE_CLEAR_RECYCLE);
						Log.d(TAG, "onSuccess: " + "result: " + result.getResult());
						ToastUtil.showToastString(context, context.getString(R.string.cloud_file_recover_success));
					}
				});
	}

	/**
	 * The FileInfo serves as a template: only its parent id, group id and name are sent. The
	 * server result, not this template, is posted as status 12.
	 */
	private void createFolder(FileInfo fileInfo) {
		CreateFileRequest request = new CreateFileRequest(fileInfo.getParentid(), fileInfo.getGroupid(),
				fileInfo.getFname());
		CloudClient.getApiClient().enqueue(request, new RequestCallback<CreateFileRequest, CreateFileResult>() {
			@Override
			public void onError(CreateFileRequest request, ClientException clientException,
					ServiceException serviceException) {
				CloudErrorMessage exceptionInfo = new CloudErrorMessage(clientException, serviceException);
				String errorString = exceptionInfo.getMessage();
				errorString = ErrorMessages.extractMessage(errorString);
				ToastUtil.showToastString(context, errorString);
			}

			@Override
			public void onSuccess(CreateFileRequest request, CreateFileResult result) {
				Log.d(TAG, "createNewFolder onSuccess: " + "result: " + result.toString());
				sendMessage(result, MESSAGE_CREATE_FILE);
			}
		});
	}

	/**
	 * Opens the folder picker in copy mode for this file; 16 is the request code the calling
	 * activity receives in onActivityResult.
	 */
	private void startCopyBrowser(FileInfo item) {
		Intent intent = new Intent();
		intent.setClass(context, CloudFileActivity.class);
		intent.putExtra("ACTIVITY_ALLDOC_ENTER_COPY_MODE", true);
		intent.putExtra("file_id", item.getFileid());
		((Activity) context).startActivityForResult(intent, 16);
	}

	/**
	 * Opens the move-mode browser for the file. When the file is in the current group and that
	 * group's type does not contain star, the known group is used directly; otherwise loadLinkInfo
	 * fetches the file's own group first.
	 */
	private void toggleStar(FileInfo info) {
		if (info.getGroupid() == group.getId() && !group.getType().contains("star")) {
			openFileBrowser(info, group);
		} else {
			loadLinkInfo(info);
		}
	}

	/**
	 * Loads the group of the file and opens the browser for it in move mode.
	 */
	private void loadLinkInfo(final FileInfo info) {
		GetGroupByGroupRequest getGroupByGroupRequest = new GetGroupByGroupRequest(info.getGroupid());
		CloudClient.getApiClient().enqueue(getGroupByGroupRequest,
				new RequestCallback<GetGroupByGroupRequest, GetGroupByGroupResult>() {
					@Override
					public void onError(GetGroupByGroupRequest request, ClientException clientException,
							ServiceException serviceException) {
						CloudErrorMessage exceptionInfo = new CloudErrorMessage(clientException, serviceException);
						String errorString = exceptionInfo.getMessage();
						errorString = ErrorMessages.extractMessage(errorString);
						ToastUtil.showToastString(context, errorString);
					}

					@Override
					public void onSuccess(GetGroupByGroupRequest r, GetGroupByGroupResult result) {
						// A missing group ends the flow without a toast or message.
						if (result == null || result.getGroupInfo() == null)
							return;
						openFileBrowser(info, result.getGroupInfo());
					}
				});

	}

	private void openFileBrowser(FileInfo fileInfo, GroupInfo groupInfo) {
		Intent intent = new Intent();
		intent.setClass(context, FileBrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("group_info", groupInfo);
		intent.putExtras(bundle);
		// The browser starts at the root (parent 0) of the target group; 15 is the request code
		// returned to the calling activity.
		intent.putExtra("parent_id", 0L);
		intent.putExtra("group_id", groupInfo.getId());
		intent.putExtra("folder", groupInfo.getName());
		intent.putExtra("file_id", fileInfo.getFileid());
		intent.putExtra("ACTIVITY_ALLDOC_ENTER_MOVE_MODE", true);
		((Activity) context).startActivityForResult(intent, 15);
	}

	private void loadStarred(int offset, int count) {
		// The starred list is read in one request of 199 entries from the given offset, and
		// recentCallback then marks the list complete.
		LabelFilesRequest labelFilesRequest = new LabelFilesRequest(offset, 199);
		CloudClient.getApiClient().enqueue(labelFilesRequest, recentCallback);
	}

	private void loadRecycle(int offset, int count) {
		// The whole recycle bin is read in one request, and recycleCallback marks the list
		// complete.
		GetRecyclesRequest request = new GetRecyclesRequest(0L, 999L);
		CloudClient.getApiClient().enqueue(request, recycleCallback);
	}

	private void loadRecycleOf(long gid) {
		// Same request limited to one group id; used when viewMode is 11.
		GetRecyclesRequest request = new GetRecyclesRequest(0L, 999L, gid);
		CloudClient.getApiClient().enqueue(request, recycleCallback);
	}

	private void loadFolder(long groupId, long folderId, int start, int size) {
		// The test reads the groupId field, not the parameter; a negative field value sends no
		// request.
		if (this.groupId < 0) {
			NoOp.doNothing();
		} else {
			GetFileListRequest request = new GetFileListRequest(groupId, folderId);
			request.setCount(size);
			// Folders are paged first. Once endReached is set, the filter switches to plain files,
			// so every subfolder is listed before any file.
			if (endReached)
				request.setFilter("file");
			else
				request.setFilter("folder");
			request.setOffset(start);
			CloudClient.getApiClient().enqueue(request, listCallback);
		}
	}

	RequestCallback<GetFileListRequest, GetFileListResult> listCallback = new RequestCallback<GetFileListRequest, GetFileListResult>() {
		@Override
		public void onError(GetFileListRequest r, ClientException clientEx, ServiceException serviceEx) {
			// When both exceptions are given, the service error is reported in preference to the
			// client error.
			Exception cause;
			if (serviceEx != null) {
				cause = serviceEx;
			} else {
				cause = clientEx;
			}
			sendMessage(cause, MESSAGE_ERROR);
		}

		@Override
		public void onSuccess(GetFileListRequest r, GetFileListResult result) {
			if (result == null || result.getFiles() == null) {
				sendMessage(new ArrayList<FileInfo>(), MESSAGE_SUCCESS);
			} else {
				ArrayList<FileInfo> files = result.getFiles();
				// Worked example, 42 subfolders and 10 files: offset 0, size 30, folder filter
				// returns 30 (itemCount 30, loadedCount 30). Offset 30 returns 12, which is under
				// 30, so itemCount resets to 0 and endReached is set (loadedCount 42). The next
				// call asks for files at offset 0 with size 18 and gets 10 (itemCount 10,
				// loadedCount 52).
				itemCount += files.size();
				loadedCount += files.size();
				// A folder page shorter than 30 means no folders remain; resetting itemCount makes
				// the following file request start at offset 0.
				if ("folder".equals(r.getFilter()) && files.size() < 30) {
					if (!endReached)
						itemCount = 0;
					endReached = true;
				}
				// loadedCount already includes this page, so zero means the folder has no entries
				// at all, and an empty list is posted without running appendTmpGroup or caching.
				if ("file".equals(r.getFilter()) && loadedCount == 0) {
					sendMessage(new ArrayList<FileInfo>(), MESSAGE_SUCCESS);
				} else {
					// appendTmpGroup may insert an entry at index 0 of this same list before it is
					// cached and posted.
					appendTmpGroup(r, files);
					// cache content of this folder (except tmp group)
					if (tmpGroupId != r.getGroupId())
						cacheFiles(folderId, files);
					sendMessage(files, MESSAGE_SUCCESS);
				}
			}
		}
	};

	RequestCallback<LabelFilesRequest, LabelFilesResult> recentCallback = new RequestCallback<LabelFilesRequest, LabelFilesResult>() {
		@Override
		public void onError(LabelFilesRequest r, ClientException clientEx, ServiceException serviceEx) {
			Exception cause;
			if (serviceEx != null) {
				cause = serviceEx;
			} else {
				cause = clientEx;
			}
			sendMessage(cause, MESSAGE_ERROR);
		}

		@Override
		public void onSuccess(LabelFilesRequest t, LabelFilesResult result) {
			// Set before the result is checked, so even an empty response ends the starred list;
			// an empty result posts FINISH rather than an empty SUCCESS list.
			endReached = true;
			if (result == null || result.getFiles() == null) {
				sendMessage(null, MESSAGE_FINISH);
			} else {
				ArrayList<FileInfo> files = result.getFiles();
				itemCount += files.size();
				loadedCount += files.size();
				sendMessage(files, MESSAGE_SUCCESS);
				// cache content of this folder
				cacheFiles(folderId, files);
			}
		}
	};

	RequestCallback<GetRecyclesRequest, GetRecyclesResult> recycleCallback = new RequestCallback<GetRecyclesRequest, GetRecyclesResult>() {
		@Override
		public void onError(GetRecyclesRequest r, ClientException clientEx, ServiceException serviceEx) {
			Exception cause;
			if (serviceEx != null) {
				cause = serviceEx;
			} else {
				cause = clientEx;
			}
			sendMessage(cause, MESSAGE_ERROR);
		}

		@Override
		public void onSuccess(GetRecyclesRequest t, GetRecyclesResult result) {
			// As with the starred list, one response completes the recycle list, and an empty
			// result posts FINISH.
			endReached = true;
			if (result == null || result.getFileInfos() == null) {
				sendMessage(null, MESSAGE_FINISH);
			} else {
				ArrayList<FileInfo> files = (ArrayList<FileInfo>) result.getFileInfos();
				itemCount += files.size();
				loadedCount += files.size();
				sendMessage(files, MESSAGE_SUCCESS);
				// cache content of this folder
				cacheFiles(folderId, files);
			}
		}
	};

	@Override
	public void onStart() {
		// Tells the view that loading has begun (status 1) when a view was given.
		if (view == null) {
			NoOp.doNothing();
		} else {
			view.onStatus(1);
		}
	}

	public void setViewMode(int mode) {
		viewMode = mode;
	}

	@Override
	public void onProgress(int currentPosition, int totalItemsCount) {
		// Guards against overlapping loads: loading stays true until onMessage handles SUCCESS,
		// FINISH or ERROR.
		if (loading) {// is loading data
			return;
		} else {
			loading = true;
		}
		// At the top of an empty list, before folder paging has ended and outside the temporary
		// group, a cached list for this folder is replayed instead of sending a request.
		if (currentPosition == 0 && totalItemsCount == 0 && (!endReached) && tmpGroupId != groupId) {
			ArrayList<FileInfo> files = getCachedFiles(folderId);
			if (files != null && files.size() > 0) {
				sendMessage(files, MESSAGE_SUCCESS);
				loadedCount = files.size();
				int fileCount = 0, folderCount = 0;
				for (FileInfo info : files) {
					if (info.getFtype().contains("file"))
						++fileCount;
					if (info.getFtype().contains("folder"))
						++folderCount;
				}
				// Paging state is rebuilt from the cached entries. Any file, no folders at all, or
				// a folder count that is not a multiple of 30 shows the cache already passed the
				// folder stage. For example, 30 folders and no files leave endReached false and
				// itemCount 30, so folders continue at offset 30; 25 folders and 4 files set
				// endReached and itemCount 4, so files continue at offset 4.
				if (fileCount > 0 || folderCount == 0 || folderCount % 30 != 0) {
					endReached = true;
				}
				itemCount = fileCount == 0 ? folderCount : fileCount;
				return;
			}
		}
		// Tops the total up to the next multiple of 30: loadedCount 42 gives 30 - 12 = 18, and
		// loadedCount 0 gives 30.
		pageSize = (int) (30 - loadedCount % 30);
		// Star and recycle groups list their own contents only at folder 0. Inside a folder, and
		// for every other group, the normal folder listing is used unless viewMode is 11.
		if ("star".equals(group.getType()) && folderId == 0) {
			loadStarred(itemCount, pageSize);
		} else if ("recycle".equals(group.getType()) && folderId == 0) {
			loadRecycle(itemCount, pageSize);
		} else if (11 == viewMode) {
			loadRecycleOf(groupId);
		} else {
			loadFolder(groupId, folderId, itemCount, pageSize);
		}
	}

	/**
	 * Jumps back to a breadcrumb entry: the gallery is cut after it, and pathIds is cut to end
	 * with its id. If the id is not in pathIds, indexOf gives -1 and the list becomes empty. The
	 * view is then signalled with onResult(false).
	 */
	@Override
	public void onPathItemClick(int index, PathItem item) {
		gallery.truncatePath(item);
		folderId = item.id;
		groupId = item.groupId;
		int idIndex = pathIds.indexOf(folderId);
		pathIds = pathIds.subList(0, idIndex + 1);
		view.onResult(false);
	}

	/**
	 * Routes a menu code to its action. data is cast to FileInfo for every code except 13, 14 and
	 * 15, so callers must pass a FileInfo for the others. Codes 13 and 14 are handed straight back
	 * to the view, and codes with no case, such as 4 or 16, are ignored.
	 */
	public void onMenuAction(int action, AbstractData data) {
		switch (action) {
		case 1:
			setStar((FileInfo) data, true);
			break;
		case 2:
			setStar((FileInfo) data, false);
			break;
		case 3:
			skipFile((FileInfo) data);
			break;
		case 5:
			deleteSelected((FileInfo) data);
			break;
		case 6:
			loadShareLink((FileInfo) data);
			break;
		case 7:
			onEditFile((FileInfo) data);
			break;
		case 8:
			onDetailFile((FileInfo) data);
			break;
		case 9:
			onPreviewFile((FileInfo) data);
			break;
		case 10:
			clearNetRecycle((FileInfo) data);
			break;
		case 11:
			recoverRecycle((FileInfo) data);
			break;
		case 12:
			createFolder((FileInfo) data);
			break;
		case 13:
		case 14:
			dispatchState(action);
			break;
		case 15:
			clearRecycle();
			break;
		case 17:
			toggleStar((FileInfo) data);
			break;
		case 18:
			startCopyBrowser((FileInfo) data);
			break;
		default:
			break;
		}
	}

	private void dispatchState(int action) {
		if (view != null) {
			view.onStatusWithData(action, null);
		}
	}

	/**
	 * Adds the temporary group as a pseudo entry at the top of the first folder page of a root
	 * listing in a group of type special, unless listType is 2 or 3.
	 */
	private void appendTmpGroup(GetFileListRequest r, ArrayList<FileInfo> list) {
		if (!"special".equals(group.getType()))
			return;
		if (!r.getFilter().equals("folder") || r.getOffset() != 0 || r.getParentId() != 0)
			return;
		if (listType == 2 || listType == 3)
			return;
		try {
			GetGroupTempRequest request = new GetGroupTempRequest();
			// Unlike the enqueue calls elsewhere, execute returns the result directly here, so the
			// entry is in the list before the callback posts it.
			GroupInfo info = CloudClient.getApiClient().execute(request).getGroupInfo();
			if (info != null && "tmp".equals(info.getType())
					&& r.getGroupId() != info.getId()) {
				// Recording the id lets onProgress and listCallback keep the temporary group's own
				// listing out of the cache.
				tmpGroupId = info.getId();
				// The entry reuses FileInfo: its ftype is the group type and both id and groupid
				// hold the group id.
				FileInfo fileinfo = new FileInfo();
				fileinfo.setFtype(info.getType());
				fileinfo.setId(info.getId());
				fileinfo.setGroupid(info.getId());
				fileinfo.setFname(info.getName());
				if (list == null)
					list = new ArrayList<FileInfo>();
				list.add(0, fileinfo);
			}
		} catch (ServiceException e) {
		} catch (ClientException e) {
		}
	}

	/**
	 * Also fills in the group's id when the group was set with id 0, so later reads of
	 * group.getId(), as in goUp and toggleStar, see this id. setGroup must come first.
	 */
	public void setGroupId(long groupId) {
		this.groupId = groupId;
		if(this.group.getId()==0 && groupId != 0)
			group.setId(groupId);
	}

	public long getFolderId() {
		return folderId;
	}

	/**
	 * Enters a folder: pushes its id onto pathIds and a matching gallery item. The label comes
	 * from the FileInfo name or the GroupInfo name, or is empty when info is null. The item takes
	 * the current groupId, so setGroupId should come first.
	 */
	public void setFolder(long folderId, AbstractData info) {
		this.folderId = folderId;
		if (pathIds == null)
			pathIds = new ArrayList<Long>();
		PathItem item;
		if (gallery == null || info == null) {
			item = new PathItem("", folderId, groupId, null);
			if (gallery != null)
				gallery.addPath(item);
		} else {
			String text = "";
			if (info instanceof FileInfo)
				text = ((FileInfo) info).getFname();
			else if (info instanceof GroupInfo)
				text = ((GroupInfo) info).getName();
			item = new PathItem(text, folderId, groupId, info);
			gallery.addPath(item);
		}
		pathIds.add(folderId);
	}

	/**
	 * The URL is built from the link info already fetched, and a second link request then reads
	 * the check code. With a code, the text becomes the URL, a newline and the localized label
	 * plus code in parentheses. Without a code, or if that request fails, the bare URL is shared.
	 * A success with no link posts nothing.
	 */
	private void shareLink(FileInfo fileInfo, final LinkInfo linkInfo) {
		ShareLink shareLink = new ShareLink(fileInfo);
		shareLink.setLinkInfo(linkInfo);
		final String linkUrl = shareLink.getLinkUrl();
		GetFileLinkRequest r = new GetFileLinkRequest(fileInfo.getFileid());
		CloudClient.getApiClient().enqueue(r, new RequestCallback<GetFileLinkRequest, GetFileLinkResult>() {
			@Override
			public void onSuccess(GetFileLinkRequest request, GetFileLinkResult result) {
				if (result == null || result.getLinkInfo() == null || result.getLinkInfo().getLink() == null) {
					return;
				}
				if (!TextUtils.isEmpty(result.getLinkInfo().getLink().getChkCode())) {
					StringBuilder sb = new StringBuilder();
					String encrypkey = context.getString(R.string.cloud_link_encrypt_psw);
					sb.append(linkUrl).append("\n").append("(").append(encrypkey).append(" ")
							.append(result.getLinkInfo().getLink().getChkCode()).append(" ").append(")");
					sendShareResult(fileInfo, sb.toString());
				} else {
					sendShareResult(fileInfo, linkUrl);
				}
			}

			@Override
			public void onError(GetFileLinkRequest request, ClientException clientException,
					ServiceException serviceException) {
				sendShareResult(fileInfo, linkUrl);
			}
		});
	}

	private void sendShareResult(FileInfo file, String url) {
		// The view receives this array through status 6, with the URL at index 0 and the FileInfo
		// at index 1.
		Object[] data = new Object[] { url, file };
		sendMessage(data, MESSAGE_SHARE);
	}

	/**
	 * The same request adds or removes the star label, depending on the flag.
	 */
	private void setStar(final FileInfo fileInfo, final boolean star) {
		AttachLabelRequest request = new AttachLabelRequest(fileInfo.getFileid(), fileInfo.getGroupid(), star);
		CloudClient.getApiClient().enqueue(request, new RequestCallback<AttachLabelRequest, LabelFileResult>() {

			@Override
			public void onError(AttachLabelRequest request, ClientException clientException,
					ServiceException serviceException) {
				String message;
				// Failures are only logged: the view is not told and the file keeps its old
				// labels.
				if (clientException == null) {
					message = serviceException.getMessage();
				} else {
					message = clientException.getMessage();
				}
				Log.d(TAG, "onFailure: " + message);
			}

			@Override
			public void onSuccess(AttachLabelRequest request, LabelFileResult result) {
				Log.d(TAG, "onSuccess: " + "result: " + result.getResult());
				if (star) {
					// Starred state is kept locally by whether labels is set: a one-element array
					// (its slot left null) for starred, null for unstarred. The updated file is
					// then posted as status 16.
					fileInfo.setLabels(new Labels[1]);
					ToastUtil.showToastRes(context, R.string.cloud_file_add_star_indicate);
				} else {
					fileInfo.setLabels((Labels[]) null);
					ToastUtil.showToastRes(context, R.string.cloud_file_del_star_indicate);
				}
				sendMessage(fileInfo, MESSAGE_STAR_FILE);
			}
		});
	}

	@Override
	public void onWarning(String msg) {

	}

	public void setGroup(GroupInfo group) {
		this.group = group;
	}

	public void setGallery(PathGallery gallery) {
		this.gallery = gallery;
	}

	/**
	 * Pages are appended to the folder's existing list, so a cached folder holds every page loaded
	 * so far in load order. The cache is created on first use with room for five folders, and
	 * adding a sixth drops the least recently used one.
	 */
	private void cacheFiles(long folderId, ArrayList<FileInfo> files) {
		if (folderCache == null) {
			folderCache = new LruCache<Long, ArrayList<FileInfo>>(5);
		}
		ArrayList<FileInfo> lst = folderCache.get(folderId);
		if (lst == null)
			lst = new ArrayList<FileInfo>();
		lst.addAll(files);
		folderCache.put(folderId, lst);
	}

	/**
	 * Replaces only the first cached entry with the same file id; nothing happens when the folder
	 * is not cached.
	 */
	public void updateCachedFile(long folderId, FileInfo file) {
		if (folderCache == null)
			return;
		ArrayList<FileInfo> files = folderCache.get(folderId);
		if (files == null || files.size() <= 0)
			return;
		for (int i = 0; i < files.size(); ++i) {
			if (files.get(i).getFileid() == file.getFileid()) {
				files.set(i, file);
				return;
			}
		}
	}

	private ArrayList<FileInfo> getCachedFiles(long folderId) {
		if (folderCache == null)
			return null;
		return folderCache.get(folderId);
	}

	public void removeCachedFile(FileInfo file) {
		if (folderCache == null)
			return;
		// The lookup uses the file's parent id, so the file must carry the id of the folder it was
		// cached under.
		ArrayList<FileInfo> files = folderCache.get(file.getParentid());
		if (files == null)
			return;
		for (FileInfo info : files) {
			if (info.getFileid() == file.getFileid()) {
				// Returning right after the removal ends the for-each loop; iterating on after
				// changing the list would throw ConcurrentModificationException.
				files.remove(info);
				return;
			}
		}
	}

	/**
	 * Drops one folder's cached list, so the next time that folder is opened it loads from the
	 * server.
	 */
	public void removeCachedFolder(long folderId) {
		if(folderCache==null || folderCache.size()<=0)
			return;
		ArrayList<FileInfo> files = folderCache.get(folderId);
		if(files==null)
			return;
		folderCache.remove(folderId);
	}

	/**
	 * Returns -1 at the root, when pathIds has one entry or none. Otherwise the parent becomes
	 * current and the last entry is popped from both pathIds and the gallery; for example, [0, 17,
	 * 42] makes folder 17 current and leaves [0, 17]. groupId is reset to the group's id.
	 */
	public long goUp() {
		if (pathIds == null || pathIds.size() <= 1)
			return -1;
		folderId = pathIds.get(pathIds.size() - 2);
		groupId = group.getId();
		int index = pathIds.size() - 1;
		pathIds.remove(index);
		gallery.removeLastPath();
		return folderId;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Appends a newly created file to its parent's cached list, so a later cache replay includes
	 * it without a reload.
	 */
	public void cacheNewFile(FileInfo fileInfo) {
		ArrayList<FileInfo> files = new ArrayList<FileInfo>();
		files.add(fileInfo);
		cacheFiles(fileInfo.getParentid(), files);
	}

}
