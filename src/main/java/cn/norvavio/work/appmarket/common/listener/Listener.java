/*
 * Single-method callback that is told when an operation has completed.
 */
package cn.norvavio.work.appmarket.common.listener;

public interface Listener {

    void onComplete();
}
