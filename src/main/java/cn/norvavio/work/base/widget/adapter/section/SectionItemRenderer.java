/*
 * Contract for an object that supplies, binds and fills one row's view in a sectioned list,
 * receiving each row's section, data and position.
 */
package cn.norvavio.work.base.widget.adapter.section;

import android.content.Context;
import android.view.View;

public interface SectionItemRenderer<SEC, T> {
    void bindViews(View root);

    int getLayoutResId();

    void handleBottomItem(T data, int position);

    void handleData(SEC section, T data, int position);

    void onPosUpdate(Object... arg);

    void onViewAttachedToWindow(SEC section, T data, int position);

    void setViews();

    public View getView(Context ctx);
}
