/*
 * Adapts a list of GroupInfo records to a ListView and leaves filling each row to an ItemBinder.
 * setGroups keeps the caller's list object itself, so changes the caller makes to that list show
 * up in getCount and getItem after notifyDataSetChanged. getView inflates the shared file-row
 * layout, caches an ItemViewHolder in the row's tag and passes the position and holder to the
 * binder. updateGroup replaces one entry in place by contacts id and returns its index, so a
 * caller can rebind just that row.
 */
package cn.norvavio.cloud.filetalk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.helper.NoOp;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

    private static int VIEW_TYPE_ITEM = 0;
    private static int VIEW_TYPE_FOOTER = -1;
    private static int VIEW_TYPE_HEADER = 1;

    private ArrayList<GroupInfo> groups;
    private GroupHolders.ItemBinder itemBinder;

    // Positions past the loaded groups are treated as footer rows.
    private int itemTypeAt(int position) {
        if (groups == null || position >= groups.size()) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Linear search by contacts id: the first match is replaced and its index returned, and -1
     * means a null or empty list or no match. Example: ids [5, 7, 9] with data id 7 returns 1.
     */
    public int updateGroup(GroupInfo data) {
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (data.getContactsId() == groups.get(i).getContactsId()) {
                    groups.set(i, data);
                    return i;
                }
            }
        }

        return -1;
    }

    public void setItemBinder(GroupHolders.ItemBinder itemBinder) {
        this.itemBinder = itemBinder;
    }

    public void setGroups(ArrayList<GroupInfo> list) {
        // A null or empty list leaves the current reference as it is, so clearing has to empty the
        // shared list itself rather than pass an empty one here.
        if (list == null || list.size() == 0) {
            NoOp.doNothing();
            return;
        }

        if (groups == null) {
            groups = new ArrayList<>();
        }
        // Kept by reference, so the adapter and the caller share one list.
        groups = list;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups != null && position < groups.size() ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions rather than particular
        // groups.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = itemTypeAt(position);
        GroupHolders.ItemViewHolder holder;
        // Footer rows reuse the item layout but get no holder tag and no binding.
        if (itemViewType == VIEW_TYPE_FOOTER) {
            NoOp.doNothing();
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_list_common_item, null);
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_list_common_item, null);
                // The holder is kept in the tag so recycled rows skip the lookups, and other code
                // can read it back from a visible child view.
                holder = new GroupHolders.ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolders.ItemViewHolder) convertView.getTag();
            }

            // Without a binder, a row keeps whatever its layout or an earlier binding left in it.
            if (itemBinder != null) {
                itemBinder.bindItem(position, holder);
            }
        }

        return convertView;
    }
}
