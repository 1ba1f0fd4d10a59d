/*
 * Wraps a Contact2 as a list row, adding the first, last and starred flags that adapters set while
 * building their lists. Contact fields are read through to the wrapped contact, with fixed
 * fallbacks when it is null. This lets subclasses stand in for rows that are not contacts by
 * overriding getters.
 */
package cn.norvavio.work.contact.adapter2;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;

public class ContactItem implements ContactListItem {

    private boolean first;
    private boolean last;
    private boolean starred;
    private boolean sticky;
    private boolean starredSet;
    private Contact2 contact;

    /**
     * contact may be null; the getters then return their fallbacks.
     */
    public ContactItem(Contact2 contact) {
        first = false;
        last = false;
        starred = false;
        sticky = false;
        starredSet = false;
        this.contact = contact;
    }

    private ContactItem(Builder builder) {
        first = false;
        last = false;
        starred = false;
        sticky = false;
        starredSet = false;
        contact = builder.contact;
        first = builder.first;
        last = builder.last;
        starred = builder.starred;
        sticky = builder.sticky;
        starredSet = builder.starredSet;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Records that the star was set explicitly, so isStarred stops reading the wrapped contact
     * from then on.
     */
    public void setStarred(boolean starred) {
        starredSet = true;
        this.starred = starred;
    }

    public boolean isFirst() {
        return first;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isHeader() {
        return false;
    }

    public boolean isLast() {
        return last;
    }

    public String getContactId() {
        return contact != null ? contact.getContactId() : null;
    }

    /**
     * Returns 4 when no contact is wrapped; getTeamRole and getUIContactType fall back to 6 and 0
     * in the same way.
     */
    public int getContactType() {
        return contact != null ? contact.getContactType() : 4;
    }

    public String getName() {
        return contact != null ? contact.getName() : null;
    }

    /**
     * Falls back to the name when the nickname is empty, and returns null when no contact is
     * wrapped.
     */
    public String getNickname() {
        String nickname = null;
        if (contact != null) {
            nickname = contact.getNickname();
            if (TextUtils.isEmpty(nickname)) {
                nickname = getName();
            }
        }
        return nickname;
    }

    public String getPortrait() {
        return contact != null ? contact.getPortrait() : null;
    }

    public int getTeamRole() {
        return contact != null ? contact.getTeamRole() : 6;
    }

    public int getUIContactType() {
        return contact != null ? contact.getUIContactType() : 0;
    }

    public boolean isStarred() {
        // an explicitly set star overrides the wrapped contact's state
        return contact != null && !starredSet ? contact.isStarred() : starred;
    }


    /**
     * Only the contact and the last flag can be set here, so first, starred, sticky and starredSet
     * stay false in every item it builds.
     */
    public static final class Builder
    {

        private boolean first;
        private boolean last;
        private boolean starred;
        private boolean sticky;
        private boolean starredSet;
        private Contact2 contact;

        public Builder setContact(Contact2 contact) {
            this.contact = contact;
            return this;
        }

        public Builder setLast(boolean last) {
            this.last = last;
            return this;
        }

        public ContactItem build() {
            return new ContactItem(this);
        }

        /**
         * The constructor is private, so builders come only from ContactItem.builder().
         */
        private Builder() {
            first = false;
            last = false;
            starred = false;
            sticky = false;
            starredSet = false;
        }

    }

}
