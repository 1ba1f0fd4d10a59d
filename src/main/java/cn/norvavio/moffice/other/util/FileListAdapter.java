package cn.norvavio.moffice.other.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of a KCustomFileListView: icon, name, date and size of each file item, with an
 * optional check box (multi-select), radio (single choice) and highlighted row. The items last
 * added are kept as the source that reloadItems puts back.
 */
public class FileListAdapter extends ArrayAdapter<FileItem> {
    private final int viewType;
    private LayoutInflater inflater;
    private final List<FileItem> source = new ArrayList<FileItem>();
    private final HashMap<FileItem, Boolean> checked = new HashMap<FileItem, Boolean>();
    private int selectedPosition = -1;
    private String filterText;
    private boolean searchMode;
    private boolean showCheckBox;
    private boolean showRadio;
    private boolean showPath;
    private boolean showThumbtack;
    private boolean showModifyDate = true;
    private boolean selectMode;
    private boolean clickable = true;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener actionClickListener;
    private View.OnClickListener moreClickListener;
    private KCustomFileListView.CustomFileListViewListener checkListener;
    private KCustomFileListView.SelectStateListener selectionListener;

    public FileListAdapter(Context context, int viewType) {
        super(context, 0, new ArrayList<FileItem>());
        this.viewType = viewType;
    }

    /**
     * Items the list acts on (open, select, long press); hidden entries are only shown.
     */
    public static boolean isDeletable(FileItem item) {
        return item != null && !item.isHidden();
    }

    public void init() {
        inflater = LayoutInflater.from(getContext());
    }

    public void addItems(List<FileItem> items) {
        if (items == null) {
            return;
        }
        if (isEmpty()) {
            source.clear();
        }
        source.addAll(items);
        addAll(items);
    }

    /**
     * Puts back the items last added, after a clear.
     */
    public void reloadItems() {
        addAll(new ArrayList<FileItem>(source));
    }

    public boolean hasItems() {
        return getCount() > 0;
    }

    public int indexOf(FileItem item) {
        return getPosition(item);
    }

    public List<FileItem> getAllItems() {
        List<FileItem> items = new ArrayList<FileItem>();
        for (int i = 0; i < getCount(); i++) {
            items.add(getItem(i));
        }
        return items;
    }

    public HashMap<FileItem, Boolean> getCheckedItems() {
        return checked;
    }

    public void setFilter(String filter, boolean searchMode) {
        this.filterText = filter;
        this.searchMode = searchMode;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The item of the chosen radio, or null.
     */
    public FileItem getSelectedItem() {
        return selectedPosition >= 0 && selectedPosition < getCount() ? getItem(selectedPosition) : null;
    }

    /**
     * With check boxes the item at position is toggled, otherwise it becomes the chosen one.
     */
    public void selectItemAt(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        if (showCheckBox || selectMode) {
            toggleItem(getItem(position));
        } else {
            setSelectedPosition(position);
        }
    }

    public void toggleItem(FileItem item) {
        if (!isDeletable(item)) {
            return;
        }
        boolean isChecked = !Boolean.TRUE.equals(checked.get(item));
        if (isChecked) {
            checked.put(item, true);
        } else {
            checked.remove(item);
        }
        notifySelectionChanged();
    }

    public void selectAllDeletable() {
        for (int i = 0; i < getCount(); i++) {
            if (isDeletable(getItem(i))) {
                checked.put(getItem(i), true);
            }
        }
        notifySelectionChanged();
    }

    public void unselectAll() {
        checked.clear();
        selectedPosition = -1;
        notifySelectionChanged();
    }

    public void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectStateChanged(checked);
        }
        notifyDataSetChanged();
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
        notifyDataSetChanged();
    }

    public void setShowRadio(boolean showRadio) {
        this.showRadio = showRadio;
    }

    public void setShowPath(boolean showPath) {
        this.showPath = showPath;
    }

    public void setShowThumbtack(boolean showThumbtack) {
        this.showThumbtack = showThumbtack;
    }

    public void setShowModifyDate(boolean showModifyDate) {
        this.showModifyDate = showModifyDate;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Whether the rows take taps, as KCustomFileListView.setFileItemClickable hands it on (every
     * browser mode sets it true); they do until told.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setActionClickListener(View.OnClickListener listener) {
        this.actionClickListener = listener;
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        this.moreClickListener = listener;
    }

    public void setCheckListener(KCustomFileListView.CustomFileListViewListener listener) {
        this.checkListener = listener;
    }

    public void setSelectionListener(KCustomFileListView.SelectStateListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public boolean isEnabled(int position) {
        return clickable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(DeviceUtil.isPadScreen(getContext())
                ? R.layout.pad_home_customfilelist_item : R.layout.phone_documents_files_item, parent, false);
        final FileItem item = getItem(position);
        ImageView icon = (ImageView) row.findViewById(R.id.fb_file_icon);
        icon.setImageResource(item.isFolder()
                ? OfficeApplication.getInstanceFromBase().getAppManager().getDefaultFolderIcon()
                : OfficeApplication.getInstanceFromBase().getAppManager().getFileIcon(item.getName()));
        ((TextView) row.findViewById(R.id.fb_filename_text)).setText(item.getName());
        TextView date = (TextView) row.findViewById(R.id.fb_file_last_modified_date_text);
        date.setVisibility(showModifyDate && item.getModifiedTime() != null ? View.VISIBLE : View.GONE);
        if (item.getModifiedTime() != null) {
            date.setText(DateUtil.formatDefault(item.getModifiedTime()));
        }
        TextView size = (TextView) row.findViewById(R.id.fb_filesize_text);
        size.setVisibility(item.isFolder() ? View.GONE : View.VISIBLE);
        size.setText(showPath ? item.getPath() : StringUtils.formatFileSize(item.getSize()));
        // The pin of a recent folder (isSystem): solid when pinned (isSelected), faint otherwise;
        // a tap reports the new pin state as a check change.
        View thumbtack = row.findViewById(R.id.fb_thumbtack_checkbox);
        thumbtack.setVisibility(showThumbtack && item.isSystem() ? View.VISIBLE : View.GONE);
        thumbtack.setAlpha(item.isSelected() ? 1f : 0.3f);
        thumbtack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkListener != null) {
                    checkListener.onItemCheckChanged(true, null, item, !item.isSelected());
                }
                notifyDataSetChanged();
            }
        });

        final CheckBox check = (CheckBox) row.findViewById(R.id.fb_checkbox);
        check.setOnCheckedChangeListener(null);
        check.setVisibility((showCheckBox || selectMode) && isDeletable(item) ? View.VISIBLE : View.GONE);
        check.setChecked(Boolean.TRUE.equals(checked.get(item)));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                toggleItem(item);
                if (checkListener != null) {
                    checkListener.onItemCheckChanged(isChecked, button, item, true);
                }
            }
        });
        RadioButton radio = (RadioButton) row.findViewById(R.id.fb_select_radio);
        radio.setVisibility(showRadio ? View.VISIBLE : View.GONE);
        radio.setChecked(position == selectedPosition);
        row.setSelected(position == selectedPosition);
        return row;
    }
}
