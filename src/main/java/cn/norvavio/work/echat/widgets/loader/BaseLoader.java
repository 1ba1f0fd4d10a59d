/*
 * Base class for search loaders. It holds a LoadCallback and a state value, and its query and
 * finish handlers do nothing until a subclass overrides them.
 */
package cn.norvavio.work.echat.widgets.loader;

public class BaseLoader<T> implements SearchCallback<T> {
    protected int state = 0;
    protected LoadCallback<T> callback;


    public void setCallback(LoadCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onQuery(String keywords) {

    }

    @Override
    public void onFinished(boolean isSearch) {

    }

}
