/*
 * Builds, once in the constructor, the row list of a contact home screen. Entry rows come first:
 * structure, multi-session, discussion and marked contacts. Then, when IM is enabled and there is
 * recent or pinned data, come a separator, a recent-people header, the pinned contacts and the
 * recent contacts. Company settings and the passed list type decide which entry rows appear.
 * getItem and getCount only read the list, and loadItems runs only from the constructor, so the
 * rows stay fixed afterwards.
 */
package cn.norvavio.work.contact.adapter2;


import cn.norvavio.work.contact.R;
import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.loaders.request.result.RecentContactsResult;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseContactAdapter {
    /**
     * Holds the loader argument after the constructor casts it to RecentContactsResult. A
     * ResultBase2 of another type throws ClassCastException there, while null is kept and read as
     * having no recent data.
     */
    private RecentContactsResult loader;
    private List<ContactItem> pinnedContacts;
    /**
     * Holds the list type that decides the multi-session row. The constructor always overwrites
     * the -1 default.
     */
    private int contactType = -1;
    private List<ContactItem> contactItems = new ArrayList<>();

    public ContactListAdapter(ResultBase2 loader, Context context, int type) {
        super(context);
        this.contactType = type;
        this.loader = (RecentContactsResult) loader;
        // Must run after loader and contactType are assigned, because loadItems reads both.
        loadItems();
    }

    private void loadItems() {
        // The order of the adds below is the display order: structure, multi-session, discussion,
        // marked contacts, then the recent section.
        if (CompanySettingsUtils.getInstance().isStructureEnabled()) {
            StructureItem structureItem = new StructureItem(null);
            contactItems.add(structureItem);
        }

        // Types other than -1, 3 and 0 get no multi-session row. Type 3 adds the row with its flag
        // true; type -1 or 0 adds it with the flag false.
        if (isRecentType(contactType) || isStructureType(contactType) || isRootType(contactType)) {
            MultiSessionItem multiSessionItem = new MultiSessionItem(null, isStructureType(contactType));
            contactItems.add(multiSessionItem);
        }

        if (CompanySettingsUtils.getInstance().isImEnabled()) {
            DiscussionItem discussionItem = new DiscussionItem(null);
            contactItems.add(discussionItem);
        }

        // The marked-contacts row is added unconditionally and flagged last, closing the entry
        // section.
        MarkedContactsItem markedContactsItem = new MarkedContactsItem(null);
        contactItems.add(markedContactsItem);
        markedContactsItem.setLast(true);

        // && binds tighter than ||, so this reads as (loader non-null and has data) OR (pinned
        // list non-null and non-empty).
        if ((loader != null && loader.hasData()) || pinnedContacts != null && pinnedContacts.size() != 0) {
            // Even with data present, no separator, header or contact rows are added while IM is
            // disabled.
            if (CompanySettingsUtils.getInstance().isImEnabled()) {
                SeparatorItem separatorItem = new SeparatorItem(null);
                contactItems.add(separatorItem);

                RecentPeopleItem recentPeopleItem = new RecentPeopleItem(null);
                contactItems.add(recentPeopleItem);

                // Pinned contacts lead the section and the first one is flagged first. The last
                // pinned row is flagged last only when no recent contacts will follow it.
                if (pinnedContacts != null && pinnedContacts.size() > 0) {
                    pinnedContacts.get(0).setFirst(true);
                    if (loader == null || !loader.hasData())
                        pinnedContacts.get(pinnedContacts.size() - 1).setLast(true);
                    contactItems.addAll(pinnedContacts);
                }

                if (loader != null) {
                    // Each recent contact becomes a plain ContactItem. With three recents and no
                    // pinned rows, index 0 is flagged first and index 2 last. A single recent is
                    // flagged both first and last. When pinned rows exist, no recent row is
                    // flagged first.
                    int recentSize = loader.getRecentContacts().size();
                    for (int i = 0; i < recentSize; i++) {
                        BaseContact contact = (BaseContact) loader.getRecentContacts().get(i);
                        ContactItem item = new ContactItem(contact);
                        if (i == 0 && (pinnedContacts == null || pinnedContacts.isEmpty()))
                            item.setFirst(true);
                        if (i >= recentSize - 1) item.setLast(true);
                        contactItems.add(item);
                    }
                }
            }
        }
    }

    @Override
    public ContactItem getItem(int position) {
        // Returns null on an empty list. Otherwise the position must lie in 0..getCount()-1, or
        // List.get throws IndexOutOfBoundsException.
        if (contactItems == null || contactItems.size() <= 0)
            return null;

        return contactItems.get(position);
    }

    @Override
    public int getCount() {
        if (contactItems == null || contactItems.size() <= 0)
            return 0;
        return contactItems.size();
    }

    /**
     * Entry row for multi-sessions. multiSessionFlag records whether the adapter was built with
     * type 3. Each inner row class returns its own getUIContactType code (5, 8, 7, 3, 12, 13), so
     * rows can be told apart.
     */
    class MultiSessionItem extends ContactItem {
        boolean multiSessionFlag = false;

        public MultiSessionItem(Contact2 contact, boolean flag) {
            super(contact);
            this.multiSessionFlag = flag;
        }

        @Override
        public String getNickname() {
            return ContactListAdapter.this.getString(R.string.contact_multi_sessions);
        }

        @Override
        public int getUIContactType() {
            return 5;
        }
    }

    /**
     * Separator row with no contact. It reports isFirst true whatever setFirst was given, and
     * shares type 8 with the header rows of the recent and team adapters.
     */
    class SeparatorItem extends ContactItem {
        public SeparatorItem(Contact2 contact) {
            super(contact);
        }

        @Override
        public boolean isFirst() {
            return true;
        }

        @Override
        public int getUIContactType() {
            return 8;
        }
    }

    /**
     * Header of the recent section, also always reporting isFirst true. Its label comes from a
     * string resource through the outer adapter's Context.
     */
    class RecentPeopleItem extends ContactItem {
        public RecentPeopleItem(Contact2 contact) {
            super(contact);
        }

        @Override
        public boolean isFirst() {
            return true;
        }

        @Override
        public String getNickname() {
            return ContactListAdapter.this.getString(R.string.contact_recent_people);
        }

        @Override
        public int getUIContactType() {
            return 7;
        }
    }

    /**
     * Entry row whose label comes from the structure string resource. loadItems adds it only when
     * structure is enabled in company settings.
     */
    class StructureItem extends ContactItem {
        public StructureItem(Contact2 contact) {
            super(contact);
        }

        @Override
        public String getNickname() {
            return ContactListAdapter.this.getString(R.string.contact_structure);
        }

        @Override
        public int getUIContactType() {
            return 3;
        }
    }

    /**
     * Entry row for marked contacts, type 12. loadItems adds it in every case.
     */
    class MarkedContactsItem extends ContactItem {
        public MarkedContactsItem(Contact2 contact) {
            super(contact);
        }

        @Override
        public String getNickname() {
            return ContactListAdapter.this.getString(R.string.contact_marked_contacts);
        }

        @Override
        public int getUIContactType() {
            return 12;
        }
    }

    /**
     * Entry row for discussions, type 13. loadItems adds it only when IM is enabled.
     */
    class DiscussionItem extends ContactItem {
        public DiscussionItem(Contact2 contact) {
            super(contact);
        }

        @Override
        public String getNickname() {
            return ContactListAdapter.this.getString(R.string.contact_discussion);
        }

        @Override
        public int getUIContactType() {
            return 13;
        }
    }
}
