/*
 * Shows one folder level of a cloud group's files in a hosted FolderBrowseFragment, driven by a
 * FolderFilePresenter that tracks the current folder and handles navigation. Through it the user
 * can browse, sort, clear, create folders, upload local files or pictures, and move or copy the
 * fragment's pending file. createFragment parses the launching intent first, so the group, folder,
 * mode flags and item type reach both the fragment's arguments and the presenter. Results from
 * pickers and other screens arrive in onActivityResult, which routes them by request code to
 * queued uploads, server requests or fragment status updates. The toolbar's add and more buttons
 * are shown or hidden by group type, item type and mode.
 */
package cn.norvavio.cloud.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.cloud.dialog.InputFilters;
import cn.norvavio.cloud.filetalk.FolderBrowseFragment;
import cn.norvavio.cloud.helper.ErrorMessages;
import cn.norvavio.cloud.helper.RetransmitHelper;
import cn.norvavio.cloud.presenter.BaseHandlerPresenter;
import cn.norvavio.cloud.presenter.CachedFilePresenter;
import cn.norvavio.cloud.presenter.FileListPresenter;
import cn.norvavio.cloud.presenter.FolderFilePresenter;
import cn.norvavio.cloud.vfs.UploadFileNotifyMessage;
import cn.norvavio.cloud.vfs.UploadNotifyManager;
import cn.norvavio.cloud.widget.AddDialog;
import cn.norvavio.cloud.widget.FileDialogs;
import cn.norvavio.cloud.widget.SortDialog;
import cn.norvavio.cloud.widget.gallery.PathGallery;
import cn.norvavio.cloud.widget.gallery.PathItem;
import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.publicservice.beans.EConversation;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.EmojiFilterUtil;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.util.SizeUtils;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.impub.IntentLauncher;
import cn.norvavio.work.impub.util.UriFileUtil;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.AbstractData;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.file.BatchMoveRequest;
import cn.norvavio.work.yunsdk.model.file.CopyFileBatchRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoResult;
import cn.norvavio.work.yunsdk.model.file.TaskResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人文件 群文件二级界面每个目录的展示
 */
public class FileBrowserActivity extends BaseCloudActivity implements View.OnClickListener, BaseHandlerPresenter.Callback, PathGallery.PathItemClickListener {
    /**
     * Created once and reused across createFragment calls; every status, result and pending-file
     * query in this activity goes through it.
     */
    private FolderBrowseFragment fileListFragment;
    /**
     * Created once with the activityMode in effect at that moment; supplies the current folder id
     * (getFolderId) and moves up a level (goUp).
     */
    private FolderFilePresenter fileController;
    /**
     * Holds queued local uploads as ListState entries, with the fragment as its listener, so
     * queued files appear in the list.
     */
    private CachedFilePresenter uploadManager;
    private AddDialog addDialog;
    private PathGallery pathGallery;
    /**
     * Read from the intent. Values 4 and 11 hide the add button, 10 and 11 are treated like a
     * recycle group in the popup menu, and 9 is checked after request 14.
     */
    private int itemType;

    /**
     * The three mode flags are set only on a normal launch; a launch from an upload notification
     * keeps their earlier values, which are false on a fresh instance.
     */
    private boolean searchMode = false;
    private boolean moveMode = false;
    private boolean copyMode = false;
    private int activityMode; //0:browser mode; 1:search mode; 2:move mode; 3:copy mode.

    /**
     * Replaced by the intent's folder extra, which is null when that extra is absent.
     */
    private String folderName = "";
    private long groupId;
    private long parentId;
    private long fileId;
    /**
     * Example: two files picked when the clock reads 1000 get ids 1000 and 1001, because the
     * second takes max(1000, 1000 + 1).
     */
    private long lastUploadId;
    private ViewGroup pathGalleryContainer;
    private View fileLayout;
    private List<PathItem> pathItems;
    /**
     * Built on first use, so visibility decided then from groupInfo and itemType is not recomputed
     * later.
     */
    private PopupMenu popupMenu;
    private GroupInfo groupInfo;

    /**
     * Builds the launch intent for a group's top level. No parent_id or copy/move flags are set,
     * so parseIntent reads parentId 0 and resolves activityMode to 0 (browse). The group is sent
     * whole as a Serializable and also as separate id and name extras.
     */
    public static Intent createIntent(Context context, GroupInfo info, int itemType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("group_info", info);
        intent.putExtras(bundle);
        intent.putExtra("group_id", info.getId());
        intent.putExtra("folder", info.getName());
        intent.putExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false);
        intent.putExtra("item_type", itemType);
        intent.setClass(context, FileBrowserActivity.class);

        return intent;
    }

    /**
     * The anchor is used only on the first call; later calls return the cached menu attached to
     * the first anchor.
     */
    private PopupMenu getPopupMenu(View anchor) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, anchor);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.cloud_toolbar_more, popupMenu.getMenu());

            Menu menu = popupMenu.getMenu();
            // groupInfo and its type must be non-null here. Example: itemType 11 in a normal group
            // gives true, so sort is hidden, clear is shown and group chat is hidden.
            boolean type = groupInfo.getType().equals("recycle")
                    || itemType == 10
                    || itemType == 11;
            if (type) {
                menu.findItem(R.id.cloud_toolbar_file_sort).setVisible(false);
                menu.findItem(R.id.cloud_toolbar_file_clear).setVisible(true);
            } else {
                menu.findItem(R.id.cloud_toolbar_file_sort).setVisible(true);
                menu.findItem(R.id.cloud_toolbar_file_clear).setVisible(false);
            }

            // The group chat item needs all three: a normal group, group chat enabled in company
            // settings, and not the recycle-like case.
            boolean isNomal = "normal".equals(groupInfo.getType());
            boolean isSupport = CompanySettingsUtils.getInstance().isGroupChatEnabled();
            menu.findItem(R.id.cloud_toolbar_file_group_im).setVisible(isNomal && isSupport && !type);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The returned flag tells PopupMenu whether the click was consumed; an id
                    // matched by no branch returns false.
                    boolean isOver = false;
                    if (item.getItemId() == R.id.cloud_toolbar_file_group_im) {
                        // Opens the group's conversation, with an id encoded from the group's
                        // contacts type and contacts id.
                        IntentLauncher.openConversation(FileBrowserActivity.this, EConversation.EConversationType.GROUP.getValue(), ContactIdCodec.encodeId(groupInfo.getContactsType(), String.valueOf(groupInfo.getContactsId())), groupInfo.getName());
                        isOver = true;
                    } else if (item.getItemId() == R.id.cloud_toolbar_file_manager) {
                        isOver = true;
                    } else if (item.getItemId() == R.id.cloud_toolbar_file_sort) {
                        // Refreshes parentId with the folder on screen so the sort choice is saved
                        // for this group and folder, not for the folder the activity started in.
                        parentId = fileController.getFolderId();
                        final SortDialog sortDialog = new SortDialog(FileBrowserActivity.this, groupId, parentId);
                        sortDialog.bindListener(new SortDialog.SortListener() {
                            @Override
                            public void onSortSelected(RadioButton button) {
                                if (button.getId() == R.id.cloud_file_sort_by_name) {
                                    // By name saves type 1 and sends presenter action 13; by time
                                    // saves type 0 and sends action 14. Any other button saves
                                    // nothing.
                                    sortDialog.saveSortType(groupId, parentId, 1);
                                    fileController.onMenuAction(13, null);
                                } else if (button.getId() == R.id.cloud_file_sort_by_time) {
                                    sortDialog.saveSortType(groupId, parentId, 0);
                                    fileController.onMenuAction(14, null);
                                }
                            }
                        });
                        if (!sortDialog.isShowing()) {
                            sortDialog.show();
                        }
                        isOver = true;
                    } else if (item.getItemId() == R.id.cloud_toolbar_file_clear) {
                        // Network is checked before showing the confirmation and again on confirm,
                        // because the connection can drop while the dialog is open.
                        if (!NetworkUtils.isNetworkAvailable(FileBrowserActivity.this)) {
                            ToastUtil.showToastRes(FileBrowserActivity.this, R.string.public_network_invalid);
                        } else {
                            FileDialogs.showClearDialog(FileBrowserActivity.this, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!NetworkUtils.isNetworkAvailable(FileBrowserActivity.this)) {
                                        ToastUtil.showToastRes(FileBrowserActivity.this, R.string.public_network_invalid);
                                    } else {
                                        // Action 15 asks the presenter to clear the listing.
                                        fileController.onMenuAction(15, null);
                                    }
                                }
                            });
                        }
                    }
                    return isOver;
                }
            });
        }

        return popupMenu;
    }

    @Override
    public void onPathItemClick(int operation, PathItem item) {
        // The presenter navigates first. Toolbar buttons are restored in browse and search mode;
        // move and copy keep their own title bar.
        fileController.onPathItemClick(operation, item);
        if (!moveMode && !copyMode) {
            showToolbarButtons();
        }
    }

    @Override
    public void onResult(AbstractData data) {
        // Null data changes nothing. Otherwise, in order: itemType 4 or 11 hides add; search mode
        // with itemType 0 hides it; in browse mode a FileInfo of ftype tmp hides it, another
        // FileInfo leaves the buttons as they are, and any other data restores them; every
        // remaining case (search with another itemType, move, copy) hides it.
        if (data != null) {
            if (itemType == 4 || itemType == 11) {
                hideAddButton();
            } else if (searchMode && itemType == 0) {
                hideAddButton();
            } else if (!searchMode && !copyMode && !moveMode) {
                if (data instanceof FileInfo) {
                    if ("tmp".equals(((FileInfo) data).getFtype())) {
                        hideAddButton();
                    }
                } else {
                    showToolbarButtons();
                }
            } else {
                hideAddButton();
            }
        }
    }

    /**
     * Reads state from one of two launch shapes. A normal launch carries separate extras. A launch
     * from an upload notification carries an UploadFileNotifyMessage, whose failed entry is
     * removed and whose success messages are cleared before its group, folder and path are
     * restored. Only the normal branch resolves activityMode.
     */
    private void parseIntent(Intent intent) {
        if (intent.getSerializableExtra("enter_from_notify") == null) {
            groupId = intent.getLongExtra("group_id", 0);
            parentId = intent.getLongExtra("parent_id", 0);
            folderName = intent.getStringExtra("folder");
            searchMode = intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false);
            copyMode = intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_COPY_MODE", false);
            moveMode = intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_MOVE_MODE", false);
            fileId = intent.getLongExtra("file_id", 0);

            Bundle bundle = intent.getExtras();
            // Assumes the intent has extras; getExtras returns null for an intent with none, and
            // the call on the next step would then fail.
            groupInfo = (GroupInfo) bundle.getSerializable("group_info");
            itemType = intent.getIntExtra("item_type", 0);

            resolveActivityMode();
        } else {
            UploadFileNotifyMessage data = (UploadFileNotifyMessage) intent.getSerializableExtra("enter_from_notify");
            UploadNotifyManager.getInstance().removeFailedMessage(data);
            UploadNotifyManager.getInstance().clearSuccessMessages();
            pathItems = data.pathItems;
            // The message stores ids as strings; Long.valueOf throws NumberFormatException if one
            // is not numeric.
            parentId = Long.valueOf(data.parentid);
            groupId = Long.valueOf(data.groupid);
            folderName = data.name;
            groupInfo = data.groupInfo;
        }

        // Group names may arrive entity-escaped, so the name is decoded in place on the GroupInfo
        // object before it is shown as the title.
        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getName())) {
            groupInfo.setName(EscapeUtils.unescapeEntities(groupInfo.getName()));
        }
    }

    /**
     * Files that do not exist are skipped silently. Names longer than 99 characters are refused:
     * 100 characters shows the error, 99 is queued. The timestamp is the provisional file id that the
     * list's row and its upload are matched on (one past the last for files picked in the same
     * millisecond), and the parent is the folder on screen, not parentId.
     */
    private void uploadLocalFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            String filename = file.getName();
            // An empty name skips the length check and is queued.
            if (!TextUtils.isEmpty(filename) && filename.length() > 99) {
                ToastUtil.showToastRes(this, R.string.cloud_wps_create_securityfile_reach_maxlen_error);
            } else {
                // The row's FileInfo and the queue entry share the same provisional id, so the
                // entry can find its row.
                FileListPresenter.ListState state = new FileListPresenter.ListState();
                FileInfo fileinfo = new FileInfo();
                long time = Math.max(System.currentTimeMillis(), lastUploadId + 1);
                lastUploadId = time;
                fileinfo.setGroupid(groupId);
                fileinfo.setParentid(fileController.getFolderId());
                fileinfo.setFname(file.getName());
                fileinfo.setFileid(time);
                fileinfo.setFtype("sharefile");
                state.setFile(fileinfo);
                state.setName(filePath);
                state.setFileId(time);
                state.setOrder(1);
                // pathGallery must be set up and getPath must return an ArrayList, or this cast
                // throws ClassCastException.
                state.setPathItems((ArrayList<PathItem>) pathGallery.getPath());
                // Hands the entry to the upload queue, which reports to the fragment as its
                // listener.
                uploadManager.saveItem(state);
            }
        }
    }

    @Override
    protected Fragment createFragment() {

        // The fragment and both presenters are kept across calls, but the arguments are rebuilt
        // from the intent each time.
        if (fileListFragment == null) {
            fileListFragment = new FolderBrowseFragment();
        }
        // Must run before the bundle is filled and before the presenter is built, since both read
        // the fields it sets, activityMode included.
        parseIntent(getIntent());

        Bundle bundle = new Bundle();
        bundle.putLong("parent_id", parentId);
        bundle.putLong("group_id", groupId);
        bundle.putString("folder", folderName);
        bundle.putBoolean("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", searchMode);
        bundle.putBoolean("ACTIVITY_ALLDOC_ENTER_MOVE_MODE", moveMode);
        bundle.putBoolean("ACTIVITY_ALLDOC_ENTER_COPY_MODE", copyMode);
        bundle.putInt("item_type", itemType);
        bundle.putLong("file_id", fileId);
        bundle.putSerializable("group_info", groupInfo);
        // Forwarded as is, so the fragment sees null on a normal launch.
        bundle.putSerializable("enter_from_notify", getIntent().getSerializableExtra("enter_from_notify"));
        fileListFragment.setArguments(bundle);
        if (fileController == null) {
            fileController = new FolderFilePresenter(this, fileListFragment, activityMode);
            fileListFragment.setPresenter(fileController);
        }

        if (uploadManager == null) {
            uploadManager = new CachedFilePresenter();
        }
        // The listener and the fragment links are set on every call, even when the presenter
        // already exists.
        uploadManager.setListener(fileListFragment);
        fileListFragment.setUploadManager(uploadManager);
        fileListFragment.setListener(this);
        return fileListFragment;
    }

    @Override
    public void onClick(View v) {

        // midRightButton is compared by id because it has no fixed resource id in this code.
        if (v.getId() == midRightButton.getId()) {
            // A new dialog on each click. The listener dismisses it after any choice, including a
            // null view.
            addDialog = new AddDialog(this, new AddDialog.AddItemListener() {
                @Override
                public void onAddItemClick(View v) {
                    if (v != null) {
                        if (R.id.cloud_add_dialog_add_folder == v.getId()) {
                            showAddFolderDialog();
                        } else if (R.id.cloud_add_dialog_upload_file == v.getId()) {//上传文件
                            // File upload goes through the storage permission check, which leads
                            // to the picker with request 12.
                            requestStoragePermission();
                        } else if (R.id.cloud_add_dialog_upload_pic == v.getId()) {//上传图片
                            // Picture upload returns with request 13.
                            pickPicture();
                        }
                    }
                    addDialog.dismiss();
                }
            });
            addDialog.show();
        } else if (v.getId() == R.id.cloud_back_button) {
            // Leaves at once, without walking up folders; search mode reports RESULT_CANCELED to
            // the caller.
            EventTracker.onEvent(new String[]{"drive_filelist_back"});
            if (searchMode) {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else if (v.getId() == R.id.cloud_right_button) {
            // In move or copy mode this button creates a folder, matching the add icon set in
            // updateTitleBar.
            if (copyMode || moveMode) {
                showAddFolderDialog();
            } else {
                getPopupMenu(v).show();
            }
        } else if (v.getId() == R.id.back_btn) {
            EventTracker.onEventWithValue("drive_filelist_toast", "back");
            if (fileListFragment != null && fileListFragment.isAdded()) {
                // goUp returns the id of the folder now shown; a negative value means there was no
                // parent left.
                long directoryId = fileController.goUp();
                PathItem pathItem = pathGallery.getLastPath();
                if (pathItem.path != null) {
                    uploadLocalFile(pathItem.path);
                }

                // The fragment is checked again because the steps above may have detached it.
                // Leaving from the top in search mode reports result code -2.
                if (directoryId >= 0 && fileListFragment != null && fileListFragment.isAdded()) {
                    fileListFragment.onResult(false);
                } else {
                    if (searchMode) {
                        setResult(-2);
                    }
                    finish();
                }
            }
        }
    }

    /**
     * Opens a dialog for a new folder name and sends presenter action 12 with a FileInfo holding
     * the name, the group and the folder on screen.
     */
    private void showAddFolderDialog() {
        final EditText editText = new EditText(this);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setHint(R.string.cloud_file_add_hint);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setPositiveButton(R.string.public_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FileInfo fileinfo = new FileInfo();
                fileinfo.setFname(editText.getText().toString());
                fileinfo.setGroupid(groupId);
                fileinfo.setParentid(fileController.getFolderId());
                fileController.onMenuAction(12, fileinfo);
            }
        });
        dialog.setNegativeButton(R.string.public_cancel, null);
        // Save stays disabled until the text watcher sees a non-empty name.
        dialog.setPositiveEnabled(false);
        dialog.setTitleText(R.string.cloud_add_folder);
        dialog.setCustomContent(editText);
        dialog.show();

        InputFilter emojiFilter = EmojiFilterUtil.createEmojiFilter(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastRes(FileBrowserActivity.this, R.string.contact_not_support_input_emoji);
            }
        });
        InputFilter invalidChar = InputFilters.createInvalidCharFilter(this);
        InputFilter maxLengthLimit = InputFilters.createLengthLimitFilter(this);
        // Android runs input filters in array order, so emoji are dropped first (with a toast),
        // then invalid characters, then the length cap applies.
        editText.setFilters(new InputFilter[]{emojiFilter, invalidChar, maxLengthLimit});
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Clearing the field disables save again, so an empty name is never sent.
                dialog.setPositiveEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
    }

    public void hideAddButton() {
        midRightButton.setVisibility(View.GONE);
    }

    /**
     * groupInfo must be non-null. A recycle group shows only the more button, a starred group
     * shows neither, and any other group shows add and more.
     */
    public void showToolbarButtons() {
        if ("recycle".equals(groupInfo.getType())) {
            midRightButton.setVisibility(View.GONE);
            rightButton.setImageResource(R.drawable.cloud_toolbar_more);
            rightButton.setVisibility(View.VISIBLE);
        } else if ("star".equals(groupInfo.getType())) {
            midRightButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            midRightButton.setImageResource(R.drawable.cloud_toolbar_add);
            midRightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.drawable.cloud_toolbar_more);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listeners here are the activity itself; search mode later replaces the right button's
     * listener in updateTitleBar.
     */
    private void initViews() {
        backButton.setOnClickListener(this);
        midRightButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Inflated with no parent; setupPathGallery attaches it to the navigation bar.
        pathGalleryContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.cloud_structure_path_gallery, null);
        // Same item types as in onResult, so the add button starts hidden for them.
        if (itemType == 11 || itemType == 4) {
            midRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Search mode turns the right button into a search launcher (request 1001). Otherwise buttons
     * and title follow the group type, then move and copy modes override the title and the right
     * button icon.
     */
    private void updateTitleBar() {

        if (searchMode) {
            midRightButton.setVisibility(View.GONE);
            titleView.setText(getResources().getText(R.string.cloud_file_select));
            rightButton.setImageDrawable(getResources().getDrawable(R.drawable.home_public_titlebar_search_white));
            // Debouncing keeps a double tap from starting the search screen twice.
            rightButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    Intent intent = AddressBookIntents.searchIntent(true, 16, 1, 0L);
                    startActivityForResult(intent, 1001);
                }
            });
        } else {
            // With no group the title is not set and the buttons keep the listeners from
            // initViews.
            if (groupInfo != null) {
                if ("recycle".equals(groupInfo.getType())) {
                    midRightButton.setVisibility(View.GONE);
                    rightButton.setImageResource(R.drawable.cloud_toolbar_more);
                    rightButton.setVisibility(View.VISIBLE);
                } else if ("star".equals(groupInfo.getType())) {
                    midRightButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                } else if (moveMode || copyMode) {
                    midRightButton.setVisibility(View.GONE);
                    rightButton.setImageDrawable(getResources().getDrawable(R.drawable.home_public_titlebar_add_white));
                } else {
                    midRightButton.setImageResource(R.drawable.cloud_toolbar_add);
                    rightButton.setImageResource(R.drawable.cloud_toolbar_more);
                    rightButton.setVisibility(View.VISIBLE);
                }

                titleView.setText(groupInfo.getName());
                midRightButton.setOnClickListener(this);
                backButton.setOnClickListener(this);
                rightButton.setOnClickListener(this);
            }
            if (moveMode || copyMode) {
                if (moveMode) {
                    // The count argument is always "1" because one pending file is moved or copied
                    // at a time.
                    titleView.setText(getResources().getString(R.string.cloud_file_move, "1"));
                } else {
                    titleView.setText(getResources().getString(R.string.cloud_file_copy, "1"));
                }

                rightButton.setImageDrawable(getResources().getDrawable(R.drawable.home_public_titlebar_add_white));
                if (groupInfo != null) {
                    // A substring match, so any type containing tmp hides the add-folder button.
                    if (groupInfo.getType().contains("tmp")) {
                        rightButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void setupPathGallery() {
        // Old views are removed first, so repeated calls do not stack gallery containers.
        navigationBar.removeAllViews();
        navigationBar.setVisibility(View.VISIBLE);

        if (pathGallery == null) {
            pathGallery = (PathGallery) pathGalleryContainer.findViewById(R.id.path_gallery);
        }
        pathGallery.setOnBackListener(this);
        navigationBar.addView(pathGalleryContainer);

        // The gallery reaches the presenter here only when the presenter already exists.
        if (fileController != null) {
            fileController.setGallery(pathGallery);
        }
        pathGallery.setItemType(itemType);
        pathGallery.setPathItemClickListener(this);

    }

    /**
     * The order matters: initViews inflates pathGalleryContainer, which setupPathGallery reads,
     * and updateTitleBar sets the listeners that search mode overrides.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initViews();
        updateTitleBar();
        setupPathGallery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Like the gallery back button, except that leaving does not set a search result and, when
     * staying, toolbar buttons are restored in browse mode.
     */
    @Override
    public void onBackPressed() {
        EventTracker.onEvent(new String[]{"drive_filelist_sback"});
        if (fileListFragment != null) {
            if (fileListFragment.isAdded()) {
                long directoryId = fileController.goUp();
                // goUp may change the fragment's state, so the fragment is checked again before
                // the list is refreshed.
                if (directoryId < 0 || fileListFragment == null || !fileListFragment.isAdded()) {
                    finish();
                } else {
                    fileListFragment.onResult(false);
                    if (!searchMode && !moveMode && !copyMode) {
                        showToolbarButtons();
                    }
                }
            }
        }
    }

    /**
     * Only the fields are reparsed; the fragment, presenter and title bar are not rebuilt.
     * getIntent keeps returning the launch intent because setIntent is not called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        parseIntent(intent);
    }

    /**
     * Runs on every focus change, gained or lost: clears the list highlight and rebuilds the
     * watermark background.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        fileListFragment.clearListHighlight();
        initRootLayout();
    }

    private void initRootLayout() {
        fileLayout = findViewById(R.id.cloud_file_layout);
        setWaterBackground(fileLayout);
    }

    /**
     * The watermark is sized to the full display width and height, tinted with the water
     * background color.
     */
    private void setWaterBackground(View view) {
        WindowManager wm = this.getWindowManager();
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        DimWatermarkDrawable dimWaterDrawable = new DimWatermarkDrawable(w, h, getResources().getColor(R.color.water_background));
        view.setBackgroundDrawable(dimWaterDrawable);
    }

    /**
     * Only RESULT_OK is handled. Codes: 2 forwards content, 12 and 13 upload picked files, 14
     * refreshes one file, 1001 returns a search result, 15 and 16 move or copy to a chosen folder,
     * and any other code refreshes the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                RetransmitHelper.handleIncomingIntent(this, data, true);
            } else if (requestCode == 12) {
                // The picker returns a file path under the SelectFileActivity key.
                String path = data.getExtras().getString("SelectFileActivity");
                File file = new File(path);
                // An existing readable file whose formatted size is 0bytes is refused with a
                // toast; otherwise the path goes to uploadLocalFile, which skips missing files.
                if (file.exists() && FileUtil.isFileReadWritable(path)) {
                    try {
                        FileInputStream fi = new FileInputStream(file);
                        String format = SizeUtils.formatSize(fi.available());
                        if (format.equalsIgnoreCase("0bytes")) {
                            ToastUtil.showToastRes(this, R.string.cloud_file_forbid_empty);
                            return;
                        }
                    } catch (IOException e) {}
                }
                uploadLocalFile(path);
            } else if (requestCode == 13) {
                // Two result shapes: a single content Uri resolved to a local path, or a list of
                // Uris under EXTRA_RETURN_RESULT, each uploaded in turn with the increasing ids
                // from uploadLocalFile.
                if (data.getData() != null && "content".equalsIgnoreCase(data.getData().getScheme())) {
                    final String realPath = UriFileUtil.getRealPath(this, data.getData());
                    uploadLocalFile(realPath);
                } else if (data.hasExtra(Intent.EXTRA_RETURN_RESULT)) {
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                    for (Uri uri : uris) {
                        final String realPath = UriFileUtil.getRealPath(this, uri);
                        uploadLocalFile(realPath);
                    }
                }
            } else if (requestCode == 14) {
                // Request 14 here is an activity result, separate from the permission request that
                // also uses 14.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtil.showToastRes(this, R.string.public_network_invalid);
                    return;
                }

                if (data != null) {
                    final String fileIdString = data.getStringExtra("INTENT_FILEID");
                    final String groupIdString = data.getStringExtra("INTENT_GROUPID");
                    GroupInfo mGroupinfo = (GroupInfo) data.getSerializableExtra("group_info");
                    // The lookup runs when no group came back, or when the group is not a recycle
                    // type and itemType is not 11. Example: a recycle group skips it, and so does
                    // itemType 11.
                    if (mGroupinfo == null
                            || !(mGroupinfo.getType().contains("recycle")
                            || itemType == 11)) {
                        // Both id strings must be present and numeric, or Long.parseLong throws.
                        GetFileInfoRequest request = new GetFileInfoRequest(Long.parseLong(groupIdString), Long.parseLong(fileIdString));
                        CloudClient.getApiClient().execute(request, new RequestCallback<GetFileInfoRequest, GetFileInfoResult>() {
                            @Override
                            public void onError(GetFileInfoRequest request, ClientException exception, ServiceException serviceException) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure only the id is known, so status 19 is sent
                                        // with a FileInfo carrying just that id, posted to the
                                        // fragment's view on the UI thread.
                                        final FileInfo info = new FileInfo();
                                        info.setId(Long.valueOf(fileIdString));
                                        fileListFragment.getView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fileListFragment.onStatusWithData(19, info);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(GetFileInfoRequest request, GetFileInfoResult result) {
                                if (result != null && result.getFileInfo() != null) {
                                    final FileInfo info = result.getFileInfo();
                                    // onData is called without switching threads. Only the itemType 9
                                    // (starred) case, with the star gone and parentId 0, posts
                                    // operation 5.
                                    fileListFragment.onData(info);
                                    if (itemType == 9 && result.getFileInfo().getLabels() == null && result.getFileInfo().getParentid() == 0) {
                                        fileListFragment.getView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fileListFragment.onStatusWithData(5, info);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            } else if (requestCode == 1001) {
                // Passes the search result to the caller and closes.
                finishWithResult(data);
            } else if (requestCode == 15) {
                // The chosen target folder comes back as a FileInfo under SelectFileParcel.
                FileInfo fileinfo = (FileInfo) data.getExtras().getSerializable("SelectFileParcel");
                moveFile(fileinfo);
            } else if (requestCode == 16) {
                FileInfo fileinfo = (FileInfo) data.getExtras().getSerializable("SelectFileParcel");
                copyFile(fileinfo);
            } else {
                fileListFragment.onResult(true);
            }
        }
    }

    /**
     * Moves the fragment's pending file, which must be non-null, into the target folder with a
     * one-element batch. On success the list update is posted to the fragment's view.
     */
    private void moveFile(final FileInfo target) {
        final FileInfo pendingFile = fileListFragment.getPendingFile();
        long groupIdOfPending = pendingFile.getGroupid();
        long idOfPending = pendingFile.getId();
        final long targetGroup = target.getGroupid();
        long[] ids = new long[1];
        ids[0] = idOfPending;
        BatchMoveRequest request = new BatchMoveRequest(groupIdOfPending, ids, targetGroup, target.getId());
        CloudClient.getApiClient().execute(request, new RequestCallback<BatchMoveRequest, TaskResult>() {
            @Override
            public void onError(BatchMoveRequest request, ClientException exception, ServiceException serviceException) {
                ToastUtil.showToastString(FileBrowserActivity.this, ErrorMessages.extractMessage(new CloudErrorMessage(exception, serviceException).getMessage()));
            }

            @Override
            public void onSuccess(BatchMoveRequest request, TaskResult result) {
                if (result != null) {
                    ToastUtil.showToastRes(FileBrowserActivity.this, R.string.cloud_file_move_success);
                    fileListFragment.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            // The pending file's parent is updated before status 17, and the
                            // target's cached listing is dropped so it reloads with the moved
                            // file.
                            pendingFile.setParentid(target.getId());
                            fileListFragment.onStatusWithData(17, pendingFile);
                            fileController.removeCachedFolder(target.getId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as moveFile, but with a batch copy request and status 18.
     */
    private void copyFile(final FileInfo target) {
        final FileInfo pendingFile = fileListFragment.getPendingFile();
        long groupIdOfPending = pendingFile.getGroupid();
        long idOfPending = pendingFile.getId();
        final long targetGroup = target.getGroupid();
        long[] ids = new long[1];
        ids[0] = idOfPending;
        CopyFileBatchRequest request = new CopyFileBatchRequest(groupIdOfPending, ids, targetGroup, target.getId());
        CloudClient.getApiClient().execute(request, new RequestCallback<CopyFileBatchRequest, TaskResult>() {
            @Override
            public void onError(CopyFileBatchRequest request, ClientException exception, ServiceException serviceException) {
                ToastUtil.showToastString(FileBrowserActivity.this, ErrorMessages.extractMessage(new CloudErrorMessage(exception, serviceException).getMessage()));
            }

            @Override
            public void onSuccess(CopyFileBatchRequest request, TaskResult result) {
                if (result != null) {
                    ToastUtil.showToastRes(FileBrowserActivity.this, R.string.cloud_file_copy_success);
                    fileListFragment.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            // The copy keeps the pending file's id but is given the target as
                            // parent for the fragment's status update.
                            pendingFile.setParentid(target.getId());
                            fileListFragment.onStatusWithData(18, pendingFile);
                            fileController.removeCachedFolder(target.getId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Search takes precedence over copy, and copy over move. Example: copy and move both set gives
     * 3.
     */
    private void resolveActivityMode() {
        if (searchMode) {
            activityMode = 1;
        } else if (copyMode) {
            activityMode = 3;
        } else if (moveMode) {
            activityMode = 2;
        } else {
            activityMode = 0;
        }
    }

    private void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Opens an external picture selector by class name; its result returns as request 13.
     */
    private void pickPicture() {
        final Intent intent = new Intent();
        intent.setClassName(this, "io.rong.imkit.activity.PictureSelectorActivity");
        startActivityForResult(intent, 13);
    }

    /**
     * Permission request code 14 is answered in onRequestPermissionsResult; if already granted the
     * picker opens at once.
     */
    private void requestStoragePermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 14);
        } else {
            openFilePicker();
        }
    }

    private void openFilePicker() {
        // ActivityLauncher is initialised before it creates the open intent; the picked path
        // returns as request 12.
        ActivityLauncher.init(this);
        Intent intent = ActivityLauncher.createOpenIntent(this);
        startActivityForResult(intent, 12);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (14 == requestCode) {
            // An empty grantResults array, as for an interrupted request, is treated as a denial
            // and shows the storage-permission toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker();
            } else {
                ToastUtil.showToastText(this, "请设置访问设备存储权限", Toast.LENGTH_SHORT);
            }
        }
    }
}
