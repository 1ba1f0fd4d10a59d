/*
 * Contract for components that accept one Listener to notify later.
 */
package cn.norvavio.work.appmarket.common.listener;

public interface ListenerRegistrar {

    void setListener(Listener listener);
}
