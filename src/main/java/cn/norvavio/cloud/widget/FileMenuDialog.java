/*
 * Bottom action menu for one file or folder in the cloud file list. setData stores the item, its
 * group, a type code and the listener, then buildMenu fills menuItems, a SparseArray keyed by
 * display position, from the recycle state, the file kind and ACL checks. onCreateView finds the
 * header views and sets up a vertical RecyclerView whose MenuAdapter draws menuItems in key order,
 * and onResume fills the header from the stored file and wires the star icon. setData therefore
 * has to run before the dialog resumes. Option taps, star taps and cancelling all go to the same
 * listener, which tells them apart by the view it receives.
 */
package cn.norvavio.cloud.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.helper.FileAclUtils;
import cn.norvavio.cloud.helper.NoOp;
import cn.norvavio.cloud.helper.TimeFormatter;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.FileTypeUtils;
import cn.norvavio.work.yunsdk.model.bean.AbstractData;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

public class FileMenuDialog extends BaseFileDialog {

    private AssembleImageView iconView;
    private TextView nameView;
    private TextView authorView;
    private TextView folderNameView;
    private ImageView starView;
    private ImageView blankView;
    private RecyclerView optionList;
    private MenuAdapter optionAdapter;

    private FileInfo file;
    private GroupInfo group;
    /**
     * Raw ftype string of the file; isFolder needs it to equal folder exactly, while updateHeader
     * treats any ftype containing folder as a folder.
     */
    private String fileType;

    /**
     * Besides a group of type recycle, the values 10 and 11 make the item count as recycled.
     */
    private int type;
    /**
     * Keys are written consecutively from 0 by buildMenu, so the adapter can use a row position
     * directly as the key.
     */
    private SparseArray<MenuOption> menuItems = new SparseArray<MenuOption>(20);

    /**
     * Folders show only the folder name line and the folder drawable; files show the name, an icon
     * chosen from the file name and whether a secure GUID is present, and the modification time as
     * relative text.
     */
    private void updateHeader() {
        if (file.getFtype().contains("folder")) {
            nameView.setVisibility(View.GONE);
            authorView.setVisibility(View.GONE);
            folderNameView.setVisibility(View.VISIBLE);
            iconView.setCircleFlag(false);
            iconView.setBackgroundResource(R.drawable.cloud_file_item_folder);
            folderNameView.setText(file.getFname());
        } else {
            folderNameView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            authorView.setVisibility(View.VISIBLE);
            nameView.setText(file.getFname());
            iconView.setCircleFlag(false);
            iconView.setBackgroundResource(FileTypeUtils.getFileLabelRes(file.getFname(),
                    !TextUtils.isEmpty(file.getSecureGuid())));
            authorView.setText(TimeFormatter.formatRelativeTime(getContext(), file.getMtime()));
        }
        // Recycled items never show the star; otherwise it is selected when the file carries at
        // least one label.
        if (isRecycled()) {
            starView.setVisibility(View.GONE);
        }
        starView.setSelected(hasAttachments());
    }

    /**
     * Rebuilds the list from scratch each call. Recycled items get just recover and
     * delete-from-net at keys 0 and 1; other items get each option that passes its check, appended
     * in this fixed order at the next free key. Example: a plain file where only move and delete
     * are allowed, with the link feature off, gives move at 0, divider at 1 and delete at 2.
     */
    private void buildMenu(FileInfo file, String type) {
        menuItems.clear();
        int index = 0;
        if (isRecycled()) {
            MenuOption recover = new MenuOption();
            recover.iconId = R.id.cloud_dialog_recover;
            recover.visible = true;
            recover.titleId = R.string.cloud_file_recover;
            recover.iconResId = R.drawable.cloud_file_recover;
            menuItems.put(0, recover);

            MenuOption deleteNet = new MenuOption();
            deleteNet.iconId = R.id.cloud_dialog_delete_from_net;
            deleteNet.visible = true;
            deleteNet.titleId = R.string.cloud_file_clear_net;
            deleteNet.iconResId = R.drawable.cloud_file_del_net;
            menuItems.put(1, deleteNet);
        } else {
            // Editing needs an office file that is not a folder and both update and download
            // rights.
            if (FileTypeUtils.isOfficeFile(file.getFname()) && !isFolder()
                    && FileAclUtils.canUpdate(file.getUserAcl())
                    && FileAclUtils.canDownload(file.getUserAcl())) {
                MenuOption edit = new MenuOption();
                edit.iconId = R.id.cloud_dialog_edit;
                edit.visible = true;
                edit.titleId = R.string.cloud_file_view_item_edit;
                edit.iconResId = R.drawable.cloud_file_edit;
                menuItems.put(index, edit);
                index++;
            }

            // 文件外链
            if (!isFolder() && CompanySettingsUtils.getInstance().isFeatureOne()) {
                MenuOption send = new MenuOption();
                send.iconId = R.id.cloud_dialog_send;
                send.visible = true;
                send.titleId = R.string.cloud_file_view_item_link;
                send.iconResId = R.drawable.cloud_file_link;
                menuItems.put(index, send);
                index++;
            }

            if (FileAclUtils.canMove(file.getUserAcl())) {
                MenuOption move = new MenuOption();
                move.iconId = R.id.cloud_dialog_move;
                move.visible = true;
                move.titleId = R.string.cloud_file_view_item_move;
                move.iconResId = R.drawable.cloud_file_move;
                menuItems.put(index, move);
                index++;
            }

            if (FileAclUtils.canCopy(file.getUserAcl())) {
                MenuOption copy = new MenuOption();
                copy.iconId = R.id.cloud_dialog_copy;
                copy.visible = true;
                copy.titleId = R.string.cloud_file_view_item_copy;
                copy.iconResId = R.drawable.cloud_dialog_copy;
                menuItems.put(index, copy);
                index++;
            }

            // The divider goes in only when at least one option precedes it; it has no title or
            // icon, and the adapter recognises it by its iconId.
            if (menuItems != null && menuItems.size() > 0) {
                MenuOption transfer = new MenuOption();
                transfer.iconId = R.id.cloud_dialog_divider;
                transfer.visible = true;
                menuItems.put(index, transfer);
                index++;
            }

            if (FileAclUtils.canRename(file.getUserAcl())) {
                MenuOption rename = new MenuOption();
                rename.iconId = R.id.cloud_dialog_rename;
                rename.visible = true;
                rename.titleId = R.string.cloud_file_view_item_rename;
                rename.iconResId = R.drawable.cloud_file_rename;
                menuItems.put(index, rename);
                index++;
            }

            // Talk is offered for every non-folder file except the two extensions excluded by
            // isTalkable.
            if (!isFolder() && isTalkable(file.getFname())) {
                MenuOption talk = new MenuOption();
                talk.iconId = R.id.cloud_dialog_talk;
                talk.visible = true;
                talk.titleId = R.string.cloud_file_view_item_talk;
                talk.iconResId = R.drawable.cloud_file_talk;
                menuItems.put(index, talk);
                index++;
            }

            if (!isFolder() && FileAclUtils.canShare(file.getUserAcl())) {
                MenuOption share = new MenuOption();
                share.iconId = R.id.cloud_dialog_share;
                share.visible = true;
                share.titleId = R.string.cloud_file_view_item_share;
                share.iconResId = R.drawable.cloud_file_share;
                menuItems.put(index, share);
                index++;
            }

            if (FileAclUtils.canDelete(file.getUserAcl())) {
                MenuOption delete = new MenuOption();
                delete.iconId = R.id.cloud_dialog_del;
                delete.visible = true;
                delete.titleId = R.string.cloud_file_view_item_del;
                delete.iconResId = R.drawable.cloud_file_garbage;
                menuItems.put(index, delete);
                index++;
            }
        }
    }

    private boolean isTalkable(String fileName) {
        // The extension compare ignores case, and a null extension matches neither value, so such
        // files count as talkable.
        String ext = FileTypeUtils.getExtension(fileName);
        if ("wdoc".equalsIgnoreCase(ext)
                || "wxls".equalsIgnoreCase(ext)) {
            return false;
        }
        return true;
    }

    /**
     * True when the label array is present and non-empty; this drives the star's selected state.
     */
    private boolean hasAttachments() {
        return (file.getLabels() != null && file.getLabels().length > 0);
    }

    private boolean isRecycled() {
        // Either a recycle group type or one of the two recycle type codes is enough.
        return "recycle".equals(group.getType()) || (type == 10 || type == 11);
    }

    private boolean isFolder() {
        return "folder".equals(fileType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.cloud_file_menu_dialog, container, false);
        // Tapping outside cancels the dialog, which reaches the listener through onCancel.
        getDialog().setCanceledOnTouchOutside(true);
        iconView = (AssembleImageView) contentView.findViewById(R.id.cloud_op_file_icon);
        nameView = (TextView) contentView.findViewById(R.id.cloud_op_file_name);
        authorView = (TextView) contentView.findViewById(R.id.cloud_op_file_author);
        folderNameView = (TextView) contentView.findViewById(R.id.cloud_op_dict_name);
        starView = (ImageView) contentView.findViewById(R.id.cloud_op_file_star);
        blankView = (ImageView) contentView.findViewById(R.id.image_blank);
        optionList = (RecyclerView) contentView.findViewById(R.id.CloudRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(inflater.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        optionList.setLayoutManager(manager);
        optionAdapter = new MenuAdapter();
        optionList.setAdapter(optionAdapter);
        return contentView;
    }

    @Override
    public void setData(AbstractData file, AbstractData group, int type,
            OnOptionClickListener listener) {
        // Anything other than a FileInfo and GroupInfo pair is ignored, leaving the earlier data
        // and menu unchanged.
        if (file instanceof FileInfo && group instanceof GroupInfo) {
            this.file = (FileInfo) file;
            this.group = (GroupInfo) group;
            this.listener = listener;
            this.fileType = ((FileInfo) file).getFtype();
            this.type = type;
            buildMenu(this.file, this.fileType);
        } else {
            NoOp.doNothing();
        }
    }

    /**
     * Cancelling is reported to the listener with the dialog's root view; this path has no null
     * check, so a listener must have been supplied.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onClick(this, getView());
    }

    @Override
    public void onResume() {
        // Runs before super.onResume and needs file and group from setData, since the header reads
        // both.
        updateHeader();
        starView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onClick(FileMenuDialog.this, v);
                }
            }
        });
        // With three or more entries, divider included, the header's blank image is hidden; with
        // two or fewer the adapter shows a blank image on the last row instead.
        if (menuItems.size() > 2) {
            blankView.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Uses a single view type: every row is inflated from the same item layout and switched
     * between option and divider by visibility.
     */
    class MenuAdapter extends RecyclerView.Adapter {

        public OptionViewHolder createOption(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cloud_file_op_item, parent, false);
            return new OptionViewHolder(itemView);
        }

        private void bindOption(OptionViewHolder holder, MenuOption item) {
            // The row takes the option's view id, so the listener can identify the option from the
            // tapped view's id.
            holder.optionLayout.setId(item.iconId);
            holder.optionLayout.setVisibility(View.VISIBLE);
            holder.optionName.setText(item.titleId);
            holder.optionIcon.setImageResource(item.iconResId);
        }

        /**
         * Hides the option content and blank image and shows only the divider line.
         */
        private void bindDivider(OptionViewHolder holder, MenuOption item) {
            holder.optionLayout.setVisibility(View.GONE);
            holder.blankImage.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return menuItems == null ? 0 : menuItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOption(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            onOptionRecycled((OptionViewHolder) holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindOption((OptionViewHolder) holder, position);
        }

        public void onOptionRecycled(OptionViewHolder holder) {
            super.onViewRecycled(holder);
            // restore the layout's own id, which bindOption replaces with the option id
            holder.optionLayout.setId(R.id.cloud_file_op);
        }

        /**
         * Visibility is reset first because holders are reused; a key with no entry leaves the row
         * empty.
         */
        public void onBindOption(OptionViewHolder holder, int position) {
            holder.optionLayout.setVisibility(View.GONE);
            holder.blankImage.setVisibility(View.GONE);
            MenuOption item = menuItems.get(position);
            if (item != null) {
                if (item.iconId == R.id.cloud_dialog_divider) {
                    bindDivider(holder, item);
                } else {
                    bindOption(holder, item);
                }
                int count = menuItems.size();
                // Small menus put the blank image on the last row. Example: with 2 entries pos
                // becomes 1, so only row 1 shows it; with 3 or more no row does.
                if (count < 3) {
                    int pos = --count;
                    if (position == pos) {
                        holder.blankImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

}
