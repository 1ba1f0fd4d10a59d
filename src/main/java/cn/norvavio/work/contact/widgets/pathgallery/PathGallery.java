/*
 * Shows a horizontally scrolling breadcrumb bar of text labels that behaves as a stack. pushPath,
 * addPath and insertPath add entries, popPath and popUntil drop them from the end, and setPath and
 * clearPath replace or empty the whole list. Each of these changes the path list and the
 * LinearLayout children together, so child i shows path item i. insertPath, popPath and popUntil
 * use the views found in onFinishInflate and need it to have run. A tap on any entry except the
 * last passes a 500 ms debounce and is reported 200 ms later with its index; the back button has
 * its own listener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滑动的全路径导航组件
 *
 */
public class PathGallery extends FrameLayout {

    private int backgroundColor;
    private int textColor;
    /**
     * Drawable resource id shown in each item's image view.
     */
    private int itemBackground;
    private int activeTextColor = 0;
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    private LinearLayout itemContainer;
    private HorizontalScrollView scrollView;
    private PathItemClickListener pathItemClickListener;
    private List<PathItem> path = new ArrayList<PathItem>();
    private View backButton;
    private boolean enabled = true;
    private long lastClickTime = 0;
    /**
     * 点击事件
     */
    protected OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final PathItem item = (PathItem) v.getTag();
            // isNavigable rejects the last entry, so tapping the current crumb does nothing. With
            // && short-circuiting, a rejected tap also leaves lastClickTime unchanged.
            if (item != null && pathItemClickListener != null && isNavigable(item)
                    && isClickAllowed()) {
                enabled = false;
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The index comes from indexOf at delivery time, which compares items with
                        // PathItem.equals.
                        pathItemClickListener.onPathItemClick(path.indexOf(item), item);
                    }
                }, 200);
            }
        }

    };

    public PathGallery(Context context) {
        this(context, null);
    }

    public PathGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In layout preview only activeTextColor is set; the other resource ids stay 0.
        if (isInEditMode()) {
            activeTextColor = 0;
        } else {
            backgroundColor = R.color.white;
            textColor = R.color.contact_structure_navigation_bar_text_color;
            activeTextColor = R.color.contact_structure_navigation_bar_text_color;
            itemBackground = R.drawable.contact_path_gallery_item_bg_dark;
            setBackgroundColor(getResources().getColor(backgroundColor));
        }
    }

    private void addItemView(Pair<String, PathItem> item) {
        if (item != null) {
            View view = inflater.inflate(R.layout.contact_nav_path_gallery_item, this, false);
            TextView textView = (TextView) view.findViewById(R.id.path_item_text);
            textView.setText(item.first);
            // Both values are resource ids, resolved for each view as it is built.
            int textColor = this.textColor;
            int iconResId = this.itemBackground;

            textView.setTextColor(getResources().getColor(textColor));
            ImageView iconView = (ImageView) view
                    .findViewById(R.id.path_item_image);
            iconView.setImageResource(iconResId);

            // 点击事件

            view.setOnClickListener(itemClickListener);
            view.setTag(item.second);
            itemContainer.addView(view);
        }
    }

    private boolean containsServerId(String serverId) {
        if (path != null) {
            int N = path.size() - 1;
            for (int i = N; i >= 0; i--) {
                // TextUtils.equals treats two nulls as equal, so an item with a null severId
                // matches a null query.
                if (TextUtils.equals(path.get(i).severId, serverId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isNavigable(PathItem item) {
        if (item == null) {
            return false;
        }
        if (path != null && path.size() != 0) {
            // Compares hash codes, which come from displayName, severId, id and path. An item with
            // the same four values as the last entry, or one whose hash happens to match, is
            // treated as the last and is not navigable.
            return path.get(path.size() - 1).hashCode() != item.hashCode();
        }
        return false;
    }

    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) < 500L) {
            return false;
        } else {
            lastClickTime = now;
        }
        return true;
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

    /**
     * 清除路径
     */
    public void clearPath() {
        // Clears in place, so a list handed to setPath is emptied as well.
        if (path != null) {
            path.clear();
        }
        if (itemContainer != null) {
            itemContainer.removeAllViews();
        }
    }

    /**
     * 入栈，添加路径元素，会同时更新UI
     */
    public synchronized void pushPath(PathItem item) {
        insertPath(item, -1);
    }

    /**
     * 插入路径元素并更新UI
     *
     * @param item
     * @param index 指定的位置，如果传-1会插入到末尾，等价于
     *              {@link PathGallery#pushPath(PathItem)}
     */
    public synchronized void insertPath(PathItem item, int index) {
        // A negative index appends. A non-negative index must be within 0..size. The view goes to
        // the same position in the container.
        if (index >= 0) {
            // An out-of-range index throws here, before any view has been added.
            path.add(index, item);
        } else {
            path.add(item);
        }
        // Same append-then-move step as before. For example, with A, B, C and index 0, the new
        // view ends up first.
        addItemView(new Pair<String, PathItem>(item.displayName, item));
        if (index >= 0) {
            View added = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
            itemContainer.removeView(added);
            itemContainer.addView(added, index);
        }
        scrollToEnd();
    }

    public synchronized void addPath(String displayName, String serverId) {
        if (TextUtils.isEmpty(serverId)
                || TextUtils.isEmpty(displayName)) {
            return;
        }
        // Entries are unique by serverId here, and a second add with an existing serverId is
        // ignored.
        if (!containsServerId(serverId)) {
            PathItem item = new PathItem(displayName, serverId);
            insertPath(item, -1);
        }
    }

    /**
     * 出栈，删除路径元素，会同时更新UI
     */
    public synchronized PathItem popPath() {
        // At least one entry always remains. Example: [A, B, C] removes C and returns B, while [A]
        // returns null and removes nothing.
        if (path.size() > 1) {
            itemContainer.removeViews(itemContainer.getChildCount() - 1, 1);
            path.remove(path.size() - 1);
            return path.get(path.size() - 1);
        }
        return null;
    }

    /**
     * 出栈一直到指定元素并更新UI
     */
    public synchronized void popUntil(PathItem item) {
        // indexOf finds the first entry equal by field values. Example: [A, B, C, D] with B gives
        // index 1, then 2, so 4 - 2 = 2 views (C, D) are removed and the path becomes [A, B]. If
        // no entry matches, nothing is removed but the view still scrolls.
        int index = path.indexOf(item);
        if (index >= 0) {
            index++;
            itemContainer.removeViews(index, itemContainer.getChildCount() - index);
            // subList returns a view backed by the earlier list, so later changes to path write
            // through to it.
            path = path.subList(0, index);
        }
        scrollToEnd();
    }

    public boolean isEmpty() {
        return path == null || path.size() <= 0;
    }

    /**
     * 获取当前路径的末尾元素
     */
    public PathItem getLastPath() {
        if (path != null && path.size() > 0) {
            return path.get(path.size() - 1);
        }
        return null;
    }

    /**
     * 获得路径长度
     */
    public int getPathLength() {
        return path != null ? path.size() : -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = (LinearLayout) findViewById(R.id.scroll_container);
        scrollView = (BouncyHorizontalScrollView) findViewById(R.id.path_scroll_view);
        backButton = findViewById(R.id.back_btn);
    }

    public void setOnBackListener(DebouncedClickListener l) {
        // backButton is assigned in onFinishInflate, so this must be called after inflation.
        backButton.setOnClickListener(l);
    }

    /**
     * 设置初始路径并生成UI
     */
    public synchronized void setPath(List<PathItem> path) {
        // A null argument becomes a new empty list, so the field is never null afterwards. A
        // non-null list is kept by reference.
        this.path = path != null ? path : new ArrayList<PathItem>();
        // Before inflation, only an empty list can be set, because addItemView below adds to
        // itemContainer.
        if (itemContainer != null) {
            itemContainer.removeAllViews();
        }
        if (this.path != null && this.path.size() > 0) {
            int N = this.path.size();
            for (int i = 0; i < N; i++) {
                PathItem item = this.path.get(i);
                addItemView(new Pair<String, PathItem>(item.displayName, item));
            }
        }
    }

    public void setPathItemClickListener(PathItemClickListener listener) {
        this.pathItemClickListener = listener;
    }

    /**
     * 路径项点击时的事件监听器
     *
     */
    public interface PathItemClickListener {
        public void onPathItemClick(int index, PathItem item);
    }

}
