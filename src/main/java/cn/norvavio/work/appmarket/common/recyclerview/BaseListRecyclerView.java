/*
 * RecyclerView that sets itself up as a vertical linear list with a fixed size and default item
 * animations. Every constructor ends in setupLayout, so instances inflated from XML and instances
 * built in code behave the same. Callers only need to supply an adapter.
 */
package cn.norvavio.work.appmarket.common.recyclerview;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class BaseListRecyclerView extends RecyclerView {
    public BaseListRecyclerView(final Context context) {
        super(context);
        setupLayout();
    }

    public BaseListRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public BaseListRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupLayout();
    }

    private void setupLayout() {
        // Fixed size tells RecyclerView that adapter changes never resize the view itself, which
        // lets it skip a full relayout when items change.
        setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(linearLayoutManager);
        setItemAnimator(new DefaultItemAnimator());
    }
}
