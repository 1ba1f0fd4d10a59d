/*
 * Holds a list of contact briefs as a loader result. Unlike the other results here, it extends
 * ResultBase2 directly. An empty list counts as no data.
 */
package cn.norvavio.work.contact.loaders.request.result;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.contact.database.beans.ContactBrief;

import java.util.List;

public class ContactBriefsResult extends ResultBase2 {

    List<ContactBrief> contacts;

    public void setContacts(List<ContactBrief> contacts) {
        this.contacts = contacts;
    }

    @Override
    public boolean hasData() {
        return contacts != null && contacts.size() > 0;
    }

    /**
     * Copies the base fields through copyFieldsTo, then shares the same list object, so changes to
     * that list show in both results.
     */
    @SuppressWarnings("unchecked")
    public  ContactBriefsResult copy() {
        ContactBriefsResult res = copyFieldsTo(new ContactBriefsResult());
        res.contacts = contacts;
        return res;
    }

    @Override
    protected void clear() {
        contacts = null;
    }

    public List<ContactBrief> getContacts() {
        return contacts;
    }

    @Override
    public ResultBase2 duplicate() {
        return copy();
    }
}
