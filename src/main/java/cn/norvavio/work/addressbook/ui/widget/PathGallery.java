package cn.norvavio.work.addressbook.ui.widget;

import cn.norvavio.work.addressbook.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class PathGallery.
 */
public class PathGallery extends FrameLayout {

    /** The inflater. */
    private LayoutInflater inflater;

    /** The item container. */
    private LinearLayout itemContainer;

    /** The path listener. */
    private PathItemClickListener pathItemClickListener;

    /** The scroller container. */
    private HorizontalScrollView scrollView;

    /** The items. */
    private List<PathItem> items = new ArrayList<PathItem>();

    /** mark for speed-click block. */
    private boolean clickEnabled = true;

    /** The back button. */
    private View backButton;

    /** The background color. */
    private int backgroundColor;

    /** The text color. */
    private int textColor;

    /** The selected text color. */
    private int selectedTextColor = 0;

    /** Image View item background. */
    private int itemBackground;

    /**
     * Instantiates a new path gallery.
     *
     * @param context
     *            the context
     */
    public PathGallery(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new path gallery.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public PathGallery(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(getContext());
        // These fields hold resource ids, which are resolved only when used.
        if (isInEditMode()) {

            selectedTextColor = 0;
        } else {

            backgroundColor = R.color.white;
            textColor = R.color.addressbook_structure_navigation_bar_text_color;
            selectedTextColor = R.color.addressbook_structure_navigation_bar_text_color;
            itemBackground = R.drawable.contact_path_gallery_item_bg_dark;

            setBackgroundColor(getResources().getColor(backgroundColor));
        }
    }

    /**
     * Add an path item view to the scroller.
     *
     * @param pathItem
     *            the path item
     */
    private void addItemView(Pair<String, PathItem> pathItem) {

        if (pathItem != null) {

            // This is passed only to supply layout params. The view is attached to itemContainer,
            // so attachToRoot is false.
            View pathItemView = inflater.inflate(
                    R.layout.addressbook_nav_path_gallery_item, this, false);

            TextView textView = (TextView) pathItemView
                    .findViewById(R.id.path_item_text);

            ImageView imageView = (ImageView) pathItemView
                    .findViewById(R.id.path_item_image);

            textView.setText(pathItem.first);
            textView.setTextColor(getResources().getColor(textColor));
            imageView.setImageResource(itemBackground);

            pathItemView.setOnClickListener(itemClickListener);
            // The tag links the view to its item for click handling.
            pathItemView.setTag(pathItem.second);

            itemContainer.addView(pathItemView);
        }
    }

    /**
     * Contains item.
     *
     * @param id
     *            the id
     * @return true, if successful
     */
    private boolean containsItem(String id) {

        if (items != null) {

            for (int i = items.size() - 1; i >= 0; i--) {

                if (TextUtils.equals(items.get(i).serverId, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compare the item with the last item in path gallery (by hash code).
     *
     * @param item
     *            the item
     * @return true, if is not the last item
     */
    private boolean isNotLastItem(PathItem item) {

        // A null item never counts as clickable.
        if (item == null) {

            return false;
        }

        // Compares only by hashCode. An item whose four hashed fields match the last item
        // therefore also counts as last. An empty list returns false, so no click goes through.
        return items == null || items.size() == 0 ? false : items.get(
                items.size() - 1).hashCode() != item.hashCode();
    }

    /**
     * Remove all item view.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
        if (itemContainer != null) {
            itemContainer.removeAllViews();
        }
    }

    /**
     * Add item at the end of the path gallery.
     *
     * @param pathItem
     *            the path item
     */
    public synchronized void pushItem(PathItem pathItem) {

        pushItemAt(pathItem, -1);

    }

    /**
     * Push item.
     *
     * @param pathItem
     *            the path item
     * @param position
     *            if the position is not negative,use the position,otherwise add
     *            the item at the last position
     */
    public synchronized void pushItemAt(PathItem pathItem, int position) {

        // Add path item.
        if (position >= 0) {

            // position must be in 0..size. An explicit position skips the duplicate check, and the
            // view is placed at the same position.
            items.add(position, pathItem);

        } else {

            // Appending an item equal to the current last item does nothing, so repeated pushes of
            // the same level do not stack.
            if (!items.isEmpty() && items.get(items.size() - 1).equals(pathItem)) {

                return;
            }

            items.add(pathItem);
        }

        addItemView(new Pair<String, PathItem>(pathItem.displayName, pathItem));

        if (position >= 0) {
            View itemView = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
            itemContainer.removeView(itemView);
            itemContainer.addView(itemView, position);
        }

        scrollToEnd();
    }

    /**
     * Add the item.
     *
     * @param name
     *            the name of the item, nothing is added if it is empty or null
     * @param severId
     *            the severId of the item, nothing is added if it is empty or null
     * @param rootItem
     *            the item type
     */
    public synchronized void addItem(String name, String severId, int rootItem) {

        // Both name and severId are required. A severId already present anywhere in the path is
        // ignored.
        if (!TextUtils.isEmpty(severId) && !TextUtils.isEmpty(name)) {

            if (containsItem(severId)) {

                return;
            }
        } else {
            return;
        }

        // id and path stay null; itemType comes from rootItem.
        PathItem item = new PathItem(name, severId, rootItem);

        pushItemAt(item, -1);

    }

    /**
     * Empties the data list and removes the item views from the container.
     */
    public synchronized void clearAll() {
        items.clear();
        if (itemContainer != null) {
            itemContainer.removeAllViews();
        }
        invalidate();
    }

    /**
     * Pop item.
     *
     * @param pathItem
     *            the item need to be popped.
     */
    public synchronized void popTo(PathItem pathItem) {

        // indexOf uses equals, so an equal copy also matches. Example: with 5 items and pathItem
        // at index 1, index becomes 2, views 2..4 are removed and items 0..1 remain.
        int index = items.indexOf(pathItem);

        if (index >= 0) {

            index += 1;

            // Assumes the child count matches the items count.
            itemContainer.removeViews(index, (itemContainer.getChildCount() - index));

            // items becomes a subList view of the previous list. Later adds and removes write
            // through to the backing list.
            items = items.subList(0, index);
        }

        // Scrolls even when the item was not found.
        scrollToEnd();
    }

    /**
     * Pop the item
     *
     * @return the new last item
     */
    public synchronized PathItem popItem() {

        PathItem item = null;

        // The first item is never popped. With one or no items, this returns null and changes
        // nothing.
        if (items.size() > 1) {

            itemContainer.removeViews(itemContainer.getChildCount() - 1, 1);

            items.remove(items.size() - 1);

            item = items.get(items.size() - 1);
        }

        return item;
    }

    /**
     * Get last item
     *
     * @return the last item,null if there is no item
     */
    public synchronized PathItem getLastItem() {

        if (!items.isEmpty()) {

            return items.get(items.size() - 1);
        }

        return null;
    }

    /**
     * Get last path
     *
     * @return the last item,null if there is no item
     */
    public PathItem getLastPath() {
        // Same result as getLastItem, but not synchronized, and it tolerates items being null
        // after setPath(null).
        if (items != null && items.size() > 0) {
            return items.get(items.size() - 1);
        }
        return null;
    }

    /** Last clicked time, used to mark if too fast click happens. */
    private long lastClickTime = 0;

    /**
     * Checks if is click allowed.
     *
     * @return true, if is click allowed
     */
    private boolean isClickAllowed() {

        boolean isAllowed = true;
        long currentTime = System.currentTimeMillis();

        if (Math.abs(currentTime - lastClickTime) < 500) {
            isAllowed = false;

        } else {

            lastClickTime = currentTime;
        }

        return isAllowed;
    }

    /** The item click listener. */
    protected OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            final PathItem item = (PathItem) v.getTag();

            // Clicking the current last item, or clicking within 500 ms of an accepted click, does
            // nothing.
            if (item != null && pathItemClickListener != null
                    && isNotLastItem(item) && isClickAllowed()) {

                clickEnabled = false;

                // Notify the listener after 200ms.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The index is computed at delivery time, so an item removed during the
                        // 200 ms delay yields -1.
                        pathItemClickListener.onPathItemClick(items
                                .indexOf(item), item);
                    }
                }, 200);
            }
        }
    };

    /**
     * Scroll to the end of scroller.
     */
    private void scrollToEnd() {

        // Scroll to the right after 150ms.
        postDelayed(new Runnable() {

            @Override
            public void run() {

                if (scrollView != null) {

                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        }, 150);
    }

    /**
     * Get the number of path item of this gallery.
     *
     * @return the path length
     */
    public int getPathLength() {

        return items != null ? items.size() : -1;
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        itemContainer = (LinearLayout) findViewById(R.id.scroll_container);
        scrollView = (BouncyHorizontalScrollView) findViewById(R.id.path_scroll_view);

        // setOnBackListener needs this lookup to have run and back_btn to exist in the layout.
        backButton = findViewById(R.id.back_btn);
    }

    /**
     * Sets the on back listener.
     *
     * @param listener
     *            the new on back listener
     */
    public void setOnBackListener(DebouncedClickListener listener) {

        backButton.setOnClickListener(listener);
    }

    /**
     * Sets the path item click listener.
     *
     * @param pathItemClickListener
     *            the new path item click listener
     */
    public void setPathItemClickListener(
            PathItemClickListener pathItemClickListener) {

        this.pathItemClickListener = pathItemClickListener;
    }

    /**
     * Set the path of this gallery.
     *
     * @param items
     *            the new path
     */
    public synchronized void setPath(List<PathItem> items) {
        // The list is kept by reference; null becomes an empty list. On null or an empty list,
        // the old views are cleared.
        this.items = items != null ? items : new ArrayList<PathItem>();
        itemContainer.removeAllViews();
        if (this.items != null && this.items.size() > 0) {

            int sum = this.items.size();

            for (int i = 0; i < sum; i++) {

                PathItem item = this.items.get(i);

                addItemView(new Pair<String, PathItem>(item.displayName, item));
            }
        }
    }

    /**
     * The listener of PathGallery item click.
     */
    public interface PathItemClickListener {

        /**
         * On path item click.
         *
         * @param index
         *            the index of the clicked item
         * @param pathItem
         *            the clicked item
         */
        void onPathItemClick(int index, PathItem pathItem);
    }
}
