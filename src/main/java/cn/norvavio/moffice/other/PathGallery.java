/*
 * Shows a breadcrumb bar for a list of path items. setPath stores the list, rebuilds the (name,
 * item) pairs, puts item 0 in a fixed first slot, pads the scroll view by that slot's width, and
 * inflates one clickable view per item from pathStartIndex on. A shared click listener reports a
 * tapped item to the registered PathItemClickListener after 200 ms. It does so only when the item
 * differs from the last path entry and at least 500 ms have passed since the previous accepted
 * click. pathType, read from the "Type" attribute, chooses the colors and the item layouts.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.content.res.Resources;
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

import cn.norvavio.moffice.other.customfilelistview.BouncyHorizontalScrollView;
import cn.norvavio.moffice.resource.R;

import java.util.ArrayList;
import java.util.List;

public class PathGallery extends FrameLayout {
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    /**
     * One pair per path entry, with the display name first; buildPathItems rebuilds it on each
     * setPath with a non-empty list.
     */
    protected ArrayList<Pair<String, PathItem2>> pathItems = new ArrayList<Pair<String, PathItem2>>();
    private List<PathItem2> path;
    /**
     * An accepted click sets this to false so that the next adjustScrollPadding skips its padding
     * step; adjustScrollPadding sets it back to true on both of its paths.
     */
    private boolean clickable = true;
    /**
     * Index of the first item placed in the scroll container; with the default 1, item 0 appears
     * only in the first-path view.
     */
    protected int pathStartIndex = 1;

    /**
     * Layout variant: 1 and 5 set a background color in the constructor, 1 to 4 choose the item
     * layout in getGalleryItemView, and 4 also applies the scroll padding at once.
     */
    private int pathType = 1;
    private int firstPathBgColor;
    private int selectedTextColor;
    /**
     * For type 1, this and selectedTextColor hold color resource ids, which are resolved with
     * getColor before use.
     */
    private int defaultTextColor = 0;
    private int itemBgResId;
    /**
     * Time of the last accepted click, read by checkClickInterval.
     */
    private long lastClickTime = 0;

    public PathGallery(Context context) {
        this(context, null);
    }
    public PathGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Read with no namespace; when the attribute is absent, the default 1 is kept.
            this.pathType = attrs.getAttributeIntValue(null, "Type", this.pathType);
        }

        // In the layout editor no resources are resolved, so the other colors keep their defaults.
        if (isInEditMode()) {
            defaultTextColor = 0;
            return;
        } else if (pathType == 1) {
            firstPathBgColor = R.color.phone_home_pink_bg_color;
            selectedTextColor = R.color.phone_home_white_selected_text_color;
            defaultTextColor = R.color.phone_home_white_text_color;
            itemBgResId = R.drawable.phone_public_path_gallery_item_bg_white;

            final Resources resources = getResources();
            setBackgroundColor(resources.getColor(firstPathBgColor));
        } else if (pathType == 5) {
            firstPathBgColor = R.color.fb_color_white;
            defaultTextColor = ThemeColors.getThemeColor(OfficeProcessManager.getAppID());
            final Resources resources = getResources();
            setBackgroundColor(resources.getColor(firstPathBgColor));
        } else {
            defaultTextColor = ThemeColors.getTextColor(OfficeProcessManager.getAppID());
        }
    }
    /**
     * Returns true only when both items have non-empty path strings that differ. Every null or
     * empty case returns false, so a click on the current last item, or before any path is set, is
     * ignored.
     */
    private boolean isDifferentFromLast(PathItem2 pathItem) {
        if (pathItem == null || TextUtils.isEmpty(pathItem.path)) {
            return false;
        }
        if (path == null || path.size() == 0) {
            return false;
        }
        PathItem2 lastItem = path.get(path.size() - 1);
        if (lastItem == null || TextUtils.isEmpty(lastItem.path)) {
            return false;
        }
        return !lastItem.path.equals(pathItem.path);
    }

    /**
     * Accepts a click only if at least 500 ms have passed since the last accepted one. For
     * example, with clicks at 1000 and 1300 ms, the second is refused and lastClickTime stays
     * 1000. Math.abs also makes a clock set back by less than 500 ms count as too soon.
     */
    private boolean checkClickInterval() {
        long curTime = System.currentTimeMillis();
        if (Math.abs(curTime - lastClickTime) < 500)
            return false;

        lastClickTime = curTime;
        return true;
    }

    private void buildPathItems() {
        // Returns before clearing, so the pairs from the previous path remain and the later steps
        // of setPath redraw them.
        if (path == null || path.size() <= 0)
            return;

        pathItems.clear();

        for (int i = 0, size = path.size(); i < size; i++) {
            final PathItem2 item = path.get(i);
            Pair<String, PathItem2> pair = new Pair<String, PathItem2>(item.displayName, item);
            pathItems.add(pair);
        }
    }

    private void adjustScrollPadding() {
        // Also skipped with fewer than two pairs, because with the default start index the scroll
        // area then holds nothing.
        if (pathItems == null || pathItems.size() <= 1 || !clickable) {
            // a path click skips the padding adjustment only once
            clickable = true;
            return;
        }

        Runnable action = new Runnable() {
            @Override
            public void run() {
                // The left padding equals the first slot's measured width, so the scrolled items
                // start beside that slot rather than under it.
                findViewById(R.id.path_scroll_view).setPadding(findViewById(R.id.first_path).getMeasuredWidth(), 0, 0, 0);
            }
        };

        // Type 4 applies the padding at once with the current width and again 50 ms later; the
        // other types apply it only after the delay.
        if (pathType == 4) {
            action.run();
            postDelayed(action, 50);
        } else {
            postDelayed(action, 50);
        }
        clickable = true;
    }

    /**
     * Puts item 0 in the fixed first slot and tags the view with that item so the click listener
     * can read it back. For type 1, the text uses the default color when it is the only item and
     * the selected color otherwise.
     */
    protected void updateFirstPathView() {
        final View firstItem = findViewById(R.id.first_path);
        final int size = pathItems.size();
        if (size <= 0 || firstItem == null) {
            return;
        }

        final Pair<String, PathItem2> topItem = pathItems.get(0);
        firstItem.setTag(topItem.second);

        final TextView pathNameText = (TextView) firstItem.findViewById(R.id.first_path_text);
        pathNameText.setText(topItem.first);

        if (pathType == 1) {
            int pathTextColor = (size == 1) ? defaultTextColor : selectedTextColor;
            pathNameText.setTextColor(getResources().getColor(pathTextColor));
            firstItem.setBackgroundColor(getResources().getColor(firstPathBgColor));
            ((ImageView) firstItem.findViewById(R.id.path_image)).setImageResource(itemBgResId);
        }

        firstItem.setOnClickListener(clickListener);
    }

    /**
     * Rebuilds the scroll container from scratch: each item from pathStartIndex to the end gets a
     * freshly inflated view tagged with its PathItem2. With 4 items and a start index of 1, three
     * views are added, for items 1, 2 and 3.
     */
    protected void populateScrollItems() {
        final LinearLayout scrollItemContainer = (LinearLayout) findViewById(R.id.scroll_container);
        scrollItemContainer.removeAllViews();

        final int size = pathItems.size();
        for (int i = pathStartIndex; i < size; i++) {
            Pair<String, PathItem2> pair = pathItems.get(i);
            View itemView = getGalleryItemView();
            TextView pathText = (TextView) itemView.findViewById(R.id.path_item_text);
            pathText.setText(pair.first);

            if (pathType == 1) {
                pathText.setTextColor(getResources().getColor(selectedTextColor));

                ImageView bgImage = (ImageView) itemView.findViewById(R.id.path_item_image);
                bgImage.setImageResource(itemBgResId);
            }

            if (i == size - 1 && pathType != 4) {
            }

            itemView.setOnClickListener(clickListener);
            itemView.setTag(pair.second);
            scrollItemContainer.addView(itemView);
        }

        // Scrolls to the right end 150 ms after at least one view was added, so the deepest item
        // is shown.
        if (size > pathStartIndex) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    BouncyHorizontalScrollView scrollView = (BouncyHorizontalScrollView) findViewById(R.id.path_scroll_view);
                    if (scrollView != null) {
                        scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                }
            }, 150);
        }
    }

    /**
     * Types outside 1 to 4, such as 5, fall back to the phone layout. Views are inflated without
     * being attached; the caller adds them to the container.
     */
    protected View getGalleryItemView() {
        int layout = R.layout.phone_home_path_gallery_item;
        switch (pathType) {
            case 1:
                layout = R.layout.phone_home_path_gallery_item;
                break;
            case 2:
                layout = R.layout.pad_home_path_gallery_item;
                break;
            case 3:
                layout = R.layout.pad_home_path_gallery_item_for_saveas;
                break;
            case 4:
                layout = R.layout.pad_home_path_gallery_item_for_insert;
                break;
        }
        return inflater.inflate(layout, this, false);
    }

    protected OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The tag was set in updateFirstPathView or in populateScrollItems.
            final PathItem2 item = (PathItem2) v.getTag();
            assert item != null;

            // All four checks must pass. checkClickInterval runs last, so an item refused by an
            // earlier check does not restart the 500 ms window.
            if (item != null && pathItemClickListener != null && isDifferentFromLast(item) &&
                checkClickInterval()) {
                // Makes the next adjustScrollPadding call skip its padding step.
                clickable = false;
                v.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                      ViewHelper.applyViewStyle(PathGallery.this.getRootView());
                                      // The index is looked up in the path held when the delayed
                                      // task runs, so it is -1 if setPath has since replaced the
                                      // list with one that lacks this item.
                                      pathItemClickListener.onPathItemClick(path.indexOf(item), item);
                                  }
                              }, 200);
            }
        }
    };

    public interface PathItemClickListener {
        public void onPathItemClick(int index, PathItem2 pathItem);
    }
    /**
     * Returns -1 when no path has been set, which tells that case apart from an empty list.
     */
    public int getPathLength() {
        return path != null ? path.size() : -1;
    }
    /**
     * The order matters: the pairs must exist before the first slot and the scroll items read
     * them, and adjustScrollPadding reads the clickable flag that an earlier click left.
     */
    public synchronized void setPath(List<PathItem2> path) {
        this.path = path;
        buildPathItems();
        updateFirstPathView();
        adjustScrollPadding();
        populateScrollItems();
    }

    private PathItemClickListener pathItemClickListener;

    public void setPathItemClickListener(PathItemClickListener listener) {
        pathItemClickListener = listener;
    }

    /**
     * Takes effect on the next setPath; views already built are not changed.
     */
    public void setPathStartIndex(int pathStartIndex) {
        this.pathStartIndex = pathStartIndex;
    }
}
