/*
 * Draws a horizontal breadcrumb trail of PathItem entries, one inflated view per entry, inside a
 * scroll container. The paths list and the container's children are kept in step by addPath,
 * popPath, navigateTo and setPath. After each change the strip scrolls toward the end after a
 * short delay. Clicks go through a shared handler that reads the PathItem stored in each view's
 * tag and is debounced by isClickAllowed. The child views come from onFinishInflate, so the layout
 * must be inflated before any path method is called.
 */
package cn.norvavio.cloud.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.contacts.common.BackListener;

import java.util.ArrayList;
import java.util.List;

public class PathGallery extends FrameLayout {

    private LinearLayout scrollContainer;
    HorizontalScrollView scrollView;
    /**
     * The index of each entry must match the child index of its view in scrollContainer.
     */
    List<PathItem> paths;
    private int backgroundColor;
    private int textColor;
    private int iconResId;
    private View backButton;
    boolean enabled;
    private int pathColor;
    private long lastClickTime;
    OnPathItemClickListener pathItemClickListener;
    private LayoutInflater inflater;

    public PathGallery(Context context) {
        this(context, null);
    }

    public PathGallery(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(getContext());
        paths = new ArrayList<PathItem>();
        enabled = true;
        pathColor = 0;
        lastClickTime = 0;

        // In the layout editor, resource lookups and the background colour are skipped.
        if (isInEditMode()) {
            pathColor = 0;
        } else {
            // These fields hold resource ids, not colour values; they are resolved through
            // getResources() when used.
            backgroundColor = R.color.white;
            textColor = R.color.cloud_structure_navigation_bar_text_color;
            pathColor = R.color.cloud_structure_navigation_bar_text_color;
            iconResId = R.drawable.contact_path_gallery_item_bg_dark;
            setBackgroundColor(getResources().getColor(backgroundColor));
        }
    }

    /**
     * A null pair is ignored. The view's tag holds the PathItem so the click handler can find
     * which entry was tapped.
     */
    private void addPathView(Pair<String, PathItem> path) {
        if (path != null){
            View paragraphView = inflater.inflate(R.layout.cloud_nav_path_gallery_item, this, false);
            TextView textView = (TextView) paragraphView.findViewById(R.id.path_item_text);
            textView.setText(path.first);
            textView.setTextColor(getResources().getColor(textColor));
            ImageView imageView = (ImageView) paragraphView.findViewById(R.id.path_item_image);
            imageView.setImageResource(iconResId);
            paragraphView.setOnClickListener(itemClickHandler);
            paragraphView.setTag(path.second);
            scrollContainer.addView(paragraphView);
        }
    }

    final boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // Allows one click per 500 ms. Math.abs also blocks clicks when the clock has moved
        // backwards by less than that.
        if (Math.abs(now - lastClickTime) < 500){
            return false;
        }else {
            lastClickTime = now;
            return true;
        }
    }

    protected OnClickListener itemClickHandler = new PathItemClickHandler(this);

    private void scheduleScroll() {
        // The 150 ms delay gives the newly added view time to be laid out before ScrollToEndTask
        // scrolls.
        postDelayed(new ScrollToEndTask(this), 150L);
    }

    /**
     * Compares by hashCode only. It returns false for a null path or an empty trail, so nothing
     * counts as different then.
     */
    final boolean isDifferentFromLast(PathItem path) {
        if (path == null) return false;

        if (paths == null || paths.size() == 0) {
            return false;
        }

        int pathHashCode = paths.get(paths.size() - 1).hashCode();
        return pathHashCode != path.hashCode();
    }

    /**
     * Never removes the root: with one entry or none it changes nothing and returns null.
     * Otherwise it drops the last view and entry and returns the new last entry.
     */
    public synchronized PathItem popPath(){
        PathItem newLast = null;
        if (paths.size() > 1) {
            scrollContainer.removeViews(scrollContainer.getChildCount() - 1, 1);
            paths.remove(paths.size() - 1);
            newLast = paths.get(paths.size() - 1);
        }
        return newLast;
    }

    public synchronized void addPath(PathItem path) {

        addPath(path, -1);
    }

    /**
     * A negative position appends. Otherwise the view is first appended and then moved to the same
     * index as the list entry, keeping both in step. The position must not exceed the current
     * size, or paths.add throws.
     */
    public synchronized void addPath(PathItem path, int position) {
        if (position >= 0){
            paths.add(position, path);
        }else{
            paths.add(path);
        }
        addPathView(new Pair<String, PathItem>(path.name, path));
        if (position >= 0){
            View added = scrollContainer.getChildAt(scrollContainer.getChildCount() - 1);
            scrollContainer.removeView(added);
            scrollContainer.addView(added, position);
        }

        scheduleScroll();
    }

    /**
     * Finds the entry with equals and removes every view after it. With 5 entries and position 1,
     * it calls removeViews(2, 3) and keeps 2. paths becomes a subList view backed by the old list.
     * An unknown path leaves the trail unchanged but still scrolls.
     */
    public synchronized void navigateTo(PathItem path){
        int position = paths.indexOf(path);
        if (position >= 0){
            scrollContainer.removeViews(position + 1, scrollContainer.getChildCount() - 1 - position);
            paths = paths.subList(0, position + 1);
        }
        scheduleScroll();
    }

    public PathItem getLastPath() {
        if (paths != null && paths.size() > 0){
            return paths.get(paths.size() - 1);
        }
        return null;
    }

    /**
     * Returns -1 only when paths is null, which setPath can cause.
     */
    public int getPathLength() {
        if (paths != null){
            return paths.size();
        }
        return -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollContainer = (LinearLayout) findViewById(R.id.scroll_container);
        // The cast requires the layout's path_scroll_view to be a BouncyHorizontalScrollView.
        scrollView = (BouncyHorizontalScrollView) findViewById(R.id.path_scroll_view);
        backButton = findViewById(R.id.back_btn);
    }

    /**
     * backButton is set in onFinishInflate, so this must be called after inflation.
     */
    public void setOnBackListener(BackListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * Keeps the caller's list itself as the backing list. The views are rebuilt only when the list
     * is non-empty.
     */
    public synchronized void setPath(List<PathItem> path) {
        paths = path;
        if (paths != null && paths.size() > 0) {
            scrollContainer.removeAllViews();
            for (int i = 0, count = paths.size() ; i < count ; i++){
                PathItem pathItem = paths.get(i);
                addPathView(new Pair<String, PathItem>(pathItem.name, pathItem));
            }
        }
    }


    public void setPathItemClickListener(OnPathItemClickListener listener) {
        pathItemClickListener = listener;
    }

    public static interface OnPathItemClickListener {
        public void onPathItemClick(final int pos , PathItem path);
    }
}
