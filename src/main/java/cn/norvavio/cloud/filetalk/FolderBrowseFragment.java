/*
 * Shows one folder level of a group's cloud files in a pull-to-refresh, load-more list, with pages
 * supplied by a FolderFilePresenter and in-progress uploads supplied by a CachedFilePresenter.
 * Reloads and page requests go out through presenter.onProgress(pageIndex, count), and results
 * come back through onSuccess. onSuccess fills fileList and then rebuilds the adapter: it strips
 * the upload rows, adds the files, sorts by the preference stored under "groupId_parentId", and
 * re-inserts the upload rows. Upload start, progress and completion arrive through onData(Object),
 * onRange and onEvent, which keep uploadingIds, uploadTasks and the adapter rows in step. In copy
 * or move mode the list becomes a folder picker, and its bottom panel hands the chosen folder back
 * to the calling activity.
 */
package cn.norvavio.cloud.filetalk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.cloud.DocPreferences;
import cn.norvavio.cloud.R;
import cn.norvavio.cloud.activity.CloudTalkActivity;
import cn.norvavio.cloud.activity.WebFileActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.cloud.dialog.ThrottledItemClickListener;
import cn.norvavio.cloud.helper.ErrorMessages;
import cn.norvavio.cloud.helper.FileUrls;
import cn.norvavio.cloud.helper.RealNameVerifier;
import cn.norvavio.cloud.helper.RetransmitHelper;
import cn.norvavio.cloud.helper.TimeFormatter;
import cn.norvavio.cloud.presenter.BaseHandlerPresenter;
import cn.norvavio.cloud.presenter.CachedFilePresenter;
import cn.norvavio.cloud.presenter.FileListPresenter;
import cn.norvavio.cloud.presenter.FolderFilePresenter;
import cn.norvavio.cloud.callback.FileOperationCallbacks;
import cn.norvavio.cloud.vfs.UploadFileNotifyMessage;
import cn.norvavio.cloud.vfs.UploadNotifyManager;
import cn.norvavio.cloud.widget.BaseFileDialog;
import cn.norvavio.cloud.widget.EmptyView;
import cn.norvavio.cloud.widget.FileDialogs;
import cn.norvavio.cloud.widget.FileMenuDialog;
import cn.norvavio.cloud.widget.RenameDialog;
import cn.norvavio.cloud.widget.ShareDialog;
import cn.norvavio.cloud.widget.SwipeRefreshLoadLayout;
import cn.norvavio.cloud.widget.gallery.PathItem;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.base.util.FileTypeUtils;
import cn.norvavio.work.base.util.LauncherUtil;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.util.SizeUtils;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.AbstractData;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.file.CreateFileResult;
import cn.norvavio.work.yunsdk.model.file.RenameFileResult;
import cn.norvavio.work.yunsdk.model.file.RenameRequest;
import cn.norvavio.work.yunsdk.model.upload.UploadFileResult;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment acts as the presenter's listener for list loads, file operations and uploads, and
 * as the adapter's row binder. setPresenter must be called before onCreate, because onCreate and
 * onCreateView call the presenter without a null check.
 */
public class FolderBrowseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        FileOperationCallbacks.DataCallback, FileListPresenter.Listener, GroupHolders.ItemBinder, SwipeRefreshLoadLayout.OnLoadMoreListener {

    private static final String TAG = "FolderBrowseFragment";
    private ListView listView;
    private RelativeLayout bottomPanel;

    private FileListAdapter adapter;
    private Context context;
    private BaseHandlerPresenter.Callback listener;

    private FolderFilePresenter presenter;
    private CachedFilePresenter uploadManager;
    private SwipeRefreshLoadLayout refreshLayout;
    private EmptyView emptyView;

    private ViewGroup container;
    /**
     * searchMode, copyMode and moveMode are read once from the arguments in onCreate and never
     * change afterwards.
     */
    private boolean searchMode;
    private boolean copyMode;
    private boolean moveMode;
    /**
     * Set when a reload starts and cleared once a page with content arrives. While it is true,
     * onSuccess discards the old rows, and an empty response does not switch off load-more.
     */
    private boolean reloadPending;
    /**
     * Set when a reload starts; onSuccess consumes it once to stop the refresh spinner.
     */
    private boolean refreshRequested;
    /**
     * One-shot request, set by onResult, for restoreScrollPosition to jump back to the saved
     * offset of the current folder.
     */
    private boolean restoreScroll;

    /**
     * Replaced from the upload manager on every reload, appended to when an upload starts, and
     * shrunk by onEvent when an upload ends.
     */
    private ArrayList<FileListPresenter.ListState> uploadTasks; // 正在上传的文件
    /**
     * Stays null until onStatus(1) or loadUploadTasks creates it. handleFileTap, onItemClick,
     * onData(Object) and onEvent read it without a null check, so one of those two must run first.
     */
    private ArrayList<Long> uploadingIds; // 正在上传的文件id
    /**
     * Holds only the entries of the latest response: onLoadMore empties it before each page
     * request, and a reload clears it, so adapter.addAll(fileList) adds just the new page.
     */
    private ArrayList<FileInfo> fileList; // 已有的文件

    /**
     * Remembered when the menu's move or copy option is chosen, so getPendingFile can report which
     * file the operation is for.
     */
    private FileInfo pendingFile; // 待移动或拷贝的文件
    /**
     * Zero-based page number passed to presenter.onProgress. It is reset to 0 on every reload and
     * incremented by onLoadMore.
     */
    private int pageIndex = 0; // 加载页数
    /**
     * Folder currently shown. It is also the key for scrollPositions and part of the sort
     * preference key, and it is refreshed from presenter.getFolderId() by loadUploadTasks.
     */
    private long parentId; // 父级文件夹 id
    private long groupId; // 当前团队 id
    /**
     * Taken from the arguments. In copy or move mode, the entry with this id is filtered out of
     * every page.
     */
    private long fileId; // 选中的文件用于移动和拷贝 id
    /**
     * Comes from the notification message in the arguments. When non-empty, the presenter starts
     * at folder 0 and then replays this path.
     */
    private List<PathItem> pathItems; // 需要打开的路径
    private GroupInfo groupInfo;
    /**
     * View mode from the arguments, passed to presenter.setViewMode. Values 9, 10 and 11 turn off
     * load-more; 10 and 11 add "?recycle" to opened files and make folder taps open the menu; 4
     * and 11 make isOperable false.
     */
    private int itemType;
    /**
     * Per folder id, the first visible list position and that row's pixel offset from the top
     * padding.
     */
    private HashMap<Long, Pair<Integer, Integer>> scrollPositions;
    /**
     * Last entry tapped in the list. The bottom panel returns it, and a "tmp" type selects the
     * document-style empty view.
     */
    private FileInfo selectedFile;

    /**
     * op 3 draws upload progress into the row of fileId, and only when that row is on screen.
     * Off-screen rows get their progress from bindItem when they scroll in. op 4 reloads the list
     * without clearing rows.
     */
    private void updateProgress(long fileId, long uploaded, long total, int op) {
        switch (op) {
            case 3: {
                int idx = adapter.indexOfId(fileId);

                if (idx >= 0) {
                    // Adapter positions map to child views offset by the first visible position.
                    // For example, with first visible 5 and idx 7, the row is child 2.
                    if (idx >= listView.getFirstVisiblePosition() && idx <= listView.getLastVisiblePosition()) {
                        View child = listView.getChildAt(idx - listView.getFirstVisiblePosition());
                        if (child != null) {
                            GroupHolders.ItemViewHolder holder = (GroupHolders.ItemViewHolder) child.getTag();
                            holder.dateSizeText.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setMax((int) total);
                            holder.progressBar.setProgress((int) uploaded);
                        }
                    }
                }
                break;
            }

            case 4: {
                onResult(true);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Taps are ignored in copy or move mode. Files still uploading get the cancel-upload sheet,
     * and every other entry gets the operation menu.
     */
    private void handleFileTap(final FileInfo file) {
        if (copyMode || moveMode) {
            return;
        }

        if (uploadingIds.contains(file.getFileid())) {
            showCancelUploadDialog(file);
        } else {
            showFileMenu(file);
        }
    }

    /**
     * 文件菜单项
     */
    private void showFileMenu(final FileInfo file) {

        final BaseFileDialog fileDialog = new FileMenuDialog();
        fileDialog.setData(file, groupInfo, itemType, new BaseFileDialog.OnOptionClickListener() {
            @Override
            public void onClick(BaseFileDialog dialog, View view) {
                // The list-operation analytics event is only sent for entries whose type does not
                // contain "folder".
                if(!file.getFtype().contains("folder")) {
                    EventTracker.trackEvents(new String[]{"drive_filelist_operation"});
                }
                final int id = view.getId();
                if (R.id.cloud_op_file_star == id) {
                    if (!checkNetwork(null)) return;
                    // Star option sends action 1 when the file has no labels and action 2 when it
                    // has any, so the same item toggles.
                    if (file.getLabels() == null) {
                        presenter.onMenuAction(1, file);
                    } else {
                        presenter.onMenuAction(2, file);
                    }
                } else if (R.id.cloud_dialog_edit == id) {
                    if (!checkNetwork(null)) return;
                    LauncherUtil.openFileInWps(getActivity(), SessionHolder.getToken(),
                            String.valueOf(file.getFileid()),
                            String.valueOf(file.getGroupid()));
                } else if (R.id.cloud_dialog_rename == id) {
                    if (!checkNetwork(null)) return;
                    showRenameDialog(file);
                } else if (R.id.cloud_dialog_del == id) {
                    if (!checkNetwork(null)) return;
                    // Delete goes through a confirmation dialog, and action 5 is only sent from
                    // its positive button. The result returns as onStatusWithData(5).
                    CustomDialog confirmDialog = new CustomDialog(context);
                    confirmDialog.setTitle(R.string.cloud_file_view_item_del);
                    confirmDialog.setMessage(R.string.cloud_file_del_file);
                    confirmDialog.setNegativeButton(R.string.public_cancel, null);
                    confirmDialog.setPositiveButton(R.string.cloud_file_view_item_del, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.onMenuAction(5, file);
                        }
                    });
                    confirmDialog.show();
                } else if (R.id.cloud_dialog_share == id) {
                    EventTracker.trackEvents(new String[]{"drive_sharelink"});
                    if (!checkNetwork(null)) return;
                    presenter.onMenuAction(6, file);
                } else if (R.id.cloud_dialog_send == id) {
                    if (!checkNetwork(null)) return;
                    // Send copies the group's contacts id onto the file before handing it to
                    // RetransmitHelper.
                    file.setContactsId(groupInfo.getContactsId());
                    RetransmitHelper.startFileSelect(file, getActivity());
                } else if (R.id.cloud_dialog_talk == view.getId()) {
                    EventTracker.trackEvents(new String[]{"drive_filelist_operation_comment"});
                    // Offline, the chat screen is opened and the menu dismissed from inside the
                    // dialog's runnable, so the early return skips the common dismiss below.
                    if(!NetworkUtils.isNetworkAvailable(getContext())) {

                        DialogUtils.showDialogAndRun(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = CloudTalkActivity.newIntent(getContext(), file);
                                getActivity().startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        return;
                    } else {
                        Intent intent = CloudTalkActivity.newIntent(getContext(), file);
                        getActivity().startActivity(intent);
                    }

                } else if (R.id.cloud_dialog_seePermission != view.getId()) {
                    if (R.id.cloud_dialog_delete_from_net == view.getId()) {
                        if (!checkNetwork(null))
                            return;
                        FileDialogs.showClearNetDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.onMenuAction(10, file);
                            }
                        });

                    } else if (R.id.cloud_dialog_recover == view.getId()) {
                        if (!checkNetwork(null))
                            return;
                        FileDialogs.showRecoverDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.onMenuAction(11, file);
                            }
                        });

                    } else if (R.id.cloud_dialog_move == view.getId()) {
                        MobclickAgent.onEvent(context, "drive_operation_move");
                        // pendingFile is stored before action 17 or 18 is sent, so it is already
                        // set when the presenter reports back.
                        pendingFile = file;
                        presenter.onMenuAction(17, file);
                    } else if (R.id.cloud_dialog_copy == view.getId()) {
                        MobclickAgent.onEvent(context, "drive_operation_saveas");
                        pendingFile = file;
                        presenter.onMenuAction(18, file);
                    }
                }
                dialog.dismiss();
            }
        });
        fileDialog.show(getFragmentManager(), "FolderBrowseFragment");
    }

    /**
     * 检查网络
     */
    private boolean checkNetwork(String msg) {
        boolean result = true;
        // 1、网络不可用
        if (!NetworkUtils.isNetworkAvailable(context)) {
            String networkErrorMsg = getContext().getResources()
                    .getString(R.string.public_network_invalid);
            ToastUtil.showToastString(context, networkErrorMsg);
            result = false;
            // 2、其他提示信息
        } else if (msg != null) {
            ToastUtil.showToastString(context, msg);
            // 3、ok
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 取消上传文件的确认框
     */
    private void showCancelUploadDialog(final FileInfo file) {

        // Tapping anywhere on the sheet's content closes it and moves on to the confirmation
        // dialog; the sheet itself has no other action.
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cloud_file_cancel_upload, null);
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                dialog.dismiss();
                confirmCancelUpload(file);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 追加返回的文件列表
     */
    private void appendFiles(Object data) {
        if (data instanceof ArrayList<?>) {
            reloadPending = false;

            if (fileList == null) {
                fileList = new ArrayList<>();
            }

            for (Object o : (ArrayList<?>) data) {
                if (o instanceof FileInfo) {
                    fileList.add((FileInfo) o);
                }
            }

            presenter.onProgress(pageIndex, fileList.size());
        }
    }

    /**
     * 确认取消上传
     */
    private void confirmCancelUpload(final FileInfo file) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessage(R.string.cloud_file_confirm_cancel_upload);
        dialog.setPositiveButton(R.string.cloud_file_cancel_upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without an upload manager the confirmation does nothing. Otherwise the file is
                // handed to saveFileInfo, and the row changes only when onEvent later reports the
                // task's end.
                if (uploadManager != null) {
                    uploadManager.saveFileInfo(file);
                }
            }
        });
        dialog.setNegativeButton(R.string.public_cancel, null);
        dialog.show();
    }

    /**
     * 是否需要向下追加
     */
    private boolean isShortFirstPage(Object data) {
        boolean result = false;
        Iterator<FileInfo> itr = ((ArrayList<FileInfo>) data).iterator();
        while (itr.hasNext()) {
            FileInfo info = itr.next();
            if (info.getFtype().contains("file")) {
                return false;
            }
        }
        if (pageIndex == 0 && fileList != null && fileList.size() == 0 && ((ArrayList<?>) data).size() < 30) {
            if (reloadPending) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 重命名文件
     */
    private void showRenameDialog(final FileInfo folder) {
        // The dialog is only shown when showRename accepts the folder. The rename request starts
        // from the callback, after the user confirms a new name.
        final RenameDialog dialog = new RenameDialog(getContext());
        if (!dialog.isShowing() && dialog.showRename(folder, new RenameDialog.RenameCallback() {
            @Override
            public void onRename(String newName) {
                RenameRequest request = new RenameRequest(folder.getGroupid(), folder.getFileid(), newName);
                CloudClient.getApiClient().renameFile(request, new RequestCallback<RenameRequest, RenameFileResult>() {
                    @Override
                    public void onError(RenameRequest request, ClientException exception, ServiceException error) {
                        CloudErrorMessage message = new CloudErrorMessage(exception, error);
                        ToastUtil.showToastString(context, ErrorMessages.extractMessage(message.getMessage()));
                    }

                    @Override
                    public void onSuccess(RenameRequest request, RenameFileResult result) {
                        ToastUtil.showToastRes(context, R.string.cloud_file_rename_success);
                        FileInfo fileInfo = result.getFileInfo();
                        // The server result gets the current time in seconds as its modified time.
                        // It then goes through status 1001, which replaces the row when the file
                        // belongs to the current folder.
                        fileInfo.setMtime(System.currentTimeMillis() / 1000);
                        onStatusWithData(1001, fileInfo);
                    }
                });
            }
        })) {
            dialog.show();
        }
    }

    /**
     * The viewer URL gets a "?recycle" suffix for item types 10 and 11. File and group ids travel
     * as strings. The activity, not the fragment, starts the viewer with request code 14, so the
     * result is delivered to the activity.
     */
    private void openFile(FileInfo file) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(FileUrls.buildViewUrl(file));

        if (itemType == 10 || itemType == 11) {
            urlBuilder.append("?recycle");
        }

        Intent intent = WebFileActivity.buildUrlIntent(context, urlBuilder.toString());
        Bundle bundle = new Bundle();
        bundle.putSerializable("group_info", groupInfo);
        intent.putExtras(bundle);

        intent.putExtra("INTENT_FILEID", String.valueOf(file.getFileid()));
        intent.putExtra("INTENT_GROUPID", String.valueOf(file.getGroupid()));
        intent.putExtra("TITLE", file.getFname());
        intent.putExtra("INTENT_FROM", "doc");

        getActivity().startActivityForResult(intent, 14);
    }

    /**
     * parentId is synced from the presenter before the early returns, so it is updated even in
     * search mode and item types 10 and 11. When the manager returns null, the previous
     * uploadTasks are kept.
     */
    private void loadUploadTasks() {
        parentId = presenter.getFolderId();
        if (searchMode) return;
        if (itemType == 10 || itemType == 11) return;
        if (uploadManager == null) return;
        final ArrayList<FileListPresenter.ListState> tasks = uploadManager.loadItems(groupId, parentId);
        if (tasks != null) {
            if (uploadTasks == null) {
                uploadTasks = new ArrayList<>();
            }
            // The task list is replaced wholesale, but ids are only ever added to uploadingIds
            // here; duplicates are skipped, and removal happens only in onEvent.
            uploadTasks.clear();
            uploadTasks.addAll(tasks);

            if (uploadingIds == null) {
                uploadingIds = new ArrayList<>();
            }
            for (FileListPresenter.ListState ts : tasks) {
                if (!uploadingIds.contains(ts.getFileId())) {
                    uploadingIds.add(ts.getFileId());
                }
            }
        }
    }

    /**
     * 发送选择框
     */
    private void showLinkDialog(final FileInfo file) {
        FileDialogs.showSendDialog(getActivity(), file).setPositiveButton(R.string.cloud_file_view_item_link,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link choice ends the hosting activity with RESULT_OK and the file,
                        // its contacts id and type, and its id as a string as extras.
                        final Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        file.setContactsId(groupInfo.getContactsId());
                        bundle.putSerializable("SelectFileParcel", file);
                        intent.putExtras(bundle);
                        intent.putExtra("SelectFileContactType", groupInfo.getContactsType());
                        intent.putExtra("SelectFileActivity", String.valueOf(file.getFileid()));
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * 返回选中的文件
     */
    private void returnSelectedFile(FileInfo fileInfo) {
        // With nothing selected, the picker returns a placeholder FileInfo that carries only the
        // current group id and id 0.
        if (fileInfo == null) {
            fileInfo = new FileInfo();
            fileInfo.setGroupid(groupId);
            fileInfo.setId(0);
        }

        final Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectFileParcel", fileInfo);
        intent.putExtras(bundle);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * 最近删除中不显示选中框，不能操作
     */
    private boolean isOperable() {
        // Without group info everything counts as operable. The "recycle" group type, or item type
        // 4 or 11, makes it false, which keeps onSuccess off the appendFiles path.
        if (groupInfo == null)
            return true;
        if ("recycle".equals(groupInfo.getType()) || itemType == 4 || itemType == 11) {
            return false;
        }
        return true;
    }

    /**
     * 重新排序并插入上传中的文件
     */
    private void saveUploadCache() {
        // Preference key is group id and folder id joined by "_"; for example, group 7 and folder
        // 42 give "7_42".
        final String sortOrder = String.valueOf(groupId) + "_" + String.valueOf(parentId);

        // Upload rows are taken out before sorting and added back afterwards, so the sort only
        // sees regular files. Callers still have to call notifyDataSetChanged.
        if (uploadTasks != null && uploadTasks.size() > 0) {
            for (FileListPresenter.ListState state : uploadTasks) {
                adapter.removeById(state.getFileId());
            }
        }

        adapter.sortBy(DocPreferences.getInstance().getInt(sortOrder));

        if (uploadTasks != null && uploadTasks.size() > 0) {
            for (FileListPresenter.ListState state : uploadTasks) {
                adapter.addOrReplace(state);
            }
        }
    }

    /**
     * 记住列表状态
     */
    private void saveScrollPosition() {
        if (scrollPositions == null) {
            scrollPositions = new HashMap<>();
        }
        // A partly scrolled-off first row has a negative top. With top -30 and padding 0 the saved
        // pair is (idx, -30), and setSelectionFromTop with it reproduces the same scroll.
        final int idx = listView.getFirstVisiblePosition();
        final View firstChild = listView.getChildAt(0);
        final int top = firstChild != null ? firstChild.getTop() - listView.getPaddingTop() : 0;
        final Pair scrollPosition = new Pair<>(idx, top);
        // Saved under the folder being left, because callers run this before parentId switches to
        // the opened folder.
        scrollPositions.put(parentId, scrollPosition);
    }

    /**
     * 恢复列表状态
     */
    private void restoreScrollPosition() {
        // Runs at most once per onResult, and restoring fails silently when the saved position is
        // no longer valid.
        if (restoreScroll) {
            restoreScroll = false;
            if (scrollPositions != null && scrollPositions.containsKey(parentId)) {
                final Pair pos = scrollPositions.get(parentId);
                try {
                    listView.setSelectionFromTop((Integer) pos.first, (Integer) pos.second);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onStatus(int status) {
        // Only status 1, which starts the first load, is handled; other codes are ignored.
        switch (status) {

            case 1: {
                pageIndex = 0;

                if (fileList == null) {
                    fileList = new ArrayList<>();
                }

                if (uploadingIds == null) {
                    uploadingIds = new ArrayList<>();
                }

                refreshRequested = true;
                reloadPending = true;

                // Item types 9, 10 and 11 load only one page, so load-more is switched off.
                if (itemType == 10 || itemType == 11 || itemType == 9) {
                    refreshLayout.setLoadEnable(false);
                }

                // The spinner and the first request are posted to the refresh layout's queue, so
                // they run after the current pass on the UI thread rather than inside this
                // callback.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        pageIndex = 0;

                        if (fileList != null) {
                            fileList.clear();
                        }

                        loadUploadTasks();

                        presenter.onProgress(pageIndex, 0);
                    }
                });
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void bindItem(int position, GroupHolders.ItemViewHolder holder) {
        // Runs for every row the adapter binds. The upload tasks are fetched fresh from the
        // manager on each call, and the task whose file id matches this row is looked up.
        final FileInfo info = adapter.getFileInfo(position);
        final ArrayList<FileListPresenter.ListState> tasks = uploadManager == null ? null : uploadManager.loadItems(groupId, parentId);
        FileListPresenter.ListState livingTask = null;
        boolean uploaded = false;

        if (tasks != null && tasks.size() > 0) {
            for (FileListPresenter.ListState t : tasks) {
                if (t.getFileId() == info.getFileid()) {
                    livingTask = t;
                    uploaded = true;
                    break;
                }
            }
        }

        if (info != null) {
            holder.contentText.setText(info.getFname());
            String ftype = info.getFtype();
            if (ftype != null) {
                holder.longClickButton.setVisibility(View.VISIBLE);
                holder.itemView.setLongClickable(true);
                if (ftype.contains("file")) {
                    holder.iconView.setCircleFlag(false);
                    holder.iconView.setBackgroundResource(FileTypeUtils.getFileLabelRes(info.getFname(), !TextUtils.isEmpty(info.getSecureGuid())));

                    if (livingTask != null) {
                        holder.dateSizeText.setText(R.string.cloud_file_upload_pending);

                        // For an active upload, task order 3 shows the progress bar with start and
                        // end as progress and max, and order 1 shows the pending label.
                        if (livingTask.getOrder() == 3) {
                            holder.dateSizeText.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setMax((int) livingTask.getEnd());
                            holder.progressBar.setProgress((int) livingTask.getStart());
                        } else if (livingTask.getOrder() == 1) {
                            holder.dateSizeText.setVisibility(View.VISIBLE);
                            holder.dateSizeText.setText(R.string.cloud_file_upload_pending);
                        }
                    } else {
                        holder.dateSizeText.setVisibility(View.VISIBLE);
                        holder.dateSizeText.setText(
                                TimeFormatter.formatRelativeTime(getContext(), info.getMtime())
                                        + "  " + SizeUtils.formatSize(info.getFsize()));
                    }
                } else if (ftype.contains("folder")) {
                    holder.iconView.setCircleFlag(false);
                    holder.iconView.setBackgroundResource(R.drawable.cloud_file_item_folder);
                    holder.dateSizeText.setText(TimeFormatter.formatRelativeTime(getContext(), info.getMtime()));
                } else if (ftype.equals("tmp")) {
                    holder.longClickButton.setVisibility(View.GONE);
                    holder.itemView.setLongClickable(false);
                    holder.dateSizeText.setVisibility(View.GONE);
                    holder.contentText.setText(R.string.cloud_file_auto_upload);
                    holder.iconView.setCircleFlag(false);
                    holder.iconView.setBackgroundResource(R.drawable.cloud_file_item_auto);
                }

                // Rows are recycled, so the progress bar has to be hidden explicitly for any entry
                // without a matching upload task.
                if (!uploaded) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                if (searchMode || copyMode || moveMode) {
                    holder.longClickButton.setVisibility(View.GONE);
                } else {
                    // The FileInfo is stored as the container's tag, so the click handler acts on
                    // whatever row was bound last, not on a captured variable.
                    holder.rightContainer.setTag(info);
                    holder.rightContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleFileTap((FileInfo) v.getTag());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStatusWithData(int status, Object data) {
        // Same "groupId_parentId" preference key as in saveUploadCache.
        final String sortOrder = String.valueOf(groupId) + "_" + String.valueOf(parentId);

        switch (status) {
            // Delete finished. The entry is removed from fileList, the adapter and the presenter's
            // cache, and the empty view is shown when fileList becomes empty. The toast is skipped
            // for item type 9. fileList must already exist here.
            case 5: {
                final FileInfo file = (FileInfo) data;

                // Removing inside the for-each loop is only safe because the loop breaks right
                // after the first match.
                for (FileInfo info : fileList) {
                    if (info.getFileid() == file.getFileid()) {
                        fileList.remove(info);
                        break;
                    }
                }

                adapter.removeItem((FileInfo) data);
                saveUploadCache();
                adapter.notifyDataSetChanged();

                presenter.removeCachedFile(file);

                if (fileList != null && fileList.size() == 0) {
                    onFinish();
                }

                if (itemType != 9) {
                    ToastUtil.showToastRes(getContext(), R.string.cloud_file_del_file_indicate);
                }
                break;
            }

            case 6: {
                // An array of length 1 carries only a message, shown through checkNetwork. Length
                // 2 or more carries the share message and the file; the share dialog opens only
                // after real-name verification passes, and only when the message is non-empty.
                Object[] result = (Object[]) data;

                if (result != null && result.length < 2) {
                    checkNetwork((String) result[0]);
                    break;
                }

                if (result != null && result.length > 1) {
                    final String msg = (String) result[0];
                    final FileInfo file = (FileInfo) result[1];

                    if (!TextUtils.isEmpty(msg)) {
                        RealNameVerifier verifier = new RealNameVerifier(getActivity());
                        verifier.verifyRealName(new Runnable() {
                            @Override
                            public void run() {
                                ShareDialog shareDialog = new ShareDialog(getContext());
                                shareDialog.setShareFile(file, msg);
                                shareDialog.show();
                            }
                        });
                    }
                }
                break;
            }

            case 12: {
                // A newly created entry is appended to fileList and the adapter, the list is
                // re-sorted, and the entry is added to the presenter's cache.
                FileInfo folder = ((CreateFileResult) data).getFileInfo();
                fileList.add(folder);
                adapter.add(folder);
                saveUploadCache();
                adapter.notifyDataSetChanged();

                presenter.cacheNewFile(folder);
                ToastUtil.showToastRes(getContext(), R.string.cloud_file_new_file_indicate);
                break;
            }

            // Statuses 13 and 14 re-sort with fixed modes 1 and 0. They do not write the stored
            // preference, so a later saveUploadCache or onSuccess sorts by the stored value again.
            case 13: {
                if (adapter != null) {
                    adapter.sortBy(1);
                    adapter.notifyDataSetChanged();
                }
                break;
            }

            case 14: {
                if (adapter != null) {
                    adapter.sortBy(0);
                    adapter.notifyDataSetChanged();
                }
                break;
            }

            case 16: {
                // In a "star" group at the root folder, an entry whose labels became null is
                // removed from the list; anywhere else, the row is updated in place. groupInfo
                // must be non-null.
                if ("star".equals(groupInfo.getType()) && parentId == 0) {
                    if (((FileInfo) data).getLabels() == null) {
                        adapter.removeItem((FileInfo) data);
                        adapter.sortBy(DocPreferences.getInstance().getInt(sortOrder));
                        adapter.notifyDataSetChanged();
                        presenter.removeCachedFile((FileInfo) data);
                        if (fileList != null && fileList.size() == 0) {
                            onFinish();
                        }
                    }
                } else {
                    adapter.updateItem((FileInfo) data);
                }
                break;
            }

            case 17: {
                onResult(true);
                break;
            }

            // A copy result only triggers a reload when the copy landed in the folder and group on
            // screen.
            case 18: {
                FileInfo info = (FileInfo) data;
                if (info.getParentid() == parentId && info.getGroupid() == groupId) {
                    onResult(true);
                }
                break;
            }

            // Same removal steps as status 5, but without the toast.
            case 19: {
                adapter.removeItem((FileInfo) data);

                for (FileInfo info : fileList) {
                    if (info.getFileid() == ((FileInfo) data).getFileid()) {
                        fileList.remove(info);
                        break;
                    }
                }

                presenter.removeCachedFile((FileInfo) data);
                saveUploadCache();
                adapter.notifyDataSetChanged();

                if (fileList != null && fileList.size() == 0) {
                    onFinish();
                }
                break;
            }

            case 1001: {
                if (data != null && data instanceof FileInfo) {
                    onData((FileInfo) data);
                }
                break;
            }

            default:
                break;
        }
    }

    public void setListener(BaseHandlerPresenter.Callback listener) {
        this.listener = listener;
    }

    public void setUploadManager(CachedFilePresenter uploadManager) {
        this.uploadManager = uploadManager;
    }

    public void setPresenter(FolderFilePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Posted to the root view's queue, so getView() must be non-null when this is called. Entries
     * of the current folder are removed and added again to replace the old copy. The list is
     * re-sorted and the cache updated even when the entry belongs to another folder.
     */
    @Override
    public void onData(AbstractData data) {
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (data instanceof FileInfo) {
                    if (((FileInfo) data).getParentid() == parentId) {
                        adapter.removeItem((FileInfo) data);
                        adapter.add((FileInfo) data);
                    }
                    saveUploadCache();
                    adapter.notifyDataSetChanged();
                    presenter.updateCachedFile(parentId, (FileInfo) data);
                }
            }
        });
    }

    @Override
    public void onError(Exception e) {
        // Stops the spinner and shows the extracted error message, or the offline toast when the
        // network is down.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        checkNetwork(ErrorMessages.extractMessage(e.getMessage()));
    }

    /**
     * Upload started: the task is tracked in uploadingIds and uploadTasks, shown as a row, and
     * registered with the upload notification manager. uploadingIds must already exist.
     */
    @Override
    public void onData(Object data) {
        // 开始上传
        final FileListPresenter.ListState state = (FileListPresenter.ListState) data;
        long fileId = state.getFileId();
        uploadingIds.add(fileId);

        if (uploadTasks == null) {
            uploadTasks = new ArrayList<>();
        }
        uploadTasks.add(state);
        adapter.addOrReplace(state);
        adapter.notifyDataSetChanged();

        UploadNotifyManager.getInstance().addUploadingFile(state.getFile(), state.getFile().getFname(), groupInfo, state.getPathItems());
    }

    @Override
    public void onEvent(Object taskAndData, int op) {
        Log.d(TAG, "onUploadFinish: status: " + op);
        // result[0] is the file id and result[2], when present, is the task state. result[1] is
        // the error text for op 103 and the upload receipt in the success case.
        Object[] result = (Object[]) taskAndData;
        long id = (long) result[0];
        FileListPresenter.ListState state = null;

        if(result.length > 2) {
            state = (FileListPresenter.ListState) result[2];
        }

        // id is a primitive long, so contains and remove box it to Long; remove therefore removes
        // by value and not by index.
        if (uploadingIds.contains(id)) {
            uploadingIds.remove(id);
        }

        if (uploadTasks != null) {
            for (FileListPresenter.ListState st : uploadTasks) {
                if (st.getFileId() == id) {
                    uploadTasks.remove(st);
                    break;
                }
            }
        }

        // op 102 drops the row and removes this file's message from the uploading notification. op
        // 103 drops the row, records a failure notification and shows the error message.
        if (op == 102) {
            adapter.removeById(id);
            adapter.notifyDataSetChanged();

            if(state != null) {
                FileInfo file = state.getFile();

                UploadFileNotifyMessage message = new UploadFileNotifyMessage(String.valueOf(file.getParentid()),
                        String.valueOf(file.getId()), String.valueOf(file.getGroupid()), file.getFname());
                UploadNotifyManager.getInstance().removeUploadingMessage(message);
                UploadNotifyManager.getInstance().showUploadingNotification();
            }

        } else if (op == 103) {
            adapter.removeById(id);
            adapter.notifyDataSetChanged();

            if(state != null) {
                UploadNotifyManager.getInstance().addFailedFile(state.getFile(), state.getFile().getFname(), groupInfo, state.getPathItems());
            }

            if (result.length > 1) {
                checkNetwork(ErrorMessages.extractMessage((String) result[1]));
            }

        } else if (result.length > 1) {
            // On success, the returned FileInfo takes the parent id from the task's file, so the
            // task state must be present here. The upload row is replaced in place, and the file
            // cached, only when it belongs to the folder on screen.
            UploadFileResult receipt = (UploadFileResult) result[1];
            FileInfo fileInfo = receipt.getFileInfo();
            fileInfo.setParentid(state.getFile().getParentid());
            UploadNotifyManager.getInstance().addSuccessFile(fileInfo, fileInfo.getFname(), groupInfo, state.getPathItems());

            if (fileInfo.getParentid() == parentId) {
                adapter.replaceById(fileInfo, id);
                adapter.notifyDataSetChanged();
                presenter.cacheNewFile(fileInfo);
            }
        }
    }

    @Override
    public void onRange(Object data, long progress, long total) {
        // data is the file id boxed as a Long; it is forwarded as op 3 so the visible row's
        // progress bar is updated.
        updateProgress((long) data, progress, total, 3);
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onResult(boolean noRefresh) {
        // No new reload is started while the presenter reports a load in progress; the spinner is
        // only stopped.
        if (presenter != null && presenter.isLoading()) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // reloadPending makes the next onSuccess discard the old rows. With noRefresh true, the
        // current rows therefore stay visible until the new page arrives. With false, as when
        // opening a folder, they are cleared at once.
        reloadPending = true;
        restoreScroll = true;

        if (fileList != null) {
            fileList.clear();
        }

        if (!noRefresh) {
            adapter.clear();

            adapter.notifyDataSetChanged();
        }

        presenter.reset(noRefresh);
        refreshRequested = true;
        pageIndex = 0;

        // Load-more is turned back on for every item type except 9, 10 and 11.
        if (itemType == 10 || itemType == 11 || itemType == 9) {
            refreshLayout.setLoadEnable(false);
        } else {
            refreshLayout.setLoadEnable(true);
        }

        refreshLayout.setRefreshing(true);

        // Upload tasks are reloaded for the possibly new folder before page 0 is requested with a
        // count of 0.
        loadUploadTasks();

        presenter.onProgress(pageIndex, 0);
    }

    @Override
    public void onFinish() {
        // Also the place where an empty result turns into the empty view.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // The empty view is only attached when both fileList and the adapter are empty. It is
        // added full-size to the refresh layout's parent at most once, since an attached view has
        // a parent.
        if (fileList != null && fileList.size() == 0 && adapter.getCount() == 0) {
            if (emptyView.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                emptyView.setLayoutParams(params);
                container.addView(emptyView);
            }
            // Copy and move pickers use empty-view variant 12, a selected "tmp" entry uses the
            // document variant, and everything else uses the item type. The bottom panel is
            // refreshed afterwards so the picker's button stays available.
            if (moveMode || copyMode) {
                emptyView.showEmpty(12);
            } else if (selectedFile != null && "tmp".equals(selectedFile.getFtype())) {
                emptyView.showDocumentEmpty();
            } else {
                emptyView.showEmpty(itemType);
            }

            updateBottomPanel();

        } else {
            if (emptyView.getParent() != null) {
                container.removeView(emptyView);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onSuccess(Object data) {
        // Anything other than a list is ignored.
        if (data == null || !(data instanceof ArrayList<?>)) {
            return;
        }
        // 服务端已经没有了
        if (((ArrayList<?>) data).size() == 0 && !reloadPending) {
            refreshLayout.setLoadEnable(false);
        }

        if (fileList == null) {
            fileList = new ArrayList<>();
        }

        if (reloadPending) {
            fileList.clear();
            adapter.clear();
        }

        // A short first page made only of folders takes the appendFiles path, which requests more
        // instead of drawing now.
        if (isShortFirstPage(data) && isOperable()) {
            appendFiles(data);

        } else {
            // In copy or move mode, entries whose type contains "file" are skipped, so the picker
            // shows folders only.
            for (Object o : (ArrayList<?>) data) {
                if (o instanceof FileInfo) {
                    // 在文件夹选择器中忽略文件
                    if (copyMode || moveMode) {
                        if (((FileInfo) o).getFtype().contains("file")) {
                            continue;
                        }
                    }
                    fileList.add((FileInfo) o);
                }
            }

            // 移动或拷贝文件忽略需要移动的文件
            if (copyMode || moveMode) {
                // The entry being moved or copied is dropped, and only its first occurrence, since
                // the loop breaks after removing.
                for (FileInfo info : fileList) {
                    if (info.getFileid() == fileId) {
                        fileList.remove(info);
                        break;
                    }
                }
            }

            if (refreshRequested) {
                refreshRequested = false;
                refreshLayout.setRefreshing(false);
            }

            // Rows are rebuilt when there are files or uploads to show. Upload rows are removed,
            // the page added, the list sorted, and only uploads of this folder re-inserted, and
            // not in the pickers.
            if ((fileList != null && fileList.size() > 0) || (uploadTasks != null && uploadTasks.size() > 0)) {
                reloadPending = false;

                // 移除上传任务
                if (uploadTasks != null && uploadTasks.size() > 0) {
                    for (FileListPresenter.ListState state : uploadTasks) {
                        adapter.removeById(state.getFileId());
                    }
                }

                // 更新文件列表
                adapter.addAll(fileList);

                // 排序
                final String sortOrder = String.valueOf(groupId) + "_" + String.valueOf(parentId);
                adapter.sortBy(DocPreferences.getInstance().getInt(sortOrder));

                // 插入上传任务
                if (uploadTasks != null && uploadTasks.size() > 0 && !moveMode && !copyMode) {
                    for (FileListPresenter.ListState state : uploadTasks) {
                        if (state.getFile().getParentid() == parentId) {
                            adapter.addOrReplace(state);
                        }
                    }
                }

                adapter.notifyDataSetChanged();

                if (emptyView.getParent() != null) {
                    container.removeView(emptyView);
                }

                restoreScrollPosition();

            } else if (adapter.getCount() == 0) {
                onFinish();
            }
        }
    }

    @Override
    public void onLoadMore() {
        fileList.clear();
        // Page size is 30, and each load more asks for the page after the last one requested.
        // fileList is emptied first so the next onSuccess holds only the new page before addAll.
        pageIndex++;
        // fileList was just emptied, so the count sent is 0 and only pageIndex distinguishes this
        // request from a reload.
        presenter.onProgress(pageIndex, fileList == null ? 0 : fileList.size());
    }

    @Override
    public void onRefresh() {
        // Forgetting the saved offset of the current folder means the reload's one-shot restore
        // has nothing to apply.
        if (scrollPositions != null) {
            if (scrollPositions.containsKey(parentId)) {
                scrollPositions.remove(parentId);
            }
        }
        onResult(true);
    }

    /**
     * Null until the menu's move or copy option has been chosen.
     */
    public FileInfo getPendingFile() {
        return pendingFile;
    }

    public void clearListHighlight() {
        DimWatermarkDrawable.setTransparentBackground(listView);
    }

    @Override
    public void onClick(View v) {
        // The bottom panel returns the last tapped entry, or the placeholder for id 0 when nothing
        // was tapped.
        if (v.getId() == bottomPanel.getId()) {
            returnSelectedFile(selectedFile);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        final Bundle bundle = this.getArguments();

        // Missing arguments leave every mode off and the ids at 0, and groupInfo null.
        if (bundle != null) {
            searchMode = bundle.getBoolean("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false);
            copyMode = bundle.getBoolean("ACTIVITY_ALLDOC_ENTER_COPY_MODE", false);
            moveMode = bundle.getBoolean("ACTIVITY_ALLDOC_ENTER_MOVE_MODE", false);
            fileId = bundle.getLong("file_id", 0);
            groupId = bundle.getLong("group_id", 0);

            parentId = bundle.getLong("parent_id", 0);
            groupInfo = (GroupInfo) bundle.getSerializable("group_info");
            itemType = bundle.getInt("item_type", 0);

            UploadFileNotifyMessage notifyMessage = (UploadFileNotifyMessage) bundle.getSerializable("enter_from_notify");

            if(notifyMessage != null) {
                pathItems =  notifyMessage.pathItems;
            }
        }

        presenter.setGroup(groupInfo);
        presenter.setGroupId(groupId);

        // With a saved path the presenter starts at folder 0 and replays the path after the view
        // mode is set; otherwise it opens parent_id directly.
        if (pathItems != null && pathItems.size() > 0) {
            presenter.setFolder(0, groupInfo);
        } else {
            presenter.setFolder(parentId, groupInfo);
        }

        presenter.setViewMode(itemType);
        if (pathItems != null && pathItems.size() > 0) {
            presenter.restorePath(pathItems);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.cloud_group_list_fragment, null);
        listView = (ListView) view.findViewById(R.id.doc_fragment_list);
        // Item clicks go through ThrottledItemClickListener and are then handed to this fragment's
        // onItemClick; long clicks are registered directly.
        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            protected void onThrottledItemClick(AdapterView<?> parent, View view, int position, long id) {
                FolderBrowseFragment.this.onItemClick(parent, view, position, id);
            }
        });

        listView.setOnItemLongClickListener(this);

        refreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.doc_fragment_swipe);
        refreshLayout.setLoadEnable(true);
        refreshLayout.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setListView(listView);

        bottomPanel = (RelativeLayout) view.findViewById(R.id.doc_bottom_panel);
        // The refresh layout's parent is the container onFinish later adds the empty view to and
        // removes it from.
        this.container = (ViewGroup) refreshLayout.getParent();
        emptyView = new EmptyView(getContext());

        // Must run after bottomPanel is found; it hides the panel outside the copy and move modes.
        updateBottomPanel();

        // The adapter is only created once, so rows survive when the fragment's view is recreated.
        if (adapter == null) {
            adapter = new FileListAdapter();
            adapter.setBindListener(this);
        }
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // Called last, because presenter callbacks use refreshLayout, the adapter and the empty
        // view set up above.
        presenter.onStart();

        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Offline, the dialog's runnable replays the same click, which checks the network again.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {

            DialogUtils.showDialogAndRun(getActivity(), new Runnable() {
                @Override
                public void run() {
                    onItemClick(parent, view, position, id);
                }
            });
        } else {
            // Taps are ignored while the list is refreshing.
            if (refreshLayout.isRefreshing())
                return;

            final FileInfo data = adapter.getFileInfo(position);

            if (data == null)
                return;

            // Entries that are still uploading only offer the cancel-upload sheet.
            for (long lid : uploadingIds) {
                if (lid == data.getFileid()) {
                    handleFileTap(data);
                    return;
                }
            }
            selectedFile = data;
            final String shareFtype = data.getFtype() == null ? "" : data.getFtype();

            // 链接发送后不进入下一级
            if (searchMode && shareFtype.contains("file")) {
                showLinkDialog(data);
                return;
            }

            // The external listener is told about every tapped entry whose type does not contain
            // "file".
            if (listener != null && !shareFtype.contains("file")) {
                listener.onResult(data);
            }

            // The offset is saved under the current parentId before a folder tap switches
            // parentId.
            saveScrollPosition();

            if (shareFtype.contains("folder")) {
                // 记住当前打开的文件夹
                if (itemType == 11 || itemType == 10) {
                    onItemLongClick(parent, view, position, id);

                } else {
                    // Entering a folder clears the old rows at once through onResult(false), and
                    // the presenter follows the entry's own group id.
                    parentId = data.getId();
                    presenter.setGroupId(data.getGroupid());
                    presenter.setFolder(parentId, data);
                    onResult(false);
                }

            } else if (shareFtype.contains("file")) {
                // 打开文件
                openFile(data);

            } else if ("tmp".equals(shareFtype)) {
                // A "tmp" entry sets parentId to its own id but points the presenter at the
                // entry's parent id.
                parentId = data.getId();
                presenter.setGroupId(data.getGroupid());
                presenter.setFolder(data.getParentid(), data);
                onResult(false);
            }
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        boolean result = false;
        // Offline, the dialog's runnable replays the long press, and this call returns false.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {

            DialogUtils.showDialogAndRun(getActivity(), new Runnable() {
                @Override
                public void run() {
                    onItemLongClick(parent, view, position, id);
                }
            });

        } else {
            // Search and copy modes return false and do not consume the long press. Move mode gets
            // through here, but handleFileTap then ignores it.
            if (searchMode || copyMode)
                return false;
            final FileInfo data = adapter.getFileInfo(position);
            // Returns true, consuming the long press, only when a non-"tmp" entry is handed to
            // handleFileTap.
            if (data != null && !"tmp".equals(data.getFtype())) {
                handleFileTap(data);
                result = true;
            }
        }

        return result;
    }

    /**
     * 在底部显示选中按钮
     */
    private void updateBottomPanel() {
        // Only the copy and move pickers show the panel, labelled by mode. bringToFront makes it
        // draw above the list.
        if (moveMode || copyMode) {
            final Resources res = getResources();
            bottomPanel.setVisibility(View.VISIBLE);
            final String text = moveMode ? res.getString(R.string.cloud_file_view_item_move)
                    : res.getString(R.string.cloud_file_footer_item_copy);
            final TextView textView = (TextView) bottomPanel.findViewById(R.id.doc_bottom_panel_tv);
            textView.setText(text);
            bottomPanel.setOnClickListener(this);
            bottomPanel.bringToFront();
        } else {
            bottomPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null && adapter.getCount() > 0) {
        }
    }
}
