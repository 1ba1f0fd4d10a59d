/*
 * An ApiCallback that adds an empty onResult hook for subclasses to override.
 */
package cn.norvavio.work.base.contacts.addressbook.team.api;

public class ResultCallback<T> extends ApiCallback<T> {
    public void onResult(T t) {

    }
}
