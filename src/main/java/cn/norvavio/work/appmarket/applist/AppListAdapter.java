/*
 * Feeds a RecyclerView grid of app entries from an in-memory list of AppListItem and switches
 * between a clickable mode and a draggable mode. In clickable mode, icons open apps and show
 * message badges. In draggable mode, icons can be reordered or deleted. An ItemTouchHelper built
 * in the constructor reorders the backing list during drags and reports the end of a drag through
 * Listener.onDragEnd. bindItem wires each icon's click, touch and long-click handlers and picks
 * the badge or delete view to show from the current mode. The first two positions can neither be
 * dragged nor be drop targets, and setItems and setBadgeCounts change data without notifying the
 * view.
 */
package cn.norvavio.work.appmarket.applist;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.util.ThresholdUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

class AppListAdapter extends RecyclerView.Adapter {
    /**
     * Callbacks to the owning screen: onItemDelete decides whether the adapter drops the row, and
     * onDragEnd fires once per drag that actually moved a row.
     */
    public interface Listener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, AppListItem item);

        void onItemLongClick();

        void onDragEnd();

        /**
         * 删除
         *
         * @return true 移除这项，false 不移除
         */
        boolean onItemDelete(AppInfo item);
    }

    /**
     * Static, so the click debounce is shared by every adapter instance in the process, not kept
     * per list.
     */
    private static long lastClickTime = 0;
    /**
     * Read by the touch callback and by each bound listener at event time, so a mode switch also
     * affects listeners already installed on bound views.
     */
    private AppListFragment.Mode mode = AppListFragment.Mode.clickable;
    private final ItemTouchHelper itemTouchHelper;
    private final Listener listener;
    /**
     * Backing list whose order is the display order; onMove reorders it directly while a drag is
     * in progress.
     */
    private final ArrayList<AppListItem> items = new ArrayList<>();
    /**
     * Badge counts copied in by setBadgeCounts and looked up per item through
     * AppListManager.getMessageCount during binding.
     */
    private final ArrayMap<String, Integer> badgeCounts = new ArrayMap<>();
    private AppListView listView;

    public AppListAdapter(final AppListView recyclerView, Listener listener) {
        listView = recyclerView;
        this.listener = listener;
        // Drag flags 15 combine up, down, left and right so icons can move along both grid axes,
        // and swipe flags 0 turn swiping off.
        itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(15, 0) {

                    /**
                     * indicate whether is moved
                     */
                    private boolean moved = false;

                    // Drops onto positions 0 and 1 are refused. Targets past the end are clamped,
                    // e.g. count 6 with target 8 becomes 5. The backing list is reordered before
                    // notifyItemMoved(from, to) is called.
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        final int fromPosition = viewHolder.getAdapterPosition();
                        int toPosition = target.getAdapterPosition();

                        final boolean result;
                        // -1 is RecyclerView.NO_POSITION, which a holder reports while detached or
                        // awaiting layout, and such moves are refused.
                        if (-1 != fromPosition && -1 != toPosition) {
                            if (toPosition < 2) {
                                result = false;
                            } else {
                                final int count = AppListAdapter.this.getItemCount();
                                if (toPosition >= count) {
                                    toPosition = count - 1;
                                }
                                // 更新数据
                                final AppListItem item = removeItem(fromPosition);
                                // Remove then insert: with six items, moving 3 to 5 removes index
                                // 3 leaving five, then 5 is not below the size so insertItem
                                // appends, putting the item at index 5 as notifyItemMoved reports.
                                insertItem(toPosition, item);

                                // 被拖动过
                                moved = true;

                                AppListAdapter.this.notifyItemMoved(fromPosition, toPosition);
                                result = true;
                            }
                        } else {
                            result = false;
                        }
                        return result;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // we ignore this
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        super.onSelectedChanged(viewHolder, actionState);
                        // 拖动结束时
                        if (0 == actionState) {
                            // actionState 0 is ItemTouchHelper.ACTION_STATE_IDLE, reached when the
                            // drag is released; the moved flag keeps a press without any move from
                            // reporting onDragEnd.
                            if (moved) {
                                // reset it
                                moved = false;
                                AppListAdapter.this.listener.onDragEnd();
                            }
                        }
                    }

                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        final int position = viewHolder.getAdapterPosition();
                        if (-1 != position) {
                            if (position >= 2) {/*前2个不能拖动*/
                                if (AppListFragment.Mode.draggable == mode) {
                                    // Only this branch returns drag directions; every other case
                                    // returns 0, and the helper then will not start a drag on that
                                    // holder.
                                    return super.getMovementFlags(recyclerView, viewHolder);
                                }
                            }
                        }
                        return 0;
                    }
                });

        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Clamps the index: a negative index inserts at the front and any index at or past the end
     * appends, so it never throws on a clamped drop target.
     */
    private void insertItem(int position, AppListItem item) {
        if (position < 0) {
            items.add(0, item);
        } else if (position < items.size()) {
            items.add(position, item);
        } else {
            items.add(item);
        }
    }

    /**
     * Returns null instead of throwing for out-of-range positions; the icon click handler checks
     * for that null.
     */
    private AppListItem getItem(int position) {
        AppListItem result;
        if (0 <= position && position < items.size()) {
            result = items.get(position);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Yields null for out-of-range positions rather than throwing IndexOutOfBoundsException.
     */
    private AppListItem removeItem(int position) {
        AppListItem result;
        if (0 <= position && position < items.size()) {
            result = items.remove(position);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The view type is passed along but createItemViewHolder ignores it, so every row uses the
        // same layout.
        return createItemViewHolder(parent, i);
    }

    /**
     * Copies entries into the adapter's own map, so later changes to the caller's map are not
     * seen; no notify is issued, so callers must refresh rows themselves.
     */
    public void setBadgeCounts(SimpleArrayMap<String, Integer> badgeCounts) {
        this.badgeCounts.clear();
        this.badgeCounts.putAll(badgeCounts);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        bindItem((AppListViewHolder) vh, position);
    }

    /**
     * Rebinds every row so badge and delete visibility follow the new mode.
     */
    public void setMode(AppListFragment.Mode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Sets title and icon, installs fresh click, touch and long-click handlers plus a delete
     * handler for deletable items, then sets badge and delete visibility from the mode.
     */
    public void bindItem(final AppListViewHolder viewHolder, final int position) {
        final AppListItem item = getItem(position);
        final boolean isInner = item.isInner;
        final int rank = item.getRank();

        viewHolder.nameView.setText(item.getTitle());

        final RequestCreator picasso;
        // Inner entries load a bundled drawable resource; outer entries load a remote icon scaled
        // into the fixed item dimensions with centerInside, so the whole icon stays visible.
        if (isInner) {
            picasso = Picasso.with(BaseApplication.getInstance()).load(item.innerItem.iconRes);
        } else {
            picasso = Picasso.with(BaseApplication.getInstance()).load(item.outerItem.getIcon());
            picasso.resizeDimen(R.dimen.market_app_list_item_origin_icon_width, R.dimen.market_app_list_item_origin_icon_height);
            picasso.centerInside();
        }
        // The same drawable is shown while loading and when loading fails.
        picasso.placeholder(R.drawable.emm_logo_icon).error(R.drawable.emm_logo_icon).into(viewHolder.iconView);

        viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than using the bind-time parameter,
                // since drags shift rows without rebinding them.
                final int position = viewHolder.getAdapterPosition();
                if (-1 != position && AppListFragment.Mode.clickable == mode) {

                    final long time = System.currentTimeMillis();
                    // Debounce: lastClickTime advances only when a click passes the threshold
                    // check, so taps too soon after the last accepted one are dropped.
                    if (ThresholdUtils.isOverThreshold(time, lastClickTime)) {
                        lastClickTime = time;
                        final AppListItem curItem = AppListAdapter.this.getItem(position);
                        if (null != curItem) {
                            listener.onItemClick(viewHolder, curItem);
                        }
                    }
                }
            }
        });

        viewHolder.iconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent eventMotion) {
                // In draggable mode a drag starts on touch down instead of waiting for the
                // helper's long press.
                switch (MotionEventCompat.getActionMasked(eventMotion)) {
                    case MotionEvent.ACTION_DOWN: {
                        if (AppListFragment.Mode.draggable == mode) {
                            listView.setUpAsClickFlag(false);

                            if (position > 1) {
                                /*前2个不能拖动*/
                                itemTouchHelper.startDrag(viewHolder);
                            }
                        }
                    }
                    break;
                }
                // Returning false leaves the event unconsumed, so the icon's click and long-click
                // listeners still receive it.
                return false;
            }
        });

        viewHolder.iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (AppListFragment.Mode.clickable == mode) {
                    listener.onItemLongClick();
                }
                // Consumes the long press in every mode, so no click follows it even when the
                // listener is not called.
                return true;
            }
        });

        // Only outer items whose rank (preShowType) is not 1 get a delete handler; the draggable
        // branch below uses the same rule to show the delete view.
        if (!isInner && 1 != rank) {
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = viewHolder.getAdapterPosition();
                    if (-1 != position) {
                        // The listener decides; the row leaves the backing list before
                        // notifyItemRemoved so the item count already matches the notification.
                        if (listener.onItemDelete(item.outerItem)) {
                            removeItem(position);
                            notifyItemRemoved(position);
                        }
                    }
                }
            });
        }

        switch (mode) {
            default:
                break;
            case clickable: {
                // A numeric badge needs a positive count, and one specific inner appId never gets
                // one.
                final Integer count = AppListManager.getMessageCount(badgeCounts, item);
                boolean showCountBadge;
                if (count != null && count > 0) {
                    showCountBadge = true;
                    if (item.innerItem != null) {
                        if ("EZlcOiipUbuZ41JJgLGbMw".equals(item.innerItem.appId)) {
                            showCountBadge = false;
                        }
                    }
                } else {
                    showCountBadge = false;
                }
                if (showCountBadge) {
                    // show numeric badge
                    if (count > 99) {
                        // Counts above 99 are capped for display, e.g. 150 shows as "99+" while 7
                        // shows as "7".
                        viewHolder.msgView.setText("99+");
                    } else {
                        viewHolder.msgView.setText(String.valueOf(count));
                    }
                    viewHolder.msgView.setVisibility(View.VISIBLE);
                    viewHolder.redPointView.setVisibility(View.GONE);
                } else {
                    // Without a numeric badge, a hidden item gets a plain red dot; otherwise both
                    // badge views are hidden.
                    if (item.isHidden()) {
                        // show the badge without numeric
                        viewHolder.msgView.setVisibility(View.GONE);
                        viewHolder.redPointView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.msgView.setVisibility(View.GONE);
                        viewHolder.redPointView.setVisibility(View.GONE);
                    }
                }

                // The delete view is hidden in clickable mode.
                viewHolder.deleteView.setVisibility(View.GONE);
            }
            break;
            case draggable: {
                // Both badge views are hidden in draggable mode.
                viewHolder.msgView.setVisibility(View.GONE);
                viewHolder.redPointView.setVisibility(View.GONE);

                if (!isInner && 1 != rank) {
                    viewHolder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteView.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    /**
     * Appends the current order into the caller's list without clearing it first.
     */
    public void getItems(List<AppListItem> items) {
        items.addAll(this.items);
    }

    /**
     * Replaces the list contents; no notify is issued here.
     */
    public void setItems(List<AppListItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView adds the row view itself.
     */
    public AppListViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_app_list_item, parent, false);
        return new AppListViewHolder(itemView);
    }
}
