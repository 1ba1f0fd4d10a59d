/*
 * Binds a list of entries to the child views of a container without using an AdapterView. refresh
 * walks the items, reusing the child at the same index or inflating and appending a new one, and
 * trims surplus children from the end. Each row shows the entry's title, and its icon in pad mode;
 * a highlighted entry is dimmed, and the entry itself is the click listener. Callers changing
 * several items call setNotifyEnabled(false) first; the mutators then skip redrawing, and the next
 * refresh redraws once and re-enables notification.
 */
package cn.norvavio.moffice.main.open.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.moffice.main.open.entry.OpenEntry;
import cn.norvavio.moffice.other.CompatUtils;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.List;

public abstract class OpenListAdapter<T extends OpenEntry> {
    protected LayoutInflater inflater;
    protected boolean phoneMode;
    protected int itemLayoutRes;
    private float alphaDisabled = 0.5f;
    private boolean notifyEnabled = true;
    private final Object lock = new Object();

    private List<T> items = new ArrayList<T>();

    protected abstract ViewGroup getContainer();

    public OpenListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // phoneMode must be set before initLayoutRes, because that method and its overrides pick
        // the layout from it while the subclass constructor has not yet run.
        phoneMode = DeviceUtil.isPhone(context);
        initLayoutRes();
    }

    @SuppressLint("NewApi")
    private void applyAlpha(View v, boolean highlighted) {
        // A highlighted entry gets alphaDisabled (0.5) and any other gets 1.0. Setting it on every
        // bind stops a reused row from keeping an earlier entry's alpha.
        float alpha = highlighted ? alphaDisabled : 1.0f;
        if (CompatUtils.isAlphaSupported()) {
            v.setAlpha(alpha);
        } else {
            // Where setAlpha is not available, a zero-length AlphaAnimation from alpha to alpha,
            // with fillAfter, holds the view at that opacity.
            AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
            anim.setDuration(0);
            anim.setFillAfter(true);
            v.startAnimation(anim);
        }
    }

    private void loadIcon(ImageView imageView, int position) {
        if (phoneMode == false) {
            imageView.setImageResource(getItem(position).getIconResId());
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View root = convertView;
        ItemHolder holder = null;
        if (root == null) {
            holder = new ItemHolder();
            root = inflater.inflate(itemLayoutRes, parent, false);
            // The phone layout is not searched for an icon, so holder.icon stays null in phone
            // mode and loadIcon skips it there.
            if (phoneMode == false) {
                holder.icon = (ImageView) root.findViewById(R.id.home_open_item_icon);
            }
            holder.title = (TextView) root.findViewById(R.id.home_open_item_title);
            holder.underline = root.findViewById(R.id.home_open_item_underline);
            root.setTag(holder);
            // A new row is added to the container here, so refresh appends rows just by calling
            // getView without a child.
            parent.addView(root);
        } else {
            holder = (ItemHolder) root.getTag();
        }

        T item = getItem(position);
        loadIcon(holder.icon,position);
        holder.title.setText(item.getTitle());

        applyAlpha(root, item.isHighlighted());
        root.setOnClickListener(item);

        return root;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void addItemsAt(int position, List<T> others) {
        // Out-of-range positions are clamped: with 3 items, 7 becomes 3 (append) and -2 becomes 0
        // (prepend).
        if (position > items.size()) {
            position = items.size();
        }
        if (position < 0) {
            position = 0;
        }
        synchronized (lock) {
            items.addAll(position, others);
        }
        if (notifyEnabled) {
            refresh();
        }
    }

    public void addItem(T item) {
        synchronized (lock) {
            items.add(item);
        }
        if (notifyEnabled) {
            refresh();
        }
    }

    public void addItems(List<T> items) {
        synchronized (lock) {
            this.items.addAll(items);
        }
        if (notifyEnabled) {
            refresh();
        }
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    protected void initLayoutRes() {
        itemLayoutRes = phoneMode ? R.layout.phone_home_open_list_item :
                R.layout.pad_home_open_list_item;
    }

    public void removeItem(T item) {
        synchronized (lock) {
            items.remove(item);
        }
        if (notifyEnabled) {
            refresh();
        }
    }

    public void clearItems() {
        synchronized (lock) {
            items.clear();
        }
        if (notifyEnabled) {
            refresh();
        }
    }

    public int getCount() {
        return items.size();
    }

    /** 从上一个view复用到该view去 **/
    public void refresh() {
        int childCount = getContainer().getChildCount();

        if (childCount > items.size()) {
            // Example: with 5 children and 3 items, indices 4 then 3 are removed before rows 0 to
            // 2 are rebound. With 2 children and 4 items, getChildAt(2) and getChildAt(3) return
            // null, so those rows are inflated and appended in order.
            for (int i = childCount - 1; i >= items.size(); i--) {
                getContainer().removeViewAt(i);
            }
        }

        for (int i = 0; i < items.size(); i++) {
            getView(i, getContainer().getChildAt(i), getContainer());
        }

        notifyEnabled = true;
    }

    protected class ItemHolder {
        ImageView icon;
        TextView title;
        View underline;
    }

}
