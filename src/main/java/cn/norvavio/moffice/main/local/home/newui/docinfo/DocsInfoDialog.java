/*
 * Shows a document's details (title, size, type and a star toggle), an optional grid of share
 * targets, and a list of operations, as a bottom panel on phones or a card dialog elsewhere.
 * open() fixes the call order: it sets the listener, builds every view in initView, then fills
 * them in resolveHost, which needs the views and the adapter that initView creates. A tap on the
 * star, a list row or a share entry goes through handleOperation or the share click handler to a
 * helper. Most helpers dismiss the dialog, check that the file still exists, and report the result
 * to the OperationListener through performOperation. The helpers share docInfo and fileTitle.
 */
package cn.norvavio.moffice.main.local.home.newui.docinfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.moffice.main.common.operation.OperationBundles;
import cn.norvavio.moffice.main.common.operation.OperationController;
import cn.norvavio.moffice.main.local.tip.TipLauncher;
import cn.norvavio.moffice.other.ActionItem;
import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.EnvConfig;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.ReadLaterTimeUtil;
import cn.norvavio.moffice.other.RecentFileRecord;
import cn.norvavio.moffice.other.RoamingManager;
import cn.norvavio.moffice.other.SizeLimitedLinearLayout;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.StorageAccessUtil;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.UILanguage;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.service.CompatHelper;
import cn.norvavio.moffice.other.docsinfo.DocsInfo;
import cn.norvavio.moffice.other.docsinfo.DocsInfoActions;
import cn.norvavio.moffice.other.docsinfo.DocsInfoFactory;
import cn.norvavio.moffice.other.docsinfo.DocsInfoUtil;
import cn.norvavio.moffice.other.docsinfo.DocsItem;
import cn.norvavio.moffice.other.docsinfo.Operation;
import cn.norvavio.moffice.other.open.ShortcutHelper;
import cn.norvavio.moffice.other.share.ShareUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.TextImageGrid;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Created only through open(). open() itself never calls show(), so showing the dialog is up to
 * the caller.
 */
public class DocsInfoDialog extends CustomDialog2 {
    /**
     * Used to inflate layouts, show toasts, read resources and start share activities.
     */
    private Activity activity;
    private BaseAdapter operationsAdapter;
    private ListView operationsList;
    /**
     * Backs operationsAdapter. It is empty until resolveHost calls updateItems.
     */
    private final OperationList operationList = new OperationList();
    /**
     * When this is null, performOperation reports nothing, so every operation still runs its local
     * steps but the host is not told.
     */
    private Operation.OperationListener operationListener;

    /**
     * The document this dialog shows. The handlers read its path and type.
     */
    private DocsItem docInfo;
    /**
     * Set only by resolveHost when DocsInfoFactory returns info. It is the delete confirmation
     * title, so it stays null if no info was found.
     */
    private String fileTitle;

    private ImageView starView;
    private TextImageGrid shareGrid;
    private TextView typeView;
    private TextView sizeView;
    private TextView docTitleView;

    /**
     * Reads the Operation.Type stored in the clicked view's tag. Here only the star view gets this
     * listener, tagged SET_STAR.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Operation.Type opType = (Operation.Type) view.getTag();
            handleOperation(docInfo, opType);
        }
    };
    private ReadLaterTimeUtil.ReminderCallback shareListener = new ReadLaterTimeUtil.ReminderCallback() {};

    /**
     * Phones get the full-screen bottom-panel style, which initView then anchors to the bottom of
     * the window. Other devices get the plain custom dialog style.
     */
    private DocsInfoDialog(Activity activity, DocsItem item) {
        super(activity, DeviceUtil.isPhone(activity) ? R.style.Dialog_Fullscreen_StatusBar_Bottom_Panel : R.style.Custom_Dialog);
        this.activity = activity;
        this.docInfo = item;
    }

    /**
     * The order matters: the listener must be set before any callback can report, and initView
     * must run before resolveHost, which writes into docTitleView, operationsList and
     * operationsAdapter.
     */
    public static DocsInfoDialog open(Activity activity, DocsItem item, Operation.OperationListener listener) {
        DocsInfoDialog dialog = new DocsInfoDialog(activity, item);
        dialog.setOperationListener(listener);
        dialog.initView(item);
        dialog.resolveHost();
        return dialog;
    }

    /**
     * A null bundle is replaced by a new one holding docInfo.path under "OPEARTION_FILEPATH". A
     * caller-supplied bundle is passed on unchanged, so it must carry whatever the listener reads.
     */
    private void performOperation(Operation.Type opType, final Bundle bundle) {
        if (operationListener != null) {
            Bundle args;
            if (bundle == null) {
                args = new Bundle();
                args.putString("OPEARTION_FILEPATH", docInfo.path);
            } else {
                args = bundle;
            }
            operationListener.onOperation(opType, args, docInfo);
        }
    }

    /**
     * Caches a row's three child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class OperationViewHolder {
        final ImageView iconView;
        final TextView labelView;
        final TextView readLaterView;

        OperationViewHolder(View iconView, View labelView, View readLaterView) {
            this.iconView = (ImageView) iconView;
            this.labelView = (TextView) labelView;
            this.readLaterView = (TextView) readLaterView;
        }
    }

    private void initView(DocsItem item) {
        clearMessagePadding();
        SizeLimitedLinearLayout layout = (SizeLimitedLinearLayout) LayoutInflater.from(activity).inflate(R.layout.public_docinfo_panel_layout, null);
        // The share section is shown and filled only when sharing is not disabled. Otherwise
        // shareGrid stays null.
        if (!VersionManager.getInstance().isShareDisabled()) {
            View shareLayout = layout.findViewById(R.id.share_layout);
            shareLayout.setVisibility(View.VISIBLE);
            shareGrid = (TextImageGrid) layout.findViewById(R.id.grid);
            fillShareGrid(shareGrid, initialize());
            shareGrid.setCounts(4, 4);
        }
        // init window
        if (DeviceUtil.isPhone(activity)) {
            // On phones the panel sits in a full-size vertical wrapper. A tap on the wrapper
            // around the panel dismisses the dialog.
            LinearLayout wrapper = new LinearLayout(activity);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            wrapper.addView(layout);

            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Caps the panel's width at the phone_public_dialog_width dimension.
            layout.setMaxSize(activity.getResources().getDimensionPixelSize(R.dimen.phone_public_dialog_width), -1, -1, -1);
            // Making the panel clickable stops taps inside it from falling through to the
            // wrapper's dismiss listener.
            layout.setClickable(true);
            setContentView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            StatusBarHelper.applyStatusBarPadding(wrapper);

            // setup window layout
            setCanceledOnTouchOutside(true);
            // Full width, content height, anchored to the bottom, so the panel opens as a bottom
            // sheet.
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        } else {
            // On non-phones the panel becomes the card's view, with the card's top and bottom
            // content padding removed.
            setView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            removeCardContentTopPadding();
            removeCardContentBottomPadding();
        }

        docTitleView = (TextView) layout.findViewById(R.id.public_docinfo_doc_title);
        sizeView = (TextView) layout.findViewById(R.id.public_docinfo_doc_size);
        typeView = (TextView) layout.findViewById(R.id.public_docinfo_doc_type);
        starView = (ImageView) layout.findViewById(R.id.public_docinfo_star);
        // Picks the star icon. An openable history or local file shows the star drawable only when
        // roaming is off or unsupported and TipLauncher.canShowTip is true. Roaming items, other
        // types, and cases where roaming is on show the unstar drawable.
        boolean isNormalFile;
        if (DocsInfoActions.isOpenable(item)) {
            if (DocsInfoUtil.isRoamingType(item.type)) {
                isNormalFile = false;
            } else if (DocsInfoUtil.isHistoryType(item.type) || DocsInfoUtil.isLocalFileType(item.type)) {
                if ((!RoamingManager.isRoamingSupported() || !RoamingManager.isRoamingOn())
                    && TipLauncher.canShowTip(activity, item.path)) {
                    isNormalFile = true;
                } else {
                    isNormalFile = false;
                }
            } else {
                isNormalFile = false;
            }
            // setup star icon
            starView.setImageResource(isNormalFile ? R.drawable.public_docinfo_star : R.drawable.public_docinfo_unstar);
        } else {
            // Items that can't be opened hide the star. The tag and listener below are still set,
            // but a GONE view takes no taps.
            starView.setVisibility(View.GONE);
        }
        starView.setTag(Operation.Type.SET_STAR);
        starView.setOnClickListener(itemClickListener);

        // init operations
        operationsList = (ListView) layout.findViewById(R.id.operations_view);
        // Rows are addressed only by position into operationList. getItem returns null and
        // getItemId returns 0 for every row.
        operationsAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return operationList.getItemCount();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int index, View convertView, ViewGroup viewGroup) {
                OperationViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.public_home_docinfo_operation_items_layout, null);
                    holder = new OperationViewHolder(
                            convertView.findViewById(R.id.operation_item_icon),
                            convertView.findViewById(R.id.operation_item_label),
                            convertView.findViewById(R.id.operation_item_readlater));
                    convertView.setTag(holder);
                } else {
                    holder = (OperationViewHolder) convertView.getTag();
                }

                // The icon is hidden on every row, so only the title resource is shown.
                holder.iconView.setVisibility(View.GONE);
                holder.labelView.setText(operationList.getTitleRes(index));

                // Reset on every bind, because a recycled row may still show a reminder from an
                // earlier READLATER_SETUP row. The reminder appears only when ReadLaterTimeUtil
                // has a record for this path.
                holder.readLaterView.setVisibility(View.GONE);
                if (operationList.getOperationType(index) == Operation.Type.READLATER_SETUP) {
                    RecentFileRecord record = ReadLaterTimeUtil.findItem(docInfo.path);
                    if (record != null) {
                        holder.readLaterView.setVisibility(View.VISIBLE);
                        holder.readLaterView.setText(ReadLaterTimeUtil.formatRemindTime(activity, record.time));
                    }
                }

                return convertView;
            }
        };
        operationsList.setAdapter(operationsAdapter);
        // The clicked position maps straight to the operation type at that index.
        operationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                handleOperation(docInfo, operationList.getOperationType(i));
            }
        });
    }

    /**
     * A null item does nothing. Types without a case here, such as QUIT_FOR_FILE_NOT_EXIST, fall
     * to default and are ignored.
     */
    private void handleOperation(DocsItem docInfo, Operation.Type opType) {
        if (docInfo != null) {
            switch (opType) {
                case SHARE:
                    // When CompatHelper blocks file sharing, a restriction toast is shown instead
                    // and the dialog stays open.
                    if (CompatHelper.isShareFileEnabled()) {
                        shareDocument(docInfo, null, -1);
                    } else {
                        ToastUtil.showToastResWithDuration(activity,
                                R.string.public_restriction_share_error, 0);
                    }
                    break;
                case SET_STAR:
                    toggleStar(docInfo);
                    break;
                case READLATER_SETUP:
                    dismissAfterCheck(docInfo);
                    break;
                case DELETE:
                    confirmDelete(docInfo);
                    break;
                case FILE_LOCATION:
                    openFileLocation(docInfo);
                    break;
                case SEND_TO_DESK:
                    sendToDesk(docInfo);
                    break;
                case RENAME_FILE:
                    renameFile(docInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dismisses first, then shares the path from the docInfo field. If the file is gone,
     * checkFileExists reports QUIT_FOR_FILE_NOT_EXIST and nothing is shared. A null activityName
     * opens the system chooser in shareToApp.
     */
    private void shareDocument(DocsItem item, String activityName, int shareResId) {
        dismiss();
        final String path = docInfo.path;
        if (checkFileExists(path)) {
            shareToApp(path, activityName, shareResId);
        }
    }

    /**
     * Adds one inflated entry per ActionItem. Each entry's view id is the item's current id, and
     * the ActionItem itself handles the click, so the handler built in initialize can tell entries
     * apart by id.
     */
    private void fillShareGrid(TextImageGrid grid, ArrayList<ActionItem> actionItems) {
        grid.setCounts(4, 4);
        LayoutInflater inflate = LayoutInflater.from(grid.getContext());
        for (ActionItem item : actionItems) {
            LinearLayout shareItem = (LinearLayout) inflate.inflate(R.layout.public_docinfo_share_item, grid, false);
            ImageView imageView = (ImageView) shareItem.findViewById(R.id.image);
            TextView textView = (TextView) shareItem.findViewById(R.id.text);
            Drawable icon = item.getIcon();
            // Items with no icon drawable fall back to their default resource.
            if (icon == null) {
                imageView.setImageResource(item.getDefaultId());
            } else {
                imageView.setImageDrawable(icon);
            }
            int titleResId = item.getId();
            // A title id of -1 means the item has no title resource. The text title is then used,
            // or the label is hidden when that text is empty.
            if (titleResId == -1) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    textView.setText(item.getTitle());
                } else {
                    textView.setVisibility(View.GONE);
                }
            } else {
                textView.setText(titleResId);
            }
            shareItem.setId(item.getCurrentId());
            shareItem.setOnClickListener(item);
            shareItem.setEnabled(item.isEnabled());
            grid.addView(shareItem, new TextImageGrid.GridLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Passes the path to TipLauncher.showTip with false and an empty OperationController listener.
     * Used both to drop a history record and after a permanent delete.
     */
    private void deleteLocalFile(final String filepath) {
        OperationController.OperationListener listener = new OperationController.OperationListener() {
        };
        TipLauncher.showTip(activity, filepath, false, listener);
    }

    /**
     * A writable path is deleted, with canDelete true, only when it is also a writable document
     * path. A writable path that fails that second check is left alone and the callback doesn't
     * run. A non-writable path is deleted with canDelete false. The callback runs whenever
     * deleteFile returns true, which includes a file that was already missing.
     */
    private void deleteFileThen(final String path, final Runnable didDeleteCallback) {
        if (StorageAccessUtil.isWritablePath(activity, path)) {
            if (StorageAccessUtil.isWritableDocumentPath(activity, path)) {
                if (!deleteFile(activity, path, true)) {
                    return;
                }

                if (didDeleteCallback != null) {
                    didDeleteCallback.run();
                }
            }
        } else {
            if (!deleteFile(activity, path, false)) {
                return;
            }

            if (didDeleteCallback != null) {
                didDeleteCallback.run();
            }
        }
    }

    /**
     * Returns true for a missing file, after a toast, so callers carry on as if it were deleted.
     * With canDelete false, the file is deleted and then checked for existence. With canDelete
     * true, canCreatePath is checked first, then the file is deleted and checked the same way.
     */
    private boolean deleteFile(Context context, String path, boolean canDelete) {
        if (FileUtil.fileExists(path)) {
            if (canDelete) {
                if (!StorageAccessUtil.canCreatePath(context, path)) {
                    ToastUtil.showToastResWithDuration(context, R.string.documentmanager_cannot_delete_file, Toast.LENGTH_SHORT);
                    return false;
                }
                FileUtil.deleteFile(path);
                // FileUtil.deleteFile's result is not used. Whether the file still exists
                // afterwards decides success.
                if (FileUtil.fileExists(path)) {
                    ToastUtil.showToastResWithDuration(context, R.string.documentmanager_cannot_delete_file, Toast.LENGTH_SHORT);
                    return false;
                }
            } else {
                FileUtil.deleteFile(path);
                if (FileUtil.fileExists(path)) {
                    ToastUtil.showToastResWithDuration(context, R.string.documentmanager_cannot_delete_file, Toast.LENGTH_SHORT);
                    return false;
                }
            }
            return true;
        } else {
            ToastUtil.showToastResWithDuration(context, R.string.public_fileNotExist, 0);
            return true;
        }
    }

    /**
     * When DocsInfoFactory returns null, the title, size, type and operations list are hidden, and
     * fileTitle and the list stay empty. Otherwise the views are filled, the suffix is upper-cased
     * (for example "docx" becomes "DOCX"), and the list is rebuilt and redrawn.
     */
    private void resolveHost() {
        DocsItem item = docInfo;
        DocsInfo info = DocsInfoFactory.create(activity, item);
        boolean hasInfo = info != null;
        int visibility = hasInfo ? View.VISIBLE : View.GONE;
        docTitleView.setVisibility(visibility);
        sizeView.setVisibility(visibility);
        typeView.setVisibility(visibility);

        operationsList.setVisibility(visibility);

        if (hasInfo) {
            fileTitle = info.name;
            docTitleView.setText(fileTitle);
            sizeView.setText(info.size);
            typeView.setText(info.suffix.toUpperCase());
            // The adapter reads operationList only when it binds rows, so notifyDataSetChanged
            // must follow the rebuild.
            operationList.updateItems(item);
            operationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dismisses in both branches. The check matters for its side effects: a missing file shows a
     * toast and reports QUIT_FOR_FILE_NOT_EXIST.
     */
    private void dismissAfterCheck(DocsItem docInfo) {
        final String docPath = docInfo.path;
        if (!checkFileExists(docPath)) {
            dismiss();
            return;
        }

        dismiss();
    }

    private void deleteThen(String path, Runnable runnable) {
        deleteFileThen(path, runnable);
    }

    /**
     * Builds the share grid entries from three parallel arrays (labels, icons and target class
     * names), read at the same index. The loop runs over iList.length, so all three arrays must
     * keep the same length and order.
     */
    private ArrayList<ActionItem> initialize() {
        ArrayList<ActionItem> list = new ArrayList<ActionItem>();
        String[] callShareCmdList = null;
        // A Chinese UI gets one set of targets and every other language gets another. In both sets
        // the fourth entry is "more".
        boolean isPhoneChinese = EnvConfig.getLanguage() == UILanguage.UILanguage_chinese;
        int[] textList = null;
        int[] iList = null;
        if (isPhoneChinese) {
            textList = new int[]{
                    R.string.infoflow_share_wx,
                    R.string.infoflow_share_qq,
                    R.string.infoflow_share_mail,
                    R.string.documentmanager_ribbon_more
            };
            iList = new int[]{
                    R.drawable.public_docinfo_share_weixin,
                    R.drawable.public_docinfo_share_qq,
                    R.drawable.public_docinfo_share_email,
                    R.drawable.public_docinfo_share_more
            };
            // Each entry is compared, in shareToApp, with the class names of activities that
            // accept the share intent. An entry with no matching activity ends in the nocall_share
            // toast.
            callShareCmdList = new String[]{
                    "com.tencent.mm.ui.tools.ShareImgUI",
                    "com.tencent.mobileqq.activity.JumpActivity",
                    "cn.norvavio.moffice.fake.mail",
                    "more"
            };
        } else {
            textList = new int[]{
                    R.string.infoflow_share_mail,
                    R.string.public_share_cloudstorage,
                    R.string.public_share_skype,
                    R.string.documentmanager_ribbon_more
            };
            iList = new int[]{
                    R.drawable.public_docinfo_share_email,
                    R.drawable.public_docinfo_share_cloudstorage,
                    R.drawable.public_docinfo_share_skype,
                    R.drawable.public_docinfo_share_more
            };
            callShareCmdList = new String[]{
                    "cn.norvavio.moffice.fake.mail",
                    "share.cloudStorage",
                    "com.skype.android.app.main.SplashActivity",
                    "more"
            };
        }

        for (int i = 0; i < iList.length; i++) {
            final String action = callShareCmdList[i];
            list.add(i, new ActionItem(textList[i], iList[i],
                    new ActionItem.ItemClickListener() {

                        @Override
                        public void onItemClick(View view, ActionItem item) {
                            int itemId = item.getCurrentId();
                            // The entry whose current id equals the "more" drawable id opens the
                            // chooser. Any other entry targets its class name and passes its
                            // current id as shareResId.
                            if (itemId == R.drawable.public_docinfo_share_more) {
                                shareDocument(docInfo, null, -1);
                            } else {
                                shareDocument(docInfo, action, itemId);
                            }
                        }
                    }
            ));
        }
        return list;
    }

    /**
     * Asks for a new name and renames the file in its folder. RENAME_FILE is reported only when the
     * rename worked.
     */
    private void renameFile(DocsItem doc) {
        // Dismisses before the rename prompt. A missing file is reported and no prompt is shown.
        dismiss();
        if (!checkFileExists(doc.path)) {
            return;
        }
        final File file = new File(doc.path);
        final EditText nameEdit = new EditText(activity);
        // The prompt starts with the current name, extension included.
        nameEdit.setText(file.getName());
        CustomDialog2 dialog = new CustomDialog2(activity);
        dialog.setTitle(R.string.public_rename);
        dialog.setView(nameEdit);
        dialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = nameEdit.getText().toString().trim();
                // The new name is resolved in the same folder; for example, renaming
                // "/sdcard/a.docx" to "b.docx" gives "/sdcard/b.docx". An empty name or a failed
                // renameTo just closes the prompt without a message.
                if (!TextUtils.isEmpty(name) && file.renameTo(new File(file.getParent(), name))) {
                    performOperation(Operation.Type.RENAME_FILE, null);
                }
            }
        });
        dialog.setNegativeButton(R.string.public_cancel, null);
        dialog.show();
    }

    /**
     * Hands the item to ShortcutHelper, then dismisses. No existence check is made and nothing is
     * reported to the listener.
     */
    private void sendToDesk(DocsItem doc) {
        ShortcutHelper.sendToDesktop(activity, doc);
        dismiss();
    }

    /**
     * A missing file dismisses the dialog and reports QUIT_FOR_FILE_NOT_EXIST. Otherwise it
     * dismisses, calls TipLauncher.isTipDismissed with true when canShowTip allows, and reports
     * SET_STAR with the default path bundle.
     */
    private void toggleStar(final DocsItem docInfo) {
        final String docPath = docInfo.path;
        if (!checkFileExists(docPath)) {
            dismiss();
            return;
        }

        dismiss();

        if (TipLauncher.canShowTip(activity, docPath)) {
            TipLauncher.isTipDismissed(activity, docPath, true);
        }
        performOperation(Operation.Type.SET_STAR, null);
    }

    private void removeRecord(String docPath) {
        verifyFileExists(docPath);
    }

    /**
     * Roaming items do nothing. Any other item's full path is shown in a long toast, and the
     * dialog stays open.
     */
    private void openFileLocation(DocsItem docInfo) {
        if (!DocsInfoUtil.isRoamingType(docInfo.type)) {
            String location = docInfo.path;
            ToastUtil.showToastText(activity, location, Toast.LENGTH_LONG);
        }
    }

    private void verifyFileExists(String path) {
        if (!FileUtil.fileExists(path)) {
        }
    }

    /**
     * Only history and local file types get a confirmation. A local item on a roaming path returns
     * without dismissing anything.
     */
    private void confirmDelete(final DocsItem docInfo) {
        if (DocsInfoUtil.isHistoryType(docInfo.type) || DocsInfoUtil.isLocalFileType(docInfo.type)) {
            final String path = docInfo.path;
            if (RoamingManager.isRoamingPath(path) && !DocsInfoUtil.isHistoryType(docInfo.type)) {
                return;
            }
            dismiss();
            final CustomDialog2 dialog = new CustomDialog2(activity);
            dialog.setTitle(fileTitle);
            // History items get two buttons. The positive button only drops the record, without
            // reporting DELETE. The highlighted neutral button deletes the file, then drops the
            // record, then reports DELETE.
            if (DocsInfoUtil.isHistoryType(docInfo.type)) {
                dialog.setPositiveButton(R.string.documentmanager_deleteRecord,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteLocalFile(path);
                            }
                        });
                dialog.setNeutralButton(activity.getString(R.string.documentmanager_delete_file_permanently),
                        activity.getResources().getColor(R.color.phone_public_dialog_highlight_color),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteThen(path, new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteLocalFile(path);
                                        performOperation(Operation.Type.DELETE, null);
                                    }
                                });
                            }
                        });
            } else {
                // Local files get one delete button, which reports DELETE only when the delete
                // callback runs.
                dialog.setPositiveButton(R.string.documentmanager_delete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int clickId) {
                                deleteThen(path, new Runnable() {
                                    @Override
                                    public void run() {
                                        performOperation(Operation.Type.DELETE, null);
                                    }
                                });
                            }
                        });
            }

            dialog.setNegativeButton(R.string.public_cancel, null);

            dialog.show();
        }
    }

    /**
     * When the file is missing, it shows a toast, reports QUIT_FOR_FILE_NOT_EXIST with a bundle
     * filled by OperationBundles.putFilePath instead of the default path key, and returns false.
     */
    private boolean checkFileExists(String entryPath) {
        boolean exists = true;
        if (!FileUtil.fileExists(entryPath)) {
            ToastUtil.showToastResWithDuration(activity, R.string.public_fileNotExist, Toast.LENGTH_LONG);

            final Bundle bundle = new Bundle();
            OperationBundles.putFilePath(bundle, entryPath);
            performOperation(Operation.Type.QUIT_FOR_FILE_NOT_EXIST, bundle);
            exists = false;
        }

        return exists;
    }

    /**
     * Public so the listener can also be replaced after open().
     */
    public void setOperationListener(Operation.OperationListener listener) {
        this.operationListener = listener;
    }

    /**
     * Holds a fixed pool of operation rows created once per dialog. updateItems chooses which of
     * them are shown and in what order.
     */
    private class OperationList {
        private final ArrayList<OperationItem> items = new ArrayList<>();

        private final OperationItem shareItem = new OperationItem(
                R.drawable.newui_docsinfo_share,
                R.string.public_share,
                Operation.Type.SHARE);

        private final OperationItem renameItem = new OperationItem(
                R.drawable.newui_docsinfo_rename,
                R.string.public_rename,
                Operation.Type.RENAME_FILE);

        private final OperationItem readLaterItem = new OperationItem(
                R.drawable.public_readlater_modify,
                R.string.public_readlater_add,
                Operation.Type.READLATER_SETUP);

        private final OperationItem starItem = new OperationItem(
                R.drawable.newui_docsinfo_unstared,
                R.string.documentmanager_star,
                Operation.Type.SET_STAR);

        private final OperationItem locationItem = new OperationItem(
                R.drawable.newui_docsinfo_location,
                R.string.new_ui_documentmanager_file_property_location,
                Operation.Type.FILE_LOCATION);

        private final OperationItem deleteItem = new OperationItem(
                R.drawable.newui_docsinfo_clearrecord,
                R.string.documentmanager_clear,
                Operation.Type.DELETE);

        private final OperationItem sendDeskItem = new OperationItem(
                R.drawable.newui_docsinfo_senddesk,
                R.string.public_add_to_homescreen,
                Operation.Type.SEND_TO_DESK);

        OperationList() {
        }

        int getItemCount() {
            return items.size();
        }

        int getTitleRes(int index) {
            return items.get(index).titleRes;
        }

        /**
         * Rows come in a fixed order: rename, add to home screen (only when canShare allows),
         * location, delete. For example, a shareable local file gets four rows and a non-shareable
         * one gets three.
         */
        void updateItems(DocsItem docInfo) {
            items.clear();
            items.add(renameItem);
            if (DocsInfoActions.canShare(docInfo)) {
                items.add(sendDeskItem);
            }
            items.add(locationItem);
            items.add(deleteItem);

            // deleteItem is shared and changed in place. Roaming and history items get the "clear"
            // label and clear-record icon, and every other item gets the delete label and icon. It
            // can be set after the add because the adapter reads the fields only when it binds
            // rows.
            deleteItem.titleRes = DocsInfoUtil.isRoamingType(docInfo.type)
                    || DocsInfoUtil.isHistoryType(docInfo.type) ?
                    R.string.documentmanager_clear : R.string.documentmanager_delete;
            deleteItem.iconRes = DocsInfoUtil.isRoamingType(docInfo.type)
                    || DocsInfoUtil.isHistoryType(docInfo.type) ?
                    R.drawable.newui_docsinfo_clearrecord : R.drawable.newui_docsinfo_deletefile;
        }

        Operation.Type getOperationType(int index) {
            return items.get(index).type;
        }

        /**
         * iconRes and titleRes are not final, so updateItems can relabel deleteItem. type is the
         * value handleOperation switches on.
         */
        private class OperationItem {
            int iconRes;
            int titleRes;
            Operation.Type type;

            OperationItem(int icon, int title, Operation.Type type) {
                this.iconRes = icon;
                this.titleRes = title;
                this.type = type;
            }
        }
    }

    /**
     * Builds a share intent for the file. A blank shareImg shows a chooser. Otherwise it targets the
     * resolved activity whose class name equals shareImg exactly. If none matches, a toast is shown
     * and nothing starts.
     */
    protected void shareToApp(String shareurl, String shareImg, int shareItem) {
        String finalShareurl = shareurl;
        if (StringUtils.isBlank(shareImg) || shareItem == -1) {
            removeRecord(finalShareurl);
        }
        if (shareItem == R.drawable.public_docinfo_share_weixin
                || shareItem == R.drawable.public_docinfo_share_qq
                || shareItem != R.drawable.public_docinfo_share_skype) {
        }
        Intent intent = ShareUtil.createShareIntent(finalShareurl);
        if (StringUtils.isBlank(shareImg)) {
            intent.putExtra("android.intent.extra.SUBJECT", activity
                    .getResources().getString(R.string.public_share));
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(
                    finalShareurl)));
            activity.startActivity(Intent.createChooser(intent, activity
                    .getResources().getString(R.string.public_share)));
            return;
        }
        // Asks the package manager for activities that accept the intent with the default
        // category.
        Iterator it = activity
                .getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .iterator();
        ResolveInfo resolveInfo = null;
        while (it.hasNext()) {
            resolveInfo = (ResolveInfo) it.next();
            if (resolveInfo.activityInfo.name.equals(shareImg)) {
                break;
            }
            // Cleared on every non-match, so after the loop resolveInfo holds the exact match, or
            // null when there is none or the list is empty.
            resolveInfo = null;
        }
        if (resolveInfo == null) {
            ToastUtil.showToastResWithDuration(activity, R.string.documentmanager_nocall_share, 0);
            return;
        }
        intent.putExtra("android.intent.extra.SUBJECT", activity
                .getResources().getString(R.string.public_share));
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(
                finalShareurl)));
        // Makes the intent explicit, so it goes straight to the matched activity without a
        // chooser.
        intent.setClassName(resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name);
        activity.startActivity(intent);
    }
}
