/*
 * Builds a flat list of recent contacts from a RecentContactsResult. When the loader has data, the
 * list holds a type-8 header row followed by one ContactItem per recent contact, with first and
 * last flags on the two ends. The list is filled once in the constructor, and getItem and getCount
 * only read it.
 */
package cn.norvavio.work.contact.adapter2;


import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.loaders.request.result.RecentContactsResult;

import java.util.ArrayList;
import java.util.List;

public class RecentContactAdapter extends BaseContactAdapter {
    private List<ContactItem> recentItems = new ArrayList<>();
    private RecentContactsResult loader;

    public RecentContactAdapter(ResultBase2 loader, Context context) {
        super(context);
        // The cast throws ClassCastException for another ResultBase2 type. A null loader is kept
        // and makes hasData false, so no rows are built.
        this.loader = (RecentContactsResult) loader;
        loadRequests();
    }

    private void loadRequests() {
        if (hasData()) {
            RecentHeaderItem headerItem = new RecentHeaderItem();
            recentItems.add(headerItem);

            int recentSize = loader.getRecentContacts().size();
            for (int i = 0; i < recentSize; i++) {
                BaseContact contact = (BaseContact) loader.getRecentContacts().get(i);
                ContactItem item = new ContactItem(contact);
                if (i == 0) item.setFirst(true);
                // With one recent contact, index 0 gets both the first and last flags.
                if (i >= recentSize - 1) item.setLast(true);

                recentItems.add(item);
            }
        }
    }

    @Override
    public ContactItem getItem(int position) {
        // Returns null when empty. An out-of-range position throws from List.get.
        if (recentItems == null || recentItems.size() <= 0)
            return null;

        return recentItems.get(position);
    }

    public boolean hasData() {
        return loader != null && loader.hasData();
    }

    @Override
    public int getCount() {
        return recentItems != null ? recentItems.size() : 0;
    }

    class RecentHeaderItem extends ContactItem {
        public RecentHeaderItem() {
            super(null);
        }


        @Override
        public int getUIContactType() {
            return 8;
        }
    }
}
