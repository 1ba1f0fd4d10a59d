/*
 * Callback with empty start, success and error hooks; subclasses override only those they need.
 */
package cn.norvavio.work.base.contacts.addressbook.team.api;

public class ApiCallback<T> {

    public void onStart() {}

    public void onSuccess(T t) {}

    public void onError(String message) {}
}
