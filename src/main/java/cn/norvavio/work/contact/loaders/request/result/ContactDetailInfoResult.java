/*
 * Carries a single Contact as a loader result, with data present whenever the contact is non-null.
 */
package cn.norvavio.work.contact.loaders.request.result;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.contact.database.beans.Contact;

public class ContactDetailInfoResult extends BaseResult {
    private Contact mContact;

    public void setContact(Contact contact) {
        mContact = contact;
    }

    @Override
    public boolean hasData() {
        return mContact != null;
    }

    /**
     * Copies the base fields through copyFieldsTo, then shares the same Contact reference, so both
     * results point at one contact object.
     */
    @SuppressWarnings("unchecked")
    public ContactDetailInfoResult copy() {
        ContactDetailInfoResult res = copyFieldsTo(new ContactDetailInfoResult());
        res.mContact = mContact;
        return res;
    }

    @Override
    public void clear() {
        mContact = null;
    }

    public Contact getContact() {
        return mContact;
    }

    @Override
    public ResultBase2 duplicate() {
        return copy();
    }

    @Override
    public String toString() {
        return "ContactDetailInfoResult{" +
                "mContact=" + mContact + "} " + super.toString();
    }

}
