/*
 * Pager adapter whose pages are the views of a list of ItemView objects. Each page object is the
 * view itself, so isViewFromObject matches a page to its view by identity.
 */
package cn.norvavio.moffice.other.pager;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapterBase {

    public interface ItemView {
        View getView();
    }

    /**
     * Must be set before use, because getCount and the other methods read it directly.
     */
    protected List<ItemView> items;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Linear search with equals over the current views; the first matching index wins, so a
        // view listed twice reports its earlier position.
        if (object != null) {
            for (int i = 0; i < items.size(); i++) {
                if (object.equals(items.get(i).getView())) {
                    return i;
                }
            }
        }
        // the object is no longer among the items
        return -2;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View v = items.get(position).getView();
        // A view can have only one parent, so it is detached from any earlier container before
        // being added.
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        // Added at full width, with its height wrapping the content.
        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return v;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
