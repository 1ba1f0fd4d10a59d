/*
 * Single-method callback; PermissionView uses it to receive its presenter.
 */
package cn.norvavio.cloud.permission;

public interface PermissionCallback<T> {
    void accept(T view);
}
