/*
 * Backs a ListView of FileInfo rows held in one lazily created list. The add, replace, remove and
 * sort methods edit that list in place, and getCount, getItem and getView read it. Insertions that
 * choose their own position go just before the first entry whose type contains "file". Both sorts
 * put "tmp" entries first, then folders, then files. getView reuses each row view through an
 * ItemViewHolder stored as the view's tag, resets the row, and hands the holder to an optional
 * ItemBinder to fill in. No method here calls notifyDataSetChanged, so callers must notify the
 * adapter after changing the list.
 */
package cn.norvavio.cloud.filetalk;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.helper.NoOp;
import cn.norvavio.cloud.presenter.FileListPresenter.ListState;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FileListAdapter extends BaseAdapter {

    private static int TYPE_ITEM = 0;

    private static int TYPE_EMPTY = -1;

    private static int TYPE_DEFAULT = 1;

    /**
     * Null until the first add, addOrReplace or addAll; getCount, getItem, getFileInfo and
     * indexOfId treat null as an empty list.
     */
    private ArrayList<FileInfo> items;

    /**
     * Optional; when set, getView calls it for every in-range row after the row has been reset, so
     * it can fill the holder from the item at that position.
     */
    private GroupHolders.ItemBinder bindListener;

    /**
     * A position at or beyond the list size, or any position while the list is null, counts as
     * TYPE_EMPTY.
     */
    private int getItemType(int position) {
        if (null != items && position < items.size()) {
            return TYPE_ITEM;
        } else {
            return TYPE_EMPTY;
        }
    }

    public FileInfo getFileInfo(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    /**
     * Removes only the first item with a matching file id; the break right after remove ends the
     * for-each loop before its iterator runs again, which would otherwise throw
     * ConcurrentModificationException.
     */
    public void removeById(long fileId) {
        if (items != null) {
            for (FileInfo item : items) {
                if (item.getFileid() == fileId) {
                    items.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * Drops the first listed item whose name equals the incoming file's name, then inserts the
     * incoming file at the folder/file boundary, so a same-named entry is moved rather than
     * duplicated.
     */
    public void addOrReplace(ListState listenerMsg) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.size() > 0) {
            for (FileInfo item : items) {
                if (item.getFname().equals(listenerMsg.getFile().getFname())) {
                    items.remove(item);
                    break;
                }
            }
        }

        // insert before the first plain file so folders stay on top
        int index = 0;
        // For types [folder, folder, file, file] the loop stops at index 2, so the new entry lands
        // after the folders; with no entry whose type contains "file", index reaches the size and
        // the entry is appended.
        while (index < items.size()) {
            if (items.get(index).getFtype()
                    .contains("file")) {
                break;
            }
            index++;
        }
        items.add(index, listenerMsg.getFile());
    }

    public void setBindListener(GroupHolders.ItemBinder bindListener) {
        this.bindListener = bindListener;
    }

    private void resetHolder(GroupHolders.ItemViewHolder holder) {
        holder.contentText.setText("");
    }

    public void add(FileInfo object) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(object);
    }

    /**
     * Replaces the item with oldId in place, keeping its position; if no item matches, the new
     * item is inserted before the first file-type entry, as in addOrReplace. Does nothing while
     * the list is null.
     */
    public void replaceById(FileInfo fileInfo, long oldId) {
        if (items != null) {
            boolean hasReplace = false;
            for (int i = 0; i < items.size(); i++) {
                if (oldId == items.get(i).getFileid()) {
                    items.set(i, fileInfo);
                    hasReplace = true;
                    break;
                }
            }
            if (!hasReplace) {
                int index = 0;
                while (index < items.size()) {
                    if (items.get(index).getFtype()
                            .contains("file")) {
                        break;
                    }
                    index++;
                }
                items.add(index, fileInfo);
            }
        }
    }

    /**
     * Appends in the given order without sorting or removing duplicates; a null or empty argument
     * leaves the list untouched, even when the list is still null.
     */
    public void addAll(ArrayList<FileInfo> fileInfos) {
        if (fileInfos == null || fileInfos.size() == 0) {
            NoOp.doNothing();
        } else {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(fileInfos);
        }
    }

    /**
     * Linear search by file id returning the first matching position, or -1 when the id is absent
     * or the list is null or empty.
     */
    public int indexOfId(long id) {
        if (items == null || items.size() == 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFileid() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Type 0 orders by modification time and type 1 by name; any other value leaves the order
     * unchanged.
     */
    public void sortBy(int type) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (type == 0) {
            sortByValue();
        } else if (type == 1) {
            sortByName();
        }
    }

    // temporary entries first, then folders, then files; newest first within a group
    private void sortByValue() {
        Collections.sort(items, new Comparator () {
            @Override
            public int compare(Object lh, Object rh) {
                return compareItems((FileInfo) lh, (FileInfo) rh);
            }

            // Negative means x goes first. A "tmp" x goes ahead of any non-tmp y. A folder x goes
            // ahead of anything except another folder. A non-folder x is compared by time only
            // with a y whose type contains "file"; any other y sorts ahead of it. Example: folder
            // against file gives -1, and file against folder gives 1.
            private int compareItems(FileInfo x, FileInfo y) {
                if (x.getFtype().equals("tmp")) {
                    return y.getFtype().equals("tmp") ? 0 : -1;
                }
                if (y.getFtype().equals("tmp")) {
                    return 1;
                }
                if (x.getFtype().contains("folder")) {
                    if (y.getFtype().contains("folder")) {
                        return compareDescending(x, y);
                    }
                    return -1;
                }
                if (y.getFtype().contains("file")) {
                    return compareDescending(x, y);
                }
                return 1;
            }
        });
    }

    // temporary entries first, then folders, then files; by name within a group
    private void sortByName() {
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object lh, Object rh) {
                return compareItems((FileInfo) lh, (FileInfo) rh);
            }

            // Uses the same grouping as the time sort; only items in the same group are compared,
            // through compareNames.
            private int compareItems(FileInfo x, FileInfo y) {
                if (x.getFtype().equals("tmp")) {
                    return y.getFtype().equals("tmp") ? 0 : -1;
                }
                if (y.getFtype().equals("tmp")) {
                    return 1;
                }
                if (x.getFtype().contains("folder")) {
                    if (y.getFtype().contains("folder")) {
                        return compareNames(x.getFname(), y.getFname());
                    }
                    return -1;
                }
                if (y.getFtype().contains("file")) {
                    return compareNames(x.getFname(), y.getFname());
                }
                return 1;
            }
        });
    }

    /**
     * The collator depends on the first code point of each name: if either name starts at or below
     * 'z' (digits, ASCII letters and most ASCII punctuation), English collation is used; otherwise
     * Chinese-locale collation is used. Example: comparing "abc" with any name uses English rules.
     */
    private int compareNames(String s1, String s2) {
        Collator collator = null;
        if (startsWithAscii(s1) || startsWithAscii(s2)) {
            collator = Collator.getInstance(Locale.ENGLISH);
        } else {
            collator = Collator.getInstance(Locale.CHINA);
        }
        return collator.compare(s1, s2);
    }

    /**
     * Newer first: with mtime 200 for t1 and 100 for t2 it returns -1, so t1 sorts ahead. Equal
     * times give 0, and those items keep their relative order because Collections.sort is stable.
     */
    private int compareDescending(FileInfo t1, FileInfo t2) {
        return t1.getMtime() < t2.getMtime() ? 1
                : t1.getMtime() == t2.getMtime() ? 0 : -1;
    }

    private boolean startsWithAscii(String s) {
        return s.codePointAt(0) <= 'z';
    }

    /**
     * Matches on file id and removes only the first match; the break stops the for-each iterator
     * after the removal.
     */
    public void removeItem(FileInfo item) {
        for (FileInfo itm : items) {
            if (itm.getFileid() == item.getFileid()) {
                items.remove(itm);
                break;
            }
        }
    }

    /**
     * Matches on getId rather than getFileid and copies the incoming labels onto every listed item
     * with that id, keeping the existing objects and their other fields; a null item is ignored.
     */
    public void updateItem(FileInfo item) {
        if (item != null) {
            for (FileInfo itm : items) {
                if (itm.getId() == item.getId()) {
                    itm.setLabels(item.getLabels());
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever items are inserted, removed or sorted.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemType(position);
        // An out-of-range position gets the plain row layout with no holder attached and no
        // binding.
        if (type == TYPE_EMPTY) {
            NoOp.doNothing();
            if (null == view) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.doc_list_folder_item, null);
            }
        } else {
            GroupHolders.ItemViewHolder holder;
            if (null == view) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.doc_list_folder_item, null);
                holder = new GroupHolders.ItemViewHolder(view);
                view.setTag(holder);
            } else {
                // A recycled view already carries its holder in the tag; clearing the text keeps
                // the previous row's name from showing if the binder does not overwrite it.
                holder = (GroupHolders.ItemViewHolder) view.getTag();
                resetHolder(holder);
            }
            // showViews hides the progress bar and both dividers and shows every other part, so
            // each row starts from the same state; the top row then gets its rectangular divider
            // back.
            showViews(holder);
            if (position == 0) {
                holder.rectDivider.setVisibility(View.VISIBLE);
            }
            if (bindListener != null) {
                bindListener.bindItem(position, holder);
            }
            // Rows shown inside FileBrowserActivity get a fully transparent background, since
            // alpha is 0.
            if (view.getContext() instanceof FileBrowserActivity) {
                view.setBackgroundColor(Color.argb(0, 255, 0, 255));
            }
            if (view.getContext() instanceof FileBrowserActivity) {
                view.setBackgroundColor(Color.argb(0, 255, 0, 255));
            }
        }
        return view;
    }

    private void showViews(GroupHolders.ItemViewHolder itemHolder) {
        itemHolder.progressBar.setVisibility(View.GONE);
        itemHolder.rectDivider.setVisibility(View.GONE);
        itemHolder.lineDivider.setVisibility(View.GONE);
        itemHolder.container.setVisibility(View.VISIBLE);
        itemHolder.innerFileDivider.setVisibility(View.VISIBLE);
        itemHolder.contentText.setVisibility(View.VISIBLE);
        itemHolder.dateSizeText.setVisibility(View.VISIBLE);
        itemHolder.iconView.setVisibility(View.VISIBLE);
        itemHolder.longClickButton.setVisibility(View.VISIBLE);
    }
}
