/*
 * Listener whose onComplete does nothing, for callers that need no completion notice.
 */
package cn.norvavio.work.appmarket.common.listener;

public class DefaultListener implements Listener {

    @Override
    public void onComplete() {

    }
}
