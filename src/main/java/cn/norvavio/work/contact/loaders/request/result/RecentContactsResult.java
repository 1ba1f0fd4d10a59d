/*
 * Holds recently used contacts as a loader result, with the list created on the first add or get.
 */
package cn.norvavio.work.contact.loaders.request.result;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.contact.database.beans.BaseContact;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsResult extends BaseResult {

    List<BaseContact> recentContacts = null;

    /**
     * Null contacts are ignored, so the list never holds null entries added through here.
     */
    public void addRecentContact(BaseContact baseContact) {
        if (baseContact != null) {
            getRecentContacts().add(baseContact);
        }
    }

    @Override
    public boolean hasData() {
        return recentContacts != null && recentContacts.size() > 0;
    }

    /**
     * The copy gets a new list holding the same contact objects, and only when the list has at
     * least one entry.
     */
    public RecentContactsResult copy() {
        RecentContactsResult res = copyFieldsTo(new RecentContactsResult());
        if (hasData()) {
            res.recentContacts = new ArrayList<BaseContact>(recentContacts);
        }
        return res;
    }

    /**
     * Empties the list but keeps it, so getRecentContacts afterwards returns the same list object,
     * now empty.
     */
    @Override
    public void clear() {
        if (hasData()) {
            recentContacts.clear();
        }
    }

    public List<BaseContact> getRecentContacts() {
        if (recentContacts == null) {
            recentContacts = new ArrayList<BaseContact>();
        }
        return recentContacts;
    }

    @Override
    public ResultBase2 duplicate() {
        return copy();
    }

    @Override
    public String toString() {
        return "RecentContactsResult{" +
                "mRecentContacts=" + recentContacts +
                "} " + super.toString();
    }

}
