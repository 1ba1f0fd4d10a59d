/*
 * Path breadcrumb on a white background, built from pathItems, whose pairs hold a label in first
 * and a tag in second. The first pair fills the fixed first_path view. The pairs from
 * pathStartIndex onward become scroll items, each tagged and wired to the shared clickListener,
 * and the scroll view is then moved to its right end.
 */
package cn.norvavio.moffice.main.open.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.moffice.other.PathGallery;
import cn.norvavio.moffice.other.customfilelistview.BouncyHorizontalScrollView;
import cn.norvavio.moffice.res.R;

public class OpenPathGallery extends PathGallery {

    public OpenPathGallery(Context context) {
        super(context);
        initBackground();
    }

    public OpenPathGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    private void initBackground() {
        setBackgroundColor(getResources().getColor(R.color.fb_color_white));
    }

    @Override
    protected void updateFirstPathView() {
        View firstPathView = findViewById(R.id.first_path);
        // Does nothing when the path is empty or the layout has no first_path view.
        if (pathItems.size() > 0 && firstPathView != null) {
            Pair item = pathItems.get(0);
            firstPathView.setTag(item.second);
            TextView textView = (TextView) firstPathView.findViewById(R.id.first_path_text);
            textView.setText((CharSequence) item.first);
            firstPathView.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void populateScrollItems() {
        LinearLayout container = (LinearLayout) findViewById(R.id.scroll_container);
        // Old items are removed first, so each call rebuilds the row from scratch instead of
        // appending to it.
        container.removeAllViews();
        int pathSize = pathItems.size();
        for (int i = pathStartIndex; i < pathSize; i++) {
            Pair item = pathItems.get(i);
            View pathItem = getGalleryItemView();
            TextView textView = (TextView) pathItem.findViewById(R.id.path_item_text);
            textView.setText((CharSequence) item.first);
            pathItem.setOnClickListener(clickListener);
            pathItem.setTag(item.second);
            container.addView(pathItem);
        }

        if (pathSize > pathStartIndex) {
            // The scroll is posted 150 ms later, after the new children have had a chance to be
            // laid out, so fullScroll can reach the rightmost item. It is skipped when no item was
            // added.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    HorizontalScrollView scrollView = (BouncyHorizontalScrollView) findViewById(R.id.path_scroll_view);
                    if (scrollView != null) {
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                }
            }, 150);
        }
    }

}
