/*
 * Shows a horizontally scrolling row of avatar icons, one inflated view per path item, with the
 * path list and the LinearLayout children changed together. setPath rebuilds the row, addPathItem
 * appends or inserts, and removePathItem drops the entry whose serverId matches. The container and
 * scroll view are looked up in onFinishInflate, so these calls need inflation to have finished. A
 * tap passes a 500 ms debounce and is reported to the listener 200 ms later, with the item's index
 * found in the list at that moment. Adds and removals then scroll to the right end after 150 ms.
 */
package cn.norvavio.work.contact.widgets.pathgallery;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.base.util.UserPhotoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滑动的图标路径导航组件
 */
public class IconPathGallery extends FrameLayout {

    /**
     * Holds a color resource id, not a color value. The constructor resolves it through
     * getResources.
     */
    private int backgroundColor;
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    private LinearLayout itemContainer;
    private HorizontalScrollView scrollView;
    private IconItemClickListener iconItemClickListener;
    private List<IconPathItem> path = new ArrayList<IconPathItem>();
    /**
     * Time of the last accepted tap in milliseconds. Starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;
    /**
     * 点击事件
     */
    protected OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the item that addItemView attached to this view.
            final IconPathItem item = (IconPathItem) v.getTag();
            // Because && short-circuits, isClickAllowed runs last. It only records a tap time when
            // the other checks have already passed.
            if (item != null && iconItemClickListener != null && isValidItem(item)
                    && isClickAllowed()) {
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // indexOf runs when the delayed task fires, so the index reflects any list
                        // changes made in the 200 ms gap. If the item has been removed by then,
                        // the index is -1.
                        iconItemClickListener.onItemClick(path.indexOf(item), item);
                    }
                }, 200);
            }
        }

    };

    public IconPathGallery(Context context) {
        this(context, null);
    }

    public IconPathGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the resource lookup is skipped and the default background
        // stays.
        if (!isInEditMode()) {
            backgroundColor = R.color.white;
            setBackgroundColor(getResources().getColor(backgroundColor));
        }
    }

    private void addItemView(Pair<String, IconPathItem> item) {
        if (item != null) {
            // The view is inflated without attaching it to this view; it is added to itemContainer
            // below instead.
            View view = inflater.inflate(R.layout.contact_select_icon_item, this, false);
            AssembleImageView iconImageView = (AssembleImageView) view.findViewById(R.id.select_icon);

            bindIconImage(iconImageView, item.second);
            // 点击事件
            view.setOnClickListener(itemClickListener);
            view.setTag(item.second);
            // Each new icon starts fully transparent and fades in to opaque using the default
            // animation duration.
            view.setAlpha(0);
            itemContainer.addView(view);
            view.animate().alpha(1);
        }
    }

    private void bindIconImage(AssembleImageView imageView, IconPathItem pathItem) {
        // With no icon path, a drawable built from the display name is shown in place of a loaded
        // image.
        if (TextUtils.isEmpty(pathItem.iconPath)) {
            imageView.setImageDrawable(UserPhotoUtil.getAvatarDrawable(getResources(), pathItem.displayName));
        } else {
            imageView.setResource(new ImageKey(pathItem.iconPath));
        }
    }

    /**
     * Removes the first item whose serverId matches, from both the list and the container. nameNow
     * only travels in the pair's first slot, which removeItemView does not read.
     */
    private synchronized void renameItem(String nameNow, String serverId) {
        IconPathItem temp = null;
        for (IconPathItem item : path) {
            if (TextUtils.equals(item.serverId, serverId)) {
                temp = item;
                path.remove(item);
                // Leaving the for-each loop right after remove keeps the iterator from being
                // advanced over the modified list.
                break;
            }
        }
        if (temp != null) {
            removeItemView(new Pair<String, IconPathItem>(nameNow, temp));
            scrollToEnd();
        }
    }

    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // Example: the last accepted tap was at 1000. A tap at 1300 gives 300, which is rejected
        // and leaves lastClickTime alone. A tap at 1600 gives 600, which is accepted and stores
        // 1600. abs also blocks taps that read up to 500 ms earlier than the stored time.
        if (Math.abs(now - lastClickTime) < 500L) {
            return false;
        } else {
            lastClickTime = now;
        }
        return true;
    }

    private boolean containsServerId(String serverId) {
        if (path != null) {
            int N = path.size() - 1;
            for (int i = N; i >= 0; i--) {
                if (TextUtils.equals(path.get(i).serverId, serverId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void scrollToEnd() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        }, 150);
    }

    private void removeItemView(Pair<String, IconPathItem> item) {
        if (item != null) {
            // Finds the child whose tag equals the item. When none matches, the container is left
            // unchanged.
            View view = itemContainer.findViewWithTag(item.second);
            if (view != null) {
                itemContainer.removeView(view);
            }
        }
    }

    /**
     * 是否能够定位
     */
    private boolean isValidItem(IconPathItem item) {
        if (item == null) {
            return false;
        }
        // Any non-null item passes whenever the path is non-empty; whether the item is in the list
        // is not checked.
        if (path != null && path.size() != 0) {
            return true;
        }
        return false;
    }

    /**
     * 添加路径元素，会同时更新UI
     */
    public synchronized void addPathItem(IconPathItem item) {
        addPathItem(item, -1);
    }

    public synchronized void addPathItem(IconPathItem item, int index) {
        // A negative index appends. A non-negative index must be within 0..size, or List.add
        // throws. The view goes to the same position in the container.
        if (path == null) {
            path = new ArrayList<IconPathItem>();
        }
        if (index >= 0) {
            path.add(index, item);
        } else {
            path.add(item);
        }
        // addItemView always appends, so for a positional insert the new last child is moved
        // afterwards. Example: children A, B, C with index 1. The new view is appended at position
        // 3, taken out, and re-added at 1, giving A, new, B, C.
        addItemView(new Pair<String, IconPathItem>(item.displayName, item));
        if (index >= 0) {
            View added = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
            itemContainer.removeView(added);
            itemContainer.addView(added, index);
        }
        scrollToEnd();
    }

    /**
     * 移除路径元素，会同时更新UI
     */
    public synchronized void removePathItem(IconPathItem item) {
        // Both a serverId and a displayName are required; without either the call does nothing.
        if (TextUtils.isEmpty(item.serverId)
                || TextUtils.isEmpty(item.displayName)) {
            return;
        }
        if (containsServerId(item.serverId)) {
            renameItem(item.displayName, item.serverId);
        }
    }

    public int getPathLength() {
        // Returns -1 only when setPath has stored a null list.
        return path != null ? path.size() : -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain these ids with these types. A path_scroll_view that is not a
        // BouncyHorizontalScrollView fails this cast.
        itemContainer = (LinearLayout) findViewById(R.id.scroll_container);
        scrollView = (BouncyHorizontalScrollView) findViewById(R.id.path_scroll_view);
    }

    public void setIconItemClickListener(IconItemClickListener l) {
        this.iconItemClickListener = l;
    }

    /**
     * 设置路径并生成UI
     */
    public synchronized void setPath(List<IconPathItem> path) {
        // The given list is kept by reference, so later add and remove calls change the caller's
        // list. A null or empty list clears the existing views.
        this.path = path;
        // Needs onFinishInflate to have run, because itemContainer is null before that.
        itemContainer.removeAllViews();
        if (this.path != null && this.path.size() > 0) {
            int N = this.path.size();
            for (int i = 0; i < N; i++) {
                IconPathItem item = this.path.get(i);
                addItemView(new Pair<String, IconPathItem>(item.displayName, item));
            }
        }
    }

    /**
     * 图标路径点击时的事件监听器
     *
     */
    public interface IconItemClickListener {
        /**
         * index is the item's position in the path list when the delayed callback runs.
         */
        public void onItemClick(int index, IconPathItem item);
    }


}
