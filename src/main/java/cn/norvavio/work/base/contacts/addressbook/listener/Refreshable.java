/*
 * Defines a single callback with no arguments and no result, for implementers to be refreshed.
 */
package cn.norvavio.work.base.contacts.addressbook.listener;

public interface Refreshable {
    void refresh();
}
