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

import cn.norvavio.work.base.contacts.addressbook.util.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip with one avatar view per IconItem. items holds the data; each view in
 * itemContainer is tagged with its item.
 */
public class IconPathGallery extends FrameLayout {

    /** The inflater. */
    private LayoutInflater inflater;

    /** The item container. */
    private LinearLayout itemContainer;

    /** The path listener. */
    private IconItemClickListener iconItemClickListener;

    /** The scroller container. */
    private HorizontalScrollView scrollView;

    /** The items. */
    private List<IconItem> items = new ArrayList<IconItem>();

    private int backgroundColor;

    public IconPathGallery(Context context) {
        this(context, null);
    }

    public IconPathGallery(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(getContext());
        // No resources are read in the layout editor preview.
        if (!isInEditMode()) {

            backgroundColor = R.color.white;

            setBackgroundColor(getResources().getColor(backgroundColor));
        }
    }

    /**
     * Add an path item view to the scroller.
     *
     * @param pathItem
     *            the path item
     */
    private void addItemView(Pair<String, IconItem> pathItem) {

        if (pathItem != null) {

            // This is passed only to supply layout params. The view is attached to itemContainer
            // instead, so attachToRoot is false.
            View pathItemView = inflater.inflate(
                    R.layout.addressbook_select_icon_item, this, false);

            ImageView iconManage = (ImageView) pathItemView.findViewById(R.id.select_icon);

            loadIcon(iconManage, pathItem.second);

            pathItemView.setOnClickListener(itemClickListener);
            // The tag links the view back to its item. Click handling and removeItemView both rely
            // on it.
            pathItemView.setTag(pathItem.second);

            // The view starts transparent and fades in once it is attached.
            pathItemView.setAlpha(0);
            itemContainer.addView(pathItemView);
            pathItemView.animate().alpha(1);
        }
    }

    private void loadIcon(ImageView imageView, IconItem pathItem) {
        // A URL takes precedence; avatarUri is used only when avatarUrl is null.
        if (pathItem.avatarUrl != null) {
            AvatarLoader.loadUrl(imageView,
                    pathItem.avatarUrl, R.drawable.contacts_public_user_default_loading_ic);

        } else {
            AvatarLoader.loadUri(imageView,
                    pathItem.avatarUri, R.drawable.contacts_public_user_default_loading_ic);
        }

    }

    /**
     * Removes the item with the given id and its view.
     *
     * @param name
     *            the name
     * @param id
     *            the id
     */
    private synchronized void renameItem(String name, String id) {

        IconItem toRemovedItem = null;

        for (IconItem iconItem : items) {
            if (TextUtils.equals(iconItem.id, id)) {
                // Removing inside the for-each loop works only because the loop breaks right
                // after.
                items.remove(iconItem);
                toRemovedItem = iconItem;
                break;
            }
        }

        if (toRemovedItem != null) {

            // name is carried only in the Pair; the view is found by the removed item's tag.
            removeItemView(new Pair<String, IconItem>(name, toRemovedItem));
            scrollToEnd();
        }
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

        // Clicks within 500 ms of the last accepted click are rejected. A rejected click does not
        // move lastClickTime, so the window always counts from an accepted click.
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

            final IconItem item = (IconItem) v.getTag();

            // A click reaches the listener only when one is set, the gallery has items, and no
            // accepted click came in the last 500 ms.
            if (item != null && iconItemClickListener != null
                    && isValidItem(item) && isClickAllowed()) {

                // Notify the listener after 200ms.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The index is computed when the click is delivered. An item removed
                        // during the 200 ms delay yields -1.
                        iconItemClickListener.onIconItemClick(items
                                .indexOf(item), item);
                    }
                }, 200);
            }
        }
    };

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

                if (TextUtils.equals(items.get(i).id, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scroll to the end of scroller.
     */
    private void scrollToEnd() {

        // Scroll to the right after 150ms.
        postDelayed(new Runnable() {

            @Override
            public void run() {

                // This is null until onFinishInflate has found path_scroll_view.
                if (scrollView != null) {

                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        }, 150);
    }

    /**
     * Removes the item view.
     *
     * @param pathItem
     *            the path item
     */
    private void removeItemView(Pair<String, IconItem> pathItem) {

        if (pathItem != null) {

            // findViewWithTag matches the tag that addItemView set.
            View item = itemContainer.findViewWithTag(pathItem.second);

            if (item != null) {

                itemContainer.removeView(item);
            }
        }
    }

    /**
     * Checks if is valid item.
     *
     * @param item
     *            the item
     * @return true, if is valid path
     */
    private boolean isValidItem(IconItem item) {

        // Checks only that the item is non-null and the list is non-empty.
        return item != null && items != null && items.size() != 0;
    }

    /**
     * Add item.
     *
     * @param item
     *            the path
     */
    public synchronized void addItem(IconItem item) {
        // A negative position means append.
        addItemAt(item, -1);
    }

    public synchronized void addItemAt(IconItem item, int position) {

        // Add path item.
        if (position >= 0) {

            // position must be in 0..size, or List.add throws IndexOutOfBoundsException. The view
            // is moved to the same position in the strip.
            items.add(position, item);

        } else {
            items.add(item);
        }

        addItemView(new Pair<String, IconItem>(item.name, item));

        if (position >= 0) {
            View addedView = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
            itemContainer.removeView(addedView);
            itemContainer.addView(addedView, position);
        }

        scrollToEnd();
    }

    /**
     * Removes the item.
     *
     * @param item
     *            the item to remove
     */
    public synchronized void removeItem(IconItem item) {

        // Items with an empty id or an empty name are ignored without notice.
        if (!TextUtils.isEmpty(item.id) && !TextUtils.isEmpty(item.name)) {

            if (!containsItem(item.id)) {

                return;
            }

            renameItem(item.name, item.id);
        }
    }

    /**
     * Get the number of path item of this gallery.
     *
     * @return the path length
     */
    public int getPathLength() {

        // Returns -1 only after setPath received null.
        return items != null ? items.size() : -1;
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Children exist only after inflation, so they are looked up here. addItemView and setPath
        // need this to have run.
        itemContainer = (LinearLayout) findViewById(R.id.scroll_container);

        // The view with this id must be a BouncyHorizontalScrollView, or the cast throws.
        scrollView = (BouncyHorizontalScrollView) findViewById(R.id.path_scroll_view);

    }

    /**
     * Sets the icon item click listener.
     *
     * @param iconItemClickListener
     *            the new icon item click listener
     */
    public void setIconItemClickListener(
            IconItemClickListener iconItemClickListener) {

        this.iconItemClickListener = iconItemClickListener;
    }

    /**
     * Set the path of this gallery.
     *
     * @param items
     *            the new path
     */
    public synchronized void setPath(List<IconItem> items) {
        // The list is kept by reference, not copied; null becomes an empty list. On null or an
        // empty list, the old views are cleared.
        this.items = items != null ? items : new ArrayList<IconItem>();
        itemContainer.removeAllViews();
        if (this.items != null && this.items.size() > 0) {
            int itemSum = this.items.size();
            for (int i = 0; i < itemSum; ++i) {
                IconItem pathItem = this.items.get(i);
                addItemView(new Pair<String, IconItem>(pathItem.name, pathItem));
            }
        }
    }

    /**
     * The listener of IconItemGallery item click.
     */
    public interface IconItemClickListener {

        /**
         * On path item click.
         *
         * @param index The click item index
         * @param iconItem The click item
         */
        void onIconItemClick(int index, IconItem iconItem);
    }
}
