/*
 * Builds the main contacts list: four fixed entry rows followed by the recent contacts from a
 * RecentContactsResult. The fixed rows wrap no contact and override getUIContactType, so a
 * renderer tells them apart by UI types 3, 5, 8 and 7, in list order. Items are built once in the
 * constructor and only read afterwards.
 */
package cn.norvavio.work.contact.adapter2;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.Context;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.contact.R;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.loaders.request.result.RecentContactsResult;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends BaseContactAdapter {

    private int mode = -1;
    private List<ContactItem> contactItems;
    private RecentContactsResult loader;

    public ContactsListAdapter(ResultBase2 result, Context context, int mode) {
        super(context);
        contactItems = new ArrayList();
        this.mode = mode;
        loader = (RecentContactsResult)result;
        buildItems();
    }

    private void buildItems() {
        contactItems.add(new ContactsListAdapter.StructureItem((Contact2)null));
        // Passes the base adapter's isStructureType verdict on mode.
        ContactsListAdapter.MultiSessionItem multiSessionItem = new ContactsListAdapter.MultiSessionItem((Contact2)null, isStructureType(mode));
        contactItems.add(multiSessionItem);
        // Setting the flag after adding the item still takes effect, since the list holds the same
        // object.
        multiSessionItem.setLast(true);
        contactItems.add(new ContactsListAdapter.ShareItem((Contact2)null));
        contactItems.add(new ContactsListAdapter.MarkedItem((Contact2)null));
        // With no recent-contact data only the four fixed rows are listed, so getCount returns 4.
        if(loader != null && loader.hasData()) {
            int itemCount = loader.getRecentContacts().size();
            for(int index = 0; index < itemCount; ++index) {
                BaseContact contact2 = (BaseContact)loader.getRecentContacts().get(index);
                ContactItem contact = new ContactItem(contact2);
                // Only the final recent contact is flagged last, and none is flagged first.
                if(index >= itemCount - 1) {
                    contact.setLast(true);
                }
                contactItems.add(contact);
            }
        }
    }

    public ContactItem getItem(int position) {
        // The four fixed rows sit at positions 0 to 3, and recent contacts start at 4.
        return contactItems != null && contactItems.size() > 0?contactItems.get(position):null;
    }

    public int getCount() {
        return contactItems != null && contactItems.size() > 0?contactItems.size():0;
    }

    /**
     * A row labelled with the multi-sessions string; multiSession keeps the flag computed from
     * mode.
     */
    class MultiSessionItem extends ContactItem {
        boolean multiSession = false;

        public MultiSessionItem(Contact2 contact, boolean multiSession) {
            super(contact);
            this.multiSession = multiSession;
        }

        public String getNickname() {
            return getString(R.string.contact_multi_sessions);
        }

        public int getUIContactType() {
            return 5;
        }
    }

    class StructureItem extends ContactItem {
        public StructureItem(Contact2 contact) {
            super(contact);
        }

        public String getNickname() {
            return getString(R.string.contact_structure);
        }

        public int getUIContactType() {
            return 3;
        }
    }

    class MarkedItem extends ContactItem {
        public MarkedItem(Contact2 contact) {
            super(contact);
        }

        /**
         * MarkedItem and ShareItem report isFirst as true whatever setFirst was given.
         */
        public boolean isFirst() {
            return true;
        }

        public String getNickname() {
            return getString(R.string.contact_marked_contacts);
        }

        public int getUIContactType() {
            return 7;
        }
    }

    class ShareItem extends ContactItem {
        public ShareItem(Contact2 contact) {
            super(contact);
        }

        public boolean isFirst() {
            return true;
        }

        public int getUIContactType() {
            return 8;
        }
    }

}
