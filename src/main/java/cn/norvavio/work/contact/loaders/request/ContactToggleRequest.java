/*
 * The constructor assembles parameters in a fixed order: user id, contact id, the subclass's group
 * parameters, and a flags value of 0. It then picks the add or delete endpoint from isAdd. prepare
 * runs the subclass's local write after the base preparation. onResponse stores the reply's
 * "contact" object in a ContactToggleResult. loadLocal hands that result to the subclass's
 * syncStarredContact, while requestNetwork only calls the empty prepareResult.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.contact.loaders.request.result.BaseResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.Contact;

import com.google.gson.JsonObject;

import okhttp3.Response;

/**
 * Adds a contact to, or removes it from, a server-side group. Subclasses add their group
 * parameters in addGroupParams() and apply the change to the local row in applyLocal() before the request
 * is sent.
 */
public abstract class ContactToggleRequest extends ContactRequest {

    protected String contactId;
    /**
     * Selects the endpoint. It is also the star value both shown subclasses write locally and
     * compare against while syncing.
     */
    protected boolean isAdd;

    /**
     * @param contactId ids come from either department or member
     */
    public ContactToggleRequest(String contactId) {
        // Defaults to an add.
        this(contactId, true);
    }

    public ContactToggleRequest(String contactId, boolean isAdd) {
        super();
        this.contactId = contactId;
        this.isAdd = isAdd;
        addStringParam("userId", SessionHolder.getUserId());
        addStringParam("contact", this.contactId);
        // Called from the constructor before any subclass field initializer or constructor body
        // has run. Implementations may therefore use only constants and the base fields assigned
        // above.
        addGroupParams();
        addStringParam("flags", String.valueOf(0));
        // true formats "/contacts/add" into CONTACT_BASE_URL, false formats "/contacts/delete".
        this.url = String.format(CONTACT_BASE_URL, isAdd ? "/contacts/add" : "/contacts/delete");
    }

    protected abstract void addGroupParams();

    protected abstract void applyLocal(Context context);

    protected final void parseResponse(Response response, ContactToggleResult result) {
        JsonObject json = parseJson(response, result);
        // Without a "contact" key the result keeps a null contact, so hasData is false.
        if (json != null && json.has("contact")) {
            JsonObject jsonObject = json.get("contact").getAsJsonObject();
            result.setContact(getGson().fromJson(jsonObject, Contact.class));
        }
    }

    protected void prepareResult(Context context, ContactToggleResult result) {

    }

    @Override
    protected void onResponse(Response response, ResultBase2 result) {
        parseResponse(response, ((ContactToggleResult) result));
    }

    protected abstract boolean syncStarredContact(Context context, ContactToggleResult result);

    @Override
    protected boolean loadLocal(Context context, ResultBase2 result) {
        return syncStarredContact(context, ((ContactToggleResult) result));
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 result) {
        prepareResult(context, ((ContactToggleResult) result));
    }

    @Override
    public final boolean shouldCache() {
        return true;
    }

    @Override
    public void prepare(Context context) {
        // The base preparation runs first, then the subclass writes the new state to the local
        // row.
        super.prepare(context);
        applyLocal(context);
    }

    @Override
    protected ResultBase2 createResult() {
        return createToggleResult();
    }

    protected final ContactToggleResult createToggleResult() {
        return new ContactToggleResult();
    }

    public static class ContactToggleResult extends BaseResult {

        Contact contact;

        public void setContact(Contact contact) {
            this.contact = contact;
        }

        @Override
        public boolean hasData() {
            return contact != null;
        }

        /**
         * The copy shares the same Contact reference rather than cloning it.
         */
        public BaseResult copy() {
            ContactToggleResult copy = copyFieldsTo(new ContactToggleResult());
            copy.contact = contact;
            return copy;
        }

        @Override
        public void clear() {
            contact = null;
        }

        @Override
        public ResultBase2 duplicate() {
            return copy();
        }
    }
}
