/*
 * Renderer whose callbacks all do nothing, so a subclass need override only the hooks it uses.
 */
package cn.norvavio.work.base.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;

/**
 * Empty base implementation of an item renderer.
 */
public class BaseSectionItemRenderer<SEC, T> implements SectionItemRenderer<SEC, T> {

    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public View getView(Context context) {
        // With null here, BaseSectionAdapter.inflateView inflates getLayoutResId() instead, so one
        // of the two must be overridden for a usable row.
        return null;
    }

    @Override
    public void handleData(SEC rowData, T vh, int num) {
    }

    public void handleHeaderItem(T vh, int num) {
    }

    @Override
    public void handleBottomItem(T vh, int num) {
    }


    @Override
    public void bindViews(View view) {
    }

    @Override
    public void setViews() {
    }

    @Override
    public void onPosUpdate(Object... infos) {
    }

    @Override
    public void onViewAttachedToWindow(SEC rowData, T vh, int num) {
    }
}
