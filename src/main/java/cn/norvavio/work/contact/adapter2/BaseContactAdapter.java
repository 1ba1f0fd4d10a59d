/*
 * Shared base for adapters that serve ContactItem rows by position. Each subclass fills its own
 * row list in its constructor and answers getItem and getCount. This class keeps the Context for
 * string lookups and maps integer list types to the recent (-1), structure (3) and root (0) cases.
 */
package cn.norvavio.work.contact.adapter2;

import android.content.Context;

import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactAdapter {
    protected Context context;
    protected List<DataSource> items;
    protected Placeholder contactListener;

    protected BaseContactAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    public abstract ContactItem getItem(int position);

    public abstract int getCount();

    /**
     * Resolves a string resource id through the stored Context, so the context given to the
     * constructor must be non-null before any row label is read.
     */
    protected String getString(int res) {
        return context.getResources().getString(res);
    }

    public static boolean isRecentType(int type) {
        return type == -1;
    }

    public static boolean isStructureType(int type) {
        return type == 3;
    }

    public static boolean isRootType(int type) {
        return type == 0;
    }

    protected Context getContext() {
        return context;
    }

}
