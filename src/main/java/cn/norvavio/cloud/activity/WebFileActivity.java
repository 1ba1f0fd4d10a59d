/*
 * Shows a cloud file's web preview and adds native actions around it: star, rename, delete, share,
 * send, move, copy, edit and discussion. onCreate seeds the ids from the launching intent, then
 * either fetches file info by id or resolves the url's last path segment as a share link. Both
 * paths end in loadFileInfo, which builds the shared fileComponent and fileInfo and then refreshes
 * the buttons, the title and the screenshot flag on the main thread. Most actions read
 * fileComponent or fileInfo, so they depend on that load having finished. Move and copy pick a
 * destination in another activity and complete in onActivityResult through request codes 15 and
 * 16.
 */
package cn.norvavio.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.CSFileData;
import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.bridge.JsBridge;
import cn.norvavio.cloud.client.CSFileConverter;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.cloud.dialog.RenameDialog;
import cn.norvavio.cloud.dialog.ShareDialog;
import cn.norvavio.cloud.helper.ErrorMessages;
import cn.norvavio.cloud.helper.FileAclUtils;
import cn.norvavio.cloud.helper.RealNameVerifier;
import cn.norvavio.cloud.helper.RetransmitHelper;
import cn.norvavio.cloud.helper.ShareLink;
import cn.norvavio.cloud.vfs.DeleteCallback;
import cn.norvavio.cloud.vfs.FileComponent;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.RenameCallback;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.base.util.FileTypeUtils;
import cn.norvavio.work.base.util.KeyboardUtils;
import cn.norvavio.work.base.util.LauncherUtil;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.webview.WebAppActivity;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.FileAclInfo;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.bean.LinkInfo;
import cn.norvavio.work.yunsdk.model.file.BatchMoveRequest;
import cn.norvavio.work.yunsdk.model.file.CopyFileBatchRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoResult;
import cn.norvavio.work.yunsdk.model.file.TaskResult;
import cn.norvavio.work.yunsdk.model.link.ComponentRequest;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkRequest;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkResult;
import cn.norvavio.work.yunsdk.model.link.GetLinkInfoResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupByGroupRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByGroupResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * The url and webView used throughout are inherited from WebAppActivity; this class only reads url
 * and registers handlers on webView.
 */
public class WebFileActivity extends WebAppActivity {

    /**
     * Null until loadFileInfo runs. It is rebuilt from each loaded FileInfo and is the object that
     * the star, rename and delete actions act on.
     */
    private IFileComponent fileComponent;

    /**
     * Set to this in onCreate. Several callbacks use it as the context for toasts and for starting
     * pickers for a result.
     */
    private Context hostContext;

    private LinearLayout editButton;
    private LinearLayout sendButton;
    private LinearLayout talkButton;
    private ViewGroup bottomContainer;
    private ImageView moreButton;

    /**
     * Built once, on first use, by showMoreMenu and then reused. Item visibility is therefore
     * fixed from the ACL seen at that moment, except for the star and rename items, which are
     * updated later.
     */
    private PopupMenu moreMenu;

    private RenameDialog renameDialog;
    private TextView titleView;

    /**
     * Read from INTENT_FILE_TYPE, defaulting to 7. The values 10 and 11 hide the bottom bar in
     * onCreate and in updateViews.
     */
    private int fileType;
    /**
     * Seeded from the intent extras as strings, then overwritten with the loaded file's numeric
     * ids. moveFile, copyFile and openGroupBrowser parse them with Long.valueOf, so they must hold
     * decimal digits by then.
     */
    private String fileId;
    private String groupId;
    /**
     * Taken from the intent extra and later replaced by the loaded ACL's update value.
     */
    private int updateFlag = 0;
    /**
     * Set only by loadFileInfo. Share, send and copy read it directly, so they rely on a completed
     * load.
     */
    private FileInfo fileInfo;

    private CustomDialog deleteDialog;

    /**
     * Returns null for an empty url, so callers must check before starting. Only the url extra is
     * set, so onCreate falls back to the defaults: type 7, update 0, and no ids.
     */
    public static Intent buildUrlIntent(Context context, String url) {
        if (TextUtils.isEmpty(url)) return null;
        Intent intent = new Intent();
        intent.setClass(context, WebFileActivity.class);
        intent.putExtra("INTENT_URL", url);
        return intent;
    }

    /**
     * The fullest builder: it carries the title, the ids, the file type and the update flag.
     * newTask adds FLAG_ACTIVITY_NEW_TASK for callers that start it from outside an activity.
     */
    public static Intent buildFileIntentWithType(Context context, String url,
                                                 String title, String fileId,
                                                 String groupId, int fileType,
                                                 boolean newTask, int updateFlag) {
        if (TextUtils.isEmpty(url)) return null;
        Intent intent = new Intent();
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, WebFileActivity.class);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("TITLE", title);
        intent.putExtra("INTENT_FILE_TYPE", fileType);
        intent.putExtra("INTENT_FILEID", fileId);
        intent.putExtra("INTENT_GROUPID", groupId);
        intent.putExtra("intent_update", updateFlag);
        return intent;
    }

    /**
     * Same as buildFileIntentWithType without the type and update extras. onCreate then reads type
     * 7 and update 0.
     */
    public static Intent buildFileIntent(Context context, String url, String title,
                                         String fileId, String groupId, boolean newTask) {
        if (TextUtils.isEmpty(url)) return null;
        Intent intent = new Intent();
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, WebFileActivity.class);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("TITLE", title);
        intent.putExtra("INTENT_FILEID", fileId);
        intent.putExtra("INTENT_GROUPID", groupId);
        return intent;
    }

    /**
     * Lazily builds the overflow menu and returns the cached one on later calls. updateViews calls
     * this with moreButton as the anchor, so the first build normally happens there and the anchor
     * stays fixed. Visibility rules at build time: the star items only appear when the intent came
     * from "doc"; delete, move, copy and share follow the ACL; send needs a wdoc or sheet name and
     * the company send setting.
     */
    private PopupMenu showMoreMenu(View anchor) {
        if (moreMenu == null) {
            moreMenu = new PopupMenu(this, anchor);
            final Menu menu = moreMenu.getMenu();
            getMenuInflater().inflate(R.menu.cloud_preview_more, menu);
            String fileName = fileComponent.getName();
            final FileAclInfo acl = fileComponent.getUserAcl();
            boolean isStar = fileComponent.isstar();
            // INTENT_FROM is not set by any of the builders above, so it is true only when a
            // caller adds the extra itself.
            boolean isStarDisplay = "doc".equals(getIntent().getStringExtra("INTENT_FROM"));
            boolean isWdoc = FileTypeUtils.isWdoc(fileName);
            boolean isWSheet = FileTypeUtils.isWxlsSheet(fileName);
            boolean isWdocFormat = isWdoc || isWSheet;
            menu.findItem(R.id.cloud_menu_cancel_star).setVisible(isStar && isStarDisplay);
            menu.findItem(R.id.cloud_menu_add_star).setVisible(!isStar && isStarDisplay);
            menu.findItem(R.id.cloud_menu_delete).setVisible(FileAclUtils.canDelete(acl));
            menu.findItem(R.id.cloud_menu_move).setVisible(FileAclUtils.canMove(acl));
            menu.findItem(R.id.cloud_menu_copy).setVisible(FileAclUtils.canCopy(acl));
            menu.findItem(R.id.cloud_menu_share).setVisible(FileAclUtils.canShare(acl));
            menu.findItem(R.id.cloud_menu_send).setVisible(isWdocFormat && CompanySettingsUtils.getInstance().isSendEnabled());
            // One listener dispatches every item by id. It always returns true, so the click
            // counts as handled even when no branch matches.
            moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    if (fileComponent == null) {
                        ToastUtil.showToastRes(WebFileActivity.this, R.string.cloud_file_common_error);
                        return true;
                    }
                    // Label 1 is both set here and cancelled below. On success the two star items
                    // swap visibility on the UI thread, so the cached menu shows the new state
                    // next time it opens.
                    if (menuItem.getItemId() == R.id.cloud_menu_add_star) {
                        fileComponent.setFileLabel(1, new RenameCallback() {
                            @Override
                            public void onRenameStarted(String s) {

                            }

                            @Override
                            public void onRenameSucceeded(String s, String s1) {
                                ToastUtil.showToastRes(WebFileActivity.this, R.string.cloud_file_item_add_star);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        menu.findItem(R.id.cloud_menu_cancel_star).setVisible(true);
                                        menuItem.setVisible(false);
                                    }
                                });
                            }

                            @Override
                            public void onRenameFailed(String s, String s1) {
                                ToastUtil.showToastRes(WebFileActivity.this, R.string.cloud_file_item_add_star_error);
                            }
                        });
                    } else if (menuItem.getItemId() == R.id.cloud_menu_cancel_star) {
                        // Mirrors the add branch: it hides this item and shows the add item again
                        // once the label is removed.
                        fileComponent.cancelFileLabel(1, new RenameCallback() {
                            @Override
                            public void onRenameStarted(String s) {

                            }

                            @Override
                            public void onRenameSucceeded(String s, String s1) {
                                ToastUtil.showToastRes(WebFileActivity.this, R.string.cloud_file_item_cancel_star);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        menuItem.setVisible(false);
                                        menu.findItem(R.id.cloud_menu_add_star).setVisible(true);

                                    }
                                });
                            }

                            @Override
                            public void onRenameFailed(String s, String s1) {
                                ToastUtil.showToastRes(WebFileActivity.this, R.string.cloud_file_item_cancel_star_error);
                            }
                        });
                    } else if (menuItem.getItemId() == R.id.cloud_menu_delete) {
                        deleteFile();
                    } else if (menuItem.getItemId() == R.id.cloud_menu_rename) {
                        showRenameDialog(fileComponent);
                    } else if (menuItem.getItemId() == R.id.cloud_menu_share) {
                        shareFile();
                    } else if (menuItem.getItemId() == R.id.cloud_menu_send) {
                        sendFile();
                    } else if (menuItem.getItemId() == R.id.cloud_menu_move) {
                        openMovePicker();
                    } else if (menuItem.getItemId() == R.id.cloud_menu_copy) {
                        openCopyPicker();
                    }
                    return true;
                }
            });
        }
        return moreMenu;
    }

    /**
     * The dialog is created once and reused. It is only shown when it is not already showing and
     * prepare accepts the component. If prepare returns false, nothing is displayed.
     */
    private void showRenameDialog(final IFileComponent component) {

        if (renameDialog == null) {
            renameDialog = new RenameDialog(this);
        }

        if (!renameDialog.isShowing()
                && renameDialog.prepare(component, new RenameDialog.NameCallback() {
            @Override
            public void onNameConfirmed(String new_name) {
                // The rename runs on the component. On success the title bar is changed to the new
                // name; on failure the server's message is shown as is. Both results are posted to
                // the UI thread.
                component.reName(new_name, new RenameCallback() {
                    @Override
                    public void onRenameStarted(String oldName) {
                    }

                    @Override
                    public void onRenameSucceeded(String oldName, final String newName) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastRes(WebFileActivity.this, R.string.cloud_file_rename_success);
                                titleView.setText(newName);
                            }
                        });
                    }

                    @Override
                    public void onRenameFailed(String oldName, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastString(WebFileActivity.this, message);
                            }
                        });
                    }
                });
            }
        })) {
            renameDialog.show();
        }
    }

    /**
     * Shared end point for both load paths, by ids and by share link. It stores the file, copies
     * its numeric ids into the string fields and builds a new FileComponent. It then posts a
     * message so that the view refresh runs on the main looper, whatever thread the request
     * callback used.
     */
    private void loadFileInfo(FileInfo fileInfo) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Order matters: updateViews builds the cached menu from the new fileComponent
                // before the more button becomes visible, and updateWindowSecureFlag reads the
                // fileInfo assigned just below.
                updateViews();
                updateWindowSecureFlag();
                titleView.setText(fileComponent.getFileInfo().getName());
                moreButton.setVisibility(View.VISIBLE);
            }
        };
        this.fileInfo = fileInfo;
        fileId = String.valueOf(this.fileInfo.getFileid());
        groupId = String.valueOf(this.fileInfo.getGroupid());
        // Stores the url's last segment on the file info. For a link-opened file this is the link
        // id; for an id-opened file it is the id itself.
        this.fileInfo.setMSid(currentFileName());
        CSFileData file = CSFileConverter.fromFileInfo(fileInfo);
        fileComponent = new FileComponent(file);
        // The loaded ACL's update value replaces whatever came from the intent.
        updateFlag = fileInfo.getUserAcl().getUpdate();
        handler.sendMessage(new Message());
    }


    /**
     * The base url comes from ShareLink built from the current link info. A fresh link request
     * then decides whether a check code is appended. If that request fails, the plain url is
     * shown. If it succeeds but has no link, no dialog is shown at all.
     */
    private void showShareLink(FileInfo fileInfo, LinkInfo linkInfo) {
        ShareLink shareLink = new ShareLink(fileInfo);
        shareLink.setLinkInfo(linkInfo);
        final String linkUrl = shareLink.getLinkUrl();
        GetFileLinkRequest request = new GetFileLinkRequest(fileInfo.getFileid());
        CloudClient.getInstance().execute(request, new RequestCallback<GetFileLinkRequest, GetFileLinkResult>() {
            @Override
            public void onError(GetFileLinkRequest getFileLinkRequest, ClientException exception, ServiceException serviceException) {
                showLinkDialog(linkUrl);
            }

            @Override
            public void onSuccess(GetFileLinkRequest getFileLinkRequest, GetFileLinkResult getFileLinkResult) {
                if (getFileLinkResult == null || getFileLinkResult.getLinkInfo() == null
                        || getFileLinkResult.getLinkInfo().getLink() == null) {
                    return;
                }
                // With a check code the dialog text becomes the url, a newline, then the check
                // code in parentheses after a localized label. For a code "ab12" that gives url +
                // "\n(" + label + " ab12 )".
                if (!TextUtils.isEmpty(getFileLinkResult.getLinkInfo().getLink().getChkCode())) {
                    StringBuilder sb = new StringBuilder();
                    String encryLink = hostContext.getString(R.string.cloud_link_encrypt_psw);
                    sb.append(linkUrl)
                            .append("\n")
                            .append("(")
                            .append(encryLink)
                            .append(" ")
                            .append(getFileLinkResult.getLinkInfo().getLink().getChkCode())
                            .append(" ")
                            .append(")");
                    showLinkDialog(sb.toString());
                } else {
                    showLinkDialog(linkUrl);
                }
            }
        });
    }

    /**
     * Opens the folder browser in move mode, starting at parent 0 of the file's group. The picked
     * folder comes back to onActivityResult under request code 15 as the "SelectFileParcel" extra.
     */
    private void openGroupBrowser(GroupInfo groupInfo) {
        Intent intent = new Intent();
        intent.setClass(hostContext, FileBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("group_info", groupInfo);
        intent.putExtras(bundle);
        // The literal is long (0l), so the receiver must read parent_id as a long.
        intent.putExtra("parent_id", 0l);
        intent.putExtra("group_id", groupInfo.getId());
        intent.putExtra("folder", groupInfo.getName());
        intent.putExtra("file_id", Long.valueOf(fileId));
        intent.putExtra("ACTIVITY_ALLDOC_ENTER_MOVE_MODE", true);
        ((Activity) hostContext).startActivityForResult(intent, 15);
    }

    /**
     * The same as fetchFileInfo without an ACL override, so the server's ACL is kept.
     */
    private void loadFileByIds(String fileId, String groupId) {
        fetchFileInfo(fileId, groupId, null);
    }

    /**
     * Quietly does nothing when either id is empty, or when both parse to 0. Both must be decimal
     * strings, because Long.valueOf throws otherwise. Errors and empty results are ignored, so the
     * screen simply stays unloaded. A non-null update replaces the returned ACL before
     * loadFileInfo runs.
     */
    private void fetchFileInfo(String fileId, String groupId, final FileAclInfo update) {
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(groupId)) {
            return;
        }
        long fid = Long.valueOf(fileId);
        long gid = Long.valueOf(groupId);
        if (fid == 0 && gid == 0) return;
        GetFileInfoRequest request = new GetFileInfoRequest(gid, fid);
        CloudClient.getInstance().execute(request, new RequestCallback<GetFileInfoRequest, GetFileInfoResult>() {
            @Override
            public void onError(GetFileInfoRequest getFileInfoRequest, ClientException exception, ServiceException serviceException) {

            }

            @Override
            public void onSuccess(GetFileInfoRequest getFileInfoRequest, GetFileInfoResult result) {
                if (result == null || result.getFileInfo() == null) {
                    return;
                }
                FileInfo fileInfo = result.getFileInfo();
                if (update != null){
                    fileInfo.setUserAcl(update);
                }
                loadFileInfo(fileInfo);
            }
        });
    }

    /**
     * Moves the current file, taken from this.groupId and this.fileId, into the picked folder: the
     * destination's group id together with its id as the folder id. It is sent as a one-element
     * batch. A null result gives no toast; errors are turned into a readable message through
     * CloudErrorMessage and ErrorMessages.
     */
    private void moveFile(FileInfo fileInfo) {
        long groupId = Long.valueOf(this.groupId);
        long fileId = Long.valueOf(this.fileId);
        long moveGroupId = fileInfo.getGroupid();
        long moveFolderId = fileInfo.getId();
        BatchMoveRequest request = new BatchMoveRequest(groupId, new long[]{fileId}, moveGroupId, moveFolderId);
        CloudClient.getInstance().execute(request, new RequestCallback<BatchMoveRequest, TaskResult>() {
            @Override
            public void onError(BatchMoveRequest batchMoveRequest, ClientException exception, ServiceException serviceException) {
                CloudErrorMessage cloudErrorMessage = new CloudErrorMessage(exception, serviceException);
                String message = cloudErrorMessage.getMessage();
                ToastUtil.showToastString(WebFileActivity.this, ErrorMessages.extractMessage(message));
            }

            @Override
            public void onSuccess(BatchMoveRequest batchMoveRequest, TaskResult result) {
                if (result == null) {
                    return;
                }
                ToastUtil.showToastRes(hostContext, R.string.cloud_file_move_success);
            }
        });
    }

    /**
     * Posts to the main looper because it is called from request callbacks. The dialog opens only
     * after RealNameVerifier runs the runnable. The content is filled in from onShow, so
     * shareDialog.show(fileComponent, fileType, link) runs once the dialog is actually on screen.
     */
    private void showLinkDialog(final String link) {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final ShareDialog shareDialog = new ShareDialog(WebFileActivity.this);
                RealNameVerifier verifier = new RealNameVerifier(WebFileActivity.this);
                verifier.verifyRealName(new Runnable() {
                    @Override
                    public void run() {
                        shareDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                shareDialog.show(fileComponent, fileType, link);
                            }
                        });
                        shareDialog.show();
                    }
                });
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Resolves a share link id, with an optional password, into link info. It converts that to a
     * FileInfo and loads it like an id-based file. Errors and empty results are dropped, so a
     * wrong password leaves the page as it was.
     */
    private void openFileFromLink(String id, String password) {
        ComponentRequest request = new ComponentRequest(id, null, password);
        CloudClient.getInstance().execute(request, new RequestCallback<ComponentRequest, GetLinkInfoResult>() {
            @Override
            public void onError(ComponentRequest request, ClientException exception, ServiceException serviceException) {
            }

            @Override
            public void onSuccess(ComponentRequest request, GetLinkInfoResult result) {
                if (result == null || result.getLinkInfo() == null) return;
                LinkInfo linkInfo = result.getLinkInfo();
                FileInfo fileInfo = FileInfo.fromLinkInfo(linkInfo);
                loadFileInfo(fileInfo);
            }
        });
    }

    /**
     * Exposes JsBridge to the page under the name "qing". When the page submits a password, the
     * link is requested again with the url's last segment as the link id.
     */
    private void initJsBridge() {
        JsBridge jsBridge = new JsBridge();
        jsBridge.setPasswordCallback(new JsBridge.PasswordCallback() {
            @Override
            public void onPassword(String password) {
                openFileFromLink(currentFileName(), password);
            }
        });
        webView.addJavascriptInterface(jsBridge, "qing");
    }

    /**
     * Same shape as moveFile, but it sends a CopyFileBatchRequest. It runs after the copy picker
     * returns under request code 16.
     */
    private void copyFile(FileInfo fileInfo) {
        long groupId = Long.valueOf(this.groupId);
        long fileId = Long.valueOf(this.fileId);
        long moveGroupId = fileInfo.getGroupid();
        long moveFolderId = fileInfo.getId();
        CopyFileBatchRequest request = new CopyFileBatchRequest(groupId, new long[]{fileId}, moveGroupId, moveFolderId);
        CloudClient.getInstance().execute(request, new RequestCallback<CopyFileBatchRequest, TaskResult>() {
            @Override
            public void onError(CopyFileBatchRequest copyFileBatchRequest, ClientException exception, ServiceException serviceException) {
                CloudErrorMessage cloudErrorMessage = new CloudErrorMessage(exception, serviceException);
                String message = cloudErrorMessage.getMessage();
                ToastUtil.showToastString(WebFileActivity.this, ErrorMessages.extractMessage(message));
            }

            @Override
            public void onSuccess(CopyFileBatchRequest copyFileBatchRequest, TaskResult result) {
                if (result == null) {
                    return;
                }
                ToastUtil.showToastRes(hostContext, R.string.cloud_file_copy_success);
            }
        });
    }

    // Blocks screenshots unless the company settings or the file ACL allow them
    private void updateWindowSecureFlag() {
        // Secure is set only when both checks deny. If either company screen capture or download
        // permission is allowed, the window is left alone. Nothing here ever clears the flag
        // again.
        if (!CompanySettingsUtils.getInstance().isScreenCaptureAllowed() && !FileAclUtils.canDownload(fileInfo.getUserAcl())) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // Last path segment of the url; recycle links drop their query part
    private String currentFileName() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Splitting on "/" and taking the last piece means a url ending in "/" gives an empty
        // string. A segment such as "recycle9?k=v" becomes "recycle9", while "abc?k=v" keeps its
        // query because it does not contain "recycle".
        String[] s = url.split("/");
        String fileName = s[s.length - 1];
        if (fileName.contains("recycle")){
            int markIndex = fileName.indexOf("?");
            if (markIndex >= 0) {
                fileName = fileName.substring(0, markIndex);
            }
        }
        return fileName;
    }

    /**
     * Matches "recycle" anywhere in the url, not only in the last segment. onCreate uses it to
     * hide the bottom bar.
     */
    private boolean isRecycleFile() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("recycle");
    }

    /**
     * Asks ShareLink for the file's link. A failed request, or a link without a sid, falls back to
     * sharing the page url itself. Only a link with a non-empty sid goes on to showShareLink for
     * the check-code lookup.
     */
    private void shareFile() {
        EventTracker.track(new String[]{"drive_sharelink"});
        ShareLink shareLink = new ShareLink(fileInfo);
        shareLink.fetchLink(new RequestCallback<GetFileLinkRequest, GetFileLinkResult>() {
            @Override
            public void onError(GetFileLinkRequest getFileLinkRequest, ClientException exception, ServiceException serviceException) {
                showLinkDialog(url);
            }

            @Override
            public void onSuccess(GetFileLinkRequest getFileLinkRequest, GetFileLinkResult getFileLinkResult) {
                LinkInfo linkInfo = getFileLinkResult == null ? null : getFileLinkResult.getLinkInfo();
                if (linkInfo == null || linkInfo.getLink() == null || linkInfo.getLink().getSid() == null || linkInfo.getLink().getSid().isEmpty()) {
                    showLinkDialog(url);
                    return;
                }
                showShareLink(fileInfo, linkInfo);

            }
        });
    }

    /**
     * The confirm dialog is built once and reused. Its delete button removes the file through
     * fileComponent. On success the activity finishes, which returns RESULT_OK to the caller; on
     * failure the message text is shown.
     */
    private void deleteFile() {
        if (deleteDialog == null) {
            deleteDialog = new CustomDialog(this);
            deleteDialog.setTitleText(getResources().getString(R.string.cloud_file_view_item_del));
            deleteDialog.setMessage(R.string.cloud_file_del_file);
            deleteDialog.setNegativeButton(R.string.public_cancel, null);
            deleteDialog.setPositiveButton(R.string.cloud_file_view_item_del, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fileComponent.delete(new DeleteCallback() {
                        @Override
                        public void onDeleteStarted(String s) {

                        }

                        @Override
                        public void onDeleteFailed(String s, final String s1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToastString(WebFileActivity.this, s1);
                                }
                            });
                        }

                        @Override
                        public void onDeleteSucceeded(String s, List<IFileComponent> list, List<IFileComponent> list1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToastRes(WebFileActivity.this, R.string.cloud_file_del_success);
                                    finish();
                                }
                            });
                        }
                    });
                }
            });
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Looks up the file's group first so that the store id can be set to the group's contacts id
     * before the file picker starts. If the lookup fails, the picker still starts with the store
     * id unchanged. If the result is empty, nothing starts.
     */
    private void sendFile() {
        GetGroupByGroupRequest request = new GetGroupByGroupRequest(fileInfo.getGroupid());
        CloudClient.getInstance().execute(request, new RequestCallback<GetGroupByGroupRequest, GetGroupByGroupResult>() {
            @Override
            public void onError(GetGroupByGroupRequest getGroupByGroupRequest, ClientException exception, ServiceException serviceException) {
                RetransmitHelper.startFileSelect(fileInfo, WebFileActivity.this);
            }

            @Override
            public void onSuccess(GetGroupByGroupRequest getGroupByGroupRequest, GetGroupByGroupResult result) {
                if (result == null || result.getGroupInfo() == null) return;
                fileInfo.setStoreid(String.valueOf(result.getGroupInfo().getContactsId()));
                RetransmitHelper.startFileSelect(fileInfo, WebFileActivity.this);
            }
        });
    }

    /**
     * Opens the folder picker in copy mode. The picked folder returns under request code 16.
     * Unlike the move flow, no group lookup comes first.
     */
    private void openCopyPicker() {
        Intent intent = new Intent();
        intent.setClass(hostContext, CloudFileActivity.class);
        intent.putExtra("ACTIVITY_ALLDOC_ENTER_COPY_MODE", true);
        intent.putExtra("file_id", Long.valueOf(fileInfo.getFileid()));
        ((Activity) hostContext).startActivityForResult(intent, 16);
    }

    /**
     * Move needs the file's group info for the browser, so it is fetched before openGroupBrowser
     * runs. A failed lookup shows an error toast, and an empty result does nothing.
     */
    private void openMovePicker() {
        GetGroupByGroupRequest request = new GetGroupByGroupRequest(fileInfo.getGroupid());
        CloudClient.getInstance().execute(request, new RequestCallback<GetGroupByGroupRequest, GetGroupByGroupResult>() {
            @Override
            public void onError(GetGroupByGroupRequest getGroupByGroupRequest, ClientException exception, ServiceException serviceException) {
                CloudErrorMessage cloudErrorMessage = new CloudErrorMessage(exception, serviceException);
                String message = cloudErrorMessage.getMessage();
                ToastUtil.showToastString(hostContext, ErrorMessages.extractMessage(message));
            }

            @Override
            public void onSuccess(GetGroupByGroupRequest getGroupByGroupRequest, GetGroupByGroupResult result) {
                if (result == null || result.getGroupInfo() == null) return;
                openGroupBrowser(result.getGroupInfo());
            }
        });
    }

    /**
     * Needs fileComponent, so it is only valid after loadFileInfo. The bottom bar is hidden for
     * wdoc or sheet names and for file types 10 and 11. Each button's visibility follows the
     * company settings or the ACL, and its listener is replaced on every call.
     */
    public void updateViews() {
        final FileAclInfo acl = fileComponent.getUserAcl();
        boolean isWdoc = FileTypeUtils.isWdoc(fileComponent.getName());
        boolean isWSheet = FileTypeUtils.isWxlsSheet(fileComponent.getName());
        boolean isWdocFormat = isWdoc || isWSheet;
        if (isWdocFormat || fileType == 11
                || fileType == 10) {
            bottomContainer.setVisibility(View.GONE);
        } else {
            bottomContainer.setVisibility(View.VISIBLE);
        }
        sendButton.setVisibility(CompanySettingsUtils.getInstance().isSendEnabled() ?  View.VISIBLE : View.GONE);
        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                sendFile();
            }
        });

        boolean isOffice = FileTypeUtils.isOfficeFile(fileComponent.getName());
        // Editing needs an office file name together with both the download and update
        // permissions. Lacking either one hides the button.
        editButton.setVisibility(isOffice && FileAclUtils.canDownload(acl) && FileAclUtils.canUpdate(acl) ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Passes the current session id with the component and group ids, so the editor
                // opens the same cloud file.
                LauncherUtil.openFileInWps(
                        WebFileActivity.this, CloudGroupManager.getInstance().getSessionId(),
                        fileComponent.getComponentID(), fileComponent.getGroupId());
            }
        });
        talkButton.setVisibility(FileAclUtils.canRead(acl) ? View.VISIBLE : View.GONE);
        talkButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(final View v) {
                // When offline, the retry runnable calls this same handler again, so the network
                // check repeats before any request is made.
                if (!NetworkUtils.isNetworkAvailable(WebFileActivity.this)) {
                    DialogUtils.showDialogAndRun(WebFileActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            onDebouncedClick(v);
                        }
                    });
                    return;
                }
                // Fetches fresh file info rather than reusing fileInfo, so the discussion screen
                // gets the current server state. Failures are ignored and nothing opens.
                GetFileInfoRequest request = new GetFileInfoRequest(Long.valueOf(fileComponent.getGroupId()),
                        Long.valueOf(fileComponent.getComponentID()));
                CloudClient.getInstance().execute(request, new RequestCallback<GetFileInfoRequest, GetFileInfoResult>() {
                    @Override
                    public void onError(GetFileInfoRequest getFileInfoRequest, ClientException exception, ServiceException serviceException) {
                    }

                    @Override
                    public void onSuccess(GetFileInfoRequest getFileInfoRequest, GetFileInfoResult result) {
                        if (result == null || result.getFileInfo() == null) {
                            return;
                        }
                        Intent cloudTalkIntent = CloudTalkActivity.newIntent(WebFileActivity.this, result.getFileInfo());
                        startActivity(cloudTalkIntent);
                    }
                });
            }
        });
        // This call may be the one that first builds and caches the menu. Rename visibility is
        // reapplied on every refresh, unlike the other items.
        Menu menu = showMoreMenu(moreButton).getMenu();
        MenuItem reNameItem = menu.findItem(R.id.cloud_menu_rename);
        reNameItem.setVisible(FileAclUtils.canRename(acl));
        bottomContainer.requestLayout();
    }

    /**
     * Sets the session token as the wps_sid cookie for the page's host before the web view loads.
     * Any existing session cookies are removed first. If the url cannot be parsed, the domain
     * stays null.
     */
    @Override
    public void syncCookies() {
        String domain = null;
        try {
            URL u = new URL(url);
            domain = u.getHost();
        } catch (MalformedURLException e) {
        }
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        // A session cookie for the page's own host: no fixed expiry, so it lives while the app does.
        String cookieValue = String.format("wps_sid=%s; domain=%s;path=/", SessionStorage.getSession().token, domain);
        cookieManager.setCookie(url, cookieValue);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Hides the keyboard if it is up, then returns the launching intent with RESULT_OK. Every exit
     * through finish reports OK, including back and after a delete.
     */
    @Override
    public void finish() {
        View focusView = getCurrentFocus();
        if (KeyboardUtils.isKeyboardActive(focusView))
            KeyboardUtils.hideKeyboard(focusView);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * Request code 2 goes to RetransmitHelper. Codes 15 and 16 carry the picked folder as the
     * "SelectFileParcel" extra and lead to a move or a copy of the current file. Results that are
     * not OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            RetransmitHelper.handleIncomingIntent(this, data, true);
        } else if (requestCode == 15 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            FileInfo destFile = (FileInfo) bundle.getSerializable("SelectFileParcel");
            moveFile(destFile);
        } else if (requestCode == 16 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            FileInfo destFile = (FileInfo) bundle.getSerializable("SelectFileParcel");
            copyFile(destFile);
        }
    }

    /**
     * The order matters here: hostContext and the cookie must be set before any request or page
     * load. The file load starts before the views are looked up, and loadFileInfo's refresh
     * reaches them on the main thread after onCreate has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        syncCookies();
        // Back on the web view closes the screen instead of being passed on to the page.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        Intent intent = getIntent();
        updateFlag = intent.getIntExtra("intent_update", 0);
        fileType = intent.getIntExtra("INTENT_FILE_TYPE", 7);
        String title = intent.getStringExtra("TITLE");
        final String fileId = intent.getStringExtra("INTENT_FILEID");
        final String groupId = intent.getStringExtra("INTENT_GROUPID");
        // If the last path segment equals the INTENT_FILEID extra, the file is loaded by id. For
        // example, a url ending in "/123" with id "123" takes that path. Any other segment is
        // treated as a share link id with no password. With no url at all, loading falls back to
        // the ids.
        if (!TextUtils.isEmpty(url)) {
            String name = currentFileName();
            if (name.equals(fileId)) {
                loadFileByIds(fileId, groupId);
            } else {
                openFileFromLink(currentFileName(), null);
            }
        }else {
            loadFileByIds(fileId, groupId);
        }
        initJsBridge();
        bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
        }

        // && binds tighter than ||, so the bar stays visible when both ids are present or the url
        // is empty, unless the url mentions recycle. For example, a link url with no ids hides the
        // bar.
        if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(groupId) || TextUtils.isEmpty(url)) {
            if (isRecycleFile()) {
                bottomContainer.setVisibility(View.GONE);
            }
        } else {
            bottomContainer.setVisibility(View.GONE);
        }

        editButton = (LinearLayout) findViewById(R.id.cloud_web_edit_btn);
        sendButton = (LinearLayout) findViewById(R.id.cloud_web_send_btn);
        talkButton = (LinearLayout) findViewById(R.id.cloud_web_talk_btn);
        moreButton = (ImageView) findViewById(R.id.cloud_more_button);
        // The listener is attached while the button is visible, and then the button is hidden. It
        // only reappears when loadFileInfo finishes, so the menu cannot open before fileComponent
        // exists.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                showMoreMenu(v).show();
            }
        });
        moreButton.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.web_app_title);
        titleView.setText(title);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Copies the intent ids into the fields. The locals above stay final for the load
        // decision, and loadFileInfo later replaces these fields with the loaded file's ids.
        fileType = intent.getIntExtra("INTENT_FILE_TYPE", 7);
        this.fileId = intent.getStringExtra("INTENT_FILEID");
        this.groupId = intent.getStringExtra("INTENT_GROUPID");
        if (fileType == 11
                || fileType == 10) {
            bottomContainer.setVisibility(View.GONE);
        }
    }
}
