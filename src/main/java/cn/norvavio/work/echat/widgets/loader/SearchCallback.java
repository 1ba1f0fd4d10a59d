/*
 * Entry points a loader reacts to: a new query, and completion.
 */
package cn.norvavio.work.echat.widgets.loader;

public interface SearchCallback<T> {

    void onQuery(String query);

    void onFinished(boolean isSearch);

}
