/*
 * Declares a single callback method, onAppsUpdated, which takes no arguments and returns nothing.
 */
package cn.norvavio.work.appmarket.applist;

public interface AppListCallback {
    void onAppsUpdated();
}
