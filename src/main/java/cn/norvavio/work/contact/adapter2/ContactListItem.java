/*
 * Adds list-position flags and a star setter to Contact2 for list rows.
 */
package cn.norvavio.work.contact.adapter2;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;

public interface ContactListItem extends Contact2 {
    void setStarred(boolean isStarred);

    boolean isFirst();

    boolean isHeader();

    boolean isLast();
}
