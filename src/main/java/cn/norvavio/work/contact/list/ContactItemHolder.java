/*
 * A plain holder for a contact list row's views and display name; viewType defaults to -1.
 */
package cn.norvavio.work.contact.list;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;

public class ContactItemHolder {
    public int viewType = -1;
    public AssembleImageView avatarView;
    public TextView nameView;
    public CheckBox checkBox;
    public String displayName;
    public TextView subtitleView;
    public CheckBox selectBox;
}
