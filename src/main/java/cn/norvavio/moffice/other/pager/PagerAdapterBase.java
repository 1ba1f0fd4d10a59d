/*
 * Defines the contract a pager uses to count, build and tear down page objects, and keeps a list
 * of data set observers. Each ViewGroup overload casts its container to View and calls the
 * matching View overload. A subclass may therefore override either form; instantiateItem and
 * destroyItem throw unless one of them is overridden.
 */
package cn.norvavio.moffice.other.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面适配器基类：提供页面数量，并负责页面视图的创建与销毁。
 * 子类至少需要重写 getCount()、isViewFromObject()，以及 instantiateItem() 与 destroyItem()。
 */
public abstract class PagerAdapterBase {

    /**
     * Observers are held in a DataSetObservable; register and unregister only add to and remove
     * from it.
     */
    private DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public void setPrimaryItem(View view, int position, Object object) {
    }

    public void startUpdate(View view) {
    }

    public Object instantiateItem(View view, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    
    public void destroyItem(View view, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void finishUpdate(View view) {
    }

    /**
     * Returns 1 for every position unless a subclass overrides it.
     */
    public float getPageWidth(int position) {
        return 1.f;
    }

    /**
     * The cast only widens the type, so the same container object reaches the View overload.
     */
    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    /**
     * Returns -1 for any object unless overridden; ViewListPagerAdapter instead returns an index
     * or -2.
     */
    public int getItemPosition(Object object) {
        return -1;
    }
}
