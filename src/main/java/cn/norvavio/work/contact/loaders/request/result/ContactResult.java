/*
 * Carries one ContactExtra as a loader result.
 */
package cn.norvavio.work.contact.loaders.request.result;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.contact.database.beans.ContactExtra;

public class ContactResult extends BaseResult {

    ContactExtra contactData;

    public void setContactData(ContactExtra contactData) {
        this.contactData = contactData;
    }

    @Override
    public boolean hasData() {
        return contactData != null;
    }

    /**
     * Unlike most results here, copy builds a new ContactExtra from the current one, so the copy
     * does not share that object. With no data, the copy's contactData stays null.
     */
    public ContactResult copy() {
        ContactResult res = copyFieldsTo(new ContactResult());
        if (hasData()) {
            res.contactData = new ContactExtra(contactData);
        }
        return res;
    }

    @Override
    protected void clear() {
        if (hasData()) {
            contactData = null;
        }
    }

    @Override
    public ResultBase2 duplicate() {
        return copy();
    }

}
