/*
 * Posts a list of contact ids to either the add-contacts or the delete-contacts endpoint, and
 * gathers the contacts returned in the reply into a ContactBatch. The constructor fixes the URL,
 * calls addGroupParams and copies any initial ids. prepare then lets sendIds append more ids,
 * marks the request not effective when the list is still empty, and adds the ids as the contacts
 * parameter. parseContacts turns the reply's contacts array into Contact objects.
 */
package cn.norvavio.work.contact.loaders.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.Context;

import cn.norvavio.work.base.contacts.util.DebugLog;
import cn.norvavio.work.contact.loaders.request.result.BaseResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.Contact;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;

import okhttp3.Response;

/**
 * Sends pending contact ids to the add or delete endpoint chosen by addMode. Subclasses supply
 * addGroupParams and can add ids in sendIds.
 */
public abstract class ContactsUpdateRequest extends ContactRequest {

    protected boolean addMode;
    /**
     * Private copy, so later changes to the list passed to the constructor do not affect what is
     * sent.
     */
    private ArrayList<String> pendingIds;

    public ContactsUpdateRequest(boolean addMode) {
        this(addMode, null);
    }

    public ContactsUpdateRequest(boolean addMode, LinkedList<String> pendingIds) {
        this.addMode = addMode;
        // addMode alone picks the endpoint and cannot change after construction.
        url = String.format(ContactRequest.CONTACT_BASE_URL, addMode ? "/contacts/add-contacts" : "/contacts/delete-contacts");
        // This runs inside the base constructor, before pendingIds is created and before any
        // subclass constructor body runs.
        addGroupParams();
        addStringParam("flags", String.valueOf(0));
        this.pendingIds = new ArrayList<>();
        // A null or empty list leaves pendingIds empty; sendIds can still fill it later.
        if (pendingIds != null && pendingIds.size() > 0) {
            this.pendingIds.addAll(pendingIds);
        }
    }

    protected abstract void addGroupParams();

    protected void onPrepareContacts(Context context, ContactBatch batch) {

    }

    /**
     * Receives the live pending list, so any ids added here are the ones sent.
     */
    protected abstract void sendIds(Context context, ArrayList<String> ids);

    @Override
    protected void onResponse(Response response, ResultBase2 result) {
        parseContacts(response, (ContactBatch) result);
    }

    /**
     * A null parse result, a missing contacts key or an empty array leaves the batch empty. Null
     * entries in the array are dropped by addContact.
     */
    protected final void parseContacts(Response response, ContactBatch batch) {
        if (batch.hasData()) {
            batch.reset();
        }
        JsonObject data = parseJson(response, batch);
        if (data == null) {
            return;
        }
        if (data.has("contacts")) {
            JsonArray contacts = data.getAsJsonArray("contacts");
            TypeToken<Contact[]> type = new TypeToken<Contact[]>() {
            };
            Contact[] items = getGson().fromJson(contacts, type.getType());
            if (items == null || items.length == 0) {
                return;
            }
            for (Contact item : items) {
                batch.addContact(item);
            }
        }
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 result) {
        onPrepareContacts(context, (ContactBatch) result);
    }

    @Override
    public final boolean shouldCache() {
        return true;
    }

    /**
     * The order matters: sendIds must finish before the size check and before the ids are copied
     * into the contacts parameter.
     */
    @Override
    public final void prepare(Context context) {
        super.prepare(context);
        sendIds(context, pendingIds);
        // An empty list marks the request not effective, but the contacts parameter is still added
        // as an empty array.
        if (pendingIds.size() == 0) {
            setEffective(false);
            DebugLog.logIf(true, getClass().getSimpleName() + " No data need async to server，the opt is : " + (addMode ? "add" : "delete"));
        } else {
            DebugLog.logIf(true, getClass().getSimpleName() + " Have some data need async to server, opt is : " + (addMode ? "add" : "delete"));
        }
        addParam("contacts", pendingIds.toArray());
    }

    @Override
    protected ResultBase2 createResult() {
        return newContactBatch();
    }

    protected ContactBatch newContactBatch() {
        return new ContactBatch();
    }

    /**
     * The contacts list is created lazily, so a fresh batch holds null until the first contact is
     * added.
     */
    public static class ContactBatch extends BaseResult {
        ArrayList<Contact> contacts = null;

        public void addContact(Contact contact) {
            if (contact != null) {
                getContacts().add(contact);
            }
        }

        @Override
        public boolean hasData() {
            return contacts != null && contacts.size() > 0;
        }

        /**
         * The copy gets its own list when there is data. An empty source leaves the copy's list
         * null.
         */
        public BaseResult copyWithContacts() {
            ContactBatch batch = copyFieldsTo(new ContactBatch());
            if (this.hasData()) {
                batch.contacts = new ArrayList<Contact>(contacts);
            }
            return batch;
        }

        /**
         * Empties the list but keeps the list object for reuse.
         */
        @Override
        public void clear() {
            if (hasData()) {
                contacts.clear();
            }
        }


        public ArrayList<Contact> getContacts() {
            if (contacts == null) {
                contacts = new ArrayList<Contact>();
            }
            return contacts;
        }

        @Override
        public ResultBase2 duplicate() {
            return copyWithContacts();
        }
    }
}
