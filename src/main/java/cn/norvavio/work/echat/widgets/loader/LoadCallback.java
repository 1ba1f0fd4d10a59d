/*
 * Receives a loader's start, its completion with a search flag, and its data.
 */
package cn.norvavio.work.echat.widgets.loader;

public interface LoadCallback<T> {

    void onStart();

    void onComplete(boolean isSearch);

    T getData();

}
